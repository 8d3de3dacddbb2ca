/*
 * Opens the holiday date picker for the start date by setting dateTarget to startDate and starting
 * the shared calendar at the current time, not at a stored date.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.SettingsHolidays;

public class SettingsHolidaysStartDateClickListener implements View.OnClickListener {
    public final SettingsHolidays holidays;

    public SettingsHolidaysStartDateClickListener(SettingsHolidays holidays) {
        this.holidays = holidays;
    }

    @Override
    public void onClick(View v) {
        holidays.dateTarget = "startDate";
        holidays.calendar.setTimeInMillis(System.currentTimeMillis());
        holidays.showDatePicker();
    }
}
