package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.SettingsSubscription;

/**
 * Opens the subscription screen, passing the calendar's scale, font size and device type as
 * extras.
 */
public class OpenSubscriptionFromCalendarListener implements DialogInterface.OnClickListener {

    private final ClassCalendar calendar;

    public OpenSubscriptionFromCalendarListener(ClassCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //opening the subscription activity
        Intent intent = new Intent(calendar, SettingsSubscription.class);

        //pass scale to settings
        intent.putExtra("scale", calendar.scale);

        //pass font to settings
        intent.putExtra("fontSize", calendar.fontSize);

        //pass device type to settings
        intent.putExtra("deviceType", calendar.device);

        //opening activity
        calendar.startActivity(intent);
    }
}
