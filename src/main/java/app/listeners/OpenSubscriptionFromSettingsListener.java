/*
 * A dialog button click on the general settings screen starts the subscription activity, passing
 * that screen's scale and deviceType values as the "scale" and "deviceType" extras.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.SettingsGeneral;
import com.apps.ips.classplanner2.SettingsSubscription;

public class OpenSubscriptionFromSettingsListener implements DialogInterface.OnClickListener {

    /**
     * Used both as the Intent's context and to start the subscription activity.
     */
    private final SettingsGeneral settings;

    public OpenSubscriptionFromSettingsListener(SettingsGeneral settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //opening the subscription activity
        Intent intent = new Intent(settings, SettingsSubscription.class);

        //pass scale to settings
        intent.putExtra("scale", settings.scale);

        //pass device type to settings
        intent.putExtra("deviceType", settings.deviceType);

        //opening activity
        settings.startActivity(intent);
    }
}
