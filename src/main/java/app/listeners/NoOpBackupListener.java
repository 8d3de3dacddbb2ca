/*
 * Dialog click listener whose onClick takes no action, whichever button or dialog it is attached
 * to.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsBackup;

public class NoOpBackupListener implements DialogInterface.OnClickListener {
    public NoOpBackupListener(SettingsBackup settingsBackup) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }
}
