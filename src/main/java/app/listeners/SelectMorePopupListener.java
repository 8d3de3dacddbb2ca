/*
 * Click handler for one of a set of image views: each instance holds the array and an index, and
 * any click asks the settings screen to show its popup for views[index].
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;

import com.apps.ips.classplanner2.SettingsGeneral;

public class SelectMorePopupListener implements View.OnClickListener {

    private final SettingsGeneral settings;

    private final ImageView[] views;

    /**
     * Read at click time, so it must lie within the bounds of views.
     */
    private final int index;

    public SelectMorePopupListener(SettingsGeneral settings, ImageView[] views, int index) {
        this.settings = settings;
        this.views = views;
        this.index = index;
    }

    @Override
    public void onClick(View selectMore) {
        //showing the popup for the view at this index
        settings.selectMorePopup(views[index]);
    }
}
