/*
 * Handles the popup menu on one day of a class calendar, with the action chosen by item id: 0
 * opens a dialog to move the plan to another date, 1 pushes notes one class day later, 2 pulls
 * them one class day earlier, 3 copies the day's texts, 4 pastes them and 5 clears them. Each day
 * is an integer offset from a fixed base date and holds three saved fields, standard, lesson and
 * hw, which are read and written through ClassScheduleHelper. Every path that edits data writes
 * through the view's prefsEditor, commits, then reloads the class settings and rebuilds the
 * calendar so the screen shows what was saved.
 */
package app.listeners;

import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

import com.apps.ips.classplanner2.IndividualClassView;
import com.apps.ips.classplanner2.R;

import java.util.Calendar;

public class IndividualClassMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final IndividualClassView view;
    /**
     * The tapped day's offset from the base date; it serves both as the Calendar day delta and as
     * the index into holidayFlags and the saved fields.
     */
    public final int dayOffset;
    /**
     * The tapped day's standard, lesson and homework texts as they were when the menu was built;
     * only the copy item reads these three fields.
     */
    public final String standardTemplate;
    public final String lessonTemplate;
    public final String homeworkTemplate;
    /**
     * A helper supplied by the caller and used by paste and delete; move, push down and push up
     * each create their own ClassScheduleHelper.
     */
    public final ClassScheduleHelper notesHelper;

    public IndividualClassMenuListener(final IndividualClassView view, int dayOffset, String standardTemplate, String lessonTemplate, String homeworkTemplate, ClassScheduleHelper notesHelper) {
        this.view = view;
        this.dayOffset = dayOffset;
        this.standardTemplate = standardTemplate;
        this.lessonTemplate = lessonTemplate;
        this.homeworkTemplate = homeworkTemplate;
        this.notesHelper = notesHelper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) { // move class plan
            // A fresh helper is handed to ReschedulePlanListener below, so the Move button works
            // with its own instance.
            ClassScheduleHelper moveHelper = new ClassScheduleHelper();
            // day offsets count from 31 Dec 2017
            Calendar moveDate = Calendar.getInstance();
            moveDate.set(2017, 11, 31);
            moveDate.add(Calendar.DATE, dayOffset);
            // Stores the tapped day's time in milliseconds on the view, where the listeners
            // attached to this dialog can read it.
            view.moveToDate = moveDate.getTimeInMillis();
            AlertDialog.Builder builder = new AlertDialog.Builder(view);
            // Padding scales with view.scale; for example, a scale of 2.0 gives 20 pixels on every
            // side.
            int padding = (int) (view.scale * 10.0F);
            LinearLayout layout = new LinearLayout(view);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            // Resets the view's shared rangeStart to 0 each time this dialog is built.
            view.rangeStart = 0L;
            LinearLayout dateRow = new LinearLayout(view);
            dateRow.setOrientation(LinearLayout.HORIZONTAL);
            dateRow.setGravity(Gravity.CENTER);
            int margin = view.unit;
            dateRow.setPadding(margin * 2, margin * 2, margin, margin);
            view.moveDateView = new TextView(view);
            view.moveDateView.setPadding(view.unit, view.unit, view.unit, view.unit);
            view.moveDateView.setTextColor(ContextCompat.getColor(view, R.color.ToolBarColor));
            view.moveDateView.setTextSize(18.0F);
            view.moveDateView.setText(view.getString(R.string.SelectDate));
            view.moveDateView.setOnClickListener(new MoveDateClickListener(view));
            dateRow.addView(view.moveDateView);
            layout.addView(dateRow);
            builder.setView(layout);
            builder.setTitle(view.getString(R.string.MoveXWeeks));
            builder.setMessage(view.getString(R.string.MoveWeekMessage));
            // Move passes the tapped offset and helper to ReschedulePlanListener; Cancel is wired
            // to IndividualViewNoOpListener, and the dialog can also be dismissed with back.
            builder.setCancelable(true).setPositiveButton(view.getString(R.string.Move), new ReschedulePlanListener(view, dayOffset, moveHelper))
                    .setNegativeButton(view.getString(R.string.Cancel), new IndividualViewNoOpListener(view));
            builder.create().show();
        }
        // Push down shifts the tapped day's texts and every later note one class day forward,
        // leaving the tapped day empty.
        if (item.getItemId() == 1) { // push down
            ClassScheduleHelper shiftHelper = new ClassScheduleHelper();
            // First pass: scan every later day up to dayCount and remember the last one that holds
            // any non-empty field. Holidays are not skipped here, and if no later day has notes,
            // lastNoteDay stays at dayOffset.
            int day = dayOffset + 1;
            int lastNoteDay = dayOffset;
            for (int d = day; d < view.dayCount; d++) {
                String standard = shiftHelper.getSavedField(view, d, view.selectedClass, "standard");
                String lesson = shiftHelper.getSavedField(view, d, view.selectedClass, "lesson");
                String homework = shiftHelper.getSavedField(view, d, view.selectedClass, "hw");
                if (!standard.equals("") || !lesson.equals("") || !homework.equals("")) {
                    lastNoteDay = d;
                }
            }
            // These are parallel arrays: slot k holds the k-th day in the chain that starts at the
            // tapped day, together with that day's current texts. Each slot is a distinct day, so
            // dayCount is enough room for the class days chained through lastNoteDay.
            int numberOfDays = view.dayCount;
            String[] lessons = new String[numberOfDays];
            String[] standards = new String[numberOfDays];
            String[] homeworks = new String[numberOfDays];
            int[] days = new int[numberOfDays];
            // Slot 0 is always the tapped day, whether or not it is a holiday or a scheduled class
            // day.
            days[0] = dayOffset;
            standards[0] = shiftHelper.getSavedField(view, dayOffset, view.selectedClass, "standard");
            lessons[0] = shiftHelper.getSavedField(view, dayOffset, view.selectedClass, "lesson");
            homeworks[0] = shiftHelper.getSavedField(view, dayOffset, view.selectedClass, "hw");
            // The calendar starts on the day after the tapped one and moves forward together with
            // day, so its weekday always matches the offset being checked.
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, 11, 31);
            calendar.add(Calendar.DATE, day);
            int count = 1;
            // Second pass: every non-holiday day up to lastNoteDay joins the chain if it either
            // has notes or is a regular class day for its weekday.
            for (; day < lastNoteDay + 1; day++) {
                if (!view.holidayFlags[day]) {
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekday is 0 to 6 and indexes the
                    // weekday tables directly.
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    String standard = shiftHelper.getSavedField(view, day, view.selectedClass, "standard");
                    String lesson = shiftHelper.getSavedField(view, day, view.selectedClass, "lesson");
                    String homework = shiftHelper.getSavedField(view, day, view.selectedClass, "hw");
                    // Outside two-week mode, one weekday table decides. In two-week mode,
                    // getWeekIndex picks a slot in twoWeekPattern; a value of 0 uses
                    // weekdayClassDays, and any other value uses weekdayClassDays2.
                    if (!view.twoWeekMode) {
                        // A day that has notes joins the chain even when it is off the class
                        // schedule, so its texts shift along with the rest.
                        if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays[weekday]) {
                            standards[count] = standard;
                            lessons[count] = lesson;
                            homeworks[count] = homework;
                            days[count] = day;
                            count++;
                        }
                    } else {
                        int week = shiftHelper.getWeekIndex(calendar);
                        if (view.twoWeekPattern[week] == 0) {
                            if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays[weekday]) {
                                standards[count] = standard;
                                lessons[count] = lesson;
                                homeworks[count] = homework;
                                days[count] = day;
                                count++;
                            }
                        } else if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays2[weekday]) {
                            standards[count] = standard;
                            lessons[count] = lesson;
                            homeworks[count] = homework;
                            days[count] = day;
                            count++;
                        }
                    }
                }
                // The calendar advances on holidays too, so it never falls out of step with day.
                calendar.add(Calendar.DATE, 1);
            }
            // find the first class day after the last note to receive the shifted note
            int freeDay = lastNoteDay + 1;
            Calendar freeCalendar = Calendar.getInstance();
            freeCalendar.set(2017, 11, 31);
            freeCalendar.add(Calendar.DATE, freeDay);
            boolean found = false;
            // Only the first matching class day is taken; the loop keeps running but found blocks
            // further slots. If no class day remains before numberOfDays, nothing moves, since the
            // last slot's notes would be lost.
            for (; freeDay < view.dayCount; freeDay++) {
                int weekday = freeCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (!found) {
                    if (!view.twoWeekMode) {
                        // The receiving slot must be a non-holiday class day. No day with notes
                        // can be picked here, because all such days lie at or before lastNoteDay.
                        if (!view.holidayFlags[freeDay] && view.weekdayClassDays[weekday]) {
                            standards[count] = "";
                            lessons[count] = "";
                            homeworks[count] = "";
                            days[count] = freeDay;
                            count++;
                            Log.e("CC2", "last free day: " + freeDay);
                            found = true;
                        }
                    } else {
                        int week = shiftHelper.getWeekIndex(freeCalendar);
                        if (view.twoWeekPattern[week] == 0) {
                            if (!view.holidayFlags[freeDay] && view.weekdayClassDays[weekday]) {
                                standards[count] = "";
                                lessons[count] = "";
                                homeworks[count] = "";
                                days[count] = freeDay;
                                count++;
                                found = true;
                            }
                        } else if (!view.holidayFlags[freeDay] && view.weekdayClassDays2[weekday]) {
                            standards[count] = "";
                            lessons[count] = "";
                            homeworks[count] = "";
                            days[count] = freeDay;
                            count++;
                            found = true;
                        }
                    }
                }
                freeCalendar.add(Calendar.DATE, 1);
            }
            // Nothing has been written yet at this point, so when no slot is found the saved notes
            // stay exactly as they were.
            if (!found) {
                view.showMessageDialog(view.getString(R.string.Alert), view.getString(R.string.NoBeyond2018));
                return true;
            }
            // Example: chain days 10, 12 and 14 plus free day 16 give a count of 4. Day 10 is
            // cleared, 12 gets 10's texts, 14 gets 12's, and 16 gets 14's.
            shiftHelper.saveField(view, days[0], view.selectedClass, "", "standard", view.prefsEditor);
            shiftHelper.saveField(view, days[0], view.selectedClass, "", "lesson", view.prefsEditor);
            shiftHelper.saveField(view, days[0], view.selectedClass, "", "hw", view.prefsEditor);
            for (int k = 1; k < count; k++) {
                shiftHelper.saveField(view, days[k], view.selectedClass, standards[k - 1], "standard", view.prefsEditor);
                shiftHelper.saveField(view, days[k], view.selectedClass, lessons[k - 1], "lesson", view.prefsEditor);
                shiftHelper.saveField(view, days[k], view.selectedClass, homeworks[k - 1], "hw", view.prefsEditor);
            }
            // Commits all queued field writes at once, before the settings are reloaded, so the
            // reload reads the shifted data.
            view.prefsEditor.commit();
            view.loadClassSettings(view.selectedClass);
            view.rebuildCalendar();
        }
        // Push up builds the same chain as push down but looks for no free slot. Texts move one
        // slot toward the tapped day, and the last chain day is cleared.
        if (item.getItemId() == 2) { // push up
            ClassScheduleHelper shiftHelper = new ClassScheduleHelper();
            int day = dayOffset + 1;
            int lastNoteDay = dayOffset;
            for (int d = day; d < view.dayCount; d++) {
                String standard = shiftHelper.getSavedField(view, d, view.selectedClass, "standard");
                String lesson = shiftHelper.getSavedField(view, d, view.selectedClass, "lesson");
                String homework = shiftHelper.getSavedField(view, d, view.selectedClass, "hw");
                if (!standard.equals("") || !lesson.equals("") || !homework.equals("")) {
                    lastNoteDay = d;
                }
            }
            Log.e("CP2", "lastNoteInt: " + lastNoteDay);
            int numberOfDays = view.dayCount;
            String[] lessons = new String[numberOfDays];
            String[] standards = new String[numberOfDays];
            String[] homeworks = new String[numberOfDays];
            int[] days = new int[numberOfDays];
            // Slot 0's texts are never read; the tapped day is overwritten by slot 1's texts, so
            // its own notes are dropped.
            days[0] = dayOffset;
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, 11, 31);
            calendar.add(Calendar.DATE, day);
            int count = 1;
            for (; day < lastNoteDay + 1; day++) {
                if (!view.holidayFlags[day]) {
                    int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    String standard = shiftHelper.getSavedField(view, day, view.selectedClass, "standard");
                    String lesson = shiftHelper.getSavedField(view, day, view.selectedClass, "lesson");
                    String homework = shiftHelper.getSavedField(view, day, view.selectedClass, "hw");
                    if (!view.twoWeekMode) {
                        if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays[weekday]) {
                            standards[count] = standard;
                            lessons[count] = lesson;
                            Log.e("CC2", "day: " + day + "  notes: " + lesson + " " + view.weekdayClassDays[weekday] + " " + weekday);
                            homeworks[count] = homework;
                            days[count] = day;
                            count++;
                        }
                    } else {
                        int week = shiftHelper.getWeekIndex(calendar);
                        if (view.twoWeekPattern[week] == 0) {
                            if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays[weekday]) {
                                standards[count] = standard;
                                lessons[count] = lesson;
                                homeworks[count] = homework;
                                days[count] = day;
                                count++;
                            }
                        } else if (!standard.equals("") || !lesson.equals("") || !homework.equals("") || view.weekdayClassDays2[weekday]) {
                            standards[count] = standard;
                            lessons[count] = lesson;
                            homeworks[count] = homework;
                            days[count] = day;
                            count++;
                        }
                    }
                }
                calendar.add(Calendar.DATE, 1);
            }
            Log.e("CP2", "noteCount: " + count);
            // If the chain has only the tapped day (count 1), last is 0, the loop below is
            // skipped, and only the tapped day is cleared.
            int last = count - 1;
            // Example: chain days 10, 12 and 14 give a count of 3. Day 10 takes 12's texts, 12
            // takes 14's, and 14 is then cleared below.
            for (int k = 0; k < last; k++) {
                shiftHelper.saveField(view, days[k], view.selectedClass, standards[k + 1], "standard", view.prefsEditor);
                shiftHelper.saveField(view, days[k], view.selectedClass, lessons[k + 1], "lesson", view.prefsEditor);
                shiftHelper.saveField(view, days[k], view.selectedClass, homeworks[k + 1], "hw", view.prefsEditor);
            }
            shiftHelper.saveField(view, days[last], view.selectedClass, "", "standard", view.prefsEditor);
            shiftHelper.saveField(view, days[last], view.selectedClass, "", "lesson", view.prefsEditor);
            shiftHelper.saveField(view, days[last], view.selectedClass, "", "hw", view.prefsEditor);
            view.prefsEditor.commit();
            view.loadClassSettings(view.selectedClass);
            view.rebuildCalendar();
        }
        if (item.getItemId() == 3) { // copy
            // Copy only fills the view's clip fields; nothing is saved and the calendar is not
            // rebuilt.
            view.clipStandard = standardTemplate;
            view.clipLesson = lessonTemplate;
            view.clipHw = homeworkTemplate;
        }
        if (item.getItemId() == 4) { // paste
            // Paste overwrites all three fields of the tapped day with the current clip values,
            // even when those are empty.
            notesHelper.saveField(view, dayOffset, view.selectedClass,  view.clipStandard, "standard", view.prefsEditor);
            notesHelper.saveField(view, dayOffset, view.selectedClass,  view.clipLesson, "lesson", view.prefsEditor);
            notesHelper.saveField(view, dayOffset, view.selectedClass,  view.clipHw, "hw", view.prefsEditor);
            view.prefsEditor.commit();
            view.loadClassSettings(view.selectedClass);
            view.rebuildCalendar();
        }
        if (item.getItemId() == 5) { // delete
            // Delete writes empty strings to all three fields, which is the same state the scans
            // above treat as a day without notes.
            notesHelper.saveField(view, dayOffset, view.selectedClass,  "", "standard", view.prefsEditor);
            notesHelper.saveField(view, dayOffset, view.selectedClass,  "", "lesson", view.prefsEditor);
            notesHelper.saveField(view, dayOffset, view.selectedClass,  "", "hw", view.prefsEditor);
            view.prefsEditor.commit();
            view.loadClassSettings(view.selectedClass);
            view.rebuildCalendar();
        }
        // Returns true for every id, including ids not handled above, so the menu click always
        // counts as consumed.
        return true;
    }
}
