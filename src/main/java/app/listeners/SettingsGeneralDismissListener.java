/*
 * Dialog click handler with an empty click action; the settings screen argument to the constructor
 * is dropped, never stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsGeneral;

public class SettingsGeneralDismissListener implements DialogInterface.OnClickListener {

    public SettingsGeneralDismissListener(SettingsGeneral settings) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
