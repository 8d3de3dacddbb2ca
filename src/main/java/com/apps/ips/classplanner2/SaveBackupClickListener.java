/*
 * Handles the Save button of the new-backup-name prompt: it turns the typed text into a file name,
 * exports the planner data there, and starts whichever Dropbox and Drive uploads are configured.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;
import android.widget.EditText;

import app.listeners.PlannerBackup;

public class SaveBackupClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    public final EditText fileNameField;

    public SaveBackupClickListener(SettingsBackup backup, EditText fileNameField) {
        this.backup = backup;
        this.fileNameField = fileNameField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each of \ / ? : " * > < | becomes a dash before .txt is added, so "Period 3: Math" gives
        // "Period 3- Math.txt".
        String fileName = fileNameField.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
        // save to external first
        new PlannerBackup().exportBackup(backup, backup.getExternalFilesDir(null) + "/UserBackup/" + fileName);
        Boolean saved = false;
        // The name is stored on the activity before each task starts; both uploads can run for one
        // save.
        if (backup.dropboxToken != null) {
            backup.userBackupFileName = fileName;
            backup.new DropboxBackupUploadTask().execute("hi", null, null);
            saved = true;
        }
        if (backup.driveCredential.getSelectedAccount() != null) {
            backup.userBackupFileName = fileName;
            backup.new DriveBackupUploadTask().execute("hi", null, null);
            saved = true;
        }
        // The confirmation shows only when neither upload was started.
        if (!saved) {
            backup.showMessage(backup.getString(R.string.Alert), backup.getString(R.string.FileHasBeenSaved));
        }
    }
}
