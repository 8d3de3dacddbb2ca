/*
 * Holds a ClassCalendar and a once-only flag that WeekDatePickerFragment reads, then sets after
 * handling a date.
 */
package com.apps.ips.classplanner2;

public class CalendarFlagListener implements ClassCalendar.WeekDateListener {

    public final ClassCalendar calendar;
    public boolean flag;

    public CalendarFlagListener(ClassCalendar externalClass){
        calendar = externalClass;
        flag = false;
    }
}
