/*
 * Shows and edits three multi-line text entries (standards, lesson notes and homework) for one
 * class on one scheduled day, and keeps them in the "UserDB" shared preferences. onCreate reads
 * the class and day from the launching intent, builds the whole screen in code, then calls
 * loadEntries to fill the fields. saveEntries writes them back and runs before every day change
 * and on the back, up and Save paths. Each day is stored as three comma-joined preference strings
 * with one slot for each of 20 class indexes, so the three data arrays cache the whole day and a
 * save replaces only the current class's slot. Popups paste stored standard statements or notes
 * templates, and the options menu offers a PDF export built from buildReportHtml and a calendar
 * entry, both handled by listener classes.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.listeners.AddCalendarEventListener;
import app.listeners.AppendSuggestionListener;
import app.listeners.DataEntryDialogListener;
import app.listeners.DataEntryNoOpListener;
import app.listeners.NoOpEntryListener;
import app.listeners.ClassScheduleHelper;
import app.listeners.DismissDialogListener;
import app.listeners.ExportPdfListener;
import app.listeners.OpenClassInfoListener;
import app.listeners.SetTextListener;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity for one class and day. Its fields are public, and the activity itself is passed to the
 * app.listeners classes, so those classes can reach this state through it.
 */
public class DataEntry extends androidx.appcompat.app.AppCompatActivity {
    public TextInputEditText standardsField;
    public TextInputEditText notesField;
    public TextInputEditText homeworkField;
    /**
     * Each array has one slot per class index, 0 to 19, for the day at dayOffset. Slots hold text
     * in stored form, with commas as "*!" and line breaks as "#!". loadEntries fills all 20 slots
     * and saveEntries writes all 20 back, so the other classes' entries for the same day are kept.
     */
    public String[] standardsData = new String[20];
    public String[] notesData = new String[20];
    public String[] homeworkData = new String[20];

    /**
     * editor is created once in onCreate and reused by every saveEntries call, which commits
     * through it.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public String deviceType;

    /**
     * classIndex picks the slot in the 20-slot day arrays and the position in the per-class
     * preference lists, so it must be between 0 and 19.
     */
    public int classIndex;
    public String dateText;
    /**
     * dayOffset counts days from the fixed base date set in onCreate. It is also the suffix of the
     * day keys "s", "d" and "hw" in preferences.
     */
    public int dayOffset;
    /**
     * standardsId is -1 when the per-class "classStandards" list has no set for this class.
     * Otherwise it is the suffix of the "sc" and "ssc" preference keys read by
     * selectStandardsOptionsPopup.
     */
    public int standardsId;

    public TextView dateLabel;

    /**
     * density is pixels per dp, passed in as "scale". Multiplying a dp value by it gives pixels,
     * and dividing a pixel value by it gives dp.
     */
    public float density;
    public int dpWidth;
    public int spacing;
    public int screenWidth;
    public int screenHeight;

    public String className;
    public int classColor;
    /**
     * hasCalendar is set in onCreate from a package lookup. onPrepareOptionsMenu reads it to
     * decide whether the calendar menu item is shown.
     */
    public boolean hasCalendar;
    public boolean hasDriveApp;
    public boolean changed;

    /**
     * When both flags are false, the notes popup offers only one template and buildReportHtml adds
     * a watermark.
     */
    public boolean proUnlocked = false;
    public boolean trialMode = false;

    /**
     * These flags set the starting state of the PDF dialog checkboxes and decide which sections
     * buildReportHtml emits. Nothing shown here assigns them after initialisation.
     */
    public boolean standardsChecked = true;
    public boolean notesChecked = true;
    public boolean homeworkChecked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags come from the application object, which must be a GlobalVar or the cast
        // throws a ClassCastException.
        proUnlocked = ((GlobalVar) this.getApplicationContext()).ready;
        trialMode = ((GlobalVar) this.getApplicationContext()).loggedIn;
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background. Its resourceId is later applied to both
        // arrow containers so they show touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        editor = prefs.edit();

        // Every setting below comes from these extras. getExtras returns null when the intent has
        // none, and then the next line throws.
        Bundle fromMain = this.getIntent().getExtras();

        density = fromMain.getFloat("scale");
        dayOffset = fromMain.getInt("loadDayInt");
        classIndex = fromMain.getInt("classInt");
        className = fromMain.getString("className");
        deviceType = fromMain.getString("deviceType");
        classColor = fromMain.getInt("classColor");

        // spacing is 5 dp in pixels and is the base unit for the padding below. For example,
        // density 3 gives 15 px.
        spacing = (int) (density * 5);

        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts the pixel width to dp for the layout breakpoints. For example, 1080 px at
        // density 3 gives 360 dp.
        dpWidth = (int) (screenWidth / density);

        // Keeps the keyboard closed when the screen opens. The check after loadEntries forces it
        // open only when this class has nothing stored for the day.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.main_layout);

