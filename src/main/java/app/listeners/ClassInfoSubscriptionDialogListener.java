/*
 * Opens the subscription settings screen from a ClassInfo dialog button, passing the current
 * scale, text size and view type along as intent extras.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.ClassInfo;
import com.apps.ips.classplanner2.SettingsSubscription;

public class ClassInfoSubscriptionDialogListener implements DialogInterface.OnClickListener {
    public final ClassInfo info;

    public ClassInfoSubscriptionDialogListener(ClassInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(info, SettingsSubscription.class);
        intent.putExtra("scale", info.scale);
        // The extra keys differ from the field names: textSize is sent as fontSize and viewType as
        // deviceType.
        intent.putExtra("fontSize", info.textSize);
        intent.putExtra("deviceType", info.viewType);
        info.startActivity(intent);
    }
}
