/*
 * Dialog list handler that turns the tapped label into a backup location: choices[item] is
 * compared with the Device, Dropbox and Drive strings from SettingsBackup's resources, and a match
 * opens the location dialog with a fixed key.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.R;
import com.apps.ips.classplanner2.SettingsBackup;

public class BackupTargetListener implements DialogInterface.OnClickListener {

    final public SettingsBackup backup;
    final public String[] choices;

    public BackupTargetListener(SettingsBackup b, String[] choices) {

        backup = b;
        this.choices = choices;

    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        if (choices[item].equals(backup.getString(R.string.Device))) {
            backup.showBackupLocationDialog("Device");
        }
        if (choices[item].equals(backup.getString(R.string.Dropbox))) {
            backup.showBackupLocationDialog("Dropbox");
        }
        if (choices[item].equals(backup.getString(R.string.Drive))) {
            backup.showBackupLocationDialog("Drive");
        }
    }
}
