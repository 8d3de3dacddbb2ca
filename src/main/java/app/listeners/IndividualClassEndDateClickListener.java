/*
 * Opens the shared date picker for the report range's end by setting dateTarget to endDate and
 * starting the picker calendar at the current rangeEnd value.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.IndividualClassView;

public class IndividualClassEndDateClickListener implements View.OnClickListener {
    public final IndividualClassView view;

    public IndividualClassEndDateClickListener(IndividualClassView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.dateTarget = "endDate";
        view.pickerCalendar.setTimeInMillis(view.rangeEnd);
        view.showDatePicker();
    }
}
