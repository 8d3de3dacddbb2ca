/*
 * Saves or clears a class's meeting link when a dialog button is pressed. The typed text is
 * checked case-insensitively: if it contains "zoom" or "meet" it is stored in the schedule's
 * zoomLinks slot for the current classId, otherwise that slot is set to an empty string.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import com.apps.ips.classplanner2.EditClassSchedule;
import com.apps.ips.classplanner2.R;

public class MeetingLinkListener implements DialogInterface.OnClickListener {

    private final EditClassSchedule schedule;

    private final EditText input;

    public MeetingLinkListener(EditClassSchedule schedule, EditText input) {
        this.schedule = schedule;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //getting string for zoom or meet link
        String link = input.getText().toString();

        //if entered a zoom or meet link, saving it
        if (link.toLowerCase().contains("zoom") || link.toLowerCase().contains("meet")) {
            // Example: "Team Meeting Room" lowercases to text that contains "meet", so it is
            // stored as typed, with its original case kept.
            schedule.zoomLinks[schedule.classId] = input.getText().toString();

            if (link.toLowerCase().contains("zoom")) {
                schedule.getString(R.string.ZoomLink);
            } else {
                schedule.getString(R.string.GoogleMeetLink);
            }
        }
        //otherwise deleting the link
        else {
            schedule.zoomLinks[schedule.classId] = "";

            schedule.getString(R.string.Add);
        }
    }
}
