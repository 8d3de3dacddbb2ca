/*
 * Moves one class's notes so that the run starting at a given day restarts on a day chosen in an
 * IndividualClassView. It collects the notes from the start day up to the last day with a note,
 * and picks the same number of target days from the chosen day on. It then clears the days between
 * the start day and the chosen day, writes the collected notes into the targets, commits, and
 * reloads the view. Class days come from weekdayClassDays, or from weekdayClassDays2 on
 * second-type weeks in two-week mode.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.IndividualClassView;

import java.util.Calendar;
import java.util.Objects;

/**
 * Reschedules the class plan so that it continues from a newly selected day.
 */
public class ReschedulePlanListener implements DialogInterface.OnClickListener {

    public final IndividualClassView view;
    /**
     * Day index where the run to be moved begins, on the same scale as the day index derived from
     * rangeStart.
     */
    public final Integer dayIndex;
    public final ClassScheduleHelper noteStore;

    public ReschedulePlanListener(
            IndividualClassView view,
            Integer dayIndex,
            ClassScheduleHelper noteStore) {
        this.view = view;
        this.dayIndex = dayIndex;
        this.noteStore = noteStore;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        // get the last day with notes and store the days from the start day up to it
        // get the selected reschedule day and find the days to paste into from there
        // clear away the days from the start day up to the new day
        // save the stored days, pasting them from the newly selected start day on
        if (view.rangeStart != 0L) {
            // This is reached only when rangeStart is non-zero. It holds the chosen date in
            // milliseconds, and getDayOfYearOffset turns that date into the day index that the
            // loops below compare with startDayInt.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(view.rangeStart);
            int startDayInt = dayIndex;
            int newDayInt = noteStore.getDayOfYearOffset(cal);

            ClassScheduleHelper writeHelper = new ClassScheduleHelper();
            // find highest set item for this class
            int lastNoteInt = startDayInt;
            // lastNoteInt ends as the last day after the start day with any field set, or stays
            // startDayInt if there is none.
            for (int i = startDayInt + 1; i < view.dayCount; i++) {
                String std = writeHelper.getSavedField(view, i, view.selectedClass, "standard");
                String lsn = writeHelper.getSavedField(view, i, view.selectedClass, "lesson");
                String hmk = writeHelper.getSavedField(view, i, view.selectedClass, "hw");
                if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals(""))) {
                    lastNoteInt = i;
                }
            }
            String[] lessonArray = new String[view.dayCount];
            String[] standardArray = new String[view.dayCount];
            String[] hwArray = new String[view.dayCount];

            // day index 0 is 31 Dec 2017
            Calendar startCal = Calendar.getInstance();
            startCal.set(2017, 11, 31);
            startCal.add(Calendar.DATE, startDayInt);
            int noteCount = 0;
            // Unlike the popup-menu shift, this collection begins at the start day itself and
            // noteCount begins at 0. Because && binds tighter than ||, the holiday check only
            // excludes empty class days; a holiday that holds a note is still collected.
            for (int i = startDayInt; i < lastNoteInt + 1; i++) {
                // DAY_OF_WEEK minus 1 gives 0 for Sunday through 6 for Saturday, the index into
                // the weekday class-day arrays.
                int weekdayInt = startCal.get(Calendar.DAY_OF_WEEK) - 1;
                String std = writeHelper.getSavedField(view, i, view.selectedClass, "standard");
                String lsn = writeHelper.getSavedField(view, i, view.selectedClass, "lesson");
                String hmk = writeHelper.getSavedField(view, i, view.selectedClass, "hw");
                int weekIndex = writeHelper.getWeekIndex(startCal);
                // A non-zero entry of twoWeekPattern marks a second-type week, which uses
                // weekdayClassDays2. Every other case uses weekdayClassDays.
                if (view.twoWeekMode && view.twoWeekPattern[weekIndex] != 0) {
                    if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || view.weekdayClassDays2[weekdayInt] && !view.holidayFlags[i]) {
                        standardArray[noteCount] = std;
                        lessonArray[noteCount] = lsn;
                        hwArray[noteCount] = hmk;
                        noteCount++;
                    }
                } else if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || view.weekdayClassDays[weekdayInt] && !view.holidayFlags[i]) {
                    standardArray[noteCount] = std;
                    lessonArray[noteCount] = lsn;
                    hwArray[noteCount] = hmk;
                    noteCount++;
                }
                startCal.add(Calendar.DATE, 1);
            }

            // days to paste into, from the new start day on
            int[] dayToSaveArray = new int[noteCount];
            Calendar newCal = Calendar.getInstance();
            newCal.set(2017, 11, 31);
            newCal.add(Calendar.DATE, newDayInt);
            int saveCount = 0;
            for (int i = newDayInt; i < view.dayCount; i++) {
                if (saveCount < noteCount && !view.holidayFlags[i]) {
                    int weekdayInt = newCal.get(Calendar.DAY_OF_WEEK) - 1;
                    String std = writeHelper.getSavedField(view, i, view.selectedClass, "standard");
                    String lsn = writeHelper.getSavedField(view, i, view.selectedClass, "lesson");
                    String hmk = writeHelper.getSavedField(view, i, view.selectedClass, "hw");
                    int weekIndex = writeHelper.getWeekIndex(newCal);
                    if (view.twoWeekMode && view.twoWeekPattern[weekIndex] != 0) {
                        if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || view.weekdayClassDays2[weekdayInt]) {
                            dayToSaveArray[saveCount] = i;
                            saveCount++;
                        }
                    } else if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || view.weekdayClassDays[weekdayInt]) {
                        dayToSaveArray[saveCount] = i;
                        saveCount++;
                    }
                }
                newCal.add(Calendar.DATE, 1);
            }

            // clear the days from the start day up to the new start day
            for (int i = startDayInt; i < newDayInt; i++) {
                String std = writeHelper.getSavedField(view, i, view.selectedClass, "standard");
                String lsn = writeHelper.getSavedField(view, i, view.selectedClass, "lesson");
                String hmk = writeHelper.getSavedField(view, i, view.selectedClass, "hw");
                if (!std.equals("")) {
                    writeHelper.saveField(view, i, view.selectedClass, "", "standard", view.prefsEditor);
                }
                if (!lsn.equals("")) {
                    writeHelper.saveField(view, i, view.selectedClass, "", "lesson", view.prefsEditor);
                }
                if (!hmk.equals("")) {
                    writeHelper.saveField(view, i, view.selectedClass, "", "hw", view.prefsEditor);
                }
            }

            // The writes run after the clearing, so a target that falls inside the cleared range
            // still ends up holding its note.
            for (int i = 0; i < saveCount; i++) {
                writeHelper.saveField(view, dayToSaveArray[i], view.selectedClass, standardArray[i], "standard", view.prefsEditor);
                writeHelper.saveField(view, dayToSaveArray[i], view.selectedClass, lessonArray[i], "lesson", view.prefsEditor);
                writeHelper.saveField(view, dayToSaveArray[i], view.selectedClass, hwArray[i], "hw", view.prefsEditor);
            }
            view.prefsEditor.commit();
            // The settings are reloaded and the calendar rebuilt after the commit, so the view
            // shows the stored result.
            view.loadClassSettings(view.selectedClass);
            view.rebuildCalendar();
        }
    }
}
