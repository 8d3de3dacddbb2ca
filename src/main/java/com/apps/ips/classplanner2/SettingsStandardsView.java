/*
 * Lets the user edit five numbered standards collections, each a title plus up to 20 categories
 * with up to 30 subcategories apiece, stored in the "UserDB" SharedPreferences. loadStandard reads
 * the selected collection into the name arrays and counts. buildCategoryViews creates a card view
 * for every possible slot, and refreshCategories attaches only the slots below the current counts.
 * The editing dialogs, the clipboard import and the tabs change the arrays, call saveStandard
 * where needed and then refreshCategories. Line breaks in names are stored as "#!" and the title
 * shows "*!" as a comma; the menu can also render the collection as an HTML table in a WebView
 * that is never shown.
 */
package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.core.content.ContextCompat;

import app.listeners.StandardsTitleCancelListener;
import app.listeners.NoteInputListener;
import app.listeners.StandardsDialogClickListener;
import app.listeners.StandardsMenuListener;
import app.listeners.StandardsResetListener;
import app.listeners.StandardsSubcategoryMenuListener;
import app.listeners.ValueHelper;

public class SettingsStandardsView extends AppCompatActivity {
    public Toolbar toolbar;
    /**
     * Set by the PDF menu action to whether a particular package is installed.
     */
    public boolean hasDocsApp;
    /**
     * Copied from the application's GlobalVar in onCreate; the PDF export adds a watermark only
     * when both this and isTrial are false.
     */
    public boolean isLicensed;
    public boolean isTrial;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Resolved theme attribute whose resourceId supplies the pressed-state background for the tabs
     * and every menu button.
     */
    public TypedValue selectableItemBackground;

    /**
     * Capacities of the preallocated view and name arrays; the FAB and the clipboard import both
     * refuse to add a category once categoryCount reaches maxCategories.
     */
    public int maxCategories = 20;
    public int maxSubcategories = 30;
    /**
     * Per-slot views are created for all maxCategories by maxSubcategories slots in
     * buildCategoryViews, so refreshCategories only attaches them and sets their text.
     */
    public LinearLayout[] categoryLayouts = new LinearLayout[maxCategories];
    public LinearLayout[] categoryHeaderLayouts = new LinearLayout[maxCategories];
    public TextView[] categoryTexts = new TextView[maxCategories];
    public ImageView[] categoryMenuButtons = new ImageView[maxCategories];
    public LinearLayout[][] subcategoryLayouts = new LinearLayout[maxCategories][maxSubcategories];
    public TextView[][] subcategoryTexts = new TextView[maxCategories][maxSubcategories];
    public ImageView[][] subcategoryMenuButtons = new ImageView[maxCategories][maxSubcategories];
    /**
     * Names are kept in stored form, with line breaks as "#!"; loadStandard leaves unused slots
     * holding empty strings.
     */
    public String[] categoryNames = new String[maxCategories];
    public String[][] subcategoryNames = new String[maxCategories][maxSubcategories];
    /**
     * Number of leading slots in categoryNames in use; refreshCategories, saveStandard and the PDF
     * export each walk only slots 0 to categoryCount-1.
     */
    public int categoryCount;
    /**
     * Indexed by category slot: subcategoryCounts[i] is how many leading entries of
     * subcategoryNames[i] are in use.
     */
    public int[] subcategoryCounts = new int[maxSubcategories];

    public LinearLayout categoriesLayout;
    public LinearLayout fabLayout;
    /**
     * One tab per collection; tab i shows collection i, whose data lives under prefs key sc<i>.
     */
    public LinearLayout[] tabLayouts = new LinearLayout[5];
    public TextView[] tabLabels = new TextView[5];
    public TextView[] tabIndicators = new TextView[5];

    public TextView titleView;
    /**
     * Title in stored form; an empty value makes refreshCategories show a default "Standard N"
     * label instead.
     */
    public String titleText;
    public ImageView titleMenuButton;

    public int screenWidth;
    public int screenWidthDp;
    /**
     * Selected collection, 0 to 4; it picks the prefs keys read and written and the highlighted
     * tab.
     */
    public int standardsIndex;
    /**
     * Pixels per dp, taken from the launching intent and multiplied into every padding and width
     * in this class.
     */
    public float scale;

    /**
     * Base spacing of 5 dp in pixels, e.g. 15 px when scale is 3.
     */
    public int unitPadding;

    /**
     * Resets all five tabs to the plain text colour with a transparent indicator, then colours the
     * label and bar of the standardsIndex tab, so exactly one tab is marked; standardsIndex must
     * be 0 to 4.
     */
    public void updateTabHighlight(){
        for(int i = 0; i < 5; i++) {
            tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            tabIndicators[i].setBackgroundColor(Color.TRANSPARENT);
        }
        tabLabels[standardsIndex].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        tabIndicators[standardsIndex].setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
    }

