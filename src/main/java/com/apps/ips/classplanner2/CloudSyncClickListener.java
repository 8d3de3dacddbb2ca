/*
 * Starts a sync download from Dropbox when a token exists and from Drive when an account is
 * selected.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;

public class CloudSyncClickListener implements DialogInterface.OnClickListener {

    public final SettingsBackup backup;
    public CloudSyncClickListener(SettingsBackup externalClass){
        backup = externalClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With neither service connected the click does nothing; with both, two downloads run.
        if(backup.dropboxToken!=null) {
            backup.new DropboxDownloadSyncTask().execute("hi", null, null);
        }
        if(backup.driveCredential.getSelectedAccount()!=null) {
            backup.new DriveDownloadSyncTask().execute("hi", null, null);
        }
    }
}
