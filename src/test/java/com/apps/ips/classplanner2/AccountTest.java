/*
 * Robolectric tests for the Settings screens that handle subscriptions for each store, Dropbox
 * sign-in and the Google Classroom account. Each test starts the calendar as a returning user and
 * walks the Settings rows with BackupTest's helpers; their executor override runs AsyncTasks on
 * real threads, which finishTasks joins. Purchase state comes from static methods and fields on
 * Purchases, SamsungIapHelper and AuthActivity, so every test clears them afterwards. Network
 * calls have no server here, so the tests check the text, dialogs and toasts each screen falls
 * back to.
 */
package com.apps.ips.classplanner2;

import static com.apps.ips.classplanner2.BackupTest.click;
import static com.apps.ips.classplanner2.BackupTest.message;
import static com.apps.ips.classplanner2.BackupTest.openFromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.revenuecat.purchases.Purchases;
import com.samsung.android.sdk.iap.lib.activity.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import iaphelper.SamsungIapHelper;

import java.time.Duration;

/** Subscription, sign-in and Classroom account screens, opened from the calendar's Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Installs the thread executor before any screen starts a task, and clears the worker list
     * left by an earlier test.
     */
    @Before
    public void runTasksOnThreads() {
        BackupTest.runTasksOnThreads();
    }

    /**
     * These values live on classes rather than on the screens, and would otherwise carry a paid
     * purchase, an owned item or a Dropbox auth result into the next test.
     */
    @After
    public void resetStandIns() {
        Purchases.setPaidForTest(false);
        SamsungIapHelper.setOwnedForTest(null, null);
        ShadowPausedAsyncTask.reset();
        AuthActivity.result = null;
    }

    /** A device with Google Play services: the Settings screen then offers the Classroom row. */
    @Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
    public static class PlayServicesPresent {
        /**
         * Returning SUCCESS makes Play services look available, whatever minimum version is asked
         * for.
         */
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The calendar of a build for {@code store}, installed from that store. */
    static ClassCalendar startCalendarFor(String store, String installer) {
        // Preferences are seeded before any activity is created.
        TestSupport.returningUser();
        Context context = TestSupport.context();
        // The installer name is set before any activity is created, so a lookup made during
        // startup already gets it.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), installer);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The splash is set up from the launcher intent, and the calendar is built from the intent
        // the splash starts, as on a real launch.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ActivityController<ClassCalendar> controller =
                Robolectric.buildActivity(ClassCalendar.class, shadowOf(splash).getNextStartedActivity());
        // storeName is set on the created but not yet started activity, so onCreate and the rest
        // of setup see the store; setting it after setup would be too late for them.
        controller.get().storeName = store;
        ClassCalendar calendar = controller.setup().get();
        calendar.test = true;
        return calendar;
    }

    static SettingsSubscription openSubscription(ClassCalendar calendar) {
        return openFromSettings(calendar, "Subscription", SettingsSubscription.class);
    }

    /**
     * The loggedIn state lives on the application object, cast to GlobalVar, not on the screen.
     */
    static boolean loggedIn() {
        return ((GlobalVar) TestSupport.context()).loggedIn;
    }

    @Test
    public void googleSubscribeIsRefusedUnpaidAndSubscribesWhenThePurchaseIsPaid() {
        TestSupport.returningUser();
        SettingsSubscription screen = openSubscription(TestSupport.startCalendar());
        // On the Google path the price carries the USD prefix; the Samsung case below shows it
        // without the prefix.
        assertEquals("USD$1.99/month", screen.priceText.getText().toString());
        assertEquals("Not subscribed", screen.statusText.getText().toString());

        // Without a paid purchase the click changes nothing and loggedIn stays false.
        screen.subscribeButton.performClick();
        assertEquals("Not subscribed", screen.statusText.getText().toString());
        assertFalse(loggedIn());

        Purchases.setPaidForTest(true);
        screen.subscribeButton.performClick();
        assertEquals("Active", screen.statusText.getText().toString());
        // A paid purchase sets the status to Active, hides the button while keeping its space
        // (INVISIBLE, not GONE), and sets loggedIn.
        assertEquals(View.INVISIBLE, screen.subscribeButton.getVisibility());
        assertTrue(loggedIn());
    }

    @Test
    public void googleRestoreFindsNothingUnpaidAndRestoresAPaidSubscription() {
        TestSupport.returningUser();
        SettingsSubscription screen = openSubscription(TestSupport.startCalendar());
        screen.refreshButton.performClick();
        // The restore result is shown in a dialog posted to the main looper, so the looper is
        // idled before the dialog is read.
        ShadowLooper.idleMainLooper();
        assertEquals("No subscription was found.", message(ShadowDialog.getLatestDialog()));
        assertFalse(loggedIn());

        Purchases.setPaidForTest(true);
        screen.refreshButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Your subscription has been restored.", message(ShadowDialog.getLatestDialog()));
        assertEquals("Active", screen.statusText.getText().toString());
        assertTrue(loggedIn());

        // MANAGE opens the Play Store subscription page for this package.
        click(screen.getWindow().getDecorView(), "MANAGE");
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.classplanner2"),
                shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void samsungShowsThePriceOpensPaymentAndRefreshFindsTheOwnedSubscription() {
        // Store name "SS" with the Samsung installer sends the subscribe click to the Samsung
        // payment activity.
        SettingsSubscription screen = openSubscription(startCalendarFor("SS", "com.sec.android.app.samsungapps"));
        assertEquals("$1.99/month", screen.priceText.getText().toString());
        assertEquals("Not subscribed", screen.statusText.getText().toString());

        screen.subscribeButton.performClick();
        // The payment screen is started through the application context, so it is read from the
        // application's shadow, not the screen's.
        Intent payment = shadowOf((Application) TestSupport.context()).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("classplanner2.premiumfeatures.monthly2", payment.getStringExtra("ItemId"));

        // A refresh before any item is owned leaves the status unchanged.
        screen.refreshButton.performClick();
        assertEquals("Not subscribed", screen.statusText.getText().toString());
        SamsungIapHelper.setOwnedForTest("classplanner2.premiumfeatures.monthly2", "CPlanner_PT_Parameter");
        screen.refreshButton.performClick();
        assertEquals("Active", screen.statusText.getText().toString());
        assertTrue(loggedIn());
        // The stored next check is a day number: currentTimeMillis / 86,400,000 is whole days
        // since the epoch, so a value above today lies in the future, and the -1000 default fails
        // the test if the key was never written.
        assertTrue(TestSupport.prefs().getInt("nextLicenseCheckInDays", -1000) > System.currentTimeMillis() / 86400000L);
    }

    @Test
    public void amazonShowsItsOwnTermsAndRefreshWithoutAReceiptStaysUnsubscribed() {
        SettingsSubscription screen = openSubscription(startCalendarFor("Amazon", "com.amazon.venezia"));
        // The screen shows the Amazon explanation string resource.
        assertTrue(TestSupport.text(screen.getWindow().getDecorView(), screen.getString(R.string.SubscriptionExplanationAmazon)) != null);
        assertEquals("Not subscribed", screen.statusText.getText().toString());
        screen.subscribeButton.performClick();
        screen.refreshButton.performClick();
        // One second of main-looper time lets delayed posts from the refresh run; with no receipt
        // the status still stays unsubscribed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Not subscribed", screen.statusText.getText().toString());
        assertFalse(loggedIn());
    }

    static ActivityController<SettingsSignIn> openSignIn() {
        TestSupport.returningUser();
        // The controller is returned so tests can pause and resume the screen as if coming back
        // from another app.
        return BackupTest.fromSettings(TestSupport.startCalendar(), "Sign in", SettingsSignIn.class);
    }

    @Test
    public void signInOpensDropboxAuthAndACancelledSignInStaysSignedOut() {
        ActivityController<SettingsSignIn> controller = openSignIn();
        SettingsSignIn screen = controller.get();
        assertEquals("Sign in with Dropbox", screen.signInButton.getText().toString());
        screen.signInButton.performClick();
        assertEquals(AuthActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming while AuthActivity.result is still null is a return from the auth
        // screen with no account.
        controller.pause().resume();
        assertEquals("Sign in with Dropbox", screen.signInButton.getText().toString());
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
    }

    @Test
    public void storedDropboxSignInOffersSignOutWhichForgetsTheCredential() throws Exception {
        // A credential stored before the screen opens puts it straight into the signed-in state.
        TestSupport.prefs().edit().putString("dropboxCredential", BackupTest.storedDropboxCredential()).commit();
        SettingsSignIn screen = openSignIn().get();
        assertEquals("Sign out", screen.signInButton.getText().toString());
        // Whatever task opening started is joined; with no server, the email field is left empty.
        BackupTest.finishTasks();
        assertEquals("", screen.emailView.getText().toString());

        // Sign-out removes the stored credential and restores the sign-in label once its task
        // ends.
        screen.signInButton.performClick();
        BackupTest.finishTasks();
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
        assertEquals("Sign in with Dropbox", screen.signInButton.getText().toString());
    }

    /** Dropbox's auth screen has just handed back a signed-in account (no server here: the revoke fails). */
    @Test
    public void freshDropboxSignInOffersSignOutWhichHoldsWhenTheRevokeFails() throws Exception {
        ActivityController<SettingsSignIn> controller = openSignIn();
        SettingsSignIn screen = controller.get();
        // These extras make the next resume read a fresh Dropbox result; EXPIRES_AT is one hour
        // (3,600,000 ms) from now.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token")
                .putExtra("UID", "12345").putExtra("CONSUMER_KEY", "YOUR_DROPBOX_APP_KEY")
                .putExtra("REFRESH_TOKEN", "refresh").putExtra("EXPIRES_AT", System.currentTimeMillis() + 3600000L);
        controller.pause().resume();
        assertEquals("Sign out", screen.signInButton.getText().toString());
        BackupTest.finishTasks();

        // Even so, the credential is removed and stays removed.
        screen.signInButton.performClick();
        BackupTest.finishTasks();
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
        // AuthActivity.result is still set on this second resume, yet the screen stays signed out,
        // so the same auth result is not applied twice.
        controller.pause().resume();
        assertEquals("Sign in with Dropbox", screen.signInButton.getText().toString());
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
    }

    /** The course list gets no token here (no Google sign-in service): the task shows the error. */
    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void classroomAccountIsChosenStoredAndRemovedOnLongPress() throws Exception {
        // The account is added to the device before the screen opens, so it can be chosen below.
        BackupTest.addDeviceAccount("teacher@example.com");
        TestSupport.returningUser();
        // The row is offered here because PlayServicesPresent reports Play services as available.
        SettingsGoogleClassroom screen = openFromSettings(TestSupport.startCalendar(), "Google Classroom", SettingsGoogleClassroom.class);
        assertEquals("Not set", screen.accountNameView.getText().toString());

        click(screen.getWindow().getDecorView(), "Classroom account");
        TestSupport.chooseAccount(screen, "teacher@example.com");
        assertEquals("teacher@example.com", TestSupport.prefs().getString("classRoomAccountName", null));
        // The label shows the name after a leading space, while preferences keep it bare.
        assertEquals(" teacher@example.com", screen.accountNameView.getText().toString());
        // Choosing the account starts the linking task, so its spinner is looked up before the
        // task is joined.
        ProgressDialog linking = BackupTest.spinner("Linking to Google Classroom…");
        BackupTest.finishTasks();
        assertFalse(linking.isShowing());
        // The spinner closes and the toast starts with this prefix, and the chosen account stays
        // stored despite the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The following error occurred:\n"));
        assertEquals("teacher@example.com", TestSupport.prefs().getString("classRoomAccountName", null));

        click(screen.getWindow().getDecorView(), "Classroom account");
        // Once an account is set, a plain click only explains how to remove it.
        assertEquals("Long-press to remove the account.", ShadowToast.getTextOfLatestToast());
        ((View) TestSupport.text(screen.getWindow().getDecorView(), "Classroom account").getParent()).performLongClick();
        assertFalse(TestSupport.prefs().contains("classRoomAccountName"));
        assertEquals("Not set", screen.accountNameView.getText().toString());
        click(screen.getWindow().getDecorView(), "Classroom account");
        // With the account gone, the click starts an activity for result with request code 1000.
        assertEquals(1000, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }
}
