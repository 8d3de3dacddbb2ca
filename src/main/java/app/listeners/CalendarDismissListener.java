/*
 * Dialog click handler whose click does nothing; the calendar passed to the constructor is
 * ignored, not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassCalendar;

public class CalendarDismissListener implements DialogInterface.OnClickListener {

    public CalendarDismissListener(ClassCalendar calendar) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
