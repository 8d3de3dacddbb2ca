package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.IndividualClassView;

public class MoveDateClickListener implements View.OnClickListener {

    private final IndividualClassView view;

    public MoveDateClickListener(IndividualClassView view) {
        this.view = view;
    }

    @Override
    public void onClick(View moveDate) {
        view.dateTarget = "moveXDate";

        //setting up calendar to determine options and times when showing dialog
        if(view.rangeStart == 0) {
            //calendar will initially display at the date this class was suppose to fall on
            view.pickerCalendar.setTimeInMillis(view.moveToDate);
        }
        //checking if have pref if moved date exist yet
        //they have moved it to this date previously so retrieves that
        else {
            view.pickerCalendar.setTimeInMillis(view.rangeStart);
        }

        //going to tell user to choose new date that they want to move date to
        view.showDatePicker();
    }
}
