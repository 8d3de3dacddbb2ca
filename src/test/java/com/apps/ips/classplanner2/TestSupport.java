/*
 * Test helpers around the app's "UserDB" preferences, the launch path and view lookups.
 * startCalendar clears FileProvider's cached roots and sets the installer before launching the
 * splash activity, then follows it to the calendar; follow is the step every screen change goes
 * through, taking the next started intent off the shadow's queue and building that activity.
 * views, view and text walk a view tree to find widgets by type or exact text, and the assert
 * helpers check the end of PDF and account-chooser flows.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared steps of the job tests: the app's "UserDB" preferences, a start from the launcher behind
 * the installer and expiry checks, and following a screen to the one it opened.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("UserDB", Context.MODE_PRIVATE);
    }

    /** A user who has run this version before and was asked for a review today. */
    public static void returningUser() {
        // Both values are committed synchronously, so the launch that follows already reads them.
        prefs().edit().putInt("firstRunInt", 50)
                .putLong("lastReviewPromptMS", System.currentTimeMillis()).commit();
    }

    /** The app as installed from the store the build names, so the installer check passes. */
    public static void installedFromPlay() {
        // Sets the Play Store's package as installer of the app's own package through
        // Robolectric's package manager.
        context().getPackageManager().setInstallerPackageName(context().getPackageName(), "com.android.vending");
    }

    /**
     * Starts the app from its launcher activity and returns the weekly calendar it opens, with the
     * test period still running (the activity's own {@code test} flag).
     */
    public static ClassCalendar startCalendar() {
        // Roots are cleared and the installer set before the splash activity is built, since the
        // launch checks run during its setup.
        forgetFileProviderRoots();
        installedFromPlay();
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ClassCalendar calendar = follow(splash, ClassCalendar.class);
        // test is set only after the calendar was set up, so it affects what later calls do, not
        // the calendar's own creation.
        calendar.test = true;
        return calendar;
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, which outlives a test here while
     * each test gets another files directory: every start empties it.
     */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Holidays on every weekday from 2 to 6 January 2023, the last class days the app counts. */
    public static void winterBreakAfter2022() {
        // Writes " ," then name and day-number pairs, each followed by a comma, and a final space:
        // the first pair is "Winter break,1828,", five in all up to 1832.
        StringBuilder holidays = new StringBuilder(" ,");
        for (int day = 1828; day <= 1832; day++) {
            holidays.append("Winter break,").append(day).append(',');
        }
        prefs().edit().putString("holidays", holidays.append(' ').toString()).commit();
    }

    /** Builds and shows the activity that {@code from} started last; it must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second follow needs a second
        // start; with none started the intent is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // visible() attaches the window, so decor view lookups and clicks reach the views.
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }

    /** The views of the given type under root, depth first. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts and children follow in index order, so a layout holding two
        // EditTexts gives them first to second.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of the given type under root, or null. */
    public static <T extends View> T view(View root, Class<T> type) {
        List<T> found = views(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first text view under root that shows exactly this text, or null. */
    public static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // Compares the full shown text, so a title with extra spaces or a prefix does not
            // match.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * The end of a PDF job: the file at the given path under the app's files directory holds the
     * PDF, and the activity asked a viewer to show it.
     */
    public static void assertPdfOpened(Activity activity, String path) {
        // A missing file has length 0, so this fails both for no file and for an empty one.
        assertTrue(path, new File(activity.getExternalFilesDir(null), path).length() > 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    /** Answers the account chooser the activity started last (request 1000) with this account. */
    public static void chooseAccount(Activity activity, String accountName) {
        // Takes the next intent started for a result, which must carry request code 1000, and
        // answers it with the account name extra.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, accountName));
    }
}
