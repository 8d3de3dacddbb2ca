/*
 * Dialog click handler whose click does nothing; the settings screen given to the constructor is
 * ignored and kept nowhere.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsGeneral;

public class SettingsGeneralNoOpListener implements DialogInterface.OnClickListener {

    public SettingsGeneralNoOpListener(SettingsGeneral settings) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
