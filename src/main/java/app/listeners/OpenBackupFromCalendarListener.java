/*
 * From the calendar screen, a dialog button click starts the backup settings activity, passing the
 * calendar's scale and device values as the "scale" and "deviceType" extras.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.SettingsBackup;

public class OpenBackupFromCalendarListener implements DialogInterface.OnClickListener {

    /**
     * Serves both as the Intent's context and as the activity that launches the backup screen.
     */
    private final ClassCalendar calendar;

    public OpenBackupFromCalendarListener(ClassCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //opening the backup activity
        Intent intent = new Intent(calendar, SettingsBackup.class);

        //pass scale to settings
        intent.putExtra("scale", calendar.scale);

        //pass device type to settings
        intent.putExtra("deviceType", calendar.device);

        //opening activity
        calendar.startActivity(intent);
    }
}
