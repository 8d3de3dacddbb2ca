package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.R;

public class RateAppListener implements DialogInterface.OnClickListener {

    private final ClassCalendar calendar;

    public RateAppListener(ClassCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //getting ms now
        long msNow = System.currentTimeMillis();

        //adding some ms so next prompt about a half year from now
        //calculate: 180 days * 24 hours * 60 minutes * 60 seconds * 1000 ms one second
        long offset = (long) 180 * 24 * 60 * 60 * 1000;
        // 180 days is 15,552,000,000 ms; the long cast keeps the product from overflowing int.
        msNow += offset;

        //update stored value
        calendar.prefsEd.putLong("lastReviewPromptMS", msNow);
        // The next prompt time is saved before the app hands off to the store page.
        calendar.prefsEd.commit();

        //linking to app page on google/amazon/samsung
        Uri uri = null;
        // Any store value other than "Google" or "Amazon" opens the Samsung link; a null store
        // throws on equals.
        if (calendar.storeName.equals("Google")) {
            uri = Uri.parse("market://details?id=com.apps.ips.classplanner2");
        } else if (calendar.storeName.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
        } else {
            uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.classplanner2");
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        calendar.startActivity(marketIntent);

        //only show toast if open Google store
        if (calendar.storeName.equals("Google")) {
            //show user where to rate the app
            Toast toast = Toast.makeText(calendar, calendar.getString(R.string.ScrollDownToRateApp), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }
    }
}
