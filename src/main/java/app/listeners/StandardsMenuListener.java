/*
 * Handles the popup menu of one standards category: item 0 edits it, item 1 adds a subcategory
 * unless the limit is reached, item 2 deletes it, then saves, reloads and redraws.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.R;
import com.apps.ips.classplanner2.SettingsStandardsView;

public class StandardsMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final SettingsStandardsView view;
    public final int position;

    public StandardsMenuListener(SettingsStandardsView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            view.showCategoryDialog(position, false);
        }

        if (item.getItemId() == 1) {

            if (view.subcategoryCounts[position] < view.maxSubcategories) {
                // The current count serves as the new index, so the subcategory goes into the
                // first unused slot, e.g. 3 existing subcategories put the new one at index 3.
                view.showSubcategoryDialog(position, view.subcategoryCounts[position], true);
            } else {
                view.showAlert(view.getString(R.string.Alert),view.getString(R.string.TheMaximumOf)+" "+view.maxSubcategories+" "+view.getString(R.string.SubcategoriesHasBeenReached));


            }
        }

        if (item.getItemId() == 2) {

            // Shifts every later category down one index with its names and count, e.g. deleting 1
            // of 4 copies 2 into 1 and 3 into 2.
            for (int k = position; k < (view.categoryCount - 1); k++) {
                view.categoryNames[k] =  view.categoryNames[k + 1];
                for (int m = 0; m < view.subcategoryCounts[k + 1]; m++) {
                    view.subcategoryNames[k][m] = view.subcategoryNames[k + 1][m];
                }
                view.subcategoryCounts[k] = view.subcategoryCounts[k + 1];
            }

            // After the shift the last slot repeats the one before it, so it is blanked and its
            // count zeroed before the category count drops.
            view.categoryNames[view.categoryCount - 1] = "";
            for (int m = 0; m < view.subcategoryCounts[view.categoryCount - 1]; m++) {
                view.subcategoryNames[view.categoryCount - 1][m] = "";
            }
            view.subcategoryCounts[view.categoryCount - 1] = 0;

            view.categoryCount--;
            view.saveStandard();
            view.loadStandard();
            view.refreshCategories();
        }

        return true;
    }
}
