/*
 * Dialog list handler that turns the tapped position into a backup kind: 0 opens the delete dialog
 * for user backups, 1 for automatic ones, and any other position does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsBackup;

public class BackupTypeListener implements DialogInterface.OnClickListener {

    final public SettingsBackup backup;

    public BackupTypeListener(SettingsBackup b) {

        backup = b;

    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (item == 0) {
            backup.showDeleteFileDialog("UserBackup");
        }
        if (item == 1) {
            backup.showDeleteFileDialog("AutoBackup");
        }
    }
}
