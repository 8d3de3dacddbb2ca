package com.apps.ips.classplanner2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class WeekDatePickerFragment extends DialogFragment{
    public static Context context;
    public static int year, month, day;

    /**
     * The target must be a CalendarFlagListener, because onDateSet casts it.
     */
    public static ClassCalendar.WeekDateListener target;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        //Use the stored date as the default date in the picker
        //Create and return a new instance of datepickerdialog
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
            CalendarFlagListener listener = (CalendarFlagListener) target;
            // flag makes a pick apply only once per listener.
            if(!listener.flag) {
                Calendar dateHolder = Calendar.getInstance();
                dateHolder.set(yearVal, monthVal, dayVal, 0, 0, 1);
                //Take the day of week for the Calendar and set it to Sunday of that weekly cycle
                int dayOfWeek = dateHolder.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Saturday becomes 0, so the
                // shift is -1 and the date moves forward to the next Sunday. Wednesday (4) moves
                // back 3 days.
                if(dayOfWeek == Calendar.SATURDAY){
                    dayOfWeek -= 7;
                }
                int daySubtract = dayOfWeek-1;
                dateHolder.add(Calendar.DATE, -daySubtract);
                // calendarGregorian[0] takes this object. The other six are overwritten in place, so they
                // must already exist.
                listener.calendar.calendarGregorian[0] = dateHolder;
                int sunday = listener.calendar.calendarGregorian[0].get(Calendar.DAY_OF_MONTH);
                listener.calendar.dayTextView[0].setText(""+sunday);
                // Each entry is one day after the one before, giving Sunday through Saturday.
                for(int i=1; i<7; i++){
                    listener.calendar.calendarGregorian[i].setTimeInMillis(listener.calendar.calendarGregorian[i-1].getTimeInMillis());
                    listener.calendar.calendarGregorian[i].add(Calendar.DATE, 1);
                    int dayOfMonth = listener.calendar.calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
                    listener.calendar.dayTextView[i].setText(""+dayOfMonth);
                }
                if(listener.calendar.dualWeekSchedule) {
                    Calendar mondayCalendar = listener.calendar.calendarGregorian[1];
                    //Jump back to Sunday of that week and take the week of year
                    Calendar sundayCalendarForWOY = Calendar.getInstance();
                    sundayCalendarForWOY.setTimeInMillis(mondayCalendar.getTimeInMillis());
                    // Steps back to the Sunday of that week before reading WEEK_OF_YEAR.
                    sundayCalendarForWOY.add(Calendar.DATE, -sundayCalendarForWOY.get(Calendar.DAY_OF_WEEK) + 1);
                    listener.calendar.currentWeekOfYear = sundayCalendarForWOY.get(Calendar.WEEK_OF_YEAR);
                    // A late December week counted as week 1 of the next year is week 53 of this one.
                    if(listener.calendar.currentWeekOfYear==1 && sundayCalendarForWOY.get(Calendar.MONTH)==Calendar.DECEMBER){
                        listener.calendar.currentWeekOfYear = 53;
                    }
                    //Offset the week number by the weeks of the preceding years
                    if(sundayCalendarForWOY.get(Calendar.YEAR)==2023){
                        listener.calendar.currentWeekOfYear += 260;
                    }
                    if(sundayCalendarForWOY.get(Calendar.YEAR)==2022){
                        listener.calendar.currentWeekOfYear += 208;
                    }
                    if(sundayCalendarForWOY.get(Calendar.YEAR)==2021){
                        listener.calendar.currentWeekOfYear += 156;
                    }
                    else if(sundayCalendarForWOY.get(Calendar.YEAR)==2020){
                        listener.calendar.currentWeekOfYear += 104;
                    }
                    else if(sundayCalendarForWOY.get(Calendar.YEAR)==2019){
                        listener.calendar.currentWeekOfYear += 52;
                    }
                    //Set header
                    if(listener.calendar.weekInt[listener.calendar.currentWeekOfYear]==0) {
                        listener.calendar.weekText.setText(listener.calendar.getString(R.string.Week)+" 1");
                    }
                    else{
                        listener.calendar.weekText.setText(listener.calendar.getString(R.string.Week)+" 2");
                    }
                    Log.e("CP2", "WOY: "+ listener.calendar.currentWeekOfYear);
                }
                // Everything is refreshed after the new week is set. The week cycle is refreshed
                // only in multi-week mode.
                listener.calendar.updateViews();
                listener.calendar.loadNotes();
                listener.calendar.refreshNoteText();
                listener.calendar.updateCellColors();
                listener.calendar.updateMonthTitle();
                if(listener.calendar.dualWeekSchedule){
                    listener.calendar.updateClasses();
                }
                listener.flag = true;
            }
        }
    };
}
