/*
 * Shows a time picker for one of the class schedule's start or end times and writes the chosen
 * time back into the schedule screen that the static listener points to. Callers set the static
 * context, listener and starting hour and minute before the dialog is shown. The outer screen's
 * selectedViewId then decides which time array slot and which view receive the value. Times are
 * stored as minutes after midnight, and the view gets the formatted text tinted with the class
 * color.
 */
package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment {

    /**
     * Static, so the dialog reopens at the last picked time unless a caller sets new values first;
     * onTimeSet overwrites both.
     */
    public static int hour, minute;
    /**
     * Must be set before onCreateDialog, since it supplies both the dialog's context and the
     * 24-hour setting.
     */
    public static Context context;
    /**
     * Its outer screen holds the time arrays, the views and selectedViewId; a null value fails on
     * the first pick.
     */
    public static EditClassSchedule.TimeSetListener listener;

    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hours, int minutes) {
            // Values come from the picker, 0 to 23 and 0 to 59, so each stored time lies from 0 to
            // 1439; 14:35 is stored as 14 * 60 + 35 = 875.
            hour = hours;
            minute = minutes;
            EditClassSchedule.TimeSetListener timeSetListener = listener;
            // The ids 300 to 303 name the two single start and end fields and write slot 7 of
            // their arrays; they are tested before the range checks because they would otherwise
            // fall into the branch for 130 and up.
            if (timeSetListener.outer.selectedViewId == 300) {
                timeSetListener.outer.startTimes1[7] = hours * 60 + minutes;
                // Only this branch resets the background drawable before tinting; the others tint
                // whatever background the view already has.
                timeSetListener.outer.startTimeView1.setBackgroundResource(R.drawable.background_with_corners);
                // Masking drops the alpha byte so parseColor gets six hex digits: a class color of
                // 0xFF3366CC becomes "#3366CC".
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                // MULTIPLY blends the class color into the rounded background.
                timeSetListener.outer.startTimeView1.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.startTimeView1.setText(timeSetListener.outer.formatTime(timeSetListener.outer.startTimes1[7]));
            } else if (timeSetListener.outer.selectedViewId == 301) {
                timeSetListener.outer.endTimes1[7] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.endTimeView1.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.endTimeView1.setText(timeSetListener.outer.formatTime(timeSetListener.outer.endTimes1[7]));
            } else if (timeSetListener.outer.selectedViewId == 302) {
                timeSetListener.outer.startTimes2[7] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.startTimeView2.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.startTimeView2.setText(timeSetListener.outer.formatTime(timeSetListener.outer.startTimes2[7]));
            } else if (timeSetListener.outer.selectedViewId == 303) {
                timeSetListener.outer.endTimes2[7] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.endTimeView2.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.endTimeView2.setText(timeSetListener.outer.formatTime(timeSetListener.outer.endTimes2[7]));
            } else if (timeSetListener.outer.selectedViewId >= 130) {
                timeSetListener.outer.endTimes2[timeSetListener.outer.selectedViewId - 130] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.endViews2[timeSetListener.outer.selectedViewId - 130].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.endViews2[timeSetListener.outer.selectedViewId - 130].setText(timeSetListener.outer.formatTime(timeSetListener.outer.endTimes2[timeSetListener.outer.selectedViewId - 130]));
            } else if (timeSetListener.outer.selectedViewId >= 120) {
                timeSetListener.outer.startTimes2[timeSetListener.outer.selectedViewId - 120] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.startViews2[timeSetListener.outer.selectedViewId - 120].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.startViews2[timeSetListener.outer.selectedViewId - 120].setText(timeSetListener.outer.formatTime(timeSetListener.outer.startTimes2[timeSetListener.outer.selectedViewId - 120]));
            } else if (timeSetListener.outer.selectedViewId >= 110) {
                timeSetListener.outer.endTimes1[timeSetListener.outer.selectedViewId - 110] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.endViews1[timeSetListener.outer.selectedViewId - 110].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.endViews1[timeSetListener.outer.selectedViewId - 110].setText(timeSetListener.outer.formatTime(timeSetListener.outer.endTimes1[timeSetListener.outer.selectedViewId - 110]));
            } else {
                timeSetListener.outer.startTimes1[timeSetListener.outer.selectedViewId - 100] = hours * 60 + minutes;
                String hex = String.format("#%06X", (0xFFFFFF & timeSetListener.outer.classColor));
                timeSetListener.outer.startViews1[timeSetListener.outer.selectedViewId - 100].getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                timeSetListener.outer.startViews1[timeSetListener.outer.selectedViewId - 100].setText(timeSetListener.outer.formatTime(timeSetListener.outer.startTimes1[timeSetListener.outer.selectedViewId - 100]));
            }

        }

    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Clock style follows the device setting read through the static context.
        if (DateFormat.is24HourFormat(context)) {
            return new TimePickerDialog(context, timeSetListener, hour, minute, true);
        }
        return new TimePickerDialog(context, timeSetListener, hour, minute, false);

    }
}
