/*
 * Runnable that, when run, shows the Google Play services error dialog for the stored error code,
 * with the IndividualDayView as the activity and request code 1002.
 */
package app.listeners;

import com.apps.ips.classplanner2.IndividualDayView;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesErrorDialog implements Runnable {

    public final IndividualDayView view;

    public final int errorCode;
    public PlayServicesErrorDialog(IndividualDayView view, int errorCode) {
        this.view = view;
        this.errorCode = errorCode;
    }


    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode, view, 1002).show();
    }
}
