/*
 * Tests the weekly timetable and the per-class schedule editor, each reached through the
 * calendar's menu or class settings as a user would. Classes are seeded in preferences. A time is
 * minutes after midnight, held in the eighth entry of a comma list whose first seven entries are
 * -1. Meeting days are eight booleans, Sunday to Saturday followed by an entry that follows the
 * same-time switch. Assertions read the built views, the saved strings and, for the PDF, the HTML
 * the printing shadow captures.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


/** The class timetable (ViewClassSchedule) and the schedule editor (EditClassSchedule). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** Math meets 10:00-10:50 and Science 8:00-8:50 every weekday, both visible. */
    private static void twoTimedClasses() {
        TestSupport.returningUser();
        TestSupport.prefs().edit()
                .putString("classNames", " ,Math,Science,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600,")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650,")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,480,")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,530,")
                .commit();
    }

    /**
     * Opens the timetable from the calendar menu and follows the activity that starts.
     */
    private static ViewClassSchedule openSchedule() {
        ClassCalendar calendar = TestSupport.startCalendar();
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.ViewSchedule));
        return TestSupport.follow(calendar, ViewClassSchedule.class);
    }

    /**
     * Reaches the editor through class 0's settings icon and then the class info screen's edit
     * icon, following each started activity in turn.
     */
    private static EditClassSchedule openEditor() {
        ClassCalendar calendar = TestSupport.startCalendar();
        calendar.settingIcons[0].performClick();
        ClassInfo info = TestSupport.follow(calendar, ClassInfo.class);
        info.editIcon.performClick();
        return TestSupport.follow(info, EditClassSchedule.class);
    }

    @Test
    public void timetableListsEachDaysClassesByStartTime() {
        twoTimedClasses();
        ViewClassSchedule schedule = openSchedule();

        // Monday's column: header, then spacer + block per class, earliest first.
        assertEquals(5, schedule.dayColumns[1].getChildCount());
        // Child 2 is Science at 480 minutes (8:00). It comes before Math at 600 minutes (10:00),
        // which is child 4.
        assertTrue(((TextView) schedule.dayColumns[1].getChildAt(2)).getText().toString().startsWith("Science\n"));
        assertTrue(((TextView) schedule.dayColumns[1].getChildAt(4)).getText().toString().startsWith("Math\n"));
    }

    @Test
    @Config(shadows = PrintingWebViewShadow.class)
    public void schedulePdfEmbedsTheTimetablePictureAndOpensInAViewer() {
        twoTimedClasses();
        ViewClassSchedule schedule = openSchedule();

        // The PDF path renders the timetable to a PNG and embeds it in the page HTML as base64.
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<img src=\"data:image/png;base64,"));

        // The page has rendered: the picture listener prints it.
        PrintingWebViewShadow.pictureListener.onNewPicture(webView, null);
        TestSupport.assertPdfOpened(schedule, "PDF/Weekly_Schedule.pdf");
    }

    @Test
    public void editorSavesMeetingDaysOfBothWeeksAndSameTimeOnBack() {
        TestSupport.returningUser();
        // Two-week mode adds a second set of day boxes, saved under classDays2-0 for class 0.
        TestSupport.prefs().edit().putBoolean("useTwoWeeks", true).commit();
        EditClassSchedule editor = openEditor();

        editor.dayCheckBoxes1[5].performClick();   // Friday off in week 1
        editor.dayCheckBoxes2[6].performClick();   // Saturday on in week 2
        editor.sameTimeSwitch2.performClick();     // week 2: a time per day
        // Back saves both weeks and finishes the editor.
        editor.onBackPressed();

        // In week 1, Friday (entry 5) is now off, Monday to Thursday stay on, and the final
        // same-time entry is still true.
        assertEquals("false,true,true,true,true,false,false,true", TestSupport.prefs().getString("classDays0", ""));
        // In week 2, Friday stays on and Saturday (entry 6) is on. The final entry is false
        // because that week's same-time switch was turned off.
        assertEquals("false,true,true,true,true,true,true,false", TestSupport.prefs().getString("classDays2-0", ""));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pickerSetsATimeAndLongPressResetsAnother() {
        TestSupport.returningUser();
        // A preset end time of 650 gives the reset a stored value to clear.
        TestSupport.prefs().edit().putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,650,").commit();
        EditClassSchedule editor = openEditor();

        editor.startTimeView1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:30 becomes 9 × 60 + 30 = 570 minutes, which the view shows through the editor's own
        // formatter.
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(editor.formatTime(570), editor.startTimeView1.getText().toString());

        // A long press asks whether to reset the end time, and confirming puts the End label back.
        editor.endTimeView1.performLongClick();
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.EndLabel), editor.endTimeView1.getText().toString());

        // Home saves the times: the start holds 570, and the end's eighth entry is back to -1.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("-1,-1,-1,-1,-1,-1,-1,570,", TestSupport.prefs().getString("classStartTime0", ""));
        assertEquals("-1,-1,-1,-1,-1,-1,-1,-1,", TestSupport.prefs().getString("classEndTime0", ""));
    }

    /** Picks the item with this id in the editor's meeting-link menu. */
    private static void linkMenuItem(EditClassSchedule editor, int id) {
        // The menu is anchored on the toolbar. Its items are picked by id, as with the class card
        // menus.
        editor.zoomLinkPopupOptions(editor.toolbar);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void editorsMeetingLinkMenuShowsCopiesAndDeletesTheSavedLink() {
        TestSupport.returningUser();
        // Links are separated by pipes with a blank pad first, so class 0's link is entry 1,
        // followed by empty entries for the other classes and a closing pad.
        TestSupport.prefs().edit().putString("classZoomLink", " |https://zoom.example/j/123" + "|".repeat(20) + " ").commit();
        EditClassSchedule editor = openEditor();

        // Item 3 opens the edit dialog filled with the stored link, and item 2 copies the link to
        // the clipboard.
        linkMenuItem(editor, 3);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://zoom.example/j/123", TestSupport.view(edit.getWindow().getDecorView(), EditText.class).getText().toString());
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        linkMenuItem(editor, 2);
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://zoom.example/j/123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        linkMenuItem(editor, 4);
        linkMenuItem(editor, 3);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = TestSupport.view(add.getWindow().getDecorView(), EditText.class);
        assertEquals("https://", field.getText().toString());
        field.setText("https://meet.example/abc");
        // Saving and idling store the new link, so the next copy yields the new address.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        linkMenuItem(editor, 2);
        assertEquals("https://meet.example/abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
