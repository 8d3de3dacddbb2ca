/*
 * Robolectric tests that drive SettingsBackup through its buttons and list dialogs as a user
 * would, plus shared helpers that AccountTest also imports. The helpers run each AsyncTask on its
 * own thread recorded in workers, join those threads in finishTasks and idle the main looper so
 * each task's result reaches the UI. click, pick and message find views and dialogs by their text.
 * Device backups are real files in the app's external files directory, written by the screen or by
 * restoreFile, and a restore reads them back into the UserDB preferences. Dropbox and Drive have
 * no server here, so their tests check the dialog each path ends with.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** SettingsBackup, opened from the calendar's Settings menu: device backups, Dropbox and Drive. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Threads started by the overridden executor, in start order; the list is static, so helpers
     * called from AccountTest share it.
     */
    static final List<Thread> workers = new ArrayList<>();

    @Before
    public void setUp() {
        runTasksOnThreads();
    }

    @After
    public void resetTasks() {
        // Clears the executor override so the next test starts from Robolectric's defaults.
        ShadowPausedAsyncTask.reset();
    }

    /** The screens' AsyncTasks run on threads the test can wait for. */
    static void runTasksOnThreads() {
        // Clearing first keeps threads from an earlier test out of finishTasks.
        workers.clear();
        // Each task gets a newly started thread instead of Robolectric's paused executor, so
        // background work really runs and can be joined.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            workers.add(t);
            t.start();
        });
    }

    static void finishTasks() throws InterruptedException {
        // size() is read again on each pass: idling can run a task's result code that starts
        // another task, and that thread is then joined too. Each join waits at most 60 seconds.
        for (int i = 0; i < workers.size(); i++) {
            workers.get(i).join(60000);
            // Idling delivers the finished task's posted result on the main thread.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The shown progress dialog saying {@code text}. */
    static ProgressDialog spinner(String text) {
        // All shown dialogs are searched, not just the latest, because another dialog may have
        // opened on top of the spinner.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && text.equals(shadowOf((ProgressDialog) shown).getMessage().toString())) {
                return (ProgressDialog) shown;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /** The task behind {@code progress} ends: its spinner goes and the dialog saying {@code shown} follows. */
    static void endsWith(String progress, String shown) throws InterruptedException {
        ProgressDialog spinner = spinner(progress);
        finishTasks();
        assertFalse(spinner.isShowing());
        assertEquals(shown, message(dialog()));
    }

    static void addDeviceAccount(String name) {
        // Robolectric's AccountManager shadow then lists the account with type com.google.
        shadowOf(AccountManager.get(TestSupport.context())).addAccount(new Account(name, "com.google"));
    }

    static String storedDropboxCredential() {
        // Expiry is one hour (3,600,000 ms) after now, and the toString form is what tests store
        // under dropboxCredential.
        return new DbxCredential("token", System.currentTimeMillis() + 3600000L, "refresh", "YOUR_DROPBOX_APP_KEY").toString();
    }

    /** Calendar -> Settings -> the row titled {@code row}: the screen that row opens, with its controller. */
    static <T extends Activity> ActivityController<T> fromSettings(ClassCalendar calendar, String row, Class<T> screen) {
        // The Settings menu choice is simulated with a RoboMenuItem carrying its id, then follow
        // gets the SettingsMain it opened.
        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
        SettingsMain main = TestSupport.follow(calendar, SettingsMain.class);
        click(main.rootLayout, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        // A row that opens the wrong screen fails here rather than later.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // visible() lays out the screen so its views can be found by text and clicked.
        return Robolectric.buildActivity(screen, next).setup().visible();
    }

    static <T extends Activity> T openFromSettings(ClassCalendar calendar, String row, Class<T> screen) {
        return fromSettings(calendar, row, screen).get();
    }

    /** Clicks the clickable view that holds the text {@code text}. */
    static void click(View root, String text) {
        View view = TestSupport.text(root, text);
        // The text view itself may not be clickable, so the search climbs to the nearest clickable
        // ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs the click's posted work, such as showing the next dialog.
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the list item labelled {@code label} in the latest dialog. */
    static void pick(String label) {
        AlertDialog dialog = dialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                // performItemClick takes a position and an id, both i here, with no view.
                dialog.getListView().performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    static String message(Dialog dialog) {
        // Reads the dialog's android.R.id.message TextView; a dialog without one throws
        // NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static SettingsBackup openBackup() {
        TestSupport.returningUser();
        return openFromSettings(TestSupport.startCalendar(), "Backup and restore", SettingsBackup.class);
    }

    @Test
    public void savedBackupRestoresClassesSettingsAndNotes() {
        SettingsBackup backup = openBackup();
        SharedPreferences prefs = TestSupport.prefs();
        // The keys cover class names, times, days, the PDF header and the d, hw and s records, so
        // each kind is checked after the round trip.
        prefs.edit().putString("classNames", " ,Math,Science,,,,,,,,,,,,,,,,,,, ")
                .putString("classStartTime1", "9:00").putString("dayStatus", "false,true,true,true,true,false,false,")
                .putString("pdfHeaderText", "Room 12").putString("d400", " ,Fractions,Cells,,,,,,,,,,,,,,,,,,, ")
                .putString("hw400", " ,Page 5,,,,,,,,,,,,,,,,,,,, ").putString("s1537", " ,RL.5.1,,,,,,,,,,,,,,,,,,,, ").commit();

        // BACKUP, New file and the positive button save the file in UserBackup under the typed
        // name plus .txt.
        click(backup.getWindow().getDecorView(), "BACKUP");
        pick("New file");
        AlertDialog nameDialog = dialog();
        TestSupport.view(nameDialog.getWindow().getDecorView(), EditText.class).setText("Term 1");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File file = new File(backup.getExternalFilesDir(null), "UserBackup/Term 1.txt");
        assertTrue(file.length() > 0);
        assertEquals("The file has been saved.", message(dialog()));

        // Clearing and adding d1600, which the file lacks, checks that restore replaces the
        // preferences rather than merging into them.
        prefs.edit().clear().putString("d1600", " ,Not in the file,,,,,,,,,,,,,,,,,,,, ").commit();
        restore(backup, "Term 1.txt");
        assertEquals(" ,Math,Science,,,,,,,,,,,,,,,,,,, ", prefs.getString("classNames", null));
        assertEquals("9:00", prefs.getString("classStartTime1", null));
        assertEquals("false,true,true,true,true,false,false,", prefs.getString("dayStatus", null));
        assertEquals("Room 12", prefs.getString("pdfHeaderText", null));
        assertEquals(" ,Fractions,Cells,,,,,,,,,,,,,,,,,,, ", prefs.getString("d400", null));
        assertEquals(" ,Page 5,,,,,,,,,,,,,,,,,,,, ", prefs.getString("hw400", null));
        assertEquals(" ,RL.5.1,,,,,,,,,,,,,,,,,,,, ", prefs.getString("s1537", null));
        assertFalse(prefs.contains("d1600"));
        assertEquals("The backup has been restored.", message(dialog()));
    }

    @Test
    public void saveAndShareSendsTheFileAndSavingOverAnExistingFileRewritesIt() throws Exception {
        SettingsBackup backup = openBackup();
        click(backup.getWindow().getDecorView(), "BACKUP");
        pick("New file");
        AlertDialog nameDialog = dialog();
        // The slash becomes a dash in the file name, and the share URI escapes the space as %20.
        TestSupport.view(nameDialog.getWindow().getDecorView(), EditText.class).setText("Week 3/4");
        // The neutral button saves and then sends the file through ACTION_SEND with read
        // permission on its content URI.
        nameDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(backup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.apps.ips.classplanner2.provider/user_backup/Week%203-4.txt"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(backup.getExternalFilesDir(null), "UserBackup/Week 3-4.txt");
        // Geometry is absent before the names change, so finding it later proves the file was
        // rewritten.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("Geometry"));

        TestSupport.prefs().edit().putString("classNames", " ,Geometry,,,,,,,,,,,,,,,,,,,, ").commit();
        click(backup.getWindow().getDecorView(), "BACKUP");
        // Picking an existing file name saves over it without asking for a new name.
        pick("Week 3-4.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains(" ,Geometry,"));
        assertEquals("The file has been saved.", message(dialog()));
    }

    /** Version 3 files hold the old per-week notes ("w" lines), which the import merges into the day notes. */
    @Test
    public void version3BackupRestoresAndMergesWeekNotesIntoDayNotes() throws Exception {
        SettingsBackup backup = openBackup();
        // The line after "1" is the two-week choice, here true.
        StringBuilder old = new StringBuilder("Class Planner (v2)\nClass Planner Version 3\n")
                .append(" ,Art,,,,,,,,,,,,,,,,,,,, \n1\ntrue\n1,2,\n\n0,\nfalse,true,true,true,true,true,false,\n")
                .append("true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false\n\n\n");
        old.append("\n".repeat(10));
        for (int j = 0; j < 20; j++) {
            // Ten empty lines come first, then twenty class blocks of a name and eight lines each;
            // class 1 carries 8:30 and 9:20, which are restored as classStartTime0 and
            // classEndTime0.
            old.append("Class ").append(j + 1).append(j == 0 ? "\n8:30\n\n9:20\n\n\n\n\n" : "\n\n\n\n\n\n\n\n");
        }
        // Record 400 holds a day note with Fractions for class 1 and the week note " ,Bring
        // ruler|Quiz". The import appends each "|" item to the day item with "#!", giving
        // Fractions#!Bring ruler#!Quiz, and keeps no w400 key.
        old.append("\n400\n\n ,Fractions").append(",".repeat(20)).append(" \n\n ,Bring ruler|Quiz")
                .append(",".repeat(20)).append(" \n\n");
        restoreFile(backup, "old.txt", old.toString());
        SharedPreferences prefs = TestSupport.prefs();
        assertEquals(" ,Art,,,,,,,,,,,,,,,,,,,, ", prefs.getString("classNames", null));
        assertTrue(prefs.getBoolean("useTwoWeeks", false));
        assertEquals("8:30", prefs.getString("classStartTime0", null));
        assertEquals("9:20", prefs.getString("classEndTime0", null));
        assertEquals(" ,Fractions#!Bring ruler#!Quiz" + ",".repeat(20) + " ", prefs.getString("d400", null));
        assertFalse(prefs.contains("w400"));
    }

    /** Restores the named device backup, as the user does. */
    static void restore(SettingsBackup backup, String name) {
        click(backup.getWindow().getDecorView(), "RESTORE");
        pick("Device");
        pick("Saved backups");
        pick(name);
    }

    /** Saves {@code text} as a device backup and restores it. */
    static void restoreFile(SettingsBackup backup, String name, String text) throws Exception {
        // The file is written straight into UserBackup, the folder the device restore list reads.
        Files.write(new File(backup.getExternalFilesDir(null), "UserBackup/" + name).toPath(), text.getBytes());
        restore(backup, name);
    }

    /** A version 1 or 2 file: no holidays line, no subclasses or class times, then the lesson records. */
    static String oldBackup(int version, String useTwoWeeks, String records) {
        // version sets the header line and useTwoWeeks the line after "1", so either version can
        // be built with either choice.
        StringBuilder old = new StringBuilder("Class Planner (v2)\nClass Planner Version " + version + "\n")
                .append(" ,Art,,,,,,,,,,,,,,,,,,,, \n1\n").append(useTwoWeeks).append("\n\n\n0,\nfalse,true,true,true,true,true,false,\n")
                .append("true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false\n\n");
        old.append("\n".repeat(10));
        for (int j = 0; j < 20; j++) {
            old.append("Class ").append(j + 1).append("\n".repeat(8));
        }
        return old.append("\n").append(records).toString();
    }

    /** Versions 1 and 2 keep the saved two-week choice; a week note whose last items are empty is merged too. */
    @Test
    public void version1And2BackupsRestoreTheTwoWeekChoiceAsSaved() throws Exception {
        SettingsBackup backup = openBackup();
        SharedPreferences prefs = TestSupport.prefs();
        // This week note lacks the trailing space, so its last items are empty, yet it is still
        // merged, giving Fractions#!Quiz.
        restoreFile(backup, "v2.txt", oldBackup(2, "false",
                "400\n\n ,Fractions" + ",".repeat(20) + " \n\n ,Quiz" + ",".repeat(20) + "\n\n"));
        assertFalse(prefs.getBoolean("useTwoWeeks", false));
        assertEquals(" ,Fractions#!Quiz" + ",".repeat(20) + " ", prefs.getString("d400", null));

        // An empty week note leaves d400 as the day note alone, and the saved true is kept.
        restoreFile(backup, "v1.txt", oldBackup(1, "true", "400\n\n ,Fractions" + ",".repeat(20) + " \n\n\n"));
        assertTrue(prefs.getBoolean("useTwoWeeks", false));
        assertEquals(" ,Fractions" + ",".repeat(20) + " ", prefs.getString("d400", null));
    }

    @Test
    public void deleteRemovesTheChosenDeviceBackup() throws Exception {
        SettingsBackup backup = openBackup();
        File keep = new File(backup.getExternalFilesDir(null), "UserBackup/keep.txt");
        File old = new File(backup.getExternalFilesDir(null), "UserBackup/old.txt");
        // Both files are empty, and only the picked one must go.
        assertTrue(keep.createNewFile() && old.createNewFile());

        click(backup.getWindow().getDecorView(), "DELETE");
        pick("Saved backups on this device");
        pick("old.txt");
        assertFalse(old.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void dropboxSwitchStartsSignInAndACancelledSignInTurnsItOff() throws Exception {
        TestSupport.returningUser();
        ActivityController<SettingsBackup> controller =
                fromSettings(TestSupport.startCalendar(), "Backup and restore", SettingsBackup.class);
        SettingsBackup backup = controller.get();
        // The switch turns on at once while the auth screen opens; resuming without a result turns
        // it back off and stores nothing.
        backup.dropboxSwitch.performClick();
        Intent auth = shadowOf(backup).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(backup.dropboxSwitch.isChecked());
        controller.pause().resume();
        assertFalse(backup.dropboxSwitch.isChecked());
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
    }

    @Test
    public void linkedDropboxSyncsWithoutAServerAndUnlinks() throws Exception {
        // With a stored credential the screen opens with the switch on, and finishTasks joins
        // whatever tasks opening started.
        TestSupport.prefs().edit().putString("dropboxCredential", storedDropboxCredential()).commit();
        SettingsBackup backup = openBackup();
        assertTrue(backup.dropboxSwitch.isChecked());
        finishTasks();

        click(backup.getWindow().getDecorView(), "Sync from cloud");
        // The title names the linked service, showing the Dropbox path was taken.
        assertEquals("Sync from Dropbox", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        finishTasks();
        assertEquals("No sync files found.", message(dialog()));

        click(backup.getWindow().getDecorView(), "RESTORE");
        pick("Dropbox");
        pick("Saved backups");
        finishTasks();
        // With no server, the Dropbox file list comes back empty.
        assertEquals(0, dialog().getListView().getAdapter().getCount());

        // Switching off unlinks: the credential is gone once the task finishes.
        backup.dropboxSwitch.performClick();
        finishTasks();
        assertFalse(backup.dropboxSwitch.isChecked());
        assertFalse(TestSupport.prefs().contains("dropboxCredential"));
    }

    /** Drive's requests get no token here (no Google sign-in service): each task ends in its own error path. */
    @Test
    public void driveSwitchChoosesAnAccountThatSyncUsesAndTurningItOffForgetsIt() throws Exception {
        addDeviceAccount("teacher@example.com");
        SettingsBackup backup = openBackup();
        View screen = backup.getWindow().getDecorView();
        click(screen, "Sync to cloud");
        // With neither switch on, sync shows this message.
        assertEquals("Turn on a cloud option first.", message(dialog()));

        backup.driveSwitch.performClick();
        // Choosing the device account stores it as driveAccountName and shows it in
        // driveAccountView.
        TestSupport.chooseAccount(backup, "teacher@example.com");
        assertEquals("teacher@example.com", TestSupport.prefs().getString("driveAccountName", null));
        assertEquals("teacher@example.com", backup.driveAccountView.getText().toString());
        finishTasks();

        click(screen, "BACKUP");
        pick("New file");
        TestSupport.view(dialog().getWindow().getDecorView(), EditText.class).setText("Term 1");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // endsWith checks that the Drive spinner closes before this message shows, and the device
        // file is present as well.
        endsWith("Saving to Google Drive…", "The file has been saved to the device and the cloud.");
        assertTrue(new File(backup.getExternalFilesDir(null), "UserBackup/Term 1.txt").length() > 0);

        click(screen, "Sync to cloud");
        assertEquals("Sync to Google Drive", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The sync file is already present before the task is joined.
        assertTrue(new File(backup.getExternalFilesDir(null), "CloudBackup/BackupDataForCloudSync.txt").length() > 0);
        endsWith("Syncing data to Google Drive…", "Data and settings have been synced.");

        click(screen, "Sync from cloud");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        endsWith("Syncing data from Google Drive…", "No sync files found.");

        click(screen, "RESTORE");
        pick("Google Drive");
        pick("Saved backups");
        // With no token, the Drive file list ends in this message.
        endsWith("Getting file list from Google Drive…", "No files found.");

        // Turning Drive off removes the account name and clears its label.
        backup.driveSwitch.performClick();
        assertFalse(TestSupport.prefs().contains("driveAccountName"));
        assertEquals("", backup.driveAccountView.getText().toString());
    }
}
