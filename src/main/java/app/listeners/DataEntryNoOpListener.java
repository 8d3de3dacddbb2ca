/*
 * Dialog click handler that does nothing when clicked; the entry passed to the constructor is
 * ignored and not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.DataEntry;

public class DataEntryNoOpListener implements DialogInterface.OnClickListener {

    public DataEntryNoOpListener(DataEntry entry) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