    /**
     * Re-attaches the prebuilt slot views for the current counts and names; buildCategoryViews
     * must have run first, because the slot views are created only there.
     */
    public void refreshCategories(){
        // An empty title shows "Standard N" with N = standardsIndex + 1, e.g. index 2 shows
        // Standard 3.
        if (titleText.equals("")) {
            titleView.setText(getString(R.string.Standard) + " " + (standardsIndex + 1));
        } else {
            titleView.setText(titleText.replace("*!", ","));
        }
        // Both the outer layout and each card are cleared first because a view may have only one
        // parent; re-adding a header or row that is still attached would throw.
        categoriesLayout.removeAllViews();
        for (int i = 0; i < categoryCount; i++){
            categoryLayouts[i].removeAllViews();
            // Stored "#!" markers become real line breaks for display.
            categoryTexts[i].setText(categoryNames[i].replace("#!", "\n"));
            categoryLayouts[i].addView(categoryHeaderLayouts[i]);
            for (int j = 0; j < subcategoryCounts[i]; j++){
                subcategoryTexts[i][j].setText(subcategoryNames[i][j].replace("#!", "\n"));
                categoryLayouts[i].addView(subcategoryLayouts[i][j]);
            }
            // A blank TextView after each card gives vertical space between cards.
            TextView sep = new TextView(this);
            sep.setText(" ");
            categoriesLayout.addView(categoryLayouts[i]);
            categoriesLayout.addView(sep);
        }
    }

