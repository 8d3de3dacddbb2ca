/*
 * Tests the single-class month view under Robolectric. openClassView seeds two visible classes,
 * opens the view from the grid and pins it to November 2022 through the month field and the
 * previous-month arrow. Helpers find a day's cell by searching the grid for a LinearLayout tagged
 * with its day offset, and open each cell's popup menu by calling its listener directly. Notes are
 * stored as comma lists with a leading placeholder slot and a trailing " " slot.
 * PrintingWebViewShadow records the last WebView loaded, so PDF tests read the generated HTML and
 * then fire page-finished to check which file is opened.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomappbar.BottomAppBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import app.listeners.ClassScheduleHelper;

import java.util.Calendar;

/**
 * The class view (IndividualClassView), opened from a class name of the weekly grid and shown on
 * November 2022.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingWebViewShadow.class)
public class ClassViewTest {

    /** Day offsets of Thu 10, Fri 11, Mon 14 and Tue 15 November 2022. */
    static final int THU = 1775, FRI = 1776, MON = 1779, TUE = 1780;

    static String notes(String class0, String class1) {
        // Index 1 holds class 0, index 2 class 1 and later classes are empty. The trailing " "
        // keeps split from dropping the empty trailing fields, so every slot still exists after
        // splitting.
        return " ," + class0 + "," + class1 + ",,,,,,,,,,,,,,,,,, ";
    }

    static void lesson(int day, String class0) {
        // Overwrites the whole day, so class 1's slot for that day becomes empty.
        TestSupport.prefs().edit().putString("d" + day, notes(class0, "")).commit();
    }

    static String lessonOf(int day) {
        // A missing day key falls back to an all-empty list, so an unset day reads as "" rather
        // than failing.
        return TestSupport.prefs().getString("d" + day, notes("", "")).split(",")[1];
    }

    static IndividualClassView openClassView() {
        TestSupport.returningUser();
        // Only classes 0 and 1 are visible, which gives the class switcher two entries, Math and
        // Science.
        TestSupport.prefs().edit()
                .putString("classNames", " ,Math,Science,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        // The class-name click starts an intent; follow turns it into the running
        // IndividualClassView.
        calendar.className[0].performClick();
        IndividualClassView view = TestSupport.follow(calendar, IndividualClassView.class);
        // Today is past the app's range (2018-2022): its month field is set to December 2022, and
        // the previous-month arrow then shows November 2022.
        view.displayCalendar.set(2022, Calendar.DECEMBER, 1);
        // Going back from December 1 redraws the grid for November 2022, the month the day-offset
        // constants fall in.
        arrow(view, 0).performClick();
        assertEquals("November 2022", view.monthTitleView.getText().toString());
        return view;
    }

    /** The bottom bar's month arrows: 0 previous, 1 next. */
    static View arrow(IndividualClassView view, int which) {
        BottomAppBar bar = view.findViewById(R.id.bottom_app_bar);
        // The bar's last child holds the two month arrows.
        return ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(which);
    }

    /** The month grid's cell for a day offset. */
    static LinearLayout cell(View root, int day) {
        // Depth-first search for the LinearLayout whose tag equals the Integer day offset; returns
        // null when that day is not drawn in the current month.
        if (root instanceof LinearLayout && Integer.valueOf(day).equals(root.getTag())) {
            return (LinearLayout) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                LinearLayout found = cell(((ViewGroup) root).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String cellText(IndividualClassView view, int day) {
        LinearLayout cell = cell(view.calendarGrid, day);
        // Child 0 of a cell is its header row and child 1 the note text; a cell with only a header
        // reads as "".
        return cell.getChildCount() > 1 ? ((TextView) cell.getChildAt(1)).getText().toString() : "";
    }

    static void menu(IndividualClassView view, int day, int item) {
        LinearLayout top = (LinearLayout) cell(view.calendarGrid, day).getChildAt(0);
        // The third view of the header row opens the cell's popup menu, whose listener is then
        // called directly with the wanted item id.
        top.getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static String lastAlert() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static void pickDate(int year, int month, int day) {
        // Idles first so pending UI work has run before the latest dialog is taken as the date
        // picker.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is Calendar's zero-based constant, matching how pickDate is called with
        // Calendar.NOVEMBER.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void classNameOpensMonthOfTheClassWithArrowsAndClassSwitch() {
        TestSupport.prefs().edit().putString("d" + THU, notes("Fractions", "Cells"))
                .putString("dayStatus", "false,true,true,true,true,true,true,").commit(); // Saturdays shown
        IndividualClassView view = openClassView();

        assertEquals("Math", view.classSelectorView.getText().toString());
        assertEquals("Fractions", cellText(view, THU));
        arrow(view, 1).performClick();
        assertEquals("December 2022", view.monthTitleView.getText().toString());
        assertTrue(cell(view.calendarGrid, 1826) != null); // Saturday 31 December 2022, the last day
        arrow(view, 1).performClick();
        // Moving past December 2022 only shows this alert; the month stays December, so the next
        // previous-arrow click brings back November.
        assertEquals(view.getString(R.string.NoBeyond2018), lastAlert());
        arrow(view, 0).performClick();

        view.classSelectorView.performClick();
        PopupMenu classes = ShadowPopupMenu.getLatestPopupMenu();
        // Popup item ids are class indexes, so item 1 switches the grid to Science and shows its
        // note for Thursday.
        shadowOf(classes).getOnMenuItemClickListener().onMenuItemClick(classes.getMenu().findItem(1));
        assertEquals("Science", view.classSelectorView.getText().toString());
        assertEquals("Cells", cellText(view, THU));
    }

    @Test
    public void cellsOpenTheEditorDragNotesAndCopyPasteDelete() {
        lesson(THU, "Fractions");
        lesson(MON, "Decimals");
        IndividualClassView view = openClassView();

        cell(view.calendarGrid, THU).performClick();
        DataEntry entry = TestSupport.follow(view, DataEntry.class);
        // Tapping a cell opens the note editor with the cell's day offset passed in the loadDayInt
        // extra.
        assertEquals(THU, entry.getIntent().getIntExtra("loadDayInt", -1));

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // The touch-down picks Thursday's cell as the drag source, so the drop handled below moves
        // Thursday's note.
        cell(view.calendarGrid, THU).dispatchTouchEvent(down);
        // The drop event is built by reflection and handed to the target cell's drag listener,
        // which is read from the view's private listener field and called directly.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        LinearLayout target = cell(view.calendarGrid, FRI);
        Object listeners = ReflectionHelpers.getField(target, "mListenerInfo");
        View.OnDragListener dropListener = ReflectionHelpers.getField(listeners, "mOnDragListener");
        dropListener.onDrag(target, drop);
        assertEquals("", lessonOf(THU));
        assertEquals("Fractions", lessonOf(FRI));
        // The move saves Friday and redraws it, and Thursday's slot becomes empty.
        assertEquals("Fractions", cellText(view, FRI));

        menu(view, FRI, 3); // copy
        menu(view, MON, 4); // paste
        assertEquals("Fractions", lessonOf(MON));
        menu(view, FRI, 5); // delete
        assertEquals("", lessonOf(FRI));
    }

    @Test
    public void notesMoveOneClassDayEachWayAndThePlanMovesToAPickedDate() {
        lesson(THU, "Fractions");
        lesson(FRI, "Decimals");
        IndividualClassView view = openClassView();

        menu(view, THU, 1); // forward: Thu, Fri, next class day Mon
        assertEquals("", lessonOf(THU));
        assertEquals("Fractions", lessonOf(FRI));
        // Moving forward shifts each note one class day later, skipping the weekend, so Friday's
        // note lands on Monday 14.
        assertEquals("Decimals", lessonOf(MON));
        menu(view, THU, 2); // backward
        assertEquals("Fractions", lessonOf(THU));
        assertEquals("Decimals", lessonOf(FRI));
        // Moving backward undoes it, and Monday's slot becomes empty again.
        assertEquals("", lessonOf(MON));

        // Item 0 opens the move-plan dialog, whose date row opens a date picker.
        menu(view, THU, 0);
        AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
        view.moveDateView.performClick();
        pickDate(2022, Calendar.NOVEMBER, 15);
        assertEquals("15 Nov 2022", view.moveDateView.getText().toString());
        // Moving to Tue 15 keeps the notes in order from that day on: Thursday's goes to Tuesday
        // and Friday's to Wednesday 16 (TUE + 1).
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", lessonOf(THU));
        assertEquals("", lessonOf(FRI));
        assertEquals("Fractions", lessonOf(TUE));
        assertEquals("Decimals", lessonOf(TUE + 1));
        assertEquals("Fractions", cellText(view, TUE));
    }

    @Test
    public void movingNotesForwardKeepsTheLastOneWhenNoClassDayFollows() {
        TestSupport.winterBreakAfter2022();
        lesson(1825, "Review");   // Fri 30 Dec 2022
        IndividualClassView view = openClassView();
        arrow(view, 1).performClick();

        // Friday 30 December is the last day in range, so moving forward from it raises the range
        // alert and the note stays where it was.
        menu(view, 1825, 1);
        assertEquals(view.getString(R.string.NoBeyond2018), lastAlert());
        assertEquals("Review", lessonOf(1825));
    }

    @Test
    public void monthPdfHoldsTheClassNotesAndOpensInAViewer() {
        lesson(THU, "Fractions");
        IndividualClassView view = openClassView();
        String html = pdfHtml(view, R.id.monthPDF);
        WebView webView = PrintingWebViewShadow.lastLoaded;
        assertTrue(html, html.contains("Fractions") && html.contains("Thu, 10 Nov"));
        // Firing page-finished on the recorded WebView runs the print step, after which the named
        // PDF is expected to open in a viewer.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        TestSupport.assertPdfOpened(view, "PDF/Math (Nov-2022) Report.pdf");
    }

    @Test
    public void oneClassPerPageGivesEachClassDayOneHeaderAndAPageBreakBetweenDays() {
        // The header text appears once per page, so counting it counts the pages.
        TestSupport.prefs().edit().putString("pdfHeaderText", "Room 12").commit();
        IndividualClassView view = openClassView();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.monthPDF));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fourth checkbox of the options dialog is the one-class-per-page choice this test
        // turns on.
        TestSupport.views(options.getWindow().getDecorView(), CheckBox.class).get(3).setChecked(true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String html = shadowOf(PrintingWebViewShadow.lastLoaded).getLastLoadDataWithBaseURL().data;
        // November 2022 has 22 weekdays, the last on Wednesday 30.
        assertEquals(22, html.split("Room 12", -1).length - 1);
        // split with limit -1 keeps trailing empties, so pieces minus one counts every match; with
        // 22 days and no break before the first, there are 21 breaks.
        assertEquals(21, html.split("page-break-before", -1).length - 1);
    }

    static String pdfHtml(IndividualClassView view, int item) {
        view.onOptionsItemSelected(new RoboMenuItem(item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The HTML is read from the shadow's last loadDataWithBaseURL call.
        return shadowOf(PrintingWebViewShadow.lastLoaded).getLastLoadDataWithBaseURL().data;
    }

    /** The date-range PDF item, with start and end days of November 2022 picked in its dialog. */
    static void rangePdf(IndividualClassView view, int startDay, int endDay) {
        view.onOptionsItemSelected(new RoboMenuItem(R.id.allPDF));
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each date row opens a picker; the chosen day fills the dialog before Save.
        view.startDateView.performClick();
        pickDate(2022, Calendar.NOVEMBER, startDay);
        view.endDateView.performClick();
        pickDate(2022, Calendar.NOVEMBER, endDay);
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void weekPdfsTakeTheirOwnWeekAndTheRangePdfThePickedDays() {
        ClassScheduleHelper days = new ClassScheduleHelper();
        Calendar sunday = Calendar.getInstance();
        // Moves the real current date back to this week's Sunday: DAY_OF_WEEK is 1 on Sunday, so
        // subtracting DAY_OF_WEEK - 1 days lands on it.
        sunday.add(Calendar.DATE, -sunday.get(Calendar.DAY_OF_WEEK) + 1);
        // getDayOfYearOffset turns a date into the same day offset used in the d-keys, so these
        // notes land in this week and next week.
        lesson(days.getDayOfYearOffset(sunday), "This week");
        sunday.add(Calendar.DATE, 7);
        lesson(days.getDayOfYearOffset(sunday), "Next week");
        lesson(THU, "Fractions");
        lesson(TUE, "Decimals");
        IndividualClassView view = openClassView();

        String week = pdfHtml(view, R.id.weekPDF);
        assertTrue(week.contains("This week") && !week.contains("Next week"));
        String nextWeek = pdfHtml(view, R.id.nextWeekPDF);
        assertTrue(nextWeek.contains("Next week") && !nextWeek.contains("This week"));

        // A start day after the end day (11 after 9) shows a warning instead of making the PDF.
        rangePdf(view, 11, 9);
        assertEquals(view.getString(R.string.StartDateEarlyWarning), lastAlert());

        rangePdf(view, 9, 14);
        String html = shadowOf(PrintingWebViewShadow.lastLoaded).getLastLoadDataWithBaseURL().data;
        // 9 to 14 November covers Thu 10 but not Tue 15, so only Fractions is printed.
        assertTrue(html.contains("Fractions") && !html.contains("Decimals"));
        // The assertion ties the view's rangeStart to the saved semesterStart0 value, which reads
        // as 0 when absent.
        assertEquals(view.rangeStart, TestSupport.prefs().getLong("semesterStart0", 0));
    }

    @Test
    public void helpOffersTheVideoTutorial() {
        IndividualClassView view = openClassView();
        // Confirming the Help dialog starts an ACTION_VIEW intent for the tutorial page.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.Help));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent tutorial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals("http://tutorials.example/playlist", tutorial.getDataString());
    }
}
