package app.listeners;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.apps.ips.classplanner2.EditClassSchedule;
import com.apps.ips.classplanner2.R;

import androidx.core.content.ContextCompat;

/**
 * Resets one start or end time to -1 and restores its default label and grey tint; index picks the
 * slot.
 */
public class ResetScheduleTimeListener implements DialogInterface.OnClickListener {

    private final EditClassSchedule schedule;

    private final int index;

    public ResetScheduleTimeListener(EditClassSchedule schedule, int index) {
        this.schedule = schedule;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //when the reset button is clicked sets that values back to default (-1)
        if(index == 300) {
            //setting value to default (-1)
            schedule.startTimes1[7] = -1;

            schedule.startTimeView1.setText(schedule.getString(R.string.StartLabel));

            //changing color to default grey
            schedule.startTimeView1.setBackgroundResource(R.drawable.background_with_corners);
            Drawable startDrawable = schedule.startTimeView1.getBackground();
            startDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        //when the reset button is clicked sets that values back to default (-1)
        else if(index == 301) {
            //setting value to default (-1)
            schedule.endTimes1[7] = -1;

            schedule.endTimeView1.setText(schedule.getString(R.string.EndLabel));

            //changing color to default grey
            Drawable endDrawable = schedule.endTimeView1.getBackground();
            endDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        //when the reset button is clicked sets that values back to default (-1)
        else if(index == 302) {
            //setting value to default (-1)
            schedule.startTimes2[7] = -1;

            schedule.startTimeView2.setText(schedule.getString(R.string.StartLabel));

            //changing color to default grey
            Drawable startDrawable = schedule.startTimeView2.getBackground();
            startDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        //when the reset button is clicked sets that values back to default (-1)
        else if(index == 303) {
            //setting value to default (-1)
            schedule.endTimes2[7] = -1;

            schedule.endTimeView2.setText(schedule.getString(R.string.EndLabel));

            //changing color to default grey
            Drawable endDrawable = schedule.endTimeView2.getBackground();
            endDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        //when the reset button is clicked sets that values back to default (-1)
        else if(index >= 130) {
            //setting value to default (-1)
            schedule.endTimes2[index - 130] = -1;

            schedule.endViews2[index - 130].setText(schedule.getString(R.string.EndLabel));

            //changing color to default grey
            Drawable endDrawable = schedule.endViews2[index - 130].getBackground();
            endDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        else if(index >= 120) {
            //setting value to default (-1)
            schedule.startTimes2[index - 120] = -1;

            schedule.startViews2[index - 120].setText(schedule.getString(R.string.StartLabel));

            //changing color to default grey
            Drawable startDrawable = schedule.startViews2[index - 120].getBackground();
            startDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        else if(index >= 110) {
            //setting value to default (-1)
            schedule.endTimes1[index - 110] = -1;

            schedule.endViews1[index - 110].setText(schedule.getString(R.string.EndLabel));

            //changing color to default grey
            Drawable endDrawable = schedule.endViews1[index - 110].getBackground();
            endDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
        else {
            //setting value to default (-1)
            schedule.startTimes1[index - 100] = -1;

            schedule.startViews1[index - 100].setText(schedule.getString(R.string.StartLabel));

            //changing color to default grey
            Drawable startDrawable = schedule.startViews1[index - 100].getBackground();
            startDrawable.setColorFilter(ContextCompat.getColor(schedule, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }
    }
}
