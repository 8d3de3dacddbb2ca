/*
 * Dialog click listener whose onClick does nothing for any button of the dialog it serves.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.DataEntry;

public class NoOpEntryListener implements DialogInterface.OnClickListener {
    public NoOpEntryListener(DataEntry dataEntry) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }
}
