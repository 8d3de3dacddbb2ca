/*
 * Writes a sync backup file when confirmed and uploads it to whichever of Dropbox and Drive is
 * connected; both run when both are connected, and neither when none is.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;

import app.listeners.PlannerBackup;
import app.listeners.ValueHelper;

public class CloudBackupClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    public CloudBackupClickListener(SettingsBackup externalClass){
        backup = externalClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlannerBackup backuper = new PlannerBackup();
        // The upload tasks are started only after this export call, and they use the fixed
        // CloudBackup file name.
        backuper.exportBackup(backup, ValueHelper.appendExternalDir(backup, null, new StringBuilder(), "/CloudBackup/BackupDataForCloudSync.txt"));
        if(backup.dropboxToken!=null) {
            backup.new DropboxUploadSyncTask().execute("hi", null, null);
        }
        if(backup.driveCredential.getSelectedAccount()!=null) {
            backup.new DriveUploadSyncTask().execute("hi", null, null);
        }
    }
}
