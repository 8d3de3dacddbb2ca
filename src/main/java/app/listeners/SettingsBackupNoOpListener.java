/*
 * Dialog click handler with an empty click action; the backup screen given to the constructor is
 * dropped and kept nowhere.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsBackup;

public class SettingsBackupNoOpListener implements DialogInterface.OnClickListener {

    public SettingsBackupNoOpListener(SettingsBackup backup) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
