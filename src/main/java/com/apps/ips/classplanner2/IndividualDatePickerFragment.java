/*
 * Shows a date picker used by the class view for a range start, a range end or a move date, chosen
 * by target.owner.dateTarget. The static context, date and target must be set before showing it.
 * The picked date is stored in milliseconds on the owner and shown as "d MMM yyyy" text, and
 * target.handled limits each target to one pick.
 */
package com.apps.ips.classplanner2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IndividualDatePickerFragment extends DialogFragment{
    public static Context context;
    /**
     * Shared by all instances; they seed the picker and keep the last pick, with month zero-based.
     */
    public static int year, month, day;

    public static IndividualClassView.ClassDateListener target;

    //Create dialog:
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        //Use the stored date as the default date in the picker
        DatePickerDialog picker = new DatePickerDialog(context, dateSetListener, year, month, day);
        //Max date should be Dec 31, 2022, which is
        //1672473600000L. Min date should be Jan 1, 2018, which is 1514793600000L
        picker.getDatePicker().setMinDate(1514793600000L);
        picker.getDatePicker().setMaxDate(1672473600000L);
        return picker;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker datePicker, int yearVal, int monthVal, int dayVal) {
            year = yearVal;
            month = monthVal;
            day = dayVal;
            // Picks after the first still update the stored year, month and day above.
            if(!target.handled) {
                Calendar dateHolder = Calendar.getInstance();
                // One second past midnight local time; the value stored below is this time in
                // milliseconds.
                dateHolder.set(yearVal, monthVal, dayVal, 0, 0, 1);
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                //Switches based on the purpose of the calendar
                if(target.owner.dateTarget.equals("startDate")) {
                    target.owner.rangeStart = dateHolder.getTimeInMillis();
                    String dateText = sdf.format(new Date(target.owner.rangeStart));
                    target.owner.startDateView.setText(dateText);
                }
                else if(target.owner.dateTarget.equals("endDate")){
                    target.owner.rangeEnd = dateHolder.getTimeInMillis();
                    String dateText = sdf.format(new Date(target.owner.rangeEnd));
                    target.owner.endDateView.setText(dateText);
                }
                else{
                    //The chosen date must come after the earliest allowed move date
                    if(dateHolder.getTimeInMillis()>target.owner.moveToDate) {
                        target.owner.rangeStart = dateHolder.getTimeInMillis();
                        String dateText = sdf.format(new Date(target.owner.rangeStart));
                        target.owner.moveDateView.setText(dateText);
                    }
                    //Otherwise, alert the user
                    else{
                        target.owner.showMessageDialog(target.owner.getString(R.string.Alert),
                                target.owner.getString(R.string.MoveXDateTooEarly));
                    }
                }
                // handled is set even when the move date is refused, so the same target will not
                // act on a second pick.
                target.handled=true;
            }
        }
    };
}
