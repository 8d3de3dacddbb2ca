/*
 * Dialog button handler that closes the DataEntry activity through finish, whichever button was
 * pressed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.DataEntry;

public class FinishActivityListener implements DialogInterface.OnClickListener {

    final public DataEntry entry;

    public FinishActivityListener(DataEntry e) {
        entry = e;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        entry.finish();
    }
}
