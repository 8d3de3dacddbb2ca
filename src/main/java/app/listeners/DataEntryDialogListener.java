/*
 * Dialog click listener that does nothing: the constructor ignores its DataEntry argument and
 * onClick is empty.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.DataEntry;

public class DataEntryDialogListener implements DialogInterface.OnClickListener {


	public DataEntryDialogListener(DataEntry view) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
