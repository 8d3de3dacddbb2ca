/*
 * Dialog click listener with no behavior: its constructor discards the SettingsStandardsView
 * argument and onClick does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsStandardsView;

public class StandardsDialogClickListener implements DialogInterface.OnClickListener {


	public StandardsDialogClickListener(SettingsStandardsView view) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
