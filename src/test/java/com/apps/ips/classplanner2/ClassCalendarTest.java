/*
 * Robolectric tests drive ClassCalendar, the weekly planner screen, through its own views (the
 * month title, the week picker, the bottom bar, cells, popups, the toolbar menu) and check what it
 * shows, starts and saves. Notes are stored in shared preferences under keys made of a prefix and
 * a day number, such as "d1165", and each value holds one comma field per class id between a
 * leading and trailing filler. The helpers at the top build and read that layout and reproduce
 * user gestures. Licence state comes from test switches on Purchases and SamsungIapHelper, which
 * the After method clears so each test starts as a free user.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.listeners.ClassCalendarWidget;
import app.listeners.ClassScheduleHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingWebViewShadow.class)
public class ClassCalendarTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to age stored timestamps and to turn the
     * clock into a whole day count.
     */
    private static final long DAY_MS = 86400000L;

    @After
    public void resetStores() {
        // The purchase switches are static, so a paid or owned state set in one test would leak
        // into the next without this reset.
        Purchases.setPaidForTest(false);
        iaphelper.SamsungIapHelper.setOwnedForTest(null, null);
    }

    // ---- helpers: the app's own views and pickers, the stored notes layout ----

    /** " ," then one field per class id (the first given, the rest empty), then " ". */
    private static String notes(String classZero) {
        // Example: notes("A") gives " ,A," followed by 19 more commas and " ", so split(",")
        // yields " ", "A", then 19 empty fields and " ", which are the fields for class ids 0 to
        // 19 between two fillers.
        StringBuilder sb = new StringBuilder(" ,").append(classZero).append(',');
        for (int i = 1; i < 20; i++) sb.append(',');
        // The trailing space matters because String.split drops trailing empty strings, so without
        // it the empty fields of the last classes would disappear from the array.
        return sb.append(' ').toString();
    }

    private static String field(String key, int classId) {
        // A missing key reads as "" for every class, so a test cannot tell an absent key from an
        // empty field for that class.
        String stored = TestSupport.prefs().getString(key, "");
        // Index classId + 1 skips the leading filler field, matching the layout that notes()
        // writes.
        return stored.isEmpty() ? "" : stored.split(",")[classId + 1];
    }

    private static int day(ClassCalendar calendar, int column) {
        return new ClassScheduleHelper().getDayOfYearOffset(calendar.calendarGregorian[column]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the month title and sets the date in the week picker it opens, as the user does. */
    private static void pickWeek(ClassCalendar calendar, int year, int month, int dayOfMonth) {
        calendar.monthTitle.performClick();
        // The dialog fragment is committed asynchronously, so without running pending transactions
        // findFragmentByTag would still return null.
        calendar.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) calendar.getFragmentManager().findFragmentByTag("DateDialogFragmentMainView");
        DatePickerDialog picker = (DatePickerDialog) fragment.getDialog();
        picker.updateDate(year, month, dayOfMonth);
        // Pressing the positive button is what makes the calendar take the date; updateDate alone
        // only changes the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the calendar posts after the pick, so the tests can
        // read the refreshed week right away.
        idle();
    }

    /** The bottom bar buttons: 0 previous week, 1 this week, 2 next week. */
    private static View bottomButton(ClassCalendar calendar, int index) {
        ViewGroup bar = calendar.findViewById(R.id.bottom_app_bar);
        // Only the first LinearLayout child of the bottom bar is searched; the index then selects
        // a button inside it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof LinearLayout) {
                return ((LinearLayout) bar.getChildAt(i)).getChildAt(index);
            }
        }
        throw new AssertionError("no bottom bar buttons");
    }

    /** Picks an item of the options menu the toolbar shows. */
    private static void menu(ClassCalendar calendar, int id) {
        // Idling first gives the toolbar time to run any posted menu setup, so findItem sees the
        // inflated items.
        idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) calendar.findViewById(R.id.toolbar1)).getMenu();
        assertNotNull(menu.findItem(id));
        // performIdentifierAction routes the pick through the menu, as a user tap would, rather
        // than calling onOptionsItemSelected directly.
        menu.performIdentifierAction(id, 0);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickPopupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        assertNotNull("menu item " + id, item);
        // The popup is never shown on screen; its stored click listener is called directly with
        // the item found by id, so a missing item fails at the assertion above instead.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** ClassCalendar as the launcher opens it, built for another store's build (the test's own call). */
    private static ActivityController<ClassCalendar> buildForStore(String store) {
        ActivityController<ClassCalendar> controller = Robolectric.buildActivity(ClassCalendar.class,
                new Intent(TestSupport.context(), ClassCalendar.class));
        // storeName is set before setup(), so onCreate and the licence check already see the
        // chosen store.
        controller.get().storeName = store;
        return controller;
    }

    private static int today() {
        // Whole days since the epoch in UTC by integer division, the unit in which
        // nextLicenseCheckInDays is stored and compared.
        return (int) (System.currentTimeMillis() / DAY_MS);
    }

    // ---- C2 licence at start ----

    @Test
    public void licenceAtStartIsFreeUntilThePlayEntitlementIsActive() {
        TestSupport.returningUser();
        ClassCalendar free = TestSupport.startCalendar();
        GlobalVar global = (GlobalVar) free.getApplication();
        assertFalse(free.paid);
        assertFalse(global.loggedIn);
        assertEquals(View.VISIBLE, free.subscString.getVisibility());
        assertEquals(1, free.numEnabledClasses);

        // The same application object is reused, so loggedIn on GlobalVar is expected to flip once
        // a paid calendar starts.
        Purchases.setPaidForTest(true);
        ClassCalendar paid = TestSupport.startCalendar();
        assertTrue(paid.paid);
        assertTrue(global.loggedIn);
        assertEquals(View.GONE, paid.subscString.getVisibility());
        // a new buyer sees the first ten classes
        assertEquals(10, paid.numEnabledClasses);
    }

    @Test
    public void amazonAndSamsungLicencesComeFromTheSavedCheckDayOrTheStoresAnswer() {
        TestSupport.returningUser();
        ClassCalendar amazon = buildForStore("Amazon").setup().get();
        assertFalse(amazon.paid);

        // a confirmed purchase three days ago still counts
        TestSupport.prefs().edit().putInt("nextLicenseCheckInDays", today() + 2).commit();
        // The store grants a check day of today + 5 (see the assertion further down), so a saved
        // value of today + 2 is what a grant made three days ago leaves behind.
        amazon = buildForStore("Amazon").setup().get();
        assertTrue(amazon.paid);
        // a check day too far ahead cannot come from the store and is dropped
        TestSupport.prefs().edit().putInt("nextLicenseCheckInDays", today() + 30).commit();
        // Today + 30 lies beyond any day a five-day grant can produce, so the calendar treats it
        // as invalid and removes the key as well as denying the licence.
        amazon = buildForStore("Amazon").setup().get();
        assertFalse(amazon.paid);
        assertFalse(TestSupport.prefs().contains("nextLicenseCheckInDays"));

        // the store's answer with a subscription receipt grants five days
        Receipt receipt = new ReceiptBuilder().setReceiptId("r1").setSku(amazon.premiumProductId)
                .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).build();
        // A successful response with one subscription receipt whose SKU is the calendar's
        // premiumProductId; it is passed straight to the purchase callback, with no store round
        // trip.
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
                .setUserData(new UserDataBuilder().setUserId("u").setMarketplace("US").build())
                .setReceipts(new ArrayList<>(Collections.singletonList(receipt))).setHasMore(false).build();
        amazon.onPurchaseUpdatesResponse(response);
        assertTrue(amazon.paid);
        // The grant writes today + 5, the same window the Samsung path below must reproduce.
        assertEquals(today() + 5, TestSupport.prefs().getInt("nextLicenseCheckInDays", 0));

        // Samsung: on the first run the owned list is read; only the app's item for this user counts
        TestSupport.prefs().edit().clear().commit();
        // Preferences are cleared before each Samsung start so no saved check day can grant the
        // licence; with no owned item set the result must be free.
        assertFalse(buildForStore("SS").setup().get().paid);
        TestSupport.prefs().edit().clear().commit();
        // Only after the owned item and its parameter are registered does the first-run read of
        // the owned list mark the build as paid.
        iaphelper.SamsungIapHelper.setOwnedForTest("classplanner2.premiumfeatures.monthly1", "CPlanner_PT_Parameter");
        ClassCalendar samsung = buildForStore("SS").setup().get();
        assertTrue(samsung.paid);
        assertEquals(today() + 5, TestSupport.prefs().getInt("nextLicenseCheckInDays", 0));
    }

    // ---- C3 first run and upgrade ----

    @Test
    public void firstRunShowsTipsAndAnUpgradeMigratesNotesAndTemplateThenShowsWhatsNew() {
        ClassCalendar first = TestSupport.startCalendar();
        // Fresh preferences start at the first-run path, which leaves firstRunInt at 50 and shows
        // the tip overlay.
        assertEquals(50, TestSupport.prefs().getInt("firstRunInt", 0));
        assertTrue(first.tipOverlayVisible);

        // Setting firstRunInt to 40 makes the next start take the upgrade path, with old-style
        // notes and a single lesson template to migrate.
        TestSupport.prefs().edit().putInt("firstRunInt", 40)
                .putString("d1200", notes("A"))
                .putString("w1200", notes("B|C"))
                .putString("lessonTemplateText", "Warm-up").commit();
        ClassCalendar upgraded = TestSupport.startCalendar();
        // The "w" entry for the same day is merged into the "d" field: its "|" separators and the
        // join to the existing note both become "#!", so "A" and "B|C" give "A#!B#!C".
        assertEquals("A#!B#!C", field("d1200", 0));
        // After the merge the old "w" key is removed rather than left empty.
        assertFalse(TestSupport.prefs().contains("w1200"));
        // The single old template moves into slot 0 under the title "Template 1", keeping its text
        // as the slot's data.
        assertEquals("Template 1", TestSupport.prefs().getString("lTemplateTitle0", ""));
        assertEquals("Warm-up", TestSupport.prefs().getString("lTemplateData0", ""));
        assertEquals(50, TestSupport.prefs().getInt("firstRunInt", 0));
        // The upgrade ends by opening the WhatsNew screen, after firstRunInt has been raised back
        // to 50.
        TestSupport.follow(upgraded, WhatsNew.class);
    }

    // ---- C4 review prompt ----

    @Test
    public void reviewPromptAfterSixtyDaysLeadsToTheStorePage() {
        // A last prompt 61 days ago is past the sixty-day wait, so the review dialog appears on
        // start.
        TestSupport.prefs().edit().putInt("firstRunInt", 50)
                .putLong("lastReviewPromptMS", System.currentTimeMillis() - 61 * DAY_MS).commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        AlertDialog prompt = latestDialog();
        assertEquals(calendar.getString(R.string.PleaseConsiderLeavingReview), message(prompt));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idle();
        Intent store = shadowOf(calendar).getNextStartedActivity();
        assertEquals("market://details?id=com.apps.ips.classplanner2", store.getDataString());
        // Accepting pushes the next prompt time well into the future, more than 170 days from now,
        // so the prompt does not return soon.
        assertTrue(TestSupport.prefs().getLong("lastReviewPromptMS", 0) > System.currentTimeMillis() + 170 * DAY_MS);
        assertEquals(calendar.getString(R.string.ScrollDownToRateApp), ShadowToast.getTextOfLatestToast());
    }

    // ---- C5 cloud backup reminder ----

    @Test
    public void cloudBackupReminderOnResumeOpensBackupSettings() {
        TestSupport.returningUser();
        // A last check 11 days ago makes the reminder due on resume.
        TestSupport.prefs().edit().putLong("lastCloudCheck", System.currentTimeMillis() - 11 * DAY_MS).commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        AlertDialog reminder = latestDialog();
        assertEquals(calendar.getString(R.string.CloudBackupMessage), message(reminder));
        // lastCloudCheck is refreshed as soon as the reminder shows, before any button is pressed,
        // so dismissing it still postpones the next one.
        assertTrue(TestSupport.prefs().getLong("lastCloudCheck", 0) > System.currentTimeMillis() - DAY_MS);

        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idle();
        TestSupport.follow(calendar, SettingsBackup.class);
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land-xxhdpi")
    public void aPhoneHeldInLandscapeIsSizedAsAPhone() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        assertEquals("phone", calendar.device);
        assertEquals(15, calendar.fontSize);
    }

    // ---- C6 navigation ----

    @Test
    public void weekPickerAndArrowsShowThatWeeksDatesAndNotes() {
        TestSupport.returningUser();
        // 69 + 1096 is 1165 and 76 + 1096 is 1172, the same day numbers that the cell tap test
        // later receives as loadDayInt.
        TestSupport.prefs().edit().putString("d" + (69 + 1096), notes("Fractions"))   // Wed 10 Mar 2021
                .putString("d" + (76 + 1096), notes("Decimals")).commit();            // Wed 17 Mar 2021
        ClassCalendar calendar = TestSupport.startCalendar();

        pickWeek(calendar, 2021, 2, 10);
        assertEquals("Mar 2021", calendar.monthTitle.getText().toString());
        // Column 0 is Sunday: picking Wed 10 Mar 2021 shows the week starting Sun 7 Mar, so
        // Wednesday is column 3.
        assertEquals("7", calendar.dayTextView[0].getText().toString());
        // cellTextView is indexed by class row first and day column second; trim() drops padding
        // around the note text.
        assertEquals("Fractions", calendar.cellTextView[0][3].getText().toString().trim());

        bottomButton(calendar, 2).performClick();
        assertEquals("14", calendar.dayTextView[0].getText().toString());
        assertEquals("Decimals", calendar.cellTextView[0][3].getText().toString().trim());

        bottomButton(calendar, 0).performClick();
        assertEquals("Fractions", calendar.cellTextView[0][3].getText().toString().trim());

        // The middle button returns to the current week, whose Sunday is computed below for
        // comparison.
        bottomButton(calendar, 1).performClick();
        Calendar sunday = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so adding 1 minus it moves back to that week's Sunday, e.g.
        // Wednesday (4) goes back three days.
        sunday.add(Calendar.DAY_OF_MONTH, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        assertEquals(sunday.get(Calendar.DAY_OF_YEAR), calendar.calendarGregorian[0].get(Calendar.DAY_OF_YEAR));
        // No note key exists for the current week, so the cell text is exactly empty, with no
        // padding.
        assertEquals("", calendar.cellTextView[0][3].getText().toString());
    }

    // ---- C7 two-week schedule ----

    @Test
    public void weekLabelSetsTheWeekTypeSavesTheCycleAndShowsThatWeeksTimes() {
        TestSupport.returningUser();
        // "classStartTime2-0" and "classEndTime2-0" hold class 0's week-2 times, the plain keys
        // its week-1 times, so the shown range reveals which week type is active.
        TestSupport.prefs().edit().putBoolean("useTwoWeeks", true)
                .putString("classStartTime2-0", "-1,-1,-1,-1,-1,-1,-1,600")
                .putString("classEndTime2-0", "-1,-1,-1,-1,-1,-1,-1,660")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,480")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,540").commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        assertEquals(View.VISIBLE, calendar.weekText.getVisibility());
        // With no saved cycle the picked week shows "Week 2", which the popup then changes.
        pickWeek(calendar, 2021, 2, 10);
        int week = calendar.currentWeekOfYear;
        assertEquals("Week 2", calendar.weekText.getText().toString());

        calendar.weekText.performClick();
        clickPopupItem(0);
        // Expected text comes from formatTimeRange on the same numbers, so the check does not
        // depend on locale time formatting.
        assertEquals(calendar.formatTimeRange(480, 540), calendar.classTime[0].getText().toString());
        calendar.weekText.performClick();
        clickPopupItem(1);
        assertEquals("Week 2", calendar.weekText.getText().toString());
        assertEquals(calendar.formatTimeRange(600, 660), calendar.classTime[0].getText().toString());
        // twoWeekIntString keeps a leading filler field, so week n sits at index n + 1; choosing
        // Week 2 saves 1 for this week and 0 for the following one.
        String[] saved = TestSupport.prefs().getString("twoWeekIntString", "").split(",");
        // The saved entries must keep the cycle alternating when the user moves to the following
        // week.
        assertEquals("1", saved[week + 1]);
        assertEquals("0", saved[week + 2]);

        // Next week flips to Week 1 and the previous week goes back to Week 2 with week-2 times,
        // so the saved cycle drives both directions.
        bottomButton(calendar, 2).performClick();
        assertEquals("Week 1", calendar.weekText.getText().toString());
        bottomButton(calendar, 0).performClick();
        assertEquals("Week 2", calendar.weekText.getText().toString());
        assertEquals(calendar.formatTimeRange(600, 660), calendar.classTime[0].getText().toString());

        // A new calendar reads the saved cycle back from preferences, so the choice survives a
        // restart.
        ClassCalendar restarted = TestSupport.startCalendar();
        pickWeek(restarted, 2021, 2, 10);
        assertEquals("Week 2", restarted.weekText.getText().toString());
    }

    @Test
    public void weekTypeChosenForTheLastWeekOfAYearHoldsWhenThatWeekIsPicked() {
        TestSupport.returningUser();
        TestSupport.prefs().edit().putBoolean("useTwoWeeks", true).commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        // Starting the pick on 22 Dec 2019 lets the next-week button cross into a week the locale
        // numbers as week 1 of the next year.
        pickWeek(calendar, 2019, Calendar.DECEMBER, 22);
        bottomButton(calendar, 2).performClick();   // 29 Dec 2019, which the locale counts as week 1 of 2020
        assertEquals("Week 2", calendar.weekText.getText().toString());
        // Popup item 0 sets this year-end week to Week 1, overriding the default "Week 2" checked
        // just above.
        calendar.weekText.performClick();
        clickPopupItem(0);

        ClassCalendar restarted = TestSupport.startCalendar();
        // 30 Dec 2019 lies in the same Sunday-start week, so a fresh calendar picking it must find
        // the saved choice and show Week 1.
        pickWeek(restarted, 2019, Calendar.DECEMBER, 30);
        assertEquals("Week 1", restarted.weekText.getText().toString());
    }

    // ---- C8 cell tap ----

    @Test
    public void cellTapOpensTheNoteEditorForThatClassAndDay() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        pickWeek(calendar, 2021, 2, 10);
        // Class 0 on Wednesday of the picked week, the cell whose note key is d1165.
        calendar.cellTextView[0][3].performClick();
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DataEntry.class.getName(), edit.getComponent().getClassName());
        // loadDayInt is the same day number used in the note keys, so the editor loads the "d" +
        // 1165 entry.
        assertEquals(69 + 1096, edit.getIntExtra("loadDayInt", -1));
        assertEquals(0, edit.getIntExtra("classInt", -1));
    }

    @Test
    public void cellTapOnAHolidayALockedClassOrAfterTheTestPeriod() {
        TestSupport.returningUser();
        // Only classes 0 and 1 are visible; the holiday string puts "Spring break" on day 70 +
        // 1096, Thursday 11 Mar 2021.
        TestSupport.prefs().edit()
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("holidays", " ,Spring break," + (70 + 1096) + ", ").commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        pickWeek(calendar, 2021, 2, 10);

        // Column 4 is Thursday, the holiday, so the tap opens holiday settings instead of the note
        // editor.
        calendar.cellTextView[0][4].performClick();
        assertEquals(SettingsHolidays.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

        // Class 1 is visible but this user is free, so its cell is locked and shows the
        // subscription dialog.
        calendar.cellTextView[1][3].performClick();
        AlertDialog locked = latestDialog();
        assertEquals(calendar.getString(R.string.ActiveSubscriptionNeededMessage), message(locked));
        locked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsSubscription.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

        // With test set to false the tap on an open class starts nothing and shows only the
        // expired toast.
        calendar.test = false;
        calendar.cellTextView[0][3].performClick();
        assertNull(shadowOf(calendar).getNextStartedActivity());
        assertEquals(calendar.getString(R.string.UpdateAppMessageExpired), ShadowToast.getTextOfLatestToast());
    }

    // ---- C9 long-press ----

    @Test
    public void longPressShowsAllNotesOfTheCell() {
        TestSupport.returningUser();
        // The same day holds three kinds of notes under the prefixes s, d and hw, all for class 0.
        TestSupport.prefs().edit().putString("s1165", notes("RL.5.1"))
                .putString("d1165", notes("Read*! discuss#!Quiz")).putString("hw1165", notes("Page 12")).commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        pickWeek(calendar, 2021, 2, 10);

        // performLongClick returns true only when the long-press is handled, here by opening a
        // dialog with every note of the cell.
        assertTrue(calendar.cellTextView[0][3].performLongClick());
        List<String> shown = new ArrayList<>();
        for (TextView view : TestSupport.views(latestDialog().getWindow().getDecorView(), TextView.class)) shown.add(view.getText().toString());
        assertTrue(shown.toString(), shown.contains("RL.5.1"));
        // Inside a note "*!" is shown as a comma and "#!" as a line break, which keeps real commas
        // out of the comma-separated field layout.
        assertTrue(shown.toString(), shown.contains("Read, discuss\nQuiz"));
        assertTrue(shown.toString(), shown.contains("Page 12"));
    }

    // ---- C10 cell menu ----

    @Test
    public void cellMenuMovesCopiesPastesAndDeletesNotes() {
        TestSupport.returningUser();
        // Mon 8 and Wed 10 Mar 2021 have notes; class 0 meets Monday to Friday
        TestSupport.prefs().edit().putString("d1163", notes("A")).putString("d1165", notes("C")).commit();
        ClassCalendar calendar = TestSupport.startCalendar();
        pickWeek(calendar, 2021, 2, 10);

        // dayMoreButtons uses the same class-row and day-column indexing as cellTextView; column 1
        // is Monday 8 Mar.
        calendar.dayMoreButtons[0][1].performClick();
        clickPopupItem(0);   // move forward: every later note shifts one class day
        assertEquals("", field("d1163", 0));
        assertEquals("A", field("d1164", 0));
        assertEquals("", field("d1165", 0));
        assertEquals("C", field("d1166", 0));
        assertEquals("A", calendar.cellTextView[0][2].getText().toString().trim());

        calendar.dayMoreButtons[0][1].performClick();
        clickPopupItem(1);   // move backward on the empty day: they shift back
        assertEquals("A", field("d1163", 0));
        assertEquals("C", field("d1165", 0));
        assertEquals("", field("d1166", 0));

        // After moving back, Monday again holds "A", which is copied here and pasted on Friday,
        // column 5, key d1167.
        calendar.dayMoreButtons[0][1].performClick();
        clickPopupItem(2);   // copy
        calendar.dayMoreButtons[0][5].performClick();
        clickPopupItem(3);   // paste on Friday
        // Paste writes only the target day's field; the Monday note stays where it was.
        assertEquals("A", field("d1167", 0));
        assertEquals("A", calendar.cellTextView[0][5].getText().toString().trim());

        calendar.dayMoreButtons[0][5].performClick();
        clickPopupItem(4);   // delete
        assertEquals("", field("d1167", 0));
        assertEquals("", calendar.cellTextView[0][5].getText().toString());
    }

    @Test
    public void cellMenuMoveForwardKeepsTheLastNoteWhenNoClassDayFollows() {
        TestSupport.returningUser();
        // The helper sets up the schedule around the end of 2022 so that no class day follows
        // Friday 30 Dec.
        TestSupport.winterBreakAfter2022();
        TestSupport.prefs().edit().putString("d1825", notes("Review")).commit();   // Fri 30 Dec 2022
        ClassCalendar calendar = TestSupport.startCalendar();
        pickWeek(calendar, 2022, Calendar.DECEMBER, 28);

        // Column 5 is Friday 30 Dec 2022, whose note is stored under d1825.
        calendar.dayMoreButtons[0][5].performClick();
        clickPopupItem(0);
        // Instead of moving, the calendar shows this message and leaves the note where it was, so
        // it is not pushed past the last class day.
        assertEquals(calendar.getString(R.string.NoBeyond2018), message(latestDialog()));
        assertEquals("Review", field("d1825", 0));
    }

    // ---- C11 reorder classes ----

    @Test
    public void classMenuMovesAClassDownAndUp() {
        TestSupport.returningUser();
        // Three named classes, all visible; a paid user is needed for the info icons to show.
        TestSupport.prefs().edit().putString("classNames", " ,Math,Science,History,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").commit();
        Purchases.setPaidForTest(true);
        ClassCalendar calendar = TestSupport.startCalendar();
        assertEquals(View.VISIBLE, calendar.infoIcons[0].getVisibility());

        calendar.infoIcons[0].performClick();
        // The top class menu has no item 0, since a class already first cannot move up; item 1
        // moves it down.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(0));
        clickPopupItem(1);
        // classSortInt lists class ids in display order between fillers, so moving class 0 down
        // swaps it with class 1.
        assertEquals(" ,1,0,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", TestSupport.prefs().getString("classSortInt", ""));
        assertEquals("Science", calendar.className[0].getText().toString());

        calendar.infoIcons[2].performClick();
        clickPopupItem(0);
        // Row 2 now shows History (class 2); moving it up swaps it with class 0, giving order 1,
        // 2, 0.
        assertEquals(" ,1,2,0,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ", TestSupport.prefs().getString("classSortInt", ""));
        assertEquals("History", calendar.className[1].getText().toString());
    }

    // ---- C12 weekly summary PDF ----

    @Test
    public void weeklySummaryPdfHoldsTheWeeksNotesAndOpensInAViewer() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        // Column 1 is the Monday of the week shown at start, so the note lands in the week the
        // summary covers.
        int monday = new app.listeners.ClassScheduleHelper().getDayOfYearOffset(calendar.calendarGregorian[1]);
        TestSupport.prefs().edit().putString("d" + monday, " ,Read chapter 4,,,,,,,,,,,,,,,,,,,, ").commit();

        // The menu item is passed straight to onOptionsItemSelected, skipping the toolbar lookup
        // used by menu().
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        // The shadow records the last WebView that loaded HTML, letting the test read the summary
        // page before it is printed.
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Read chapter 4"));

        // Firing onPageFinished by hand starts the print step that writes the PDF and opens it in
        // a viewer.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        TestSupport.assertPdfOpened(calendar, "PDF/Weekly_Summary.pdf");
    }

    // ---- C13 auto-backup and widget refresh ----

    @Test
    public void leavingTheCalendarSavesAnAutoBackupAndRefreshesTheWidget() throws Exception {
        TestSupport.returningUser();
        TestSupport.prefs().edit().putString("classNames", " ,Math,,,,,,,,,,,,,,,,,,,, ")
                .putString("d1537", notes("Lab on 17 Mar 2022")).commit();
        // Installing from the Play store avoids the illegal-copy path, so the calendar runs its
        // normal pause work.
        TestSupport.installedFromPlay();
        ActivityController<ClassCalendar> controller = Robolectric.buildActivity(ClassCalendar.class,
                new Intent(TestSupport.context(), ClassCalendar.class)).setup();
        ClassCalendar calendar = controller.get();
        // Pausing, not finishing, is enough to write the backup and send the widget update.
        controller.pause();

        // Backups go to an "AutoBackup" folder in the app's external files directory; exactly one
        // file is expected after a single pause.
        File[] backups = new File(calendar.getExternalFilesDir(null), "AutoBackup").listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("Autobackup__"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(backups[0].toPath())).contains("Lab on 17 Mar 2022"));
        assertTrue(TestSupport.prefs().getLong("lastBackupTimeMS", 0) > 0);
        // The first broadcast sent is the widget update, addressed explicitly to
        // ClassCalendarWidget.
        Intent widget = shadowOf(calendar.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widget.getAction());
        assertEquals(ClassCalendarWidget.class.getName(), widget.getComponent().getClassName());
    }

    // ---- C14 options menu ----

    @Test
    public void optionsMenuItemsOpenTheirScreens() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        // Each menu item pairs with the screen at the same index in the array below.
        int[] items = {R.id.Settings, R.id.ViewSchedule, R.id.OtherApps, R.id.WhatsNew};
        Class<?>[] screens = {SettingsMain.class, ViewClassSchedule.class, OtherApps.class, WhatsNew.class};
        for (int i = 0; i < items.length; i++) {
            menu(calendar, items[i]);
            TestSupport.follow(calendar, screens[i].asSubclass(android.app.Activity.class));
        }
        // These items open outside links, so only the ACTION_VIEW action is checked, not the
        // target.
        int[] links = {R.id.Feedback, R.id.Tutorials, R.id.RateApp};
        for (int link : links) {
            menu(calendar, link);
            assertEquals(Intent.ACTION_VIEW, shadowOf(calendar).getNextStartedActivity().getAction());
        }
        // Help reuses the first-run tip overlay instead of opening a new screen.
        menu(calendar, R.id.Help);
        assertTrue(calendar.tipOverlayVisible);
    }

    // ---- C15 illegal copy ----

    @Test
    public void aCopyNotFromTheStoreShowsTheIllegalAppDialog() {
        TestSupport.returningUser();
        // No store install is recorded here, so this copy counts as not coming from the store.
        ClassCalendar calendar = Robolectric.buildActivity(ClassCalendar.class,
                new Intent(TestSupport.context(), ClassCalendar.class)).setup().visible().get();
        // Any cell tap is blocked: the illegal-app dialog shows and no activity starts.
        calendar.cellTextView[0][1].performClick();
        AlertDialog illegal = latestDialog();
        assertEquals(calendar.getString(R.string.IllegalAppMessage), message(illegal));
        assertNull(shadowOf(calendar).getNextStartedActivity());

        illegal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idle();
        // Accepting leads to a second dialog saying the Play store cannot be reached.
        assertEquals(calendar.getString(R.string.NoPlayStoreAccess), message(latestDialog()));
    }
}
