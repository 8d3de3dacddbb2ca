package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.DataEntry;
import com.apps.ips.classplanner2.R;

import java.util.Calendar;

/**
 * Opens the device calendar's insert screen prefilled with this entry's date, class start and end,
 * title and notes.
 */
public class AddCalendarEventListener implements DialogInterface.OnClickListener {

    private final DataEntry entry;

    public AddCalendarEventListener(DataEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //setup var
        String description = "";

        //determining if need to include any info in description
        boolean addStandards = true;
        boolean addNotes = true;
        boolean addComments = true;

        //checking if standards needed, needed if not empty
        if(entry.standardsField.getText().toString().equals("")) {
            addStandards = false;
        }

        //checking if notes needed, needed if not empty
        if(entry.notesField.getText().toString().equals("")) {
            addNotes = false;
        }

        //checking if comments needed, needed if not empty
        if(entry.homeworkField.getText().toString().equals("")) {
            addComments = false;
        }

        if(addStandards) {
            //adding standards header and standards info
            description += entry.getString(R.string.Standards) + "\n";

            description += entry.standardsField.getText().toString();
        }

        if(addNotes) {
            //checking if any standard info was added before and if so add extra line between
            if(!description.equals("")) {
                description += "\n\n";
            }

            description += entry.notesField.getText().toString();
        }

        if(addComments) {
            //checking if any info was added before and if so add extra line between
            if(!description.equals("")) {
                description += "\n\n";
            }

            description += entry.homeworkField.getText().toString();
        }

        //get class index of current event
        int classNumber = entry.classIndex;

        //opening calendar to date that we should view and add event

        ClassScheduleHelper classHelper = new ClassScheduleHelper();

        //determine date we should view, counting days from 2017-12-31
        Calendar dateCalendar = Calendar.getInstance();
        // Month is zero-based, so 11 is December; dayOffset 1 gives 2018-01-01, and dayOffset 0
        // gives this base date itself.
        dateCalendar.set(2017, 11, 31);

        //adding the day offset of the current entry
        dateCalendar.add(Calendar.DAY_OF_MONTH, entry.dayOffset);

        int yearToView = dateCalendar.get(Calendar.YEAR);
        int monthToView = dateCalendar.get(Calendar.MONTH);
        int dayToView = dateCalendar.get(Calendar.DAY_OF_MONTH);

        //get 'time' for calendar
        int start = classHelper.getStartTime(entry, classNumber, entry.dayOffset);
        int end = classHelper.getEndTime(entry, classNumber, entry.dayOffset);

        //open start calendar
        Calendar startTime = Calendar.getInstance();

        //set same date for current time and end time
        startTime.set(yearToView, monthToView, dayToView, start / 60, start % 60);

        //open end calendar
        Calendar endTime = Calendar.getInstance();

        //set same date for current time and end time
        endTime.set(yearToView, monthToView, dayToView, end / 60, end % 60);

        //opening calendar app to add the event
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra("beginTime", startTime.getTimeInMillis())
                .putExtra("endTime", endTime.getTimeInMillis())
                .putExtra("title", entry.className)
                .putExtra("description", description);
        entry.startActivity(intent);
    }
}
