/*
 * Popup menu handler that swaps the class in one display slot with its nearest enabled neighbour.
 * classNum maps the 20 display slots to class numbers and enabledClasses is indexed by class
 * number; item 0 swaps upward, item 1 downward. After the swap the whole order is saved under
 * "classSortInt" and the calendar is redrawn.
 */
package app.listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.ClassCalendar;

public class ClassSortMenuListener implements PopupMenu.OnMenuItemClickListener {

    final public ClassCalendar calendar;
    final public int position;

    public ClassSortMenuListener(ClassCalendar c, int newPos) {
        calendar = c;
        position = newPos;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            int newIndex = position;
            // The flag keeps the first enabled slot met, which is the closest above; e.g. from
            // slot 5 with slot 4 disabled and slot 3 enabled, the swap is with slot 3. With none
            // found newIndex stays position, the swap changes nothing and the order is still
            // saved.
            boolean highestFound = false;
            for (int y = position - 1; y >= 0; y = y - 1) {
                if (!highestFound) {
                    if (calendar.enabledClasses[calendar.classNum[y]]) {
                        newIndex = y;
                        highestFound = true;
                    }
                }
            }
            int movedClass = calendar.classNum[position];
            calendar.classNum[position] = calendar.classNum[newIndex];
            calendar.classNum[newIndex] = movedClass;

            String sortString = " ,";
            for (int x = 0; x < 20; x = x + 1) {
                sortString = ValueHelper.appendIntText(new StringBuilder(sortString), calendar.classNum[x], ",");
            }
            sortString = sortString + " ";
            // Saved in the same " ,"-prefixed, space-closed form as other lists; commit finishes
            // writing before refreshCalendar runs.
            calendar.prefsEd.putString("classSortInt", sortString);
            calendar.prefsEd.commit();
            calendar.refreshCalendar();
        }
        if (item.getItemId() == 1) {
            int newIndex = position;
            boolean lowestFound = false;
            // Scans downward to slot 19 in the same way; the count of 20 slots is fixed here and
            // in both save loops.
            for (int y = position + 1; y < 20; y = y + 1) {
                if (!lowestFound) {
                    if (calendar.enabledClasses[calendar.classNum[y]]) {
                        newIndex = y;
                        lowestFound = true;
                    }
                }
            }
            int movedClass = calendar.classNum[position];
            calendar.classNum[position] = calendar.classNum[newIndex];
            calendar.classNum[newIndex] = movedClass;

            String sortString = " ,";
            for (int x = 0; x < 20; x = x + 1) {
                sortString = ValueHelper.appendIntText(new StringBuilder(sortString), calendar.classNum[x], ",");
            }
            sortString = sortString + " ";
            calendar.prefsEd.putString("classSortInt", sortString);
            calendar.prefsEd.commit();
            calendar.refreshCalendar();
        }
        // True for every item, marking the click as handled.
        return true;
    }

}
