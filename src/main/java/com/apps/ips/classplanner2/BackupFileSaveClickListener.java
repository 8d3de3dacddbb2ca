/*
 * Saves a named backup when the user confirms the file-name dialog, then sends it on. The typed
 * name is cleaned and written under UserBackup in the app's external files folder. If Dropbox or
 * Drive is connected, the file is uploaded to each connected service; if neither is, an email
 * share is offered instead. The keyboard opened for the name field is hidden last.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import app.listeners.PlannerBackup;

import java.io.File;

public class BackupFileSaveClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    public final EditText text;
    public BackupFileSaveClickListener(SettingsBackup externalClass, EditText externalText){
        backup = externalClass;
        text = externalText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The character class replaces each of \ / ? : " * > < | with a dash, so "Term 1/2" is
        // saved as "Term 1-2.txt".
        String fileName = text.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-") + ".txt";
        new PlannerBackup().exportBackup(backup, backup.getExternalFilesDir(null) + "/UserBackup/" + fileName);
        boolean successState = false;
        backup.shareAfterBackup = true;
        if(backup.dropboxToken!=null) {
            successState = true;
            // userBackupFileName is set before each upload task starts because the task uses it,
            // and both uploads run when both services are connected.
            backup.userBackupFileName = fileName;
            backup.new DropboxBackupUploadTask().execute("hi", null, null);
        }
        if(backup.driveCredential.getSelectedAccount()!=null) {
            successState = true;
            backup.userBackupFileName = fileName;
            backup.new DriveBackupUploadTask().execute("hi", null, null);
        }
        //Send backup file to email
        if(!successState) {
            File file = new File(backup.getExternalFilesDir(null) + "/UserBackup/" + fileName);
            // The authority must match the app's FileProvider, and FLAG_GRANT_READ_URI_PERMISSION
            // below lets the receiving mail app read the file.
            Uri backupPath = FileProvider.getUriForFile(
                    backup,
                    backup.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, backup.getString(R.string.BackupFileEmailSubject));
            intent.putExtra(Intent.EXTRA_TEXT, backup.getString(R.string.BackupFileEmailMessage));
            intent.putExtra(Intent.EXTRA_STREAM, backupPath);
            intent.setType("text/plain");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            backup.startActivity(intent);
        }
        InputMethodManager imm = (InputMethodManager) backup.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
