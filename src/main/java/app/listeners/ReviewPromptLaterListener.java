package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassCalendar;

public class ReviewPromptLaterListener implements DialogInterface.OnClickListener {

    private final ClassCalendar calendar;

    public ReviewPromptLaterListener(ClassCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //getting ms now
        long msNow = System.currentTimeMillis();

        //adding some ms so next prompt a year from now
        //calculate: 365 days * 24 hours * 60 minutes * 60 seconds * 1000 ms one second
        long offset = (long) 365 * 24 * 60 * 60 * 1000;
        msNow += offset;

        //update stored value
        calendar.prefsEd.putLong("lastReviewPromptMS", msNow);
        calendar.prefsEd.commit();
    }
}
