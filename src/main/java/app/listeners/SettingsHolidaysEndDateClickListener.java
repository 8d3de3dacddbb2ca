/*
 * Opens the holiday date picker for the end date by setting dateTarget to endDate and starting the
 * shared calendar at the current time, not at a stored date.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.SettingsHolidays;

public class SettingsHolidaysEndDateClickListener implements View.OnClickListener {
    public final SettingsHolidays holidays;

    public SettingsHolidaysEndDateClickListener(SettingsHolidays holidays) {
        this.holidays = holidays;
    }

    @Override
    public void onClick(View v) {
        holidays.dateTarget = "endDate";
        holidays.calendar.setTimeInMillis(System.currentTimeMillis());
        holidays.showDatePicker();
    }
}
