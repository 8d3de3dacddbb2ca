/*
 * Shows a date picker for a holiday's start or end date and records the choice on the settings
 * screen. The static context, date and target must be set before the dialog is shown. The picked
 * date is turned into a running day number and stored as pendingStartDate or pendingEndDate,
 * depending on target.owner.dateTarget. It is also shown, formatted, in the matching text view.
 * The target's handled flag makes each target act on only one pick.
 */
package com.apps.ips.classplanner2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HolidayDatePickerFragment extends DialogFragment{
    /**
     * Static, so every instance shares them; year, month and day seed the picker and keep the last
     * pick for the next opening, with month zero-based as in Calendar.
     */
    public static Context context;
    public static int year, month, day;

    public static SettingsHolidays.HolidayDateListener target;

    //Create dialog:
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        //Use the stored date as the default date in the picker
        DatePickerDialog picker = new DatePickerDialog(context, dateSetListener, year, month, day);
        //Max date should be Dec 31, 2022, which is
        //1672473600000L. Min date should be Jan 1, 2021, which is 1609488000000L
        picker.getDatePicker().setMinDate(1609488000000L);
        // Both limits are in epoch milliseconds and stop the user picking dates outside this
        // range.
        picker.getDatePicker().setMaxDate(1672473600000L);
        return picker;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int yearVal, int monthVal, int dayVal) {
            year = yearVal;
            month = monthVal;
            day = dayVal;
            // Once handled is true, later picks for the same target only update the stored date
            // fields above.
            if(!target.handled) {
                //Set up a day of the year based on the date selected
                Calendar dateHolder = Calendar.getInstance();
                // The time is set to one second past midnight, local time, on the picked day.
                dateHolder.set(yearVal, monthVal, dayVal, 0, 0, 1);
                // Each year adds the days of the years before it so the numbers run on: 2019 adds
                // 365, 2020 adds 730, 2021 adds 1096 and 2022 adds 1461. For example, 2 Feb 2021
                // is day 33 of its year, giving 1129. A year not listed falls to the last branch
                // and gets its plain day of year.
                if(dateHolder.get(Calendar.YEAR)==2022){
                    if(target.owner.dateTarget.equals("startDate")) {
                        target.owner.pendingStartDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365 + 366 + 365;
                    }
                    else{
                        target.owner.pendingEndDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365 + 366 + 365;
                    }
                }
                else if(dateHolder.get(Calendar.YEAR)==2021){
                    if(target.owner.dateTarget.equals("startDate")) {
                        target.owner.pendingStartDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365 + 366;
                    }
                    else{
                        target.owner.pendingEndDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365 + 366;
                    }
                }
                else if(dateHolder.get(Calendar.YEAR)==2020){
                    if(target.owner.dateTarget.equals("startDate")) {
                        target.owner.pendingStartDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365;
                    }
                    else{
                        target.owner.pendingEndDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365 + 365;
                    }
                }
                else if(dateHolder.get(Calendar.YEAR)==2019){
                    if(target.owner.dateTarget.equals("startDate")) {
                        target.owner.pendingStartDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365;
                    }
                    else{
                        target.owner.pendingEndDate = dateHolder.get(Calendar.DAY_OF_YEAR) + 365;
                    }
                }
                else{
                    if(target.owner.dateTarget.equals("startDate")) {
                        target.owner.pendingStartDate = dateHolder.get(Calendar.DAY_OF_YEAR);
                    }
                    else{
                        target.owner.pendingEndDate = dateHolder.get(Calendar.DAY_OF_YEAR);
                    }
                }
                // "d MMM yyyy" in the default locale gives text such as "2 Feb 2021"; any
                // dateTarget other than "startDate" updates the end view, here and above.
                if(target.owner.dateTarget.equals("startDate")) {
                    String dateText = new SimpleDateFormat("d MMM yyyy",
                            Locale.getDefault())
                            .format(dateHolder.getTimeInMillis());
                    target.owner.startDateView.setText(dateText);
                    target.owner.startDateView.setTextColor(ContextCompat.getColor(target.owner, R.color.ToolBarColor));
                }
                else{
                    String dateText = new SimpleDateFormat("d MMM yyyy",
                            Locale.getDefault())
                            .format(dateHolder.getTimeInMillis());
                    target.owner.endDateView.setText(dateText);
                    target.owner.endDateView.setTextColor(ContextCompat.getColor(target.owner, R.color.ToolBarColor));
                }
                target.handled=true;
            }
        }
    };
}
