/*
 * Picks a Drive backup from a list tap and starts its download.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;

public class BackupChoiceClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    public BackupChoiceClickListener(SettingsBackup externalClass){
        backup = externalClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes driveFileIds; driveFileId is set first because the download task reads it.
        backup.driveFileId = backup.driveFileIds[which];
        backup.new DriveBackupDownloadTask().execute("hi", null, null);
    }
}
