/*
 * Tests the class settings screen under Robolectric. Each test seeds shared preferences through
 * TestSupport, starts the week grid and taps a row's settings icon. It then follows the started
 * intent to the live ClassInfo, works its views, dialogs and popup menus, and reads the
 * comma-separated preference strings back. Dialog clicks are followed by idling the main looper so
 * posted work runs before any assertion. classNames and classStandards keep class 0 at index 1
 * after a leading placeholder, while classColorInt keeps it at index 0. The paid flag is reset
 * after every test, so each test starts in free mode unless it sets the flag itself.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Class settings (ClassInfo), opened from a class row's settings icon on the week grid. */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoTest {

    /**
     * Runs after every test so a paid flag set by one test never makes another test's screen show
     * paid-only controls.
     */
    @After
    public void unpaid() {
        Purchases.setPaidForTest(false);
    }

    /** Opens the settings of the class shown in the given grid row. */
    private static ClassInfo openClassInfo(int row) {
        ClassCalendar calendar = TestSupport.startCalendar();
        // The icon click only starts an intent; follow turns that started intent into a running
        // ClassInfo so the test can reach its fields.
        calendar.settingIcons[row].performClick();
        return TestSupport.follow(calendar, ClassInfo.class);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets dismiss handlers and any posted follow-up dialogs run before
        // the caller inspects preferences or the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void popupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never really tapped: its listener is called directly with the item found by
        // id, so the id must exist in the menu the screen built.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static String[] saved(String key) {
        // An absent key reads as "" and splits to a single empty field, so indexing past 0 then
        // throws instead of returning a blank.
        return TestSupport.prefs().getString(key, "").split(",");
    }

    @Test
    public void renamedClassIsSavedOnBack() {
        TestSupport.returningUser();
        ClassInfo info = openClassInfo(0);

        // The name contains a comma, which would split the saved list in two if it were stored as
        // is.
        info.classNameEdit.setText("Algebra, period 2");
        info.onBackPressed();

        // The assertion shows the comma stored as "*!" and the name in slot 1, after the leading
        // placeholder that class 0 never uses. Back press alone saves and finishes the screen.
        assertEquals("Algebra*! period 2", saved("classNames")[1]);
        assertTrue(info.isFinishing());
    }

    @Test
    public void pickedSwatchBecomesTheClassColour() {
        TestSupport.returningUser();
        ClassInfo info = openClassInfo(0);

        info.colorCircle.performClick();
        AlertDialog dialog = latestDialog();
        // Swatches are found by their Integer tag, which is the palette index; tag 4 picks
        // paletteColors[4], and that index is what gets saved.
        dialog.getWindow().getDecorView().findViewWithTag(4).performClick();
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("4", saved("classColorInt")[0]);
        assertEquals(info.paletteColors[4], info.classColors[0]);
    }

    @Test
    public void chosenStandardsSetIsSaved() {
        TestSupport.returningUser();
        // Seeds one standards set under key sc1, with pipe-separated fields whose second field is
        // the set's display name.
        TestSupport.prefs().edit().putString("sc1", "x|Grade 5 Math|Add fractions| ").commit();
        ClassInfo info = openClassInfo(0);

        info.standardView.performClick();
        AlertDialog dialog = latestDialog();
        // The assertions show that list row 2 selects the set stored as sc1: its name fills
        // standardView and "1" is saved for class 0.
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        info.onBackPressed();

        assertEquals("Grade 5 Math", info.standardView.getText().toString());
        assertEquals("1", saved("classStandards")[1]);
    }

    @Test
    public void meetingLinkIsAddedJoinedSharedCopiedDeletedAndEdited() {
        TestSupport.returningUser();
        ClassInfo info = openClassInfo(0);

        enterLink(info, "https://zoom.example/j/123");
        // After saving, the row shows a label for the kind of link rather than the URL itself; a
        // different URL later yields a different label.
        assertEquals(info.getString(R.string.ZoomLink), info.zoomLinkView.getText().toString());

        info.zoomLinkView.performClick();
        // The asserted results give the popup ids: 0 opens the link, 1 shares it, 2 copies it, 3
        // edits it and 4 deletes it.
        popupItem(0);
        Intent join = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://zoom.example/j/123", join.getDataString());

        info.zoomLinkView.performClick();
        popupItem(1);
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://zoom.example/j/123", share.getStringExtra(Intent.EXTRA_TEXT));

        info.zoomLinkView.performClick();
        popupItem(2);
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://zoom.example/j/123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        info.zoomLinkView.performClick();
        popupItem(4);
        // Deleting resets the row to the Add label, so the next tap opens the add dialog again
        // rather than the popup.
        assertEquals(info.getString(R.string.Add), info.zoomLinkView.getText().toString());

        enterLink(info, "https://zoom.example/j/456");
        info.zoomLinkView.performClick();
        popupItem(3);
        // The edit dialog's only EditText is prefilled with the stored link.
        EditText edit = TestSupport.view(latestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("https://zoom.example/j/456", edit.getText().toString());
        edit.setText("https://meet.example/abc");
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(info.getString(R.string.GoogleMeetLink), info.zoomLinkView.getText().toString());

        info.onBackPressed();
        // classZoomLink is pipe-separated, with class 0 at index 1 after a leading placeholder,
        // and is written only when the screen is left with back.
        assertEquals("https://meet.example/abc", TestSupport.prefs().getString("classZoomLink", "").split("\\|")[1]);
    }

    /** With no link, tapping "Add" asks for one; Save keeps it. */
    private static void enterLink(ClassInfo info, String link) {
        // With no stored link, the tap opens an input dialog instead of the popup; Save is the
        // positive button.
        info.zoomLinkView.performClick();
        AlertDialog add = latestDialog();
        TestSupport.view(add.getWindow().getDecorView(), EditText.class).setText(link);
        click(add, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void paidUserOpensTheScheduleEditorAndSwitchesClasses() {
        // Paid mode unlocks the schedule editor, the bottom bar and switching between classes.
        Purchases.setPaidForTest(true);
        TestSupport.returningUser();
        ClassInfo info = openClassInfo(0);

        info.editIcon.performClick();
        EditClassSchedule editor = TestSupport.follow(info, EditClassSchedule.class);
        // The editor is started for the class being shown, here class 0.
        assertEquals(0, editor.classId);

        assertEquals(View.VISIBLE, info.findViewById(R.id.bottom_app_bar).getVisibility());
        // Arrow 1 moves to the next class and arrow 0 back to the previous one, changing
        // classIndex in place without starting a new activity.
        bottomArrow(info, 1).performClick();
        assertEquals(1, info.classIndex);
        bottomArrow(info, 0).performClick();
        assertEquals(0, info.classIndex);

        info.classButtons[3].performClick();
        assertEquals(3, info.classIndex);

        info.classDropdown.performClick();
        // Dropdown item ids are class indexes, so item 5 loads class 5 and its name into the edit
        // box.
        popupItem(5);
        assertEquals(5, info.classIndex);
        assertEquals(info.classNames[5], info.classNameEdit.getText().toString());
    }

    @Test
    public void freeModeOffersNoWayToAnotherClass() {
        TestSupport.returningUser();
        ClassInfo info = openClassInfo(0);

        assertEquals(View.GONE, info.findViewById(R.id.bottom_app_bar).getVisibility());
        assertEquals(View.GONE, info.classDropdown.getVisibility());
        // In free mode the class buttons exist but are never attached to a parent, so they cannot
        // be tapped.
        assertNull(info.classButtons[1].getParent());
    }

    @Test
    public void deleteAllDataClearsOnlyThisClassesNotes() {
        TestSupport.returningUser();
        // Rows show classes 2, 0, 1: row 0's settings open class 2.
        TestSupport.prefs().edit()
                .putString("classSortInt", " ,2,0,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("d100", " ,Keep zero,Keep one,Drop two,,,,,,,,,,,,,,,,,, ")
                .putString("hw1500", " ,,,Drop hw,,,,,,,,,,,,,,,,,, ")
                .commit();
        ClassInfo info = openClassInfo(0);
        // The sort list maps grid row 0 to class 2, so this screen edits class 2.
        assertEquals(2, info.classIndex);

        info.onOptionsItemSelected(new RoboMenuItem(R.id.Delete));
        // Confirming the Delete menu item clears class 2's slot, index 3 after the placeholder, in
        // every day's note and homework list.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        String[] notes = saved("d100");
        assertEquals("Keep zero", notes[1]);
        assertEquals("Keep one", notes[2]);
        assertEquals("", notes[3]);
        assertEquals("", saved("hw1500")[3]);
        // After deleting, a message dialog reports it, and it is now the latest dialog.
        assertEquals(info.getString(R.string.AllDataDeleted),
                ((android.widget.TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The previous (0) or next (1) arrow of the bottom bar. */
    private static View bottomArrow(ClassInfo info, int index) {
        android.view.ViewGroup bar = info.findViewById(R.id.bottom_app_bar);
        // Takes the first LinearLayout among the bar's children as the arrow holder and returns
        // null if the bar has none.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof LinearLayout) {
                return ((LinearLayout) bar.getChildAt(i)).getChildAt(index);
            }
        }
        return null;
    }

}