    /**
     * Shows a non-cancelable text dialog that adds a category (isNew, with index as the next free
     * slot) or renames the one in slot index; Add or Save stores the name, saves and redraws.
     */
    public void showCategoryDialog(final int index, boolean isNew){
        String title;
        String positive;

        if (isNew) {
            title = getString(R.string.NewCategory);
            positive = getString(R.string.Add);
        } else {
            title = getString(R.string.EditCategory);
            positive = getString(R.string.Save);
        }
        AlertDialog.Builder added_dialog = new AlertDialog.Builder(this);
        LinearLayout dialog_layout = new LinearLayout(this);
        dialog_layout.setOrientation(LinearLayout.VERTICAL);
        dialog_layout.setPadding(2*unitPadding, unitPadding, 2*unitPadding, unitPadding);
        EditText input = new EditText(this);
        // Pre-fills the field with the slot's stored name, turning "#!" back into line breaks;
        // after loadStandard an unused slot is empty.
        input.setText(categoryNames[index].replace("#!", "\n"));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine(false);
        dialog_layout.addView(input);
        added_dialog.setView(dialog_layout);
        added_dialog.setTitle(title).setCancelable(false).setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All line-break styles are folded to "#!", with "\r\n" replaced first so that a
                // CRLF pair becomes one marker rather than two; e.g. "A\r\nB" is stored as "A#!B".
                String newName = input.getText().toString().replace("\r\n", "#!");
                newName = newName.replace("\n", "#!");
                newName = newName.replace("\r", "#!");
                categoryNames[index] = newName;
                categoryTexts[index].setText(categoryNames[index]);
                // Only an add grows categoryCount; the new slot's subcategory count is reset to 0
                // so rows left from an earlier use of the slot are not shown.
                if (isNew) {
                  categoryCount++;
                  subcategoryCounts[categoryCount-1] = 0;
                }
                // Persist before redrawing; refreshCategories reads only the in-memory arrays.
                saveStandard();
                refreshCategories();
                // The dialog cannot be cancelled, so its two buttons are the only ways out, and
                // each hides the keyboard forced open below.
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        added_dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        Dialog dialog = added_dialog.create();
        dialog.show();
        // Focus moves to the field after show(), and the keyboard is forced open so typing can
        // start at once.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Same flow as showCategoryDialog, for row index of category groupIndex; a new row's dialog
     * title names its parent category, and an add increments subcategoryCounts[groupIndex].
     */
    public void showSubcategoryDialog(final int groupIndex, final int index, boolean isNew){
        String title;
        String positive;

        if (isNew) {
            title = getString(R.string.NewSubcategoryFor) + " " + categoryNames[groupIndex];
            positive = getString(R.string.Add);
        } else {
            title = getString(R.string.EditSubcategory);
            positive = getString(R.string.Save);
        }
        AlertDialog.Builder added_dialog = new AlertDialog.Builder(this);
        LinearLayout dialog_layout = new LinearLayout(this);
        dialog_layout.setOrientation(LinearLayout.VERTICAL);
        dialog_layout.setPadding(2*unitPadding, unitPadding, 2*unitPadding, unitPadding);
        EditText input = new EditText(this);
        input.setText(subcategoryNames[groupIndex][index].replace("#!", "\n"));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine(false);
        dialog_layout.addView(input);
        added_dialog.setView(dialog_layout);
        added_dialog.setTitle(title).setCancelable(false).setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Line breaks are encoded as "#!" in the same order as for categories.
                String newName = input.getText().toString().replace("\r\n", "#!");
                newName = newName.replace("\n", "#!");
                newName = newName.replace("\r", "#!");
                subcategoryNames[groupIndex][index] = newName;
                subcategoryTexts[groupIndex][index].setText(subcategoryNames[groupIndex][index]);
                // The increment is what makes refreshCategories attach row index; the two match
                // only when index equals the count before the add.
                if(isNew) {
                    subcategoryCounts[groupIndex]++;
                }
                saveStandard();
                refreshCategories();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        added_dialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        Dialog dialog = added_dialog.create();
        dialog.show();
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Creates new card, header, text and menu-button views for all 20 category slots and all 600
     * subcategory slots, used or not, replacing the previous array contents; called from onStart
     * and on each tab switch.
     */
    public void buildCategoryViews(){
        int textWidth;
        int subTextWidth;
        // The widths follow the same four dp bands as the categoriesLayout padding in onCreate,
        // and the integer math truncates at each step: a 1080 px screen at scale 3 is 360 dp,
        // giving textWidth = 864 + 60 = 924 px and subTextWidth = 864 px.
        if (screenWidthDp < 450) {
            textWidth = screenWidth*8/10 + (int) (20*scale);
            subTextWidth = screenWidth*8/10;
    }       else if (screenWidthDp < 600){
            textWidth = screenWidth*8/10*8/10 + (int) (20*scale);
            subTextWidth = screenWidth*8/10*8/10;
        }       else if (screenWidthDp < 850){
            textWidth = screenWidth*3/4*8/10 + (int) (20*scale);
            subTextWidth = screenWidth*3/4*8/10;
        } else {
            textWidth = screenWidth*2/3*8/10 + (int) (20*scale);
            subTextWidth = screenWidth*2/3*8/10;
        }

        for (int i = 0; i < maxCategories; i++){
            categoryLayouts[i] = new LinearLayout(this);
            categoryLayouts[i].setOrientation(LinearLayout.VERTICAL);
            categoryLayouts[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            // MULTIPLY tints the white rounded rectangle with colorElevated.
            categoryLayouts[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            categoryLayouts[i].setPadding(2*unitPadding, 2*unitPadding, 2*unitPadding, 2*unitPadding);
            categoryLayouts[i].setElevation(5);

            categoryHeaderLayouts[i] = new LinearLayout(this);
            categoryHeaderLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            categoryHeaderLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            categoryHeaderLayouts[i].setPadding(0, 2*unitPadding, 0, 0);
            categoryHeaderLayouts[i].setElevation(5);

            categoryTexts[i] = new TextView(this);
            categoryTexts[i].setTextSize(17);
            // Header text is 40 dp narrower than textWidth, e.g. 924 - 120 = 804 px at scale 3,
            // and shares the header row with the menu button.
            categoryTexts[i].setWidth(textWidth - (int)(40*scale));
            categoryTexts[i].setPadding(unitPadding, 2*unitPadding, unitPadding, 2*unitPadding);
            categoryTexts[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

            categoryMenuButtons[i] = new ImageView(this);
            categoryMenuButtons[i].setImageResource(R.drawable.vector_more_vert);
            categoryMenuButtons[i].setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
            categoryMenuButtons[i].setBackgroundResource(selectableItemBackground.resourceId);
            categoryMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            // A final copy gives each listener its own slot index instead of the loop variable.
            final int categoryIndex = i;
            categoryMenuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(SettingsStandardsView.this, categoryMenuButtons[categoryIndex]);
                    // Item ids 0 to 2 tell StandardsMenuListener, which is given this slot's
                    // index, which action was chosen.
                    menu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditCategory));
                    menu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.AddSubcategory));
                    menu.getMenu().add(Menu.NONE, 2, 0, getString(R.string.RemoveCategoryAndSubcategories));
                    menu.setOnMenuItemClickListener(new StandardsMenuListener(SettingsStandardsView.this, categoryIndex));
                    menu.show();
                }
            });

            categoryHeaderLayouts[i].addView(categoryTexts[i]);
            categoryHeaderLayouts[i].addView(categoryMenuButtons[i]);

