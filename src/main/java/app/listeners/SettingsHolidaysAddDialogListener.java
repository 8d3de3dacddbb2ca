/*
 * Adds a named holiday span from the settings dialog. Each day from the pending start to the
 * pending end becomes its own entry in the parallel name and date arrays, which are then sorted,
 * saved, reloaded and redrawn. The keyboard is hidden whether or not anything was added.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.classplanner2.SettingsHolidays;

public class SettingsHolidaysAddDialogListener implements DialogInterface.OnClickListener {
    public final SettingsHolidays holidays;
    public final EditText input;

    public SettingsHolidaysAddDialogListener(SettingsHolidays holidays, EditText input) {
        this.holidays = holidays;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String holidayName = input.getText().toString();
        // Commas are stored as *!, the same marker the notes template uses when it saves text.
        holidayName = holidayName.replace(",", "*!");
        // A blank or space-only name, or a start or end date still at -1, adds nothing.
        if (!holidayName.trim().equals("") && holidays.pendingStartDate != -1 && holidays.pendingEndDate != -1) {
            // The end day is included: start 10 and end 13 add days 10 to 13 under one name.
            int numberDays = holidays.pendingEndDate - holidays.pendingStartDate;
            for (int i = 0; i <= numberDays; i++) {
                // holidayCount is the next free index, and it grows by one for every day added.
                holidays.holidayNames[holidays.holidayCount] = holidayName;
                holidays.holidayDates[holidays.holidayCount] = holidays.pendingStartDate + i;
                holidays.holidayCount++;
            }
            // The list is sorted before saving, so stored entries end up in sorted order, and
            // reloading then refreshes the list from saved data.
            holidays.sortHolidays();
            holidays.saveHolidays();
            holidays.loadHolidays();
            holidays.refreshHolidayList();
        }
        // This runs on both paths, so the keyboard closes even when the input was rejected.
        InputMethodManager imm = (InputMethodManager) holidays.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
