/*
 * Opens the shared date picker for the report range's start by setting dateTarget to startDate and
 * starting the picker calendar at the current rangeStart value.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.IndividualClassView;

public class IndividualClassStartDateClickListener implements View.OnClickListener {
    public final IndividualClassView view;

    public IndividualClassStartDateClickListener(IndividualClassView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.dateTarget = "startDate";
        view.pickerCalendar.setTimeInMillis(view.rangeStart);
        view.showDatePicker();
    }
}
