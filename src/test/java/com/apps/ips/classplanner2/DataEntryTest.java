/*
 * Tests the note editor under Robolectric. openDay pins the week grid's seven day calendars to a
 * chosen week, taps one cell and follows the intent to the DataEntry for that class and day. Tests
 * then edit its fields, use menu items, popup menus and the bottom-bar arrows, and read the comma
 * lists back by key. In these lists slot classId + 1 holds each class, after a leading
 * placeholder. Class times are minutes after midnight, so 600 means 10:00 and 650 means 10:50. The
 * paid flag is reset after every test.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

/** The note editor (DataEntry), opened by tapping a cell of the week grid. */
@RunWith(RobolectricTestRunner.class)
public class DataEntryTest {

    /** Monday 13 Sep 2021 counted from 31 Dec 2017, as the grid counts days. */
    private static final int MONDAY = 1352;

    /**
     * Resets the paid flag so a test that sets it cannot affect the screens of later tests.
     */
    @After
    public void reset() {
        Purchases.setPaidForTest(false);
    }

    /**
     * Shows the week of Sunday 12 Sep 2021 on the grid (the fields the week picker sets) and taps
     * the cell of the given row on Monday.
     */
    private static DataEntry openMonday(int row) {
        // Column 1 is Monday because column 0 is the week's Sunday.
        return openDay(2021, Calendar.SEPTEMBER, 12, row, 1);
    }

    /** The editor for a cell of the grid showing the week of the given Sunday. */
    private static DataEntry openDay(int year, int month, int sunday, int row, int column) {
        ClassCalendar calendar = TestSupport.startCalendar();
        for (int i = 0; i < 7; i++) {
            // Sets day i of the grid to Sunday + i; Calendar rolls dates past the month's end into
            // the next month.
            calendar.calendarGregorian[i].set(year, month, sunday + i);
        }
        calendar.cellTextView[row][column].performClick();
        return TestSupport.follow(calendar, DataEntry.class);
    }

    /** The "..." button beside the text box with the given layout id. */
    private static View moreButton(DataEntry entry, int inputLayoutId) {
        // The button is the second child of the text field layout's parent.
        return ((ViewGroup) entry.findViewById(inputLayoutId).getParent()).getChildAt(1);
    }

    private static View bottomArrow(DataEntry entry, int index) {
        ViewGroup bar = entry.findViewById(R.id.bottom_app_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Skips the ActionMenuView holding the bar's menu items and takes the first other
            // ViewGroup as the arrow holder.
            if (bar.getChildAt(i) instanceof ViewGroup && !(bar.getChildAt(i) instanceof androidx.appcompat.widget.ActionMenuView)) {
                return ((ViewGroup) bar.getChildAt(i)).getChildAt(index);
            }
        }
        return null;
    }

    private static void popupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String slot(String key, int classId) {
        // classId + 1 skips the leading placeholder slot.
        return TestSupport.prefs().getString(key, "").split(",")[classId + 1];
    }

