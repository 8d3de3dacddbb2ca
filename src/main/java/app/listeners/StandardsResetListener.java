/*
 * On confirmation, removes all standards categories by setting the count to zero, then saves,
 * reloads and redraws; the name arrays themselves are left as they are here.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.SettingsStandardsView;

public class StandardsResetListener implements DialogInterface.OnClickListener {
    public final SettingsStandardsView view;

    public StandardsResetListener(SettingsStandardsView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.categoryCount = 0;
        view.saveStandard();
        view.loadStandard();
        view.refreshCategories();
    }
}
