/*
 * Dialog click listener whose onClick takes no action, whichever button or dialog it is attached
 * to.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.IndividualDayView;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(IndividualDayView view) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
