/*
 * Drives the day view through the real calendar: each test seeds classes and lesson notes in
 * preferences, moves the weekly grid to the week of 1 March 2020, taps Wednesday's header and
 * follows the activity that starts. The helpers chain together: threeClasses seeds the data,
 * calendarOnWeek and openWednesday open the view, openMenu and pick drive a class card's popup,
 * and openWednesdayWithClassroomAccount adds a Google account and swaps in a mock Classroom
 * client. Assertions read the view's fields, the saved preference strings, dialogs, toasts and the
 * HTML the PDF job loads.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.classroom.Classroom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The day view (IndividualDayView), opened from a day header of the weekly grid on the week of
 * Sunday 1 March 2020, picked with the grid's own week picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingWebViewShadow.class)
public class DayViewTest {

    /** Day offsets the app uses for Wednesday 4 and Thursday 5 March 2020. */
    static final int WED = 794, THU = 795;

    /**
     * Sets up a returning user, then changes week the way a user does: the month title opens a
     * date picker, and confirming a date moves the grid to that date's week. The first looper idle
     * lets the dialog appear, and the second lets the grid redraw before the caller reads it.
     */
    static ClassCalendar calendarOnWeek(int year, int month, int day) {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        calendar.monthTitle.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so callers pass Calendar.MARCH, which is 2, for
        // March.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return calendar;
    }

    /**
     * Every per-class string starts with a blank pad entry, so class n's name or notes sit at
     * entry n+1. Math is class 0, Science class 1 and History class 2, as classInt 1 for Science's
     * editor confirms. Science's time (540) is earlier than Math's (600), and History has no
     * times. Wednesday's notes are Fractions for Math and Cells for Science.
     */
    static void threeClasses() {
        TestSupport.prefs().edit()
                .putString("classNames", " ,Math,Science,History,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,540")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,590")
                .putString("d" + WED, " ,Fractions,Cells,,,,,,,,,,,,,,,,,,, ")
                .putString("d" + THU, " ,Decimals,Atoms,,,,,,,,,,,,,,,,,,, ")
                .commit();
    }

    /**
     * paid is written to GlobalVar.ready before the tap, so the day view can read it when it
     * starts. Header 3 is Wednesday because the grid's week begins on Sunday 1 March.
     */
    static IndividualDayView openWednesday(boolean paid) {
        ClassCalendar calendar = calendarOnWeek(2020, Calendar.MARCH, 4);
        ((GlobalVar) calendar.getApplication()).ready = paid;
        calendar.llCellsList[3].performClick();
        return TestSupport.follow(calendar, IndividualDayView.class);
    }

    /**
     * Joins the shown class names in display order, each followed by ';', reading only the first
     * visibleCount name views.
     */
    static String names(IndividualDayView day) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < day.visibleCount; i++) {
            b.append(day.classNameViews[i].getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void dayHeaderOpensTheDaysClassesByTimeAndStepsToTheNextDay() {
        threeClasses();
        IndividualDayView day = openWednesday(false);

        assertEquals(WED, day.dayId);
        // Science (540) sorts before Math (600), and History, with no times, comes last. So
        // visible slot 0 is Science, and its notes are Cells.
        assertEquals("Science;Math;History;", names(day));
        assertEquals("Cells", day.lessonNotesTexts[day.visibleClassIndices[0]]);
        assertEquals("Wed, 4 Mar", day.toolbar.getTitle().toString());

        // In the day view NextWeek steps one day, from 794 to 795.
        day.onOptionsItemSelected(new RoboMenuItem(R.id.NextWeek));
        assertEquals(THU, day.dayId);
        assertEquals("Thu, 5 Mar", day.toolbar.getTitle().toString());
        assertEquals("Atoms", day.lessonNotesTexts[day.visibleClassIndices[0]]);
    }

    @Test
    public void aTurnedScreenKeepsTheClassesOfTheShownWeekday() {
        threeClasses();
        // Entries 0 to 6 run Sunday to Saturday, so only entry 3 marks Wednesday. On Thursday
        // History drops out, which the second names check expects.
        TestSupport.prefs().edit().putString("classDays2", "false,false,false,true,false,false,false,true").commit(); // History: Wednesdays
        ClassCalendar calendar = calendarOnWeek(2020, Calendar.MARCH, 4);
        calendar.llCellsList[3].performClick();
        // Builds the day view from the intent the calendar started instead of following it, so the
        // controller can later recreate the activity as a screen turn does.
        ActivityController<IndividualDayView> controller =
                Robolectric.buildActivity(IndividualDayView.class, shadowOf(calendar).getNextStartedActivity()).setup();
        assertEquals("Science;Math;History;", names(controller.get()));

        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.NextWeek));
        assertEquals("Science;Math;", names(controller.get()));
        // Recreation must keep Thursday and its filtered list, not go back to the Wednesday the
        // starting intent was built for.
        controller.recreate();
        assertEquals(THU, controller.get().dayId);
        assertEquals("Science;Math;", names(controller.get()));
    }

    /**
     * Taps the more button in the given visible slot and returns the popup Robolectric recorded
     * last. Slots follow display order, so 0 is Science, 1 Math and 2 History.
     */
    static PopupMenu openMenu(IndividualDayView day, int slot) {
        day.moreButtons[slot].performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Calls the popup's click listener directly with the item of this id, as a tap on that entry
     * would.
     */
    static void pick(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void classCardOpensEditorAndMenuCopiesPastesAndDeletes() {
        threeClasses();
        IndividualDayView day = openWednesday(true);

        pick(openMenu(day, 0), 0); // copy Science's notes
        PopupMenu menu = openMenu(day, 2);
        // The paste item must be present once notes have been copied.
        assertTrue(menu.getMenu().findItem(1) != null);
        pick(menu, 1); // paste into History
        // History's entry, index 3, now holds Science's Cells, and Math's Fractions is unchanged.
        assertTrue(TestSupport.prefs().getString("d" + WED, "").startsWith(" ,Fractions,Cells,Cells,"));
        pick(openMenu(day, 1), 5); // delete Math
        // Deleting Math empties entry 1 only.
        assertTrue(TestSupport.prefs().getString("d" + WED, "").startsWith(" ,,Cells,Cells,"));

        // Detail layout 0 belongs to Science, which the editor receives as classInt 1.
        day.detailLayouts[0].performClick();
        DataEntry entry = TestSupport.follow(day, DataEntry.class);
        assertEquals(1, entry.getIntent().getIntExtra("classInt", -1));
    }

    @Test
    public void dayPdfHoldsTheDaysNotesAndOpensInAViewer() {
        threeClasses();
        // Science's notes carry a link after the #! marker. The HTML check expects it as an
        // anchor, not printed after the text on its own line.
        TestSupport.prefs().edit().putString("d" + WED, " ,Fractions,Cells#!https://example.com/cells,,,,,,,,,,,,,,,,,, ").commit();
        IndividualDayView day = openWednesday(false);
        shadowOf(day).clickMenuItem(R.id.PDF);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third check box of the options dialog is homework, and unchecking it must be saved
        // as reportIncludeHomework false.
        TestSupport.views(options.getWindow().getDecorView(), CheckBox.class).get(2).setChecked(false); // homework
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(TestSupport.prefs().getBoolean("reportIncludeHomework", true));

        // The app builds this WebView itself, so the shadow's static lastLoaded is the only handle
        // the test has on it.
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Cells") && html.contains("Fractions"));
        assertTrue(html, html.contains("<a href=\"https://example.com/cells\">") && !html.contains("Cells\nhttps"));
        // Finishing the page load starts the print job. The shadow's adapter writes the PDF, which
        // is named from the toolbar title plus _Report.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        TestSupport.assertPdfOpened(day, "PDF/Wed, 4 Mar_Report.pdf");

        // Strict activity checking leaves the viewer intent with no handler, so the second
        // finished load must end in the NoPdfViewer toast instead.
        shadowOf(day.getApplication()).checkActivities(true); // no app that shows PDF files
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        assertEquals(day.getString(R.string.NoPdfViewer), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stands in for the Classroom server, which cannot be had: records each request and answers
     * the course list with one active course.
     */
    static MockHttpTransport classroomServer(final List<String> requests) {
        return new MockHttpTransport() {
            @Override
            public LowLevelHttpRequest buildRequest(final String method, final String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override
                    public LowLevelHttpResponse execute() throws IOException {
                        // Each request is logged as method, URL and body, so tests can check both
                        // the course query and the posted JSON.
                        requests.add(method + " " + url + " " + getContentAsString());
                        // Any GET gets the one-course list with id c7, so the course dialog shows
                        // Period 1. Other methods get an empty JSON object, which the post path
                        // reports as success.
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(
                                method.equals("GET") ? "{\"courses\":[{\"id\":\"c7\",\"name\":\"Period 1\",\"courseState\":\"ACTIVE\"}]}" : "{}");
                    }
                };
            }
        };
    }

    /**
     * With requests null, the client onStart built is kept: its credential asks Google's token
     * service, which cannot be had here and gives no token. Otherwise the same client is built over
     * the stand-in server, without the credential.
     */
    static IndividualDayView openWednesdayWithClassroomAccount(List<String> requests) {
        // The account must exist in AccountManager and be named in classRoomAccountName before the
        // day view opens; without an account the card menu has no Classroom items.
        shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account("teacher@example.com", "com.google"));
        TestSupport.prefs().edit().putString("classRoomAccountName", "teacher@example.com").commit();
        IndividualDayView day = openWednesday(false);
        if (requests != null) {
            // The null request initializer sends requests without credentials, so the mock
            // transport answers them directly.
            day.classroomService = new Classroom.Builder(classroomServer(requests), day.jsonFactory, null).build();
        }
        // AsyncTasks now run on the calling thread, so each Classroom call completes inside the
        // click. The looper idles that follow let the result dialogs show.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return day;
    }

    /**
     * Reads the text of the dialog's standard message view, where the app puts results and errors.
     */
    static String message(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void classroomAnnouncementPostsTheLessonNotesToTheChosenCourse() {
        threeClasses();
        List<String> requests = new ArrayList<>();
        IndividualDayView day = openWednesdayWithClassroomAccount(requests);

        pick(openMenu(day, 1), 2); // announcement for Math, the class a free user may use
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from lesson notes
        // Idling lets the course list dialog appear before the next tap.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Period 1
        ShadowLooper.idleMainLooper();

        // The first request is the teacher's course list, up to 30 per page. The second posts
        // Math's notes, Fractions, to course c7.
        assertTrue(requests.get(0), requests.get(0).contains("/v1/courses?pageSize=30&teacherId=me"));
        assertTrue(requests.get(1), requests.get(1).startsWith("POST https://classroom.googleapis.com/v1/courses/c7/announcements")
                && requests.get(1).contains("\"text\":\"Fractions\""));
        assertEquals(day.getString(R.string.AnnouncementSuccessfullyCreated), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void classroomIsOfferedOnlyWithAnAccountAndAFailedSignInFindsNoClasses() {
        threeClasses();
        IndividualDayView noAccount = openWednesday(false);
        // With no Google account, the announcement item, id 2, is missing from the card menu.
        assertNull(openMenu(noAccount, 1).getMenu().findItem(2));

        // With requests null the app's own client stays. The course list gets no token, and the
        // app reports that no classes were found rather than showing an error.
        IndividualDayView day = openWednesdayWithClassroomAccount(null);
        pick(openMenu(day, 1), 3); // assignment
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(day.getString(R.string.NoGoogleClassesFound), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aClassroomPostWithoutATokenIsReportedAsAnError() {
        threeClasses();
        IndividualDayView day = openWednesdayWithClassroomAccount(null);
        // Kept so it can be swapped back in after the course list has loaded.
        Classroom ownClient = day.classroomService;
        for (int item = 2; item <= 3; item++) { // announcement, then assignment
            // A fresh mock client on each pass answers the course list, so the course dialog opens
            // for both the announcement and the assignment.
            day.classroomService = new Classroom.Builder(classroomServer(new ArrayList<>()), day.jsonFactory, null).build();
            pick(openMenu(day, 1), item);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            day.classroomService = ownClient; // the post asks the token service, which gives none
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            String shown = message((AlertDialog) ShadowDialog.getLatestDialog());
            // Both post kinds must show the failure in the message dialog.
            assertTrue(shown, shown.startsWith("The following error occurred:"));
        }
    }
}
