/*
 * Dialog click listener that ignores every click; its IndividualClassView argument is neither
 * stored nor used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.IndividualClassView;

public class IndividualViewNoOpListener implements DialogInterface.OnClickListener {

    public IndividualViewNoOpListener(IndividualClassView individualClassView) {
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
    }
}
