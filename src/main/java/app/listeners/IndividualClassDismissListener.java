/*
 * A dialog button handler for the individual class screen that ignores its view argument and does
 * nothing when clicked, so the dialog simply closes.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.IndividualClassView;

public class IndividualClassDismissListener implements DialogInterface.OnClickListener {
    public IndividualClassDismissListener(IndividualClassView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing, do nothing
    }
}
