/*
 * Robolectric tests of the settings hub and the general settings screen, plus the static helpers
 * the other settings tests share. openSettings starts the app as a returning user and opens the
 * hub from the calendar menu; clickRow and openRow click a row by its title, and each started
 * screen is taken off Robolectric's started-activity queue by TestSupport.follow, so rows must be
 * clicked and followed one at a time, in order. press and latestDialog work on the last shown
 * dialog. The general settings tests cover the two-week switch, the visible days and the class
 * order and visibility, for paid and unpaid users.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import com.revenuecat.purchases.Purchases;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void resetStore() {
        Purchases.setPaidForTest(false);
    }

    /** The app's start, then the calendar's options menu "Settings". */
    static SettingsMain openSettings() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        // The Settings item is handed as a RoboMenuItem straight to onOptionsItemSelected, without
        // opening the menu.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
        return TestSupport.follow(calendar, SettingsMain.class);
    }

    /** Clicks the settings row whose title is the given string. */
    static void clickRow(SettingsMain main, int title) {
        // The title's TextView sits two levels under the clickable row; a title that is not found
        // gives null here and fails with a NullPointerException on the next line.
        TextView titleView = TestSupport.text(main.getWindow().getDecorView(), main.getString(title));
        ((View) titleView.getParent().getParent()).performClick();
    }

    /** Clicks the settings row and opens the screen it starts, which must be of the given class. */
    static <T extends Activity> T openRow(SettingsMain main, int title, Class<T> screen) {
        clickRow(main, title);
        return TestSupport.follow(main, screen);
    }

    @Test
    public void settingsHubOpensEachSettingsScreen() {
        SettingsMain main = openSettings();
        openRow(main, R.string.GeneralSettings, SettingsGeneral.class);
        openRow(main, R.string.Holidays, SettingsHolidays.class);
        // The standards screen opens on set 0, and the PDF header screen must hold a positive
        // scale once it is set up.
        assertEquals(0, openRow(main, R.string.Standards, SettingsStandardsView.class).standardsIndex);
        assertTrue(openRow(main, R.string.PDFHeader, SettingsPDFHeader.class).scale > 0);
        openRow(main, R.string.MenuOtherApps, OtherApps.class);
        // The account screens belong to other jobs; here only the rows that start them.
        Object[][] accountRows = {{R.string.Subscription, SettingsSubscription.class},
                {R.string.BackupRestore, SettingsBackup.class}, {R.string.SupportMultiplePlatforms, SettingsSignIn.class}};
        // Each account row is only checked to start its screen; getNextStartedActivity removes
        // that intent from the queue, so the next row's check sees the next intent.
        for (Object[] row : accountRows) {
            clickRow(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Clicks a dialog button and runs what the click posts (the listener, the dismissal). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's latest dialog, cast to the AndroidX AlertDialog; if the last one shown is of
     * another type, the cast fails.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void generalSettingsSaveTwoWeeksVisibleDaysAndClassOrder() {
        Purchases.setPaidForTest(true);
        // Paid user with 20 class slots between a leading " ," and a trailing " ": Math, Science
        // and History named, Math and Science visible.
        TestSupport.prefs().edit().putString("classNames", " ,Math,Science,History,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").commit();
        SettingsGeneral general = openRow(openSettings(), R.string.GeneralSettings, SettingsGeneral.class);

        general.twoWeekSwitch.performClick();
        assertTrue(TestSupport.prefs().getBoolean("useTwoWeeks", false));

        // The days dialog holds seven check boxes; ticking box 6 stores seven flags, each followed
        // by a comma, with the first false and the rest true.
        general.daysSummaryView.performClick();
        AlertDialog days = latestDialog();
        TestSupport.views(days.getWindow().getDecorView(), CheckBox.class).get(6).setChecked(true);
        press(days, AlertDialog.BUTTON_POSITIVE);
        assertEquals("false,true,true,true,true,true,true,", TestSupport.prefs().getString("dayStatus", ""));

        // In the class dialog each row's menu button is the third child of the label's parent; its
        // item 0 moves the row up, so History goes from row 2 to row 1.
        general.classesSummaryView.performClick();
        AlertDialog classes = latestDialog();
        ((ViewGroup) general.classLabels[2].getParent()).getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(0));
        assertEquals("History", general.classLabels[1].getText().toString());
        general.classCheckBoxes[1].setChecked(true);
        press(classes, AlertDialog.BUTTON_POSITIVE);
        // classSortInt lists the class slot shown at each row: slots 0, 2, 1 give Math, History,
        // Science. Visibility stays indexed by slot, so History's tick sets the third flag, while
        // the summary lists the visible classes in row order.
        assertEquals(" ,0,2,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", TestSupport.prefs().getString("classSortInt", ""));
        assertTrue(TestSupport.prefs().getString("classVisibility", "").startsWith("true,true,true,false,"));
        assertEquals("Math\nHistory\nScience\n", general.classesSummaryView.getText().toString());
    }

    /** Moves the class dialog's row up one place with its menu. */
    static void moveUp(SettingsGeneral general, int row) {
        ((ViewGroup) general.classLabels[row].getParent()).getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(0));
    }

    @Test
    public void classMovesKeepEachClassesTickAfterAnEarlierReorder() {
        Purchases.setPaidForTest(true);
        // Rows show Science (hidden), Math, History.
        TestSupport.prefs().edit().putString("classNames", " ,Math,Science,History,,,,,,,,,,,,,,,,,, ")
                .putString("classSortInt", " ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ")
                .putString("classVisibility", "true,false,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").commit();
        SettingsGeneral general = openRow(openSettings(), R.string.GeneralSettings, SettingsGeneral.class);
        general.classesSummaryView.performClick();
        AlertDialog classes = latestDialog();

        // Moving Math up swaps it with Science, and its tick travels with it, so row 0 is ticked
        // and row 1 is not.
        moveUp(general, 1);
        assertEquals("Math", general.classLabels[0].getText().toString());
        assertTrue(general.classCheckBoxes[0].isChecked());
        assertFalse(general.classCheckBoxes[1].isChecked());

        // History is unticked before its move and stays unticked in row 1, which shows that ticks
        // follow the class after an earlier reorder rather than the row's position.
        general.classCheckBoxes[2].setChecked(false);
        moveUp(general, 2);
        assertEquals("History", general.classLabels[1].getText().toString());
        assertFalse(general.classCheckBoxes[1].isChecked());

        press(classes, AlertDialog.BUTTON_POSITIVE);
        // Saved order 0, 2, 1 is Math, History, Science; the flags by slot leave only Math
        // visible.
        assertEquals(" ,0,2,1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", TestSupport.prefs().getString("classSortInt", ""));
        assertTrue(TestSupport.prefs().getString("classVisibility", "").startsWith("true,false,false,false,"));
    }

    @Test
    public void generalSettingsRefuseNoDaysAndUnpaidClassList() {
        // Unpaid user, so the class list cannot be saved.
        SettingsGeneral general = openRow(openSettings(), R.string.GeneralSettings, SettingsGeneral.class);
        general.daysSummaryView.performClick();
        AlertDialog days = latestDialog();
        for (CheckBox box : TestSupport.views(days.getWindow().getDecorView(), CheckBox.class)) {
            box.setChecked(false);
        }
        // Saving with every day unticked shows the AllDaysHidden toast and writes no dayStatus key
        // at all.
        press(days, AlertDialog.BUTTON_POSITIVE);
        assertEquals(general.getString(R.string.AllDaysHidden), ShadowToast.getTextOfLatestToast());
        assertTrue(!TestSupport.prefs().contains("dayStatus"));

        // For an unpaid user, saving the class dialog starts the subscription screen instead.
        general.classesSummaryView.performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsSubscription.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatsNewAndOtherAppsOpenFromTheCalendarMenu() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.WhatsNew));
        WhatsNew whatsNew = TestSupport.follow(calendar, WhatsNew.class);
        // Each What's New line shows as a space, a bullet, a space, the string, then a newline.
        assertEquals(" \u2022 " + whatsNew.getString(R.string.WhatsNewLine1) + "\n", whatsNew.lineViews[0].getText().toString());

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.OtherApps));
        OtherApps otherApps = TestSupport.follow(calendar, OtherApps.class);
        // Other-app titles carry two leading spaces, and the row is clicked through the title's
        // grandparent as settings rows are; the click opens the other app's store page through a
        // market link.
        TextView title = TestSupport.text(otherApps.getWindow().getDecorView(), "  " + otherApps.getString(R.string.RubricScorer));
        ((View) title.getParent().getParent()).performClick();
        Intent store = shadowOf(otherApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.apps.ips.rubricscorer2", store.getDataString());
    }
}
