/*
 * On a dialog button click, stores the current time in milliseconds under "lastReviewPromptMS" and
 * commits it, so the saved prompt time becomes now.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassCalendar;

public class ReviewPromptDismissListener implements DialogInterface.OnClickListener {

    private final ClassCalendar calendar;

    public ReviewPromptDismissListener(ClassCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //getting ms now
        long msNow = System.currentTimeMillis();

        //update stored value
        calendar.prefsEd.putLong("lastReviewPromptMS", msNow);
        calendar.prefsEd.commit();
    }
}
