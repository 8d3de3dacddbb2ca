/*
 * Handles the five items of a calendar cell's popup menu, with item ids 0 to 4, for the day and
 * period fixed when the listener is built. Ids 0 and 1 read the standard, lesson and hw fields of
 * later days through ClassScheduleHelper and collect, in date order, the days that hold a note or
 * are class days for the period. They then rewrite those days shifted one slot later or earlier.
 * Ids 2 to 4 copy the cell's captured text into fields on the ClassCalendar, paste those fields
 * back into the cell, or clear the cell. Each branch that writes stages its edits on
 * calendar.prefsEd, commits them and then refreshes the grid.
 */
package app.listeners;

import android.util.Log;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.R;

import java.util.Calendar;
import java.util.Objects;

/**
 *  Popup menu actions for a calendar cell: insert a blank space and move the subsequent contents down,
 *  remove the cell and move the subsequent contents up, copy, paste and clear.
 */
public class CalendarMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Source of saved fields, holiday and class-day flags, the two-week settings, the copy buffer
     * and the prefs editor for all five actions.
     */
    public final ClassCalendar calendar;
    /**
     * Day index of the clicked cell, on the same scale as the loop indexes below. The shifts in
     * ids 0 and 1 start here.
     */
    public final int dayIndex;
    /**
     * Used both as the class index for saved fields and as the row into classDays and classDays2.
     */
    public final int periodIndex;
    /**
     * Used only by paste and clear; the shift branches create their own ClassScheduleHelper
     * instead.
     */
    public final ClassScheduleHelper noteStore;
    /**
     * The three texts are captured when the menu is built, so Copy takes the cell as it was shown
     * then, not as it is stored now.
     */
    public final String lessonText;
    public final String hwText;
    public final String standardText;

    /**
     * The parameter order differs from the field order: standardText comes before lessonText, so
     * callers must pass standard, lesson, hw.
     */
    public CalendarMenuListener(
            ClassCalendar calendar,
            int dayIndex,
            int periodIndex,
            String standardText,
            String lessonText,
            String hwText,
            ClassScheduleHelper noteStore) {
        this.calendar = calendar;
        this.dayIndex = dayIndex;
        this.periodIndex = periodIndex;
        this.standardText = standardText;
        this.lessonText = lessonText;
        this.hwText = hwText;
        this.noteStore = noteStore;
    }

    /**
     * Each id is tested by its own if, not else-if. The ids are distinct, so at most one branch
     * runs for a click. True is returned on every path, including the early return in id 0, so the
     * click is always reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Calendar cal;
        ClassScheduleHelper writeHelper;
        // Insert a blank: the cell's note and every later note of this period move one class day
        // later, and the cell is left empty. The move needs a free class day after the last note,
        // and it is cancelled if there is none.
        if (menuItem.getItemId() == 0) {
            writeHelper = new ClassScheduleHelper();
            // find highest set item for this class
            int lastNoteInt = dayIndex;
            // After this scan, lastNoteInt is the last day after dayIndex with any of the three
            // fields non-empty. It stays dayIndex when no later day has a note, and then only the
            // cell and a free day take part.
            for (int i = dayIndex + 1; i < calendar.dayCount; i++) {
                String std = writeHelper.getSavedField(calendar, i, periodIndex, "standard");
                String lsn = writeHelper.getSavedField(calendar, i, periodIndex, "lesson");
                String hmk = writeHelper.getSavedField(calendar, i, periodIndex, "hw");
                if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals(""))) {
                    lastNoteInt = i;
                }
            }
            // Slot k of the three text arrays and dayToSaveArray describe one day in the shift.
            // Slot 0 is always the clicked cell. dayCount slots are enough because each day is
            // added at most once.
            String[] lessonArray = new String[calendar.dayCount];
            String[] standardArray = new String[calendar.dayCount];
            String[] hwArray = new String[calendar.dayCount];
            int[] dayToSaveArray = new int[calendar.dayCount];
            int noteCount = 1;
            dayToSaveArray[0] = dayIndex; // days with notes
            standardArray[0] = writeHelper.getSavedField(calendar, dayIndex, periodIndex, "standard");
            lessonArray[0] = writeHelper.getSavedField(calendar, dayIndex, periodIndex, "lesson");
            hwArray[0] = writeHelper.getSavedField(calendar, dayIndex, periodIndex, "hw");

            // day index 0 is 31 Dec 2017
            cal = Calendar.getInstance();
            cal.set(2017, 11, 31);
            cal.add(Calendar.DATE, dayIndex + 1);
            int weekdayInt;
            // Holidays are never added. Any other day is added if it holds a note or is a
            // scheduled class day, so notes move only along class days, but a note left on a
            // non-class day keeps its place in the sequence.
            for (int i = dayIndex + 1; i < lastNoteInt + 1; i++) {
                if (!calendar.holidayFlags[i]) {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekdayInt is 0 to
                    // 6 with Sunday as 0, matching the columns of classDays.
                    weekdayInt = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    String std = writeHelper.getSavedField(calendar, i, periodIndex, "standard");
                    String lsn = writeHelper.getSavedField(calendar, i, periodIndex, "lesson");
                    String hmk = writeHelper.getSavedField(calendar, i, periodIndex, "hw");
                    if (!calendar.dualWeekSchedule) {
                        if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays[periodIndex][weekdayInt]) {
                            standardArray[noteCount] = std;
                            lessonArray[noteCount] = lsn;
                            hwArray[noteCount] = hmk;
                            dayToSaveArray[noteCount] = i;
                            noteCount++;
                        }
                    } else {
                        // In two-week mode, the week of this date is looked up in weekInt. Type 0
                        // uses classDays and any other value uses classDays2.
                        int weekIndex = writeHelper.getWeekIndex(cal);
                        if (calendar.weekInt[weekIndex] == 0) {
                            if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays[periodIndex][weekdayInt]) {
                                standardArray[noteCount] = std;
                                lessonArray[noteCount] = lsn;
                                hwArray[noteCount] = hmk;
                                dayToSaveArray[noteCount] = i;
                                noteCount++;
                            }
                        } else { // second week type
                            if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays2[periodIndex][weekdayInt]) {
                                standardArray[noteCount] = std;
                                lessonArray[noteCount] = lsn;
                                hwArray[noteCount] = hmk;
                                dayToSaveArray[noteCount] = i;
                                noteCount++;
                            }
                        }
                    }
                }
                cal.add(Calendar.DATE, 1);
            }

            // now add last free day
            boolean lastFreeDaySaved = false;
            cal = Calendar.getInstance();
            cal.set(2017, 11, 31);
            // As before, cal is set to the date of the loop's first index, lastNoteInt + 1, and is
            // advanced on every pass.
            cal.add(Calendar.DATE, lastNoteInt + 1);
            // The loop runs to the end even after a day is found, but the flag blocks further
            // additions. If no such day exists, nothing moves, since the last note would be lost.
            for (int i = lastNoteInt + 1; i < calendar.dayCount; i++) {
                weekdayInt = cal.get(Calendar.DAY_OF_WEEK) - 1;
                if (!lastFreeDaySaved) {
                    if (!calendar.dualWeekSchedule) {
                        // Only an empty-or-not-checked class day that is not a holiday qualifies
                        // here. Days after lastNoteInt hold no notes by the first scan, so the
                        // slot text is set to empty.
                        if ((!calendar.holidayFlags[i]) && calendar.classDays[periodIndex][weekdayInt]) {
                            // save to this day
                            standardArray[noteCount] = "";
                            lessonArray[noteCount] = "";
                            hwArray[noteCount] = "";
                            dayToSaveArray[noteCount] = i;
                            noteCount++; // adding this to the saved list
                            lastFreeDaySaved = true;
                            Log.e("CC2", "last free day: " + i);
                        }
                    } else {
                        int weekIndex = writeHelper.getWeekIndex(cal);
                        if (calendar.weekInt[weekIndex] == 0) {
                            if ((!calendar.holidayFlags[i]) && calendar.classDays[periodIndex][weekdayInt]) {
                                // save to this day
                                standardArray[noteCount] = "";
                                lessonArray[noteCount] = "";
                                hwArray[noteCount] = "";
                                dayToSaveArray[noteCount] = i;
                                noteCount++; // adding this to the saved list
                                lastFreeDaySaved = true;
                            }
                        } else { // second week type
                            if ((!calendar.holidayFlags[i]) && calendar.classDays2[periodIndex][weekdayInt]) {
                                // save to this day
                                standardArray[noteCount] = "";
                                lessonArray[noteCount] = "";
                                hwArray[noteCount] = "";
                                dayToSaveArray[noteCount] = i;
                                noteCount++; // adding this to the saved list
                                lastFreeDaySaved = true;
                            }
                        }
                    }
                }
                cal.add(Calendar.DATE, 1);
            }
            // With no free class day before dayCount, the dialog is shown and the method returns
            // before any field is written, so storage is unchanged.
            if (!lastFreeDaySaved) {
                calendar.showMessageDialog(calendar.getString(R.string.Alert), calendar.getString(R.string.NoBeyond2018));
                return true;
            }

            // clear the selected day
            writeHelper.saveField(calendar, dayToSaveArray[0], periodIndex, "", "standard",
                    calendar.prefsEd);
            writeHelper.saveField(calendar, dayToSaveArray[0], periodIndex, "", "lesson",
                    calendar.prefsEd);
            writeHelper.saveField(calendar, dayToSaveArray[0], periodIndex, "", "hw",
                    calendar.prefsEd);

            // Slot i takes the text slot i - 1 held, so everything moves one slot later, and the
            // free day receives the last note. Example: slots are days 5, 7 and 9, with notes A, B
            // and empty for the free day. Day 5 is cleared, day 7 gets A and day 9 gets B.
            for (int i = 1; i < noteCount; i++) {
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, standardArray[i - 1],
                        "standard", calendar.prefsEd);
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, lessonArray[i - 1],
                        "lesson", calendar.prefsEd);
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, hwArray[i - 1],
                        "hw", calendar.prefsEd);
            }
            // All edits from this branch are committed together before refreshCalendar, so the
            // grid is rebuilt from the new values.
            calendar.prefsEd.commit();

            // refresh grid
            calendar.refreshCalendar();
        }
        ////////////////////////////////////////////////////////////////
        if (menuItem.getItemId() == 1) {
            // Remove the cell: every later note of this period moves one class day earlier and the
            // last slot is emptied. Slots are collected as in id 0, but with no free day at the
            // end. Slot 0's own text is never read because it is overwritten.
            writeHelper = new ClassScheduleHelper();
            // find highest set item for this class
            int lastNoteInt = dayIndex;
            for (int i = dayIndex + 1; i < calendar.dayCount; i++) {
                String std = writeHelper.getSavedField(calendar, i, periodIndex, "standard");
                String lsn = writeHelper.getSavedField(calendar, i, periodIndex, "lesson");
                String hmk = writeHelper.getSavedField(calendar, i, periodIndex, "hw");
                if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals(""))) {
                    lastNoteInt = i;
                }
            }

            Log.e("CP2", "lastNoteInt: " + lastNoteInt);
            String[] lessonArray = new String[calendar.dayCount];
            String[] standardArray = new String[calendar.dayCount];
            String[] hwArray = new String[calendar.dayCount];
            int[] dayToSaveArray = new int[calendar.dayCount];
            int noteCount = 1;
            dayToSaveArray[0] = dayIndex; // days with notes
            cal = Calendar.getInstance();
            cal.set(2017, 11, 31);
            cal.add(Calendar.DATE, dayIndex + 1);
            // This collection is the same as in id 0: holidays are skipped, and a day is added if
            // it holds a note or is a class day for this period in the week type that applies.
            for (int i = dayIndex + 1; i < lastNoteInt + 1; i++) {
                if (!calendar.holidayFlags[i]) {
                    int weekdayInt = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    String std = writeHelper.getSavedField(calendar, i, periodIndex, "standard");
                    String lsn = writeHelper.getSavedField(calendar, i, periodIndex, "lesson");
                    String hmk = writeHelper.getSavedField(calendar, i, periodIndex, "hw");
                    if (!calendar.dualWeekSchedule) {
                        if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays[periodIndex][weekdayInt]) {
                            standardArray[noteCount] = std;
                            lessonArray[noteCount] = lsn;
                            hwArray[noteCount] = hmk;
                            dayToSaveArray[noteCount] = i;
                            noteCount++;
                        }
                    } else {
                        int weekIndex = writeHelper.getWeekIndex(cal);
                        if (calendar.weekInt[weekIndex] == 0) {
                            if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays[periodIndex][weekdayInt]) {
                                standardArray[noteCount] = std;
                                lessonArray[noteCount] = lsn;
                                hwArray[noteCount] = hmk;
                                dayToSaveArray[noteCount] = i;
                                noteCount++;
                            }
                        } else { // second week type
                            if ((!std.equals("")) || (!lsn.equals("")) || (!hmk.equals("")) || calendar.classDays2[periodIndex][weekdayInt]) {
                                standardArray[noteCount] = std;
                                lessonArray[noteCount] = lsn;
                                hwArray[noteCount] = hmk;
                                dayToSaveArray[noteCount] = i;
                                noteCount++;
                            }
                        }
                    }
                }
                cal.add(Calendar.DATE, 1);
            }
            Log.e("CP2", "noteCount: " + noteCount);
            // Slot i takes slot i + 1's text. Example: slots are days 5, 7 and 9 with notes A, B
            // and C. Day 5 gets B, day 7 gets C, and day 9 is cleared below. With noteCount 1 this
            // loop does not run, and the clearing below empties dayIndex itself.
            for (int i = 0; i < noteCount - 1; i++) {
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, standardArray[i + 1],
                        "standard", calendar.prefsEd);
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, lessonArray[i + 1],
                        "lesson", calendar.prefsEd);
                writeHelper.saveField(calendar, dayToSaveArray[i], periodIndex, hwArray[i + 1],
                        "hw", calendar.prefsEd);
            }
            // clear the last day, whose note has moved up
            writeHelper.saveField(calendar, dayToSaveArray[noteCount - 1], periodIndex, "", "standard",
                    calendar.prefsEd);
            writeHelper.saveField(calendar, dayToSaveArray[noteCount - 1], periodIndex, "", "lesson",
                    calendar.prefsEd);
            writeHelper.saveField(calendar, dayToSaveArray[noteCount - 1], periodIndex, "", "hw",
                    calendar.prefsEd);

            calendar.prefsEd.commit();
            // refresh grid
            calendar.refreshCalendar();
        }

        ////////////////////////////////////////////////////////////////
        if (menuItem.getItemId() == 2) {
            // "Copy"
            calendar.copiedStandardNote = standardText;
            // The copy buffer lives on the ClassCalendar, not on this listener, so a copy made in
            // one cell's menu can be pasted through another cell's listener.
            calendar.copiedLessonNote = lessonText;
            calendar.copiedHomeworkNote = hwText;
        }

        ////////////////////////////////////////////////////////////////
        if (menuItem.getItemId() == 3) {
            // "Paste"
            noteStore.saveField(calendar, dayIndex, periodIndex, calendar.copiedStandardNote, "standard", calendar.prefsEd);
            // Pasting overwrites all three fields of the cell, with whatever the calendar's copied
            // fields hold at that moment.
            noteStore.saveField(calendar, dayIndex, periodIndex, calendar.copiedLessonNote, "lesson", calendar.prefsEd);
            noteStore.saveField(calendar, dayIndex, periodIndex, calendar.copiedHomeworkNote, "hw", calendar.prefsEd);
            calendar.prefsEd.commit();
            calendar.refreshCalendar();
        }
        ////////////////////////////////////////////////////////////////
        if (menuItem.getItemId() == 4) {
            // "Clear"
            noteStore.saveField(calendar, dayIndex, periodIndex, "", "standard", calendar.prefsEd);
            // Clear writes empty strings to all three fields of this cell only; other days are not
            // touched.
            noteStore.saveField(calendar, dayIndex, periodIndex, "", "lesson", calendar.prefsEd);
            noteStore.saveField(calendar, dayIndex, periodIndex, "", "hw", calendar.prefsEd);
            calendar.prefsEd.commit();
            calendar.refreshCalendar();
        }
        ////////////////////////////////////////////////////////////////
        return true; // onMenuItemClick
    }
}
