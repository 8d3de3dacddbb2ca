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
        view.action = "moveXDate";

        //setting up calendar to determine options and times when showing dialog
        if(view.savedDateMillis == 0) {
            //calendar will initially display at the date this class was suppose to fall on
            view.dateCalendar.setTimeInMillis(view.defaultDateMillis);
        }
        //checking if have pref if moved date exist yet
        //they have moved it to this date previously so retrieves that
        else {
            view.dateCalendar.setTimeInMillis(view.savedDateMillis);
        }

        //going to tell user to choose new date that they want to move date to
        view.startMove();
    }
}