            for (int j = 0; j < maxSubcategories; j++){
                subcategoryLayouts[i][j] = new LinearLayout(this);
                subcategoryLayouts[i][j].setOrientation(LinearLayout.HORIZONTAL);
                subcategoryLayouts[i][j].setGravity(Gravity.CENTER_VERTICAL);

                subcategoryTexts[i][j] = new TextView(this);
                subcategoryTexts[i][j].setTextSize(14);
                subcategoryTexts[i][j].setWidth(subTextWidth);
                subcategoryTexts[i][j].setPadding(3*unitPadding, 2*unitPadding, unitPadding, 2*unitPadding);
                subcategoryTexts[i][j].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

                subcategoryMenuButtons[i][j] = new ImageView(this);
                subcategoryMenuButtons[i][j].setImageResource(R.drawable.vector_more_vert);
                subcategoryMenuButtons[i][j].setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
                subcategoryMenuButtons[i][j].setBackgroundResource(selectableItemBackground.resourceId);
                subcategoryMenuButtons[i][j].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                // Final copies bind each row's listener to its own category and row indexes.
                final int groupIndex = i;
                final int index = j;
                subcategoryMenuButtons[groupIndex][index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu menu = new PopupMenu(SettingsStandardsView.this, subcategoryMenuButtons[groupIndex][index]);
                        // Item ids 0 and 1 identify the edit and remove actions to
                        // StandardsSubcategoryMenuListener, which is given this row's indexes.
                        menu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditSubcategory));
                        menu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.RemoveSubcategory));
                        menu.setOnMenuItemClickListener(new StandardsSubcategoryMenuListener(SettingsStandardsView.this, groupIndex, index));
                        menu.show();
                    }
                });

                subcategoryLayouts[i][j].addView(subcategoryTexts[i][j]);
                subcategoryLayouts[i][j].addView(subcategoryMenuButtons[i][j]);
            }
        }
    }

    /**
     * Fills titleText, categoryCount, subcategoryCounts and the name arrays from prefs for
     * standardsIndex; apart from setting the title text it does not touch the views, so
     * refreshCategories must follow.
     */
    public void loadStandard(){
        // A missing key returns "new", which produces an empty collection with a blank title.
        String s = prefs.getString("sc" + standardsIndex, "new");
        if (s.equals("new")){
            titleText = "";
            categoryCount = 0;
            for (int i = 0; i<maxCategories; i++){
                categoryNames[i] = "";
                for (int j = 0; j < maxSubcategories; j++){
                    subcategoryNames[i][j] = "";
                }
            }
        } else {
            // The stored form is " |Title|Cat A|Cat B| ", which splits on the escaped pipe into ["
            // ", "Title", "Cat A", "Cat B", " "]: the title is piece 1, categories start at piece
            // 2, and categoryCount = 5 - 3 = 2.
            String[] categoryArray = s.split("\\|");
            titleText = categoryArray[1];
            titleView.setText(titleText);
            titleText = "";
            // Every slot is blanked before filling, so names from a previously loaded collection
            // do not linger in unused slots.
            for (int i = 0; i<maxCategories; i++){
                categoryNames[i] = "";
                for (int j = 0; j < maxSubcategories; j++){
                    subcategoryNames[i][j] = "";
                }
            }

            titleText = categoryArray[1];
            categoryCount = categoryArray.length - 3;
            for (int i = 0; i < categoryCount; i++) {
                categoryNames[i] = categoryArray[i + 2];
                // Subcategories of category i are stored under key ssc<index>-<i> in the same
                // padded form; the default " | " splits into two pieces and so gives a count of 0.
                String subcategoryString = prefs.getString("ssc" + standardsIndex + "-" + i, " | ");
                final String[] subcategoryArray = subcategoryString.split("\\|");
                // E.g. " |x|y| " splits into [" ", "x", "y", " "], so 4 - 2 = 2 subcategories
                // starting at piece 1.
                subcategoryCounts[i] = subcategoryArray.length - 2;
                for (int j = 0; j < subcategoryCounts[i]; j++) {
                    subcategoryNames[i][j] = subcategoryArray[j + 1];
                }
            }
        }
    }

    /**
     * Writes the in-memory collection for standardsIndex back to prefs in the padded,
     * pipe-separated form loadStandard parses: one ssc key per used category plus the sc key.
     */
    public void saveStandard() {
        // The leading " |" puts the title at split index 1 when loadStandard reads it back.
        String s = " |";
        s = ValueHelper.appendTwoStrings(new StringBuilder(s), titleText, "|");

        for (int i = 0; i < categoryCount; i++){
            s = ValueHelper.appendTwoStrings(new StringBuilder(s), categoryNames[i], "|");
            String subcategoryString = " |";
            for (int j = 0; j < subcategoryCounts[i]; j++){
                subcategoryString = ValueHelper.appendTwoStrings(new StringBuilder(subcategoryString), subcategoryNames[i][j], "|");
            }
            // The trailing space keeps the last piece non-empty; String.split drops trailing empty
            // strings, so without it " |x|y|" would split into 3 pieces and loadStandard's
            // length-based count would come out one short.
            subcategoryString += " ";
            // Only keys for used slots are written; loadStandard never reads keys at or beyond
            // categoryCount.
            prefsEditor.putString("ssc" + standardsIndex + "-" + i, subcategoryString);
        }

        s += " ";
        prefsEditor.putString("sc" + standardsIndex, s);
        // commit() writes synchronously, so the data is stored before the caller reloads or
        // refreshes.
        prefsEditor.commit();
    }

    /**
     * Non-cancelable message dialog; the empty Dismiss handler still closes it, because
     * AlertDialog closes after a button's listener runs.
     */
    public void showAlert(String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsStandardsView.this);
        dialog.setTitle(title).setMessage(message).setCancelable(false);

        dialog.setNegativeButton(this.getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Builds the whole UI in code: a toolbar, the five collection tabs, a title row with its menu,
     * a scrolling category area, and a floating New Category button stacked on top in a
     * FrameLayout. Collection data and the card views are loaded later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVar g = (GlobalVar) getApplicationContext();
        isLicensed = g.ready;
        isTrial = g.loggedIn;

        selectableItemBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The launching intent must carry the "standardsInt" and "scale" extras; without any
        // extras getExtras() returns null and the next line fails.
        Bundle extras = getIntent().getExtras();

        standardsIndex = extras.getInt("standardsInt");

        scale  =  extras.getFloat("scale");
        unitPadding = (int) (scale*5);

        //Set layouts
        Point size = new Point();
        // Screen width in pixels; dividing by scale gives the dp width that picks the layout band,
        // e.g. 1080 / 3 = 360 dp.
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int)(screenWidth / scale);

        LinearLayout templateLayout = new LinearLayout(this);
        templateLayout.setOrientation(LinearLayout.VERTICAL);
        templateLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        templateLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        templateLayout.addView(toolbar);
        // In day mode the light-status-bar flag requests dark status icons over the background
        // colour set just below.
        if ((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        //Create tabs for standards collections
        LinearLayout tabRow = new LinearLayout(this);
        tabRow.setGravity(Gravity.CENTER_HORIZONTAL);
        for(int i = 0; i < 5; i++){
            final int tabIndex = i;
            tabLayouts[i] = new LinearLayout(this);
            tabLayouts[i].setOrientation(LinearLayout.VERTICAL);
            tabLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);
            tabLayouts[i].setBackgroundResource(selectableItemBackground.resourceId);
            // Switching tabs reloads the chosen collection from prefs and rebuilds every slot view
            // before redrawing.
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    standardsIndex = tabIndex;
                    updateTabHighlight();
                    loadStandard();
                    buildCategoryViews();
                    refreshCategories();
                }
            });
            tabLabels[i] = new TextView(this);
            tabLabels[i].setText((i+1)+"");
            tabLabels[i].setGravity(Gravity.CENTER_HORIZONTAL);
            tabLabels[i].setTextSize(20);
            tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            tabIndicators[i] = new TextView(this);
            // The indicator is a 50 dp by 5 dp bar under the number, coloured only on the selected
            // tab.
            tabIndicators[i].setWidth(10*unitPadding);
            tabIndicators[i].setHeight(unitPadding);
            tabLayouts[i].addView(tabLabels[i]);
            tabLayouts[i].addView(tabIndicators[i]);
            tabRow.addView(tabLayouts[i]);
        }

        templateLayout.addView(tabRow);
        // Marks the tab for the index passed in the intent.
        updateTabHighlight();

        ScrollView sv = new ScrollView(this);
        categoriesLayout = new LinearLayout(this);
        categoriesLayout.setOrientation(LinearLayout.VERTICAL);

        categoriesLayout.setClipToPadding(false);
        // Narrow screens get 40 dp of bottom padding, and with clipToPadding off the cards still
        // draw inside that padding while scrolling; wider bands use a tenth, eighth or sixth of
        // the screen width as side margins, e.g. 72 px per side on a 720 px screen in the second
        // band.
        if (screenWidthDp < 450) {
            categoriesLayout.setPadding(3*unitPadding,unitPadding,3*unitPadding,8*unitPadding);
        } else if (screenWidthDp < 600) {
            categoriesLayout.setPadding(screenWidth /10,unitPadding,screenWidth /10,unitPadding);
        } else if (screenWidthDp < 850) {
            categoriesLayout.setPadding(screenWidth /8,unitPadding,screenWidth /8,unitPadding);
        } else {
            categoriesLayout.setPadding(screenWidth /6,unitPadding,screenWidth /6,unitPadding);
        }
        sv.addView(categoriesLayout);

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (screenWidthDp < 450) {
            headerLayout.setPadding(3*unitPadding,unitPadding,3*unitPadding,unitPadding);
        } else if (screenWidthDp < 600) {
            headerLayout.setPadding(screenWidth /10,unitPadding,screenWidth /10,unitPadding);
        } else if (screenWidthDp < 850) {
            headerLayout.setPadding(screenWidth /8,unitPadding,screenWidth /8,unitPadding);
        } else {
            headerLayout.setPadding(screenWidth /6,unitPadding,screenWidth /6,unitPadding);
        }
        // Same bands and formula as textWidth in buildCategoryViews, so the title row matches the
        // card width.
        int textWidth;
        if (screenWidthDp < 450) {
            textWidth = screenWidth*8/10 + (int) (20*scale);
        }       else if (screenWidthDp < 600){
            textWidth = screenWidth*8/10*8/10 + (int) (20*scale);
        }       else if (screenWidthDp < 850){
            textWidth = screenWidth*3/4*8/10 + (int) (20*scale);
        } else {
            textWidth = screenWidth*2/3*8/10 + (int) (20*scale);
        }
        titleView = new TextView(this);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        titleView.setWidth(textWidth);
        titleView.setSingleLine(true);

        titleMenuButton = new ImageView(this);
        titleMenuButton.setImageResource(R.drawable.vector_more_vert);
        titleMenuButton.setPadding(unitPadding, unitPadding, unitPadding, unitPadding);
        titleMenuButton.setBackgroundResource(selectableItemBackground.resourceId);
        titleMenuButton.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        titleMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopupOptions(titleMenuButton);
            }
        });

        headerLayout.addView(titleView);
        headerLayout.addView(titleMenuButton);
        templateLayout.addView(headerLayout);
        //Add standards views and details

        templateLayout.addView(sv);

        fabLayout = new LinearLayout(this);
        fabLayout.setOrientation(LinearLayout.HORIZONTAL);
        fabLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        fabLayout.setClipChildren(false);
        fabLayout.setClipToPadding(false);
        // Above 720 dp the button sits farther in from the bottom-right corner.
        if (screenWidthDp > 720) {
            fabLayout.setPadding(unitPadding,unitPadding,5*unitPadding,6*unitPadding);
        } else {
            fabLayout.setPadding(unitPadding,unitPadding,3*unitPadding,3*unitPadding);
        }

        ExtendedFloatingActionButton fab = new ExtendedFloatingActionButton(this);
        final Drawable d = getDrawable(R.drawable.vector_add);
        fab.setText(getString(R.string.NewCategory));

        d.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColor), PorterDuff.Mode.MULTIPLY);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
        fab.setTextColor(ContextCompat.getColor(this, R.color.fabText));
        fab.setIcon(d);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once all 20 category slots are used, the dialog is not opened; otherwise the new
                // category goes into slot categoryCount, the first free one.
                if (categoryCount >= maxCategories) {
                    showAlert(getString(R.string.Alert),getString(R.string.TheMaximumOf) + " " + maxCategories + " " + getString(R.string.CategoriesHasBeenReached));
                } else {
                    showCategoryDialog(categoryCount, true);
                }
            }
        });

        fabLayout.addView(fab);

        // The FrameLayout stacks fabLayout over the content, and the BOTTOM|END gravity places the
        // button in the lower trailing corner.
        FrameLayout frame = new FrameLayout(this);
        frame.addView(templateLayout);
        frame.addView(fabLayout);

        setContentView(frame);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_standards_view, menu);
        return true;
    }

    /**
     * Handles a help video, an HTML rendering of the collection, and the Up button, which saves
     * before finishing; every case then falls through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ImportVideo:
                // Opens the video link in whatever app handles ACTION_VIEW.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=_nIi5n1djyo"));
                startActivity(videoIntent);
                break;
            case R.id.PDF:
                hasDocsApp = false;

                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // so reaching the next line means it is installed.
                    getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                    hasDocsApp = true;
                } catch (PackageManager.NameNotFoundException nameNotFound) {
                    // is not installed
                }

                // The WebView is never attached to a window; the explicit layout call gives it a
                // 1000 by 1400 px area to render into.
                final WebView webView = new WebView(this);
                webView.setPadding(2*unitPadding, 2*unitPadding, 2*unitPadding, 2*unitPadding);
                webView.layout(0, 0, 1000, 1400);

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);


                // The page is a style block, then an optional watermark, the title, and one table
                // row per category and per subcategory.
                StringBuilder sb = new StringBuilder();
                String cssString = "<html><head><style>\n" +
                        ".zui-table {\n" +
                        "    border: solid 1px #DDEEEE;\n" +
                        "    border-collapse: collapse;\n" +
                        "    border-spacing: 0;\n" +
                        "    font: normal 13px Arial, sans-serif;\n" +
                        "}\n" +
                        ".zui-table thead th {\n" +
                        "    background-color: #DDEFEF;\n" +
                        "    color: #336B6B;\n" +
                        "    padding: 10px;\n" +
                        "    text-align: left;\n" +
                        "}\n" +
                        ".zui-table tbody td {\n" +
                        "    border: solid 1px #DDEEEE;\n" +
                        "    color: #333;\n" +
                        "    padding: 10px;\n" +
                        "    text-shadow: 1px 1px 1px #fff;\n" +
                        "}\n" +
                        ".zui-table-rounded {\n" +
                        "    border: none;\n" +
                        "}\n" +
                        ".zui-table-rounded thead th {\n" +
                        "    background-color: #0F73C6 !important;\n" +
                        "    border: none;\n" +
                        "    color: #FFFFFF\n" +
                        "}\n" +
                        ".zui-table-rounded thead th:first-child {\n" +
                        "    border-radius: 10px 0 0 0;\n" +
                        "}\n" +
                        ".zui-table-rounded thead th:last-child {\n" +
                        "    border-radius: 0 10px 0 0;\n" +
                        "}\n" +
                        ".zui-table-rounded tbody td {\n" +
                        "    border: none;\n" +
                        "    border-top: solid 1px #3C3C3C;\n" +
                        "    background-color: #EBEBEB !important;\n" +
                        "}\n" +
                        ".zui-table-rounded tbody tr:last-child td:first-child {\n" +
                        "    border-radius: 0 0 0 10px;\n" +
                        "}\n" +
                        ".zui-table-rounded tbody tr:last-child td:last-child {\n" +
                        "    border-radius: 0 0 10px 0;\n" +
                        "}\n" +
                        "td.orange {background-color: #ff9933;}\n" +
                        "th.roundRight {border-radius: 0 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                        "color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "td.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                        "td.roundBottomLeft {border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: fixed;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    width: 100%;\n" +
                        "    transform: rotate(-15deg);\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    background-repeat: repeat-y;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                        "</style>\n" +
                        "\n" +
                        "</head>";
                sb.append(cssString);

                // The watermark is added only when both isLicensed and isTrial are false.
                if (!isLicensed){
                    if (!isTrial){
                        sb.append("<div class = \"watermark\"><I>" + getString(R.string.WaterMarkText) + "<I></div>");
                    }
                }
                // Uses the title as displayed, so the default "Standard N" label is exported when
                // no title is set.
                sb.append(titleView.getText().toString() + "<br><br>");

                sb.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
                for (int i=0; i < categoryCount; i++){
                    // A blank row separates each category from the previous one.
                    if (i>0){
                        sb.append("<tr><td>&nbsp</td></tr>");
                    }
                    // Stored "#!" line breaks become <br> tags in the exported table.
                    sb.append("<tr><th class=\"roundLR\" BGCOLOR=\"#0F73C6\">" + categoryNames[i].replace("#!","<br>") + "</th></tr>");
                    for (int j=0; j < subcategoryCounts[i]; j++){
                        sb.append("<tr><td bgcolor = \"#EBEBEB\">" + subcategoryNames[i][j].replace("#!", "<br>") + "</td></tr>");
                    }
                }
                sb.append("</table>");

                webView.loadDataWithBaseURL("http://www.lessons.example", sb.toString(), "text/html", "utf-8", null);

                // Loading runs asynchronously; StandardsPdfPictureListener, given this activity
                // and the WebView, is called back when the rendered picture changes.
                webView.setPictureListener(new StandardsPdfPictureListener(this, webView));
                break;
            case android.R.id.home:
                // Saving before finish() persists the open collection.
                saveStandard();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the Info and PDF icons; the inflated menu must contain both ids, or findItem returns
     * null and this fails.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.Info);
        MenuItem itemPDF = menu.findItem(R.id.PDF);
        item.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        itemPDF.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs after onStart when the activity is recreated, so the saved tab replaces the index from
     * the intent and its collection is reloaded and redrawn; the slot views built in onStart are
     * reused because they do not depend on the index.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            standardsIndex = savedInstanceState.getInt("standardsInt");
            loadStandard();
            titleView.setText(titleText);
            updateTabHighlight();
            refreshCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(getString(R.string.Standards));
    }

    /**
     * Only the selected tab index is saved; the names are read back from prefs on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("standardsInt", standardsIndex);
    }

    /**
     * Runs each time the activity becomes visible: reloads the selected collection from prefs,
     * rebuilds every slot view and redraws.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadStandard();
        buildCategoryViews();
        refreshCategories();
    }

    /**
     * Title-row popup: id 0 edits the title, id 1 imports a category from the clipboard, id 2 asks
     * before deleting everything. Each id is tested with its own if, and the click is always
     * reported as handled.
     */
    public void titlePopupOptions(View v){
        PopupMenu menu = new PopupMenu(SettingsStandardsView.this, v);
        menu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.EditTitle));
        menu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.ImportStandardCategory));
        menu.getMenu().add(Menu.NONE, 2, 0, getString(R.string.DeleteAll));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsStandardsView.this);
                    LinearLayout layout = new LinearLayout(SettingsStandardsView.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(2*unitPadding, unitPadding, 2*unitPadding, unitPadding);
                    EditText titleEditText = new EditText(SettingsStandardsView.this);
                    // Stored "*!" shows as a comma in the editor; NoteInputListener and
                    // StandardsTitleCancelListener receive this field to handle Save and Cancel.
                    titleEditText.setText(titleText.replace("*!", ","));
                    titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    titleEditText.setSingleLine(false);
                    layout.addView(titleEditText);
                    dialogBuilder.setView(layout);
                    dialogBuilder.setTitle(SettingsStandardsView.this.getString(R.string.EditTitle))
                            .setCancelable(false).setPositiveButton(SettingsStandardsView.this.getString(R.string.Save), new NoteInputListener(SettingsStandardsView.this, titleEditText))
                            .setNegativeButton(SettingsStandardsView.this.getString(R.string.Cancel), new StandardsTitleCancelListener(SettingsStandardsView.this, titleEditText));
                    Dialog dialog = dialogBuilder.create();
                    dialog.show();
                    // As in the category dialogs, focus and the forced keyboard come after show().
                    titleEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

                if (item.getItemId() == 1) {
                    //Check if we have anything in clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Like the new-category button, an import needs a free slot.
                    if (categoryCount >= maxCategories) {
                        showAlert(getString(R.string.Alert),getString(R.string.TheMaximumOf) + " " + maxCategories + " " + getString(R.string.CategoriesHasBeenReached));
                    } else if(clipboard.hasPrimaryClip()) {
                        // A link or other non-text item is taken in its text form.
                        String clipboardContent = clipboard.getPrimaryClip().getItemAt(0).coerceToText(SettingsStandardsView.this).toString();
                        // The first line becomes the category name and each later line one
                        // subcategory, e.g. "Reading\nFluency\nComprehension" gives category
                        // Reading with two subcategories.
                        String[] separated = clipboardContent.split("\n");
                        int sepLength = separated.length;
                        if (sepLength > maxSubcategories + 1) {
                            sepLength = maxSubcategories + 1; //The category line plus as many subcategories as there are views for
                        }
                        if (sepLength >= 1) {
                            // The imported category takes slot categoryCount, the first free one.
                            categoryNames[categoryCount] = separated[0];
                            if (sepLength > 1) {
                                subcategoryCounts[categoryCount] = sepLength - 1;
                                for (int i = 1; i < sepLength; i++){
                                    subcategoryNames[categoryCount][i-1] = separated[i];
                                }
                            } else {
                                subcategoryCounts[categoryCount] = 0;
                            }
                            categoryCount++;
                            // Saving and then reloading rereads the new category through the same
                            // parser used for stored data before redrawing.
                            saveStandard();
                            loadStandard();
                            refreshCategories();
                        } else {
                            showAlert(getString(R.string.Alert), getString(R.string.NoClipboardData));
                        }
                    }
                }

                // Deletion happens only after confirmation, in StandardsResetListener.
                if (item.getItemId() == 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsStandardsView.this);
                    dialog.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.ConfirmAllCategoryDeletion)).setCancelable(false).setPositiveButton(getString(R.string.DeleteAll), new StandardsResetListener(SettingsStandardsView.this));
                    dialog.setNegativeButton(getString(R.string.Dismiss), new StandardsDialogClickListener(SettingsStandardsView.this));

                    AlertDialog alert = dialog.create();
                    alert.show();
                }
                return true;
            }
        });
        menu.show();
    }
}