        // Assumes the calendar app is installed, then clears the flag if the package lookup throws
        // NameNotFoundException.
        hasCalendar = true;
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
        } catch (PackageManager.NameNotFoundException e) {
            hasCalendar = false;
        }

        LinearLayout llMain = findViewById(R.id.llMain);
        llMain.setOrientation(LinearLayout.VERTICAL);

        llMain.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Create and set a bottom toolbar
        BottomAppBar bottomAppBar = findViewById(R.id.bottom_app_bar);
        bottomAppBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        bottomAppBar.setElevation(20);
        bottomAppBar.setPadding(0, 0, 0, 0);
        bottomAppBar.setTitleTextColor(android.graphics.Color.WHITE);

        int margin = 0;
        // On narrow screens each arrow button gets half the width minus 28 dp. For example, 1080
        // px at density 3 gives (1080 - 84) / 2 = 498 px.
        int layoutWidth = (screenWidth-(int)(28*density))/2;
        int maxWidth = 600;

        // Above 600 dp, each button is fixed at 300 dp and the row is shifted by margin. For
        // example, 800 dp at density 2 (1600 px) gives margin (1600 - 1200 - 56) / 2 = 172 px and
        // a width of 600 px.
        if(dpWidth > maxWidth) {
            margin = (screenWidth - (int) (maxWidth * density) - (int) (28 * density)) / 2;
            layoutWidth = (int) (300 * density);
        }

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                layoutWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                layoutWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;

        LinearLayout previousLayout = new LinearLayout(this);
        previousLayout.setOrientation(LinearLayout.VERTICAL);
        previousLayout.setPadding(0, spacing * 2, 0, spacing * 2);
        previousLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        previousLayout.setBackgroundResource(outValue.resourceId);
        // saveEntries must run before dayOffset changes, because it stores under the current
        // dayOffset key. Saving afterwards would write this day's text onto the neighbouring day.
        // The helper picks the previous day on which this class meets, and loadEntries then fills
        // the fields for that day.
        previousLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ClassScheduleHelper helper = new ClassScheduleHelper();
                saveEntries();
                dayOffset = helper.findAdjacentClassDay(DataEntry.this, classIndex, dayOffset, "previous");
                dateText = helper.formatDate(dayOffset, "EEE, MMM d");
                dateLabel.setText(dateText);
                dateLabel.setText(helper.formatDate(dayOffset, "EEE, MMM d"));
                loadEntries();
            }
        });

        ImageView previousIcon = new ImageView(this);
        previousIcon.setImageResource(R.drawable.vector_previous);
        previousIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), android.graphics.PorterDuff.Mode.MULTIPLY);
        previousIcon.setLayoutParams(imageParams);
        previousLayout.addView(previousIcon);

        LinearLayout nextLayout = new LinearLayout(this);
        nextLayout.setOrientation(LinearLayout.VERTICAL);
        nextLayout.setPadding(0, spacing * 2, 0, spacing * 2);
        nextLayout.setBackgroundResource(outValue.resourceId);
        nextLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Mirror of the previous button with "next". Here too the save comes first, then the day
        // change, then the load.
        nextLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ClassScheduleHelper helper = new ClassScheduleHelper();
                saveEntries();
                dayOffset = helper.findAdjacentClassDay(DataEntry.this, classIndex, dayOffset, "next");
                dateText = helper.formatDate(dayOffset, "EEE, MMM d");
                dateLabel.setText(dateText);
                loadEntries();
            }
        });

        ImageView nextIcon = new ImageView(this);
        nextIcon.setImageResource(R.drawable.vector_next);
        nextIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), android.graphics.PorterDuff.Mode.MULTIPLY);
        nextIcon.setLayoutParams(imageParams);

        nextLayout.addView(nextIcon);

        LinearLayout arrowsLayout = new LinearLayout(this);
        // Left padding equal to margin moves the arrow pair inward on wide screens. On narrow
        // screens margin is 0.
        arrowsLayout.setPadding(margin, 0, 0, 0);
        arrowsLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrowsLayout.setGravity(Gravity.CENTER_VERTICAL);
        arrowsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        arrowsLayout.addView(previousLayout);
        arrowsLayout.addView(nextLayout);

        bottomAppBar.addView(arrowsLayout);

        // Set class specific colors
        String[] colorSelect = (ContextCompat.getColor(this, R.color.c1primary) + "," +
                ContextCompat.getColor(this, R.color.c2primary) + "," +
                ContextCompat.getColor(this, R.color.c3primary) + "," +
                ContextCompat.getColor(this, R.color.c4primary) + "," +
                ContextCompat.getColor(this, R.color.c5primary) + "," +
                ContextCompat.getColor(this, R.color.c6primary) + "," +
                ContextCompat.getColor(this, R.color.c7primary) + "," +
                ContextCompat.getColor(this, R.color.c8primary) + "," +
                ContextCompat.getColor(this, R.color.c9primary) + "," +
                ContextCompat.getColor(this, R.color.c10primary) + "," +
                ContextCompat.getColor(this, R.color.c11primary) + "," +
                ContextCompat.getColor(this, R.color.c12primary) + "," +
                ContextCompat.getColor(this, R.color.c13primary) + "," +
                ContextCompat.getColor(this, R.color.c14primary) + "," +
                ContextCompat.getColor(this, R.color.c15primary) + "," +
                ContextCompat.getColor(this, R.color.c16primary) + "," +
                ContextCompat.getColor(this, R.color.c17primary) + "," +
                ContextCompat.getColor(this, R.color.c18primary)).split(",");


        // Default palette index for each of the 20 class slots, used when "classColorInt" was
        // never saved. Each value must be between 0 and 17 to index colorSelect.
        String defaultColorIntValues = "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15";

        String[] classColorValues = prefs.getString("classColorInt", defaultColorIntValues).split(",");

        // Two-step lookup: class slot to palette index, then palette index to color. For example,
        // classIndex 0 with the default list gives index 7, which is the c8primary color.
        classColor = Integer.parseInt(colorSelect[Integer.parseInt(classColorValues[classIndex])]);

        ScrollView s = new ScrollView(this);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        // The up button this enables is handled as android.R.id.home in onOptionsItemSelected,
        // which saves before finishing.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // status bar
        if ((getResources().getConfiguration().uiMode & android.content.res
                .Configuration.UI_MODE_NIGHT_MASK) == android.content.res
                .Configuration.UI_MODE_NIGHT_NO) {
            // In day mode, the light status bar flag is OR-ed into the existing flags so the
            // status bar icons draw dark on the light background color set next.
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        llMain.addView(toolbar);

        int vertMargin = spacing*2;

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setClipToPadding(false);

        // Increase margins for larger screen sizes
        if (dpWidth < 650) {
            main.setPadding(spacing, spacing, spacing, spacing);
        } else if (dpWidth < 1000) {
            main.setPadding(spacing, spacing, spacing, spacing);
        } else { // Center the content on very wide screens
            // Above 1000 dp, the extra width is split equally into side padding. For example, 1200
            // dp at density 2 gives (200 × 2) / 2 = 200 px on each side.
            float dpDiff = (dpWidth - 1000) * density;
            int sideMargin = (int) (dpDiff / 2);
            main.setPadding(sideMargin, spacing, sideMargin, vertMargin);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // get date from dayOffset
        final int YEAR = 2017;
        final int MONTH = 11;
        final int DATE = 31;

        // Calendar months are zero-based. dayOffset days are added to the fixed base date, and add
        // rolls over month and year ends, so for example offset 1 is the day after the base.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(YEAR, MONTH, DATE);
        currentDate.add(Calendar.DATE, dayOffset);

        // The same "EEE, MMM d" pattern is used by the arrow handlers. dateText also appears in
        // the PDF file name and the report header.
        dateText = new SimpleDateFormat("EEE, MMM d", Locale
                .getDefault()).format(currentDate.getTime());

        // Class name header
        TextView className = new TextView(this);
        className.setTextSize(22);
        className.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        className.setPadding(spacing, spacing, spacing, 0);
        className.setText(this.className);

        // Date header
        dateLabel = new TextView(this);
        dateLabel.setTextSize(16);
        dateLabel.setTextColor(Color.rgb(60, 60, 60));
        dateLabel.setPadding(spacing*6, 0, spacing, spacing);
        dateLabel.setText(dateText);
        dateLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));

        LinearLayout standardsButtonLayout = new LinearLayout(this);
        standardsButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        standardsButtonLayout.setGravity(Gravity.TOP);
        standardsButtonLayout.setPadding(vertMargin,spacing*2,vertMargin,spacing);

        View layoutStandards = LayoutInflater.from(this).inflate(R.layout.textinput_layout1, null);
        View layoutData = LayoutInflater.from(this).inflate(R.layout.textinput_layout2, null);
        View layoutHW = LayoutInflater.from(this).inflate(R.layout.textinput_layout3, null);

        // Get local colors to customize TextInputLayout colors to match theme
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_focused}, // focused
                new int[] {-android.R.attr.state_selected},  // not selected
                new int[]{ android.R.attr.state_empty} // empty
        };

        // ColorStateList returns the color of the first state set that matches, so the order of
        // states matters. Each color here pairs by position with the state set at the same index.
        int[] colors = new int[] {
                ContextCompat.getColor(DataEntry.this, R.color.colorTextPrimary),
                ContextCompat.getColor(DataEntry.this, R.color.colorTextPrimary),
                Color.WHITE
        };

        ColorStateList myList = new ColorStateList(states, colors);

        // The standards box is outlined and tinted with the class color, as are the notes and
        // homework boxes below.
        TextInputLayout TILStandards = layoutStandards.findViewById(R.id.TILStandard);
        TILStandards.setHint(getString(R.string.Standards));
        TILStandards.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        TILStandards.setBoxBackgroundColor(classColor);
        TILStandards.setBoxStrokeColor(classColor);
        TILStandards.setDefaultHintTextColor(myList);

        standardsField = layoutStandards.findViewById(R.id.TIETStandard);
        standardsField.setTextSize(16);
        standardsField.setHintTextColor(Color.WHITE);
        standardsField.setTextColor(Color.WHITE);
        standardsField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        standardsField.setSingleLine(false);
        standardsField.setGravity(Gravity.TOP | Gravity.START);
        // Fixed height of 16 spacing units, which is 80 dp.
        standardsField.setHeight(spacing*16);

        // "..." button to the right of Standards EditText
        ImageView moreStandardsButton = new ImageView(this);
        moreStandardsButton.setPadding(spacing, spacing, spacing, spacing);
        moreStandardsButton.setImageResource(R.drawable.vector_more_dots_h);
        moreStandardsButton.setColorFilter(ContextCompat.getColor(DataEntry.this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        moreStandardsButton.setPadding(spacing,spacing,spacing,spacing);
        moreStandardsButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (standardsId == -1) { // Set was not assigned, display popup to do so
                    // The alert cannot be cancelled, so the user must either open class settings
                    // or dismiss it.
                    AlertDialog.Builder myAlertBuilder =
                        new AlertDialog.Builder(DataEntry.this);
                        myAlertBuilder.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoStandardAssignedInClassSettings))
                            .setCancelable(false).setPositiveButton(getString(R.string.GoToClassSettings), new OpenClassInfoListener(DataEntry.this))
                            .setNegativeButton(getString(R.string.Dismiss), new DataEntryDialogListener(DataEntry.this));

                    AlertDialog alert11 = myAlertBuilder.create();
                    alert11.show();
                } else { // Standard already assigned- now use to populate suggestions
                    // standardsId was read in loadEntries, and again in onStart while it was -1,
                    // so the popup looks up the currently assigned set.
                    selectStandardsOptionsPopup(moreStandardsButton);
                }
            }
        });

        standardsButtonLayout.addView(TILStandards);
        standardsButtonLayout.addView(moreStandardsButton);

        LinearLayout notesView = new LinearLayout(this);
        notesView.setOrientation(LinearLayout.HORIZONTAL);
        notesView.setGravity(Gravity.TOP);
        notesView.setPadding(vertMargin,vertMargin,vertMargin,spacing);

        // The notes box uses the second inflated layout. Its hint, box colors and hint colors
        // match the standards box.
        TextInputLayout TILNotes = layoutData.findViewById(R.id.TILData);
        TILNotes.setHint(getString(R.string.LessonNotes));
        TILNotes.setBoxBackgroundColor(classColor);
        TILNotes.setBoxStrokeColor(classColor);
        TILNotes.setDefaultHintTextColor(myList);
        notesField = layoutData.findViewById(R.id.TIETData);
        notesField.setTextSize(16);
        notesField.setTextColor(Color.WHITE);
        notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notesField.setSingleLine(false);
        notesField.setGravity(Gravity.TOP | Gravity.START);

        notesView.addView(TILNotes);

        ImageView moreNotesButton = new ImageView(this);
        moreNotesButton.setPadding(spacing, spacing, spacing, spacing);
        moreNotesButton.setPadding(spacing, spacing, spacing, spacing);
        moreNotesButton.setImageResource(R.drawable.vector_more_dots_h);
        moreNotesButton.setColorFilter(ContextCompat.getColor(DataEntry.this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        moreNotesButton.setPadding(spacing,spacing,spacing,spacing);
        moreNotesButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The template popup is anchored to this button and pastes into notesField.
                moreNotesPopup(moreNotesButton);
            }
        });

        notesView.addView(moreNotesButton);

        LinearLayout hwView = new LinearLayout(this);
        hwView.setOrientation(LinearLayout.HORIZONTAL);
        hwView.setGravity(Gravity.CENTER_VERTICAL);
        hwView.setPadding(vertMargin,vertMargin,vertMargin,spacing);

        TextInputLayout TILHomework = layoutHW.findViewById(R.id.TILHomework);
        TILHomework.setHint(getString(R.string.Homework));
        TILHomework.setBoxBackgroundColor(classColor);
        TILHomework.setBoxStrokeColor(classColor);
        TILHomework.setDefaultHintTextColor(myList);
        homeworkField = layoutHW.findViewById(R.id.TIETHomework);
        homeworkField.setTextSize(16);
        homeworkField.setGravity(Gravity.TOP | Gravity.START);
        homeworkField.setTextColor(Color.WHITE);
        homeworkField.setSingleLine(false);
        if (dpWidth < 450) {
            homeworkField.setWidth(screenWidth * 8 / 10);
        } else if (dpWidth < 600) {
            homeworkField.setWidth(screenWidth * 8 / 10 * 8 / 10);
        } else if (dpWidth < 850) {
            homeworkField.setWidth(screenWidth * 6 / 8 * 8 / 10);
        } else if (dpWidth < 1000) {
            homeworkField.setWidth(screenWidth * 2 / 3 * 8 / 10);
        } else {
            homeworkField.setWidth(screenWidth * 8 / 10 / 2);
        }

        hwView.addView(TILHomework);

        ImageView moreHWButton = new ImageView(this);
        moreHWButton.setPadding(spacing, spacing, spacing, spacing);
        moreHWButton.setPadding(spacing, spacing, spacing, spacing);

        hwView.addView(moreHWButton);

        llMain.addView(className);
        llMain.addView(dateLabel);

        // Above 650 dp, standards takes a full row and notes and homework sit side by side. Below
        // that, the three rows are stacked. The sizes set in each branch depend on that
        // arrangement.
        if (dpWidth > 650) {
            layout.addView(standardsButtonLayout);

            LinearLayout llLayout = new LinearLayout(this);
            llLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout llSubLayout = new LinearLayout(this);
            llSubLayout.setOrientation(LinearLayout.VERTICAL);
            llSubLayout.addView(hwView);

            llLayout.addView(notesView);
            llLayout.addView(llSubLayout);
            layout.addView(llLayout);

            if (dpWidth > 1000) {
                // Extra-wide sizes are fixed in dp. For example, with screenHeight 1600 and
                // density 2, the notes height is 1600 - 700 = 900 px.
                standardsField.setWidth((int) (920 * density));

                notesField.setWidth((int) (450 * density - 30 * density));
                notesField.setHeight(screenHeight - (int) (350 * density));

                homeworkField.setWidth((int) (450 * density));
                homeworkField.setHeight(screenHeight/2 - (int) (100 * density));
            } else { // large, but not extra large, screen
                // For example, screenWidth 1600 at density 2 gives a 1420 px standards field and
                // 700 px notes and homework fields.
                standardsField.setWidth(screenWidth - (int) (90 * density));

                notesField.setWidth(screenWidth / 2 - (int) (50 * density));
                notesField.setHeight(screenHeight / 2);

                homeworkField.setWidth(screenWidth / 2 - (int) (50 * density));
                homeworkField.setHeight(screenHeight / 2 - (int) (100 * density));
            }
        } else { // Handset or small phone
            layout.addView(standardsButtonLayout);
            layout.addView(notesView);
            layout.addView(hwView);

            // Phone sizes leave 80 dp for padding and the "..." button. For example, 1080 px at
            // density 3 gives an 840 px standards field.
            standardsField.setWidth(screenWidth - (int) (80 * density));

            notesField.setWidth(screenWidth - (int) (80 * density));
            notesField.setHeight(screenHeight / 4);

            homeworkField.setWidth(screenWidth - (int) (50 * density));
            homeworkField.setHeight(screenHeight / 5);
        }
        main.addView(layout);

        s.addView(main);
        llMain.addView(s);

        // Must run after the three fields exist, because it sets their text. It also sets
        // standardsId and all three day arrays, which the check below reads.
        loadEntries();

        // Only when all three stored slots for this class are empty does the notes field get focus
        // and the keyboard forced open.
        if (standardsData[classIndex].equals("") && notesData[classIndex].equals("") && homeworkData[classIndex].equals("")) { // no entry
            notesField.requestFocus();
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data_entry, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both ids must exist in menu_data_entry, or the icon calls below throw on a null item.
        MenuItem pdf = menu.findItem(R.id.PDF);
        MenuItem addToCalendar = menu.findItem(R.id.AddToCalendar);

        pdf.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), android.graphics.PorterDuff.Mode.MULTIPLY);
        addToCalendar.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), android.graphics.PorterDuff.Mode.MULTIPLY);

        ClassScheduleHelper helper = new ClassScheduleHelper();

        // The helper returns -1 when no time is set for this class on this day. The calendar item
        // is shown only when the calendar app is present and both times are known.
        int startTime = helper.getStartTime(this, classIndex, dayOffset);
        int endTime = helper.getEndTime(this, classIndex, dayOffset);

        if (!hasCalendar) {
            addToCalendar.setVisible(false);
        } else if (startTime != -1 && endTime != -1) {
            addToCalendar.setVisible(true);
        } else {
            addToCalendar.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Stores the edits before leaving. The up and Save menu items follow the same
        // save-then-finish order.
        saveEntries();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case (android.R.id.home): // Toolbar up button
                saveEntries();
                finish();
                break;
            case (R.id.Save):
                saveEntries();
                finish();
                break;
            case (R.id.PDF):
                // Replaces each of \ / ? : " * > < | with "-" so the class name can be used in a
                // file name. For example, "Math 7/8" becomes "Math 7-8".
                String fileName = className.replaceAll("[\\\\/?:\"*><|]","-");
                // The file goes under the app's external files dir in "PDF", named "<class> -
                // <dateText>.pdf".
                String filePath = getExternalFilesDir(null) + "/PDF/" + fileName + " - " + dateText + ".pdf";
                File file = new File(filePath);
                // An earlier export with the same name is deleted before the options dialog opens.
                if (file.exists()){
                    file.delete();
                }
                AlertDialog.Builder myAlertBuilder =
                    new AlertDialog.Builder(DataEntry.this);

                ScrollView s = new ScrollView(this);
                LinearLayout main = new LinearLayout(this);
                main.setOrientation(LinearLayout.VERTICAL);
                main.setPadding(spacing, spacing, spacing, spacing);

                // The arrays hold six entries, but the loop fills only the first three. The rest
                // stay null.
                LinearLayout[] layouts = new LinearLayout[6];
                TextView[] headerText = new TextView[6];
                CheckBox[] checkBoxes = new CheckBox[6];

                for (int i = 0; i < 3; i++) { // set 1 (Standard, Notes, Homework)
                    layouts[i] = new LinearLayout(this);
                    layouts[i].setOrientation(LinearLayout.HORIZONTAL);
                    layouts[i].setPadding(spacing,spacing,spacing,spacing);
                    headerText[i] = new TextView(this);
                    headerText[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                    headerText[i].setTextSize(17);
                    checkBoxes[i] =
                        new CheckBox(this);
                    layouts[i].addView(checkBoxes[i]);
                    layouts[i].addView(headerText[i]);
                    main.addView(layouts[i]);
                }

                headerText[0].setText(getString(R.string.Standard));
                headerText[1].setText(getString(R.string.LessonNotes));
                headerText[2].setText(getString(R.string.Homework));

                // Each checkbox starts from its matching flag, so the dialog reflects the current
                // section selection.
                if (standardsChecked) {
                    checkBoxes[0].setChecked(true);
                } else {
                    checkBoxes[0].setChecked(false);
                }

                if (notesChecked) {
                    checkBoxes[1].setChecked(true);
                } else {
                    checkBoxes[1].setChecked(false);
                }

                if (homeworkChecked) {
                    checkBoxes[2].setChecked(true);
                } else {
                    checkBoxes[2].setChecked(false);
                }

                s.addView(main);

                myAlertBuilder.setTitle(getString(R.string.PDFReportOptions));
                myAlertBuilder.setView(s);
                // ExportPdfListener receives the checkbox array to read the user's choices when
                // "View PDF" is tapped.
                myAlertBuilder.setPositiveButton(getString(R.string.ViewPDF), new ExportPdfListener(DataEntry.this, checkBoxes));

                myAlertBuilder.setNegativeButton(getString(R.string.Cancel), new DataEntryNoOpListener(DataEntry.this));
                myAlertBuilder.show();
                break;
            case(R.id.AddToCalendar):
                AlertDialog.Builder calendarAlertBuilder =
                    new AlertDialog.Builder(DataEntry.this);
                // Not cancellable. Add hands off to AddCalendarEventListener, and Cancel goes to
                // NoOpEntryListener.
                calendarAlertBuilder.setTitle(getString(R.string.GoogleCalendar)).setMessage(getString(R.string.AddToCalendarMessage))
                    .setCancelable(false).setPositiveButton(getString(R.string.Add), new AddCalendarEventListener(DataEntry.this))
                    .setNegativeButton(getString(R.string.Cancel), new NoOpEntryListener(DataEntry.this));

                AlertDialog calendarAlert = calendarAlertBuilder.create();
                calendarAlert.show();
                break;
            default:
                break;
        }

        // The super call runs after every case, including the cases that already called finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super stores the normal view state. The extra keys store the raw text of the three
        // fields.
        super.onSaveInstanceState(savedInstanceState);

        String standards = standardsField.getText().toString();
        String notes = notesField.getText().toString();
        String hw = homeworkField.getText().toString();

        savedInstanceState.putString("etStandardText", standards);
        savedInstanceState.putString("etDataText", notes);
        savedInstanceState.putString("etHomework", hw);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart, so text from the bundle replaces what loadEntries loaded in
        // onCreate. Unsaved edits therefore survive a recreation such as rotation.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            standardsField.setText(savedInstanceState.getString("etStandardText"));
            notesField.setText(savedInstanceState.getString("etDataText"));
            homeworkField.setText(savedInstanceState.getString("etHomework"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard when the screen pauses. When no view has focus, getCurrentFocus is
        // null and there is nothing to hide.
        if(getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again when the activity returns to the foreground. While no set is
        // assigned, re-reading the list picks up a set assigned on another screen.
        if(standardsId==-1) { // standardsId not entered yet
            // Default list layout: a leading " ,", then twenty "-1" values, then a trailing " ".
            // Index classIndex + 1 is therefore this class.
            String defaultIdValues = " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ";

            String[] classStandardsValues = prefs.getString("classStandards", defaultIdValues).split(",");
            standardsId = Integer.parseInt(classStandardsValues[classIndex + 1]);
        }
    }

    /**
     * Reads standardsId, then the three day rows for dayOffset. A missing row returns the "new"
     * sentinel and all 20 slots are set to "", so the fields show empty text rather than null.
     */
    public void loadEntries() { // entries loaded for day, class
        String defaultIdValues = " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ";

        String[] classStandardsValues = prefs.getString("classStandards", defaultIdValues).split(",");
        standardsId = Integer.parseInt(classStandardsValues[classIndex + 1]);

        String savedStandards = prefs.getString("s" + dayOffset, "new");
        if (!savedStandards.equals("new")) {
            // A stored row " ,a,,c,..., " splits into " ", then the 20 slots at indexes 1 to 20,
            // then " ". The trailing " " matters because String.split drops trailing empty
            // strings, which would otherwise lose empty final slots.
            String[] array = savedStandards.split(",");
            for (int i = 0; i < 20; i++) {
                standardsData[i] = array[i+1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                standardsData[i] = "";
            }
        }
        // Restores commas from "*!" and line breaks from "#!", reversing the escaping in
        // saveEntries.
        standardsField.setText(standardsData[classIndex].replace("*!", ",").replace("#!","\n"));

        String savedNotes = prefs.getString("d" + dayOffset, "new");
        if (!savedNotes.equals("new")) {
            String[] array = savedNotes.split(",");
            for (int i = 0; i < 20; i++) {
                notesData[i] = array[i+1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                notesData[i] = "";
            }
        }
        notesField.setText(notesData[classIndex].replace("*!", ",").replace("#!","\n"));

        String savedHomework = prefs.getString("hw" + dayOffset, "new");
        if (!savedHomework.equals("new")) {
            String[] array = savedHomework.split(",");
            for (int i = 0; i < 20; i++) {
                homeworkData[i] = array[i+1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                homeworkData[i] = "";
            }
        }
        homeworkField.setText(homeworkData[classIndex].replace("*!", ",").replace("#!","\n"));
    }

    public void saveEntries() {
        // Commas are escaped to "*!" because they separate the slots. "\r\n" is replaced before
        // "\n" and "\r", so a Windows line break becomes one "#!" instead of two. For example,
        // "a,b\nc" is stored as "a*!b#!c".
        String standardsText = standardsField.getText().toString().replace(",", "*!").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
        standardsData[classIndex] = standardsText;

        // The row is a leading " ," and then each of the 20 slots followed by a comma. The other
        // classes' slots come from the last load, so they are written back unchanged.
        String standardsString = " ,";
        for (int i = 0; i < 20; i++) {
            standardsString += standardsData[i] + ",";
        }

        // The trailing " " keeps empty trailing slots readable by the split in loadEntries.
        editor.putString("s" + dayOffset, standardsString + " ");

        String notesText = notesField.getText().toString().replace(",", "*!").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
        notesData[classIndex] = notesText;

        String notesString = " ,";
        for (int i = 0; i < 20; i++) {
            notesString += notesData[i] + ",";
        }

        editor.putString("d" + dayOffset, notesString + " ");

        String homeworkText = homeworkField.getText().toString().replace(",", "*!").replace("\r\n", "#!").replace("\n", "#!").replace("\r", "#!");
        homeworkData[classIndex] = homeworkText;

        String hwString = " ,";
        for (int i = 0; i < 20; i++) {
            hwString += homeworkData[i] + ",";
        }

        editor.putString("hw" + dayOffset, hwString + " ");
        // commit writes synchronously before returning, so the data is stored before the finish
        // calls that follow saveEntries.
        editor.commit();
    }

    public void selectStandardsOptionsPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        String[] standardsArray = new String[20];

        // The "sc" entry for the assigned set is a "|"-separated string. The statements are the
        // pieces from index 2 up to the second-to-last piece.
        String standards = prefs.getString("sc" + standardsId, "new");

        if (!standards.equals("new")) {
            String[] baselineSplit = standards.split("\\|");
            // Three pieces are not statements. For example, "x|y|A|B| " splits into five pieces,
            // which gives two statements, A and B. A row with no statements shows the no-standards
            // alert.
            int iterations = baselineSplit.length - 3;
            if (iterations == 0) {
                showNoStandardsAlert();
            } else {
                // Each menu item id is the statement's position i, and empty statements are
                // skipped without renumbering. An item id plus 2 therefore points back to its
                // piece in the split.
                for (int i = 0; i < iterations; i++) {
                    standardsArray[i] = baselineSplit[i + 2].replace("#!", "\n");
                    if (!standardsArray[i].equals("")) {
                        popup.getMenu().add(0, i, 0, standardsArray[i]);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            final int statementIndex = item.getItemId();

                            final View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                            BottomSheetDialog dialog = new BottomSheetDialog(DataEntry.this);
                            dialog.setContentView(view);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);

                            // Suggestions are stored for each standards set and statement
                            // position, under "ssc<set>-<position>".
                            String id = "ssc" + standardsId + "-" + statementIndex; // key for all suggestions for standardsId and selected statement
                            // The default " | " splits into two pieces, which gives zero
                            // suggestions, so a statement with no stored suggestions takes the
                            // else branch.
                            String fullStandard = prefs.getString(id, " | ");
                            String[] baselineSplit = fullStandard.split("\\|");
                            // Suggestions are pieces 1 to length - 2. For example, "x|A|B| " has
                            // four pieces and gives A and B.
                            int iterations = baselineSplit.length - 2;

                            if (iterations > 0) {
                                TextView tvHeaderDivider = view.findViewById(R.id.tvHeader);
                                tvHeaderDivider.setText(getString(R.string.SelectStandard));
                                tvHeaderDivider.setGravity(Gravity.CENTER);
                                tvHeaderDivider.setTextColor(Color.rgb(130, 130, 130));

                                // bottom_sheet provides 30 prebuilt rows. They are made visible as
                                // needed, so iterations must stay at or below 30.
                                LinearLayout[] tvLayouts = new LinearLayout[30];
                                TextView[] tvArr = new TextView[30];

                                tvLayouts[0] = view.findViewById(R.id.ll1);
                                tvLayouts[1] = view.findViewById(R.id.ll2);
                                tvLayouts[2] = view.findViewById(R.id.ll3);
                                tvLayouts[3] = view.findViewById(R.id.ll4);
                                tvLayouts[4] = view.findViewById(R.id.ll5);
                                tvLayouts[5] = view.findViewById(R.id.ll6);
                                tvLayouts[6] = view.findViewById(R.id.ll7);
                                tvLayouts[7] = view.findViewById(R.id.ll8);
                                tvLayouts[8] = view.findViewById(R.id.ll9);
                                tvLayouts[9] = view.findViewById(R.id.ll10);
                                tvLayouts[10] = view.findViewById(R.id.ll11);
                                tvLayouts[11] = view.findViewById(R.id.ll12);
                                tvLayouts[12] = view.findViewById(R.id.ll13);
                                tvLayouts[13] = view.findViewById(R.id.ll14);
                                tvLayouts[14] = view.findViewById(R.id.ll15);
                                tvLayouts[15] = view.findViewById(R.id.ll16);
                                tvLayouts[16] = view.findViewById(R.id.ll17);
                                tvLayouts[17] = view.findViewById(R.id.ll18);
                                tvLayouts[18] = view.findViewById(R.id.ll19);
                                tvLayouts[19] = view.findViewById(R.id.ll20);
                                tvLayouts[20] = view.findViewById(R.id.ll21);
                                tvLayouts[21] = view.findViewById(R.id.ll22);
                                tvLayouts[22] = view.findViewById(R.id.ll23);
                                tvLayouts[23] = view.findViewById(R.id.ll24);
                                tvLayouts[24] = view.findViewById(R.id.ll25);
                                tvLayouts[25] = view.findViewById(R.id.ll26);
                                tvLayouts[26] = view.findViewById(R.id.ll27);
                                tvLayouts[27] = view.findViewById(R.id.ll28);
                                tvLayouts[28] = view.findViewById(R.id.ll29);
                                tvLayouts[29] = view.findViewById(R.id.ll30);

                                tvArr[0] = view.findViewById(R.id.tvOption1);
                                tvArr[1] = view.findViewById(R.id.tvOption2);
                                tvArr[2] = view.findViewById(R.id.tvOption3);
                                tvArr[3] = view.findViewById(R.id.tvOption4);
                                tvArr[4] = view.findViewById(R.id.tvOption5);
                                tvArr[5] = view.findViewById(R.id.tvOption6);
                                tvArr[6] = view.findViewById(R.id.tvOption7);
                                tvArr[7] = view.findViewById(R.id.tvOption8);
                                tvArr[8] = view.findViewById(R.id.tvOption9);
                                tvArr[9] = view.findViewById(R.id.tvOption10);
                                tvArr[10] = view.findViewById(R.id.tvOption11);
                                tvArr[11] = view.findViewById(R.id.tvOption12);
                                tvArr[12] = view.findViewById(R.id.tvOption13);
                                tvArr[13] = view.findViewById(R.id.tvOption14);
                                tvArr[14] = view.findViewById(R.id.tvOption15);
                                tvArr[15] = view.findViewById(R.id.tvOption16);
                                tvArr[16] = view.findViewById(R.id.tvOption17);
                                tvArr[17] = view.findViewById(R.id.tvOption18);
                                tvArr[18] = view.findViewById(R.id.tvOption19);
                                tvArr[19] = view.findViewById(R.id.tvOption20);
                                tvArr[20] = view.findViewById(R.id.tvOption21);
                                tvArr[21] = view.findViewById(R.id.tvOption22);
                                tvArr[22] = view.findViewById(R.id.tvOption23);
                                tvArr[23] = view.findViewById(R.id.tvOption24);
                                tvArr[24] = view.findViewById(R.id.tvOption25);
                                tvArr[25] = view.findViewById(R.id.tvOption26);
                                tvArr[26] = view.findViewById(R.id.tvOption27);
                                tvArr[27] = view.findViewById(R.id.tvOption28);
                                tvArr[28] = view.findViewById(R.id.tvOption29);
                                tvArr[29] = view.findViewById(R.id.tvOption30);

                                for (int j = 0; j < iterations; j++) {
                                    tvLayouts[j].setVisibility(View.VISIBLE);
                                    tvArr[j].setText(baselineSplit[j + 1].replace("#!", "\n"));
                                    tvArr[j].setGravity(Gravity.CENTER);
                                    // Each row's listener gets the whole split, its index j and
                                    // the dialog, and handles that suggestion when the row is
                                    // tapped.
                                    tvArr[j].setOnClickListener(new AppendSuggestionListener(DataEntry.this, baselineSplit, j, dialog));
                                }

                                TextView tvCancel = view.findViewById(R.id.tvCancel);
                                tvCancel.setText(getString(R.string.Cancel));
                                tvCancel.setGravity(Gravity.CENTER);
                                tvCancel.setVisibility(View.VISIBLE);
                                tvCancel.setTypeface(null, Typeface.BOLD);
                                // Cancel closes the sheet through DismissDialogListener without
                                // changing the field.
                                tvCancel.setOnClickListener(new DismissDialogListener(DataEntry.this, dialog));

                                dialog.show();
                                // The width is set after show so it applies to the dialog's
                                // window. For example, density 2 gives a 1000 px sheet on screens
                                // wider than 500 dp.
                                if (dpWidth > 500) {
                                    // increase size of the standard sheet to be usable on tablet and desktop sizes
                                    int width = (int) (500 * density);
                                    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
                                }
                            } else {
                                String standards = prefs.getString("sc" + standardsId, "new");
                                String[] standardsSplit = standards.split("\\|");
                                // statementIndex+2 is the same piece the menu item was built from. It
                                // replaces the whole field instead of appending.
                                String stringToInsert = standardsSplit[statementIndex+2];
                                // The statement piece is placed as-is, without the "#!" conversion
                                // used for the menu titles.
                                standardsField.setText(stringToInsert);
                                dialog.dismiss();
                            }
                            return true;
                        }
                });
                popup.show();
            }
        } else {
            showNoStandardsAlert();
        }
    }

    public void moreNotesPopup(final View v) {
        final List<String> titles = new ArrayList<String>();
        final List<String> dataList = new ArrayList<String>();

        // Template slots 0 to 4 are read from "lTemplateTitle" and "lTemplateData" keys. titles
        // and dataList are filled together so their indexes stay parallel.
        for (int i = 0; i < 5; i++) {
            String title = prefs.getString("lTemplateTitle" + i, "");
            String data = prefs.getString("lTemplateData" + i, "");

            // The built-in template fills slot 0 only while neither slot 0 key has ever been
            // stored. Once a value is saved under either key, even an empty one, the default no
            // longer appears.
            if (i == 0 && !prefs.contains("lTemplateTitle0") && !prefs.contains("lTemplateData0")) {
                title = getString(R.string.Template);
                data = getString(R.string.DefaultTemplateData);
            }

            // Slots with no data are skipped. An untitled slot is named by its slot number, so
            // data in slot 2 with no title becomes "Template 3".
            if (!data.equals("")) {
                dataList.add(data);

                if(title.equals("")) {
                    title = getString(R.string.Template) + " " + (i+1);
                }

                titles.add(title);
            }
        }

        PopupMenu popup = new PopupMenu(this, v);

        int size = titles.size();

        // Without the pro or trial flag, only the first listed template is offered.
        if (!proUnlocked && !trialMode && size > 1) {
            size = 1;
        }

        for (int i = 0; i < size; i++) {
            popup.getMenu().add(0, i, 0, getString(R.string.Paste) + " " + titles.get(i));
        }

        // The edit item takes id size, right after the paste items with ids 0 to size - 1.
        popup.getMenu().add(0, size, 0, getString(R.string.EditTemplate));
        final int count = size;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                for (int j = 0; j < count; j++) {
                    if (item.getItemId() == j) {
                        // An empty notes field takes the template at once. Otherwise, as the
                        // existing comment describes, a confirmation dialog is used, so existing
                        // notes are replaced only after confirmation.
                        String text = notesField.getText().toString();
                        // Empty notes take the template straight away. Otherwise a confirmation
                        // dialog is shown with SetTextListener on its positive button.
                        if (text.equals("")) {
                            notesField.setText(dataList.get(j).replace("*!", ",").replace("#!", "\n"));
                        } else {
                            // Template data uses the same "*!" and "#!" escaping as stored entries
                            // and is unescaped the same way.
                            String templateData = dataList.get(j).replace("*!", ",").replace("#!", "\n");

                            AlertDialog.Builder myAlertBuilder = new AlertDialog.Builder(DataEntry.this);
                            myAlertBuilder.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.TemplateNotesPresentMessage))
                                .setCancelable(false).setPositiveButton(getString(R.string.PasteTemplate), new SetTextListener(DataEntry.this, templateData))
                                .setNegativeButton(getString(R.string.Cancel), new DataEntryNoOpListener(DataEntry.this));
                            AlertDialog alert11 = myAlertBuilder.create();
                            alert11.show();
                        }
                    }
                }
                // The edit item is recognised by its title text, not by its id.
                if (item.getTitle().equals(getString(R.string.EditTemplate))) {

                    // Opens the template settings screen with the same scale and deviceType extras
                    // this activity received.
                    Intent intent = new Intent(DataEntry.this, SettingsNotesTemplate.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
                return true;
            }
        });
        popup.show();
    }

    public void showNoStandardsAlert() {
        AlertDialog.Builder myAlertBuilder =
            new AlertDialog.Builder(this);
            myAlertBuilder.setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoStandardsAddedGoToScreen))
                .setCancelable(false).setPositiveButton(getString(R.string.GoToStandards), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int id) {
                    // Opens the standards settings screen for the current standardsId.
                    Intent intent = new Intent (DataEntry.this, SettingsStandardsView.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("standardsInt", standardsId);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
            });
            // The negative button has no action of its own. AlertDialog closes itself when any of
            // its buttons is tapped.
            myAlertBuilder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert11 = myAlertBuilder.create();
        alert11.show();
    }

    /**
     * Returns report HTML for the current field text: an optional logo and header block, a title
     * row in the class color, then the checked sections in the order standards, notes, homework.
     * It reads the live field text, not the stored slots.
     */
    public String buildReportHtml() {
        StringBuilder strBuilder = new StringBuilder();

        // A "Logo.png" file in the app's external files dir turns on the logo header.
        File img = new File(getExternalFilesDir(null) + "/Logo.png");
        boolean logoExists = img.exists();
        String pdfHeaderTextLocal = prefs.getString("pdfHeaderText", "");

        if (logoExists) {
            // With a logo, the style head is emitted before the logo table. Without one, only the
            // style block appended after this if/else is present.
            strBuilder.append("<html><head><style>\n" +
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
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                "th.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}\n" +
                "th.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    transform: rotate(-15deg);\n" +
                "    width: 100%;\n" +
                "    background-repeat: repeat-y;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}" +
                "</style>\n" +
                "\n" +
                "</head>");
            strBuilder.append("<TABLE BORDER=\"0\">");
            strBuilder.append("<TR>");
            // Any exception while loading, scaling or encoding the logo skips only the logo cell.
            // The header text cell is still added.
            try {
                Bitmap myBitmap;
                String imgPath = getExternalFilesDir(null) + "/Logo.png";
                myBitmap = new BitmapDrawable(getResources(), imgPath).getBitmap();
                int logoHeight = 50;
                int width = myBitmap.getWidth();
                int height = myBitmap.getHeight();

                // Keeps the aspect ratio at a display height of 50. For example, a 400×200 logo
                // gets a width of 400 × 50 / 200 = 100.
                width = width * logoHeight / height;

                int bigWidth = width * 4;
                // The bitmap is rendered at four times the display size (bigWidth by 200). For the
                // 100-wide example that is 400×200, while the img tag still displays it at width
                // by 50.
                Bitmap b = Bitmap.createScaledBitmap(myBitmap, bigWidth, 200, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // The PNG is base64-encoded into a data URI, so the HTML carries the image inline
                // instead of pointing to the file.
                String encodedLogo = BaseEncoding.base64().encode(byteArray);
                strBuilder.append("<TD><img src=\"data:image/png;base64," + encodedLogo + "\" width=\"" + width + "\" height=\"" + logoHeight + "\"></TD>");
            } catch (Exception e) {

            }
            strBuilder.append("<TD><I><FONT SIZE=1>");

            // Header text stores line breaks as "#!" and commas as "*!", like the entries. Each
            // line is followed by <BR>.
            String[] headerArray = pdfHeaderTextLocal.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                strBuilder.append(headerArray[i].replace("*!", ",") + "<BR>");
            }
            strBuilder.append("</I></TD></TR>");
            strBuilder.append("</TABLE>");
            strBuilder.append("<BR><BR>");
        } else if (!pdfHeaderTextLocal.equals("")){
            String[] headerArray = pdfHeaderTextLocal.split("#!");
            for (int i = 0; i < headerArray.length; i++) {
                strBuilder.append(headerArray[i].replace("*!", ",") + "<BR>");
            }
            strBuilder.append("<BR><BR>");
        }

        strBuilder.append("<html><head><style>\n" +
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
                "th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                "th.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}\n" +
                "th.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    transform: rotate(-15deg);\n" +
                "    width: 100%;\n" +
                "    background-repeat: repeat-y;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n" +
                "\n" +
                "</head>");

        // The watermark is added only when both the pro and trial flags are false.
        if (!proUnlocked && !trialMode) {
            strBuilder.append("<div class = \"watermark\"><I>" + getString(R.string.WaterMarkText) + "</I></div>");
        }
        strBuilder.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");

        // Masking with 0xFFFFFF drops alpha so the value fits "#%06X". For example, 0xFF2196F3
        // becomes "#2196F3".
        strBuilder.append("<tr><th class=\"roundLR\" bgcolor=\"" + String.format("#%06X", (0xFFFFFF & classColor)) + "\"><FONT SIZE=2>" + className +
            "<br><FONT SIZE=1>" + dateText + "</th></tr>");

        String standards = standardsField.getText().toString();
        String notes  = notesField.getText().toString();
        String homework = homeworkField.getText().toString();

        // Newlines become <br> before Html.fromHtml parses the text. Line breaks survive parsing
        // this way, and the field text is read as HTML.
        standards = standards.replace("\n", "<br>");
        notes = notes.replace("\n", "<br>");
        homework = homework.replace("\n", "<br>");

        // Row background starts at #F5F5F5 and switches after each included section, so adjacent
        // sections alternate in color.
        String bgcolor = "BGCOLOR=\"#F5F5F5\"";
        int backgroundCount = 0;
        // last is the index of the final checked section (0 standards, 1 notes, 2 homework). That
        // section closes the table with the rounded bottom row. If nothing is checked, last stays
        // 0 and no section rows are added.
        int last = 0;
        if (notesChecked) {
            last = 1;
        }
        if (homeworkChecked) {
            last = 2;
        }
        if (standardsChecked) {
            backgroundCount++;
            SpannableString message = new SpannableString(Html.fromHtml(standards));
            // Linkify adds link spans for web addresses, phone numbers, emails and map addresses.
            // Html.toHtml then writes those spans out as links.
            Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            if (last == 0) {
                strBuilder.append("<tbody><tr " + bgcolor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Standard) + "</B></td>" +
                    "</tr>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(message) + "</I></td></tr>");
                strBuilder.append("<tr BGCOLOR=\"#F5F5F5\"><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
            } else {
                strBuilder.append("<tbody><tr " + bgcolor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Standard) + "</B></td>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(message) + "</I></td></tr>");
            }
            bgcolor = "BGCOLOR=\"#EBEBEB\"";
        }
        if (notesChecked) {
            backgroundCount++;
            SpannableString message = new SpannableString(Html.fromHtml(notes));
            Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            if (last == 1) {
                strBuilder.append("<tr " + bgcolor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.LessonNotes) + "</B></td>" +
                    "</tr>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(message) + "</td></tr>");
                strBuilder.append("<tr " + bgcolor + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
            } else {
                strBuilder.append("<tr " + bgcolor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.LessonNotes) + "</B></td>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(message) + "</td></tr>");
            }
            // After notes, the color depends on how many sections came before. With all three
            // checked, the count is 2 and homework gets #F5F5F5. Without standards, the count is 1
            // and homework gets #EBEBEB.
            if (backgroundCount%2 != 0) {
                bgcolor = "BGCOLOR=\"#EBEBEB\"";
            } else {
                bgcolor = "BGCOLOR=\"#F5F5F5\"";
            }
        }
        if (homeworkChecked) {
            // No color update follows homework because it is always the last possible section.
            SpannableString message = new SpannableString(Html.fromHtml(homework));
            Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
            if (last == 2) {
                strBuilder.append("<tr " + bgcolor + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.Homework) + "</B></td>" +
                    "</tr>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(message) + "</td></tr>");
                strBuilder.append("<tr " + bgcolor + "><th class=\"roundBottomBoth\">&nbsp</th></tr>");
            } else {
                strBuilder.append("<tr " + bgcolor + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Homework) + "</B></td>" +
                    "</tr>");
                strBuilder.append("<tr " + bgcolor + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(message) + "</td></tr>");
            }
        }
        strBuilder.append("</tbody></table>");

        return strBuilder.toString();
    }
}
