/*
 * Handles a pick from a list of backup files. The first entry opens a prompt for a new file name,
 * whose Save button does the export through SaveBackupClickListener. Any other entry exports the
 * planner data over that file in the UserBackup folder of the app's external files directory. It
 * then uploads to Dropbox when a token is held and to Google Drive when an account is selected,
 * and shows a local-only confirmation when neither upload starts.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.listeners.NoOpBackupListener;
import app.listeners.PlannerBackup;

public class BackupFileClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    /**
     * Names shown in the list, indexed by the clicked position; entry 0 is the new-file choice, so
     * its text is never used as a file name.
     */
    public final String[] files;

    public BackupFileClickListener(SettingsBackup backup, String[] files) {
        this.backup = backup;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Position 0 builds the file-name prompt; it cannot be dismissed by tapping outside, so
        // one of its three buttons must be pressed.
        if (i == 0) {
            final AlertDialog.Builder saveFileNameDialog = new AlertDialog.Builder(backup);
            LinearLayout saveFileNameLayout = new LinearLayout(backup);
            saveFileNameLayout.setPadding(3 * backup.padding, backup.padding, 3 * backup.padding, backup.padding);
            final EditText fileNameField = new EditText(backup);
            fileNameField.setHint(backup.getString(R.string.FileName));
            fileNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            saveFileNameLayout.addView(fileNameField);
            saveFileNameDialog.setTitle(backup.getString(R.string.EnterFileName));
            saveFileNameDialog.setCancelable(false);
            saveFileNameDialog.setView(saveFileNameLayout);
            saveFileNameDialog.setPositiveButton(backup.getString(R.string.Save), new SaveBackupClickListener(backup, fileNameField));
            saveFileNameDialog.setNeutralButton(backup.getString(R.string.SaveAndEmail), new BackupFileSaveClickListener(backup, fileNameField));
            saveFileNameDialog.setNegativeButton(backup.getString(R.string.Cancel), new NoOpBackupListener(backup));
            saveFileNameDialog.show();
        } else {
            new PlannerBackup().exportBackup(backup, backup.getExternalFilesDir(null) + "/UserBackup/" + files[i]);
            Boolean saved = false;
            // Both uploads may start for one click; the file name is stored on the activity before
            // each task is started.
            if (this.backup.dropboxToken != null) {
                this.backup.userBackupFileName = files[i];
                this.backup.new DropboxBackupUploadTask().execute("hi", null, null);
                saved = true;
            }
            if (backup.driveCredential.getSelectedAccount() != null) {
                this.backup.userBackupFileName = files[i];
                this.backup.new DriveBackupUploadTask().execute("hi", null, null);
                saved = true;
            }
            // The plain saved message appears only when no upload was started.
            if (!saved) {
                backup.showMessage(this.backup.getString(R.string.Alert), this.backup.getString(R.string.FileHasBeenSaved));
            }
        }
    }
}
