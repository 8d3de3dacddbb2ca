/*
 * Robolectric tests that drive three settings screens through their own widgets and check what
 * each one stores in the app's preferences: the PDF header text and logo, the note templates
 * reached from the note editor, and the standards sets with their import, limit and PDF. Each step
 * clicks a view, answers the popup menu through clickPopupItem and the text dialog through
 * enterAndSave, then reads the "UserDB" keys back through TestSupport. These helpers, and those in
 * SettingsTest, use Robolectric's latest-popup and latest-dialog state, so each must run right
 * after the click that opens its menu or dialog. resetStore clears the paid flag some tests set,
 * because it is static and would carry into the next test.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @After
    public void resetStore() {
        Purchases.setPaidForTest(false);
    }

    /**
     * The item is chosen by calling the listener the popup's shadow recorded, with the item found
     * by id, rather than by clicking the popup's list. Idling the main looper then runs what the
     * choice posted, such as showing the dialog that enterAndSave reads next. The id must exist in
     * the latest popup, or findItem passes null to the listener.
     */
    static void clickPopupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the latest dialog's edit field and presses its positive button. */
    static void enterAndSave(String text) {
        // The first EditText under the dialog's decor view is used, so the dialog must hold one
        // field for this to reach the right one. Pressing positive goes through
        // SettingsTest.press, which idles the looper so the save listener has run before the
        // caller asserts.
        AlertDialog dialog = SettingsTest.latestDialog();
        EditText field = TestSupport.view(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        SettingsTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Native graphics mode makes Bitmap encode and decode real pixels, which the test needs to
     * read the saved logo's size back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfHeaderTextIsSavedAndALogoIsPickedAndDeleted() throws Exception {
        SettingsPDFHeader header = SettingsTest.openRow(SettingsTest.openSettings(), R.string.PDFHeader, SettingsPDFHeader.class);
        header.headerTextView.performClick();
        enterAndSave("Room 12, Lincoln School\nMs. Lee");
        assertEquals("Room 12, Lincoln School\nMs. Lee", header.headerTextView.getText().toString());
        // The stored text is checked after onBackPressed. In it commas are stored as *! and
        // newlines as #!, so a typed "a, b\nc" is saved as "a*! b#!c".
        header.onBackPressed();
        assertEquals("Room 12*! Lincoln School#!Ms. Lee", TestSupport.prefs().getString("pdfHeaderText", ""));

        // A real 40 by 20 PNG written to the cache directory serves as the picked image.
        File png = new File(header.getCacheDir(), "school.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver's shadow answers the picked Uri with a new stream from this
        // supplier on each open. A Supplier cannot throw the checked FileNotFoundException, so it
        // is rethrown as an AssertionError that fails the test.
        shadowOf(header.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(png);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The logo's menu button is found by layout position: the second child of the view placed
        // just before logoView in the same parent. A change to that screen's layout order breaks
        // this lookup.
        ViewGroup screen = (ViewGroup) header.logoView.getParent();
        View menuButton = ((ViewGroup) screen.getChildAt(screen.indexOfChild(header.logoView) - 1)).getChildAt(1);
        menuButton.performClick();
        // Item 0 picks a logo: the screen starts a chooser for a result, and the test answers it
        // with RESULT_OK and the registered Uri as data.
        clickPopupItem(0);
        Intent chooser = shadowOf(header).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(header).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked 40 by 20 image comes back from Logo.png in the external files directory as
        // 1000 by 500, the same 2:1 shape at 25 times, and logoView also shows it.
        File logo = new File(header.getExternalFilesDir(null), "Logo.png");
        Bitmap saved = BitmapFactory.decodeFile(logo.getPath());
        assertEquals(1000, saved.getWidth());
        assertEquals(500, saved.getHeight());
        assertNotNull(((BitmapDrawable) header.logoView.getDrawable()).getBitmap());

        // Item 1 of the same menu deletes the logo: the file is gone and logoView's drawable holds
        // no bitmap.
        menuButton.performClick();
        clickPopupItem(1);
        assertFalse(logo.exists());
        assertNull(((BitmapDrawable) header.logoView.getDrawable()).getBitmap());
    }

    @Test
    public void notesTemplatesAreEditedFromTheNoteEditor() {
        // Needs paid status and a started calendar. The view tagged 101 must start DataEntry,
        // whose notes menu button is the second child of the TILData field's parent.
        Purchases.setPaidForTest(true);
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        calendar.getWindow().getDecorView().findViewWithTag(101).performClick();
        DataEntry entry = TestSupport.follow(calendar, DataEntry.class);
        View moreNotes = ((ViewGroup) entry.findViewById(R.id.TILData).getParent()).getChildAt(1);
        moreNotes.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Edit template is the menu's last item; the title check catches a change in the menu's
        // order that would make this pick another entry.
        MenuItem edit = popup.getMenu().getItem(popup.getMenu().size() - 1);
        assertEquals(entry.getString(R.string.EditTemplate), edit.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(edit);
        SettingsNotesTemplate templates = TestSupport.follow(entry, SettingsNotesTemplate.class);

        // Template button 2 selects the third slot, so its keys end in 2. The template text is in
        // preferences right after its dialog is saved, with the same *! and #! encoding; the title
        // typed into titleEdit is checked only after back press.
        templates.templateButtons[2].performClick();
        templates.titleEdit.setText("Lab day");
        templates.previewView.performClick();
        enterAndSave("Goal, steps\nExit ticket");
        assertEquals("Goal*! steps#!Exit ticket", TestSupport.prefs().getString("lTemplateData2", ""));
        templates.onBackPressed();
        assertEquals("Lab day", TestSupport.prefs().getString("lTemplateTitle2", ""));

        // Reopening the same notes menu now shows the saved title after the Paste label as item 1.
        moreNotes.performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(entry.getString(R.string.Paste) + " Lab day", popup.getMenu().getItem(1).getTitle().toString());
    }

    static SettingsStandardsView openStandards() {
        return SettingsTest.openRow(SettingsTest.openSettings(), R.string.Standards, SettingsStandardsView.class);
    }

    /**
     * A set is stored under "sc" plus its index as " |title|category|...| ": a leading space and
     * bar, the title (empty until set), each category followed by a bar, then a trailing space.
     * Subcategories of category c live under "ssc<set>-<c>" in the same form with no title field.
     */
    static String set(int index) {
        return TestSupport.prefs().getString("sc" + index, "");
    }

    @Test
    public void standardsSetsAreEditedImportedAndDeleted() {
        SettingsStandardsView standards = openStandards();
        // The first floating button adds a category through a text dialog; with no title yet the
        // set reads " ||Reading| ".
        standards.fabLayout.getChildAt(0).performClick();
        enterAndSave("Reading");
        assertEquals(" ||Reading| ", set(0));

        // Category menu item 1 adds a subcategory, here twice, and subcategory item 0 renames one;
        // category item 0 then renames the category without touching its subcategories.
        standards.categoryMenuButtons[0].performClick();
        clickPopupItem(1);
        enterAndSave("Fluency");
        standards.categoryMenuButtons[0].performClick();
        clickPopupItem(1);
        enterAndSave("Vocabulary");
        standards.subcategoryMenuButtons[0][0].performClick();
        clickPopupItem(0);
        enterAndSave("Fluency and accuracy");
        standards.categoryMenuButtons[0].performClick();
        clickPopupItem(0);
        enterAndSave("Reading literature");
        assertEquals(" ||Reading literature| ", set(0));
        assertEquals(" |Fluency and accuracy|Vocabulary| ", TestSupport.prefs().getString("ssc0-0", ""));

        // Subcategory item 1 deletes the first subcategory, leaving only Vocabulary.
        standards.subcategoryMenuButtons[0][0].performClick();
        clickPopupItem(1);
        assertEquals(" |Vocabulary| ", TestSupport.prefs().getString("ssc0-0", ""));

        // Title item 0 sets the title. Title item 1 imports the clipboard text: its first line
        // becomes a new category and each later line one of its subcategories, stored under ssc0-1
        // as it is the second category.
        standards.titleMenuButton.performClick();
        clickPopupItem(0);
        enterAndSave("Grade 5 ELA");
        ClipboardManager clipboard = (ClipboardManager) standards.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("standards", "Writing\nOpinion\nNarrative"));
        standards.titleMenuButton.performClick();
        clickPopupItem(1);
        assertEquals(" |Grade 5 ELA|Reading literature|Writing| ", set(0));
        assertEquals(" |Opinion|Narrative| ", TestSupport.prefs().getString("ssc0-1", ""));
        // Each category takes two children in categoriesLayout, so 4 children means 2 categories.
        assertEquals(2, standards.categoriesLayout.getChildCount() / 2);

        // Category item 2 deletes category 0, and the later category's subcategories move from
        // ssc0-1 to ssc0-0 so they keep following it.
        standards.categoryMenuButtons[0].performClick();
        clickPopupItem(2);
        assertEquals(" |Grade 5 ELA|Writing| ", set(0));
        assertEquals(" |Opinion|Narrative| ", TestSupport.prefs().getString("ssc0-0", ""));

        // Tab 4 shows a separate, empty set; a category added there goes to sc4, and returning to
        // tab 0 shows set 0's title again.
        standards.tabLayouts[4].performClick();
        assertEquals(0, standards.categoriesLayout.getChildCount());
        standards.fabLayout.getChildAt(0).performClick();
        enterAndSave("Number sense");
        assertEquals(" ||Number sense| ", set(4));
        standards.tabLayouts[0].performClick();
        assertEquals("Grade 5 ELA", standards.titleView.getText().toString());

        // Title item 2 asks for confirmation and then empties set 0 down to its title, leaving set
        // 4 as it was.
        standards.titleMenuButton.performClick();
        clickPopupItem(2);
        SettingsTest.press(SettingsTest.latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(" |Grade 5 ELA| ", set(0));
        assertEquals(" ||Number sense| ", set(4));
        assertEquals(0, standards.categoriesLayout.getChildCount());
    }

    @Test
    public void importTakesACopiedLinkAndStopsAtTwentyCategories() {
        // Seeds set 0 with a title and 19 categories, one below the limit of 20; the clipboard
        // then holds a link as a raw Uri, not plain text.
        StringBuilder nineteen = new StringBuilder(" |Grade 5 ELA|");
        for (int i = 1; i <= 19; i++) {
            nineteen.append("Category ").append(i).append('|');
        }
        TestSupport.prefs().edit().putString("sc0", nineteen + " ").commit();
        SettingsStandardsView standards = openStandards();
        ClipboardManager clipboard = (ClipboardManager) standards.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://standards.example/grade5")));

        // The first import takes the link's text as the twentieth category; the second is refused
        // with the limit dialog and the count stays 20.
        standards.titleMenuButton.performClick();
        clickPopupItem(1);
        assertEquals(20, standards.categoryCount);
        assertTrue(set(0).endsWith("|Category 19|https://standards.example/grade5| "));

        standards.titleMenuButton.performClick();
        clickPopupItem(1);
        assertEquals(20, standards.categoryCount);
        assertEquals("The maximum of 20 categories has been reached.", BackupTest.message(SettingsTest.latestDialog()));
    }

    @Test
    @Config(shadows = PrintingWebViewShadow.class)
    public void standardsPdfHoldsTheSetAndOpensInAViewer() {
        TestSupport.prefs().edit().putString("sc0", " |Grade 5 ELA|Writing| ").putString("ssc0-0", " |Opinion|Narrative| ").commit();
        SettingsStandardsView standards = openStandards();

        // The WebView and its picture listener come from static fields of the shadow class applied
        // through Config. The HTML is read from the WebView's shadow, then the test calls the
        // listener itself, after which a PDF named after the set's title must exist under PDF/ and
        // a viewer must be asked to show it.
        standards.onOptionsItemSelected(standards.toolbar.getMenu().findItem(R.id.PDF));
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The title comes first with two line breaks; the category shows as a header cell and its
        // subcategories as data cells.
        assertTrue(html, html.contains("Grade 5 ELA<br><br>"));
        assertTrue(html, html.contains(">Writing</th>") && html.contains(">Narrative</td>"));

        PrintingWebViewShadow.pictureListener.onNewPicture(webView, null);
        TestSupport.assertPdfOpened(standards, "PDF/Grade 5 ELA.pdf");
    }
}
