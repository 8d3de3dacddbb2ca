/*
 * Dialog click handler with an empty click action; the schedule passed to the constructor is
 * dropped and never stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.EditClassSchedule;

public class EditScheduleNoOpListener implements DialogInterface.OnClickListener {

    public EditScheduleNoOpListener(EditClassSchedule schedule) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
