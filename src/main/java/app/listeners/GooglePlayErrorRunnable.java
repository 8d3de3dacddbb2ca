/*
 * Runnable that shows the Google Play services error dialog for a stored error code on a
 * SettingsGoogleClassroom screen, with 1002 as the request code.
 */
package app.listeners;

import com.apps.ips.classplanner2.SettingsGoogleClassroom;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayErrorRunnable implements Runnable {

    public final SettingsGoogleClassroom classroom;
    public final int errorCode;

    public GooglePlayErrorRunnable(SettingsGoogleClassroom classroom, int errorCode) {
        this.classroom = classroom;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        GooglePlayServicesUtil.getErrorDialog(errorCode,
                classroom, 1002).show();
    }
}