    @Test
    public void entryOfOneClassAndDayIsSavedUnderItsKeys() {
        TestSupport.returningUser();
        // Class 1's note is seeded so the test can show that saving class 0 leaves it untouched.
        TestSupport.prefs().edit().putString("d" + MONDAY, " ,,Other class,,,,,,,,,,,,,,,,,,, ").commit();
        DataEntry entry = openMonday(0);
        assertEquals(MONDAY, entry.dayOffset);

        entry.standardsField.setText("RL.5.1");
        // The assertions show how text is stored: a comma becomes "*!" and a newline "#!", so
        // neither breaks the comma list.
        entry.notesField.setText("Read chapter 4, then discuss\nQuiz");
        entry.homeworkField.setText("Page 12");
        // Save writes standards, notes and homework under the s, d and hw keys for this day and
        // then finishes the screen.
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.Save));

        assertEquals("RL.5.1", slot("s" + MONDAY, 0));
        assertEquals("Read chapter 4*! then discuss#!Quiz", slot("d" + MONDAY, 0));
        assertEquals("Other class", slot("d" + MONDAY, 1));
        assertEquals("Page 12", slot("hw" + MONDAY, 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void arrowsMoveToTheClassesNextAndPreviousMeetingDay() {
        TestSupport.returningUser();
        // The class meets on Mondays and Thursdays.
        TestSupport.prefs().edit()
                .putString("classDays0", "false,true,false,false,true,false,false,true")
                .putString("d" + (MONDAY + 3), " ,Thursday lab,,,,,,,,,,,,,,,,,,,, ")
                .commit();
        DataEntry entry = openMonday(0);
        entry.notesField.setText("Monday intro");

        // The next arrow skips Tuesday and Wednesday, on which the class does not meet, loads
        // Thursday's saved note and relabels the date.
        bottomArrow(entry, 1).performClick();
        assertEquals(MONDAY + 3, entry.dayOffset);
        assertEquals("Thursday lab", entry.notesField.getText().toString());
        assertEquals(new app.listeners.ClassScheduleHelper().formatDate(MONDAY + 3, "EEE, MMM d"), entry.dateLabel.getText().toString());

        bottomArrow(entry, 0).performClick();
        assertEquals(MONDAY, entry.dayOffset);
        // Going back shows the Monday text typed before leaving, so moving with the arrows keeps
        // the edit.
        assertEquals("Monday intro", entry.notesField.getText().toString());
    }

    @Test
    public void twoWeekScheduleGivesEachWeeksDaysAndTimes() {
        TestSupport.returningUser();
        // Week 1 (13 Sep 2021): Mondays at 10:00. Week 2 (20 Sep): Mondays and Thursdays at 8:00.
        TestSupport.prefs().edit()
                .putBoolean("useTwoWeeks", true)
                .putString("classDays0", "false,true,false,false,false,false,false,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600,")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650,")
                .putString("classDays2-0", "false,true,false,false,true,false,false,true")
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,480,")
                .putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,530,")
                .commit();
        DataEntry entry = openMonday(0);
        // In week 1 the Monday start of 600 minutes is 10:00.
        assertEquals(10, eventStart(entry).get(Calendar.HOUR_OF_DAY));

        bottomArrow(entry, 1).performClick();
        assertEquals(MONDAY + 7, entry.dayOffset);
        bottomArrow(entry, 1).performClick();
        // Week 1 has only Monday, so next reaches Monday 20 (+7); week 2 adds Thursday, so next
        // reaches Thursday 23 (+10), at week 2's 480 minutes, which is 8:00.
        assertEquals(MONDAY + 10, entry.dayOffset);
        assertEquals(8, eventStart(entry).get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void twoWeekScheduleHoldsAcrossTheTurnOfTheYear() {
        TestSupport.returningUser();
        // The cycle the week label saves when Week 1 is chosen for the week of 29 Dec 2019 (105).
        StringBuilder cycle = new StringBuilder(" ,");
        // Builds 270 week flags alternating 0,1 from index 0, then restarting parity at 105: 104
        // and 105 are both 0, which shifts the cycle from there on.
        for (int i = 0; i < 270; i++) cycle.append(i < 105 ? i % 2 : (i - 105) % 2).append(',');
        TestSupport.prefs().edit()
                .putBoolean("useTwoWeeks", true)
                .putString("twoWeekIntString", cycle.append(' ').toString())
                .putString("classDays0", "false,true,false,false,false,false,false,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600,")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650,")
                .putString("classDays2-0", "false,true,false,false,false,false,false,true")
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,480,")
                .putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,530,")
                .commit();
        DataEntry entry = openDay(2019, Calendar.DECEMBER, 29, 0, 4);   // Thu 2 Jan 2020, a week 1
        // 10:00 is week 1's start time, so 2 January 2020 falls in week 1.
        assertEquals(10, eventStart(entry).get(Calendar.HOUR_OF_DAY));

        entry = openDay(2022, Calendar.DECEMBER, 25, 0, 5);   // Fri 30 Dec 2022
        bottomArrow(entry, 1).performClick();
        // The class meets only on Mondays in both weeks, so from Friday 30 December the arrow
        // reaches Monday 2 January 2023, then one week later, 1835.
        assertEquals(1828, entry.dayOffset);   // Mon 2 Jan 2023
        bottomArrow(entry, 1).performClick();
        assertEquals(1835, entry.dayOffset);   // Mon 9 Jan 2023
    }

    /** Start of the event that "Add to calendar" hands to the calendar app. */
    private static Calendar eventStart(DataEntry entry) {
        // Accepts the Add to calendar prompt and reads the beginTime extra of the insert intent it
        // starts.
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.AddToCalendar));
        clickPositive();
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(shadowOf(entry).getNextStartedActivity().getLongExtra("beginTime", 0));
        return begin;
    }

    @Test
    public void statementAndSuggestionGoIntoTheStandardsBox() {
        TestSupport.returningUser();
        // Class 0 uses standards set 0; sc0 lists its statements after a name field, and ssc0-1
        // lists suggestions after a placeholder field.
        TestSupport.prefs().edit()
                .putString("classStandards", " ,0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ")
                .putString("sc0", "x|Math set|Add fractions|Compare decimals| ")
                .putString("ssc0-1", " |Use a number line|Compare with 0.5| ")
                .commit();
        DataEntry entry = openMonday(0);

        moreButton(entry, R.id.TILStandard).performClick();
        // Item 0 puts the set's statement into the standards box.
        popupItem(0);
        assertEquals("Add fractions", entry.standardsField.getText().toString());

        moreButton(entry, R.id.TILStandard).performClick();
        popupItem(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvOption2).performClick();
        // Item 1 opens a sheet of suggestions; the second option is added after a blank line, and
        // the sheet closes.
        assertEquals("Add fractions\n\nCompare with 0.5", entry.standardsField.getText().toString());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void noStandardsSetSendsTheUserToThisClassesSettings() {
        Purchases.setPaidForTest(true);
        TestSupport.returningUser();
        TestSupport.prefs().edit()
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .commit();
        // Row 2 shows class 2, which has no standards set.
        DataEntry entry = openMonday(2);
        assertEquals(2, entry.classIndex);

        moreButton(entry, R.id.TILStandard).performClick();
        clickPositive();

        // Confirming the prompt opens the settings of this same class.
        ClassInfo info = TestSupport.follow(entry, ClassInfo.class);
        assertEquals(2, info.classIndex);
    }

    @Test
    public void templateReplacesNotesAfterAskingAndEditTemplateOpensItsScreen() {
        TestSupport.returningUser();
        DataEntry entry = openMonday(0);
        entry.notesField.setText("Old notes");

        moreButton(entry, R.id.TILData).performClick();
        popupItem(0);
        // Item 0 first asks for confirmation, so the notes stay unchanged until the positive
        // button.
        assertEquals("Old notes", entry.notesField.getText().toString());
        clickPositive();
        // The default template stores line breaks as "#!"; the editor shows them as newlines.
        assertEquals(entry.getString(R.string.DefaultTemplateData).replace("#!", "\n"), entry.notesField.getText().toString());

        moreButton(entry, R.id.TILData).performClick();
        popupItem(1);
        // Item 1 starts the template settings screen.
        assertEquals(SettingsNotesTemplate.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PrintingWebViewShadow.class)
    public void entryPdfHoldsTheNotesAndOpensInAViewer() {
        TestSupport.returningUser();
        DataEntry entry = openMonday(0);
        entry.notesField.setText("Read chapter 4\nhttps://example.com/quiz");

        entry.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        clickPositive();
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // In the PDF HTML each newline becomes <br> and a URL becomes a link.
        assertTrue(html, html.contains("Read chapter 4<br>") && html.contains("<a href=\"https://example.com/quiz\">"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        // The PDF file name is built from the class name and the date text.
        TestSupport.assertPdfOpened(entry, "PDF/" + entry.className + " - " + entry.dateText + ".pdf");
    }

    @Test
    public void addToCalendarInsertsAnEventAtTheClassTime() {
        TestSupport.returningUser();
        // Class 0 gets a start of 600 and an end of 650 minutes, which is 10:00 to 10:50.
        TestSupport.prefs().edit()
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600,")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650,")
                .commit();
        DataEntry entry = openMonday(0);
        entry.notesField.setText("Read chapter 4");

        entry.onOptionsItemSelected(new RoboMenuItem(R.id.AddToCalendar));
        clickPositive();

        Intent insert = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(insert.getLongExtra("beginTime", 0));
        assertEquals(2021, begin.get(Calendar.YEAR));
        assertEquals(Calendar.SEPTEMBER, begin.get(Calendar.MONTH));
        assertEquals(13, begin.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, begin.get(Calendar.HOUR_OF_DAY));
        // 650 - 600 = 50 minutes, so endTime is 50 * 60 * 1000 ms after beginTime.
        assertEquals(50 * 60 * 1000L, insert.getLongExtra("endTime", 0) - insert.getLongExtra("beginTime", 0));
        // The event's title is the class name and its description is the notes text.
        assertEquals(entry.className, insert.getStringExtra("title"));
        assertEquals("Read chapter 4", insert.getStringExtra("description"));
    }
}
