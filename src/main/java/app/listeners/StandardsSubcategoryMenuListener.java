/*
 * Handles the popup menu of one subcategory: item 0 opens its edit dialog, item 1 deletes it,
 * after which the list is saved, reloaded and redrawn.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.SettingsStandardsView;

public class StandardsSubcategoryMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SettingsStandardsView view;
    public final int groupIndex;
    public final int subIndex;

    public StandardsSubcategoryMenuListener(SettingsStandardsView view, int groupIndex, int subIndex) {

        this.view = view;
        this.groupIndex = groupIndex;
        this.subIndex = subIndex;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            view.showSubcategoryDialog(groupIndex,subIndex,false);
        }
        if (item.getItemId() == 1) {
            // Moves each later name down one slot, e.g. removing 1 of 4 copies 2 into 1 and 3 into
            // 2; lowering the count then leaves the repeated last name outside the list.
            for (int i = subIndex ; i < view.subcategoryCounts[groupIndex]-1 ; i++) {
                view.subcategoryNames[groupIndex][i] = view.subcategoryNames[groupIndex][i+1];
            }
            view.subcategoryCounts[groupIndex]--;
            view.saveStandard();
            view.loadStandard();
            view.refreshCategories();
        }
        return true;
    }

}
