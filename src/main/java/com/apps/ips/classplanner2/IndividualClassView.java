/*
 * Shows one class's notes as a month grid. The user can move between months and classes, drag a
 * filled day onto an empty class day, and export a PDF report. onCreate reads the class names,
 * colours, order and visibility from the "UserDB" preferences and builds the fixed layout once.
 * onStart reloads holidays, loadClassSettings fills the per-class weekday and two-week fields, and
 * rebuildCalendar redraws the grid from them. A class change calls loadClassSettings before
 * rebuildCalendar. Each day cell is keyed by an integer day offset kept as its view tag, and
 * generatePdf renders a date range to HTML in an off-screen WebView for PdfCreator.
 */
package com.apps.ips.classplanner2;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.common.io.BaseEncoding;

import app.listeners.ClassScheduleHelper;
import app.listeners.IndividualClassDismissListener;
import app.listeners.IndividualClassEmptyDialogListener;
import app.listeners.IndividualClassEndDateClickListener;
import app.listeners.IndividualClassMenuListener;
import app.listeners.IndividualClassReportDialogListener;
import app.listeners.IndividualClassStartDateClickListener;
import listeners.IndividualClassTutorialListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for a single class. It expects the launching intent to carry the "classID", "scale" and
 * "deviceType" extras. Most fields are public, and the listener classes from app.listeners are
 * handed this activity in their constructors.
 */
public class IndividualClassView extends AppCompatActivity
{
    public Toolbar toolbar;
    public LinearLayout calendarGrid;
    public LinearLayout weekContainer;
    public ScrollView calendarScroll;
    public ScrollView calendarMainScroll;
    /**
     * weekdayNames[0] is Sunday, because onCreate copies DateFormatSymbols entries 1 to 7, which
     * are indexed from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); monthNames[0] is January.
     */
    public String[] monthNames = new String[12], weekdayNames = new String[7];
    /**
     * displayCalendar holds the month on screen; each rebuildCalendar moves it to day 1 of that
     * month, and the arrow handlers step from there. pickerCalendar seeds the year, month and day
     * that showDatePicker opens on.
     */
    public Calendar displayCalendar, pickerCalendar;
    /**
     * Colour ints per class index 0 to 19, chosen from the 18 theme colours through the stored
     * "classColorInt" indices.
     */
    public int[] classColors = new int[20], classColorsDark = new int[20];
    public float scale;
    /**
     * unit is 5 dp in pixels and is the base spacing everywhere. widthDp is the screen width in
     * dp; above 650 the tablet layout puts the class list beside the grid.
     */
    public int unit, fontSize, selectedClass, screenWidth, screenHeight, widthDp;
    /**
     * Day offset of the cell being dragged, read from its tag on ACTION_DOWN and used by
     * ClassDragListener when the drop arrives.
     */
    public int dragDayIndex;
    /**
     * lastDragTime is the time, in ms, when the last drag started; ClassDragListener treats a drag
     * that ends within 500 ms of it without a drop as a tap.
     */
    public long lastDragTime, unusedTime = 0;
    /**
     * Set true by ClassDragListener on ACTION_DROP and cleared at the start of every touch event,
     * so a finished drop is not also taken as a tap.
     */
    public boolean dropped = false;
    public String extraText;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    /**
     * Copied from GlobalVar in onCreate. Class 0 works without either flag. Every other class
     * needs one of them to open, edit or drag notes. The PDF is watermarked when both are false.
     */
    public boolean hasSubscription = false, hasTrial = false;
    /**
     * Handed to IndividualDatePickerFragment as its target by showDatePicker. owner points back to
     * this activity, and handled starts false for each picker shown.
     */
    public class ClassDateListener {
        public boolean handled = false;
        public IndividualClassView owner = IndividualClassView.this;
    }

    //selectable background for tap animation
    public TypedValue selectableBackground;

    /**
     * Date labels of the date-range dialog for the all-days report; the start and end click
     * listeners are given this activity.
     */
    public TextView startDateView, endDateView, moveDateView;
    public String dateTarget;
    public TextView classSelectorView;
    public TextView monthTitleView;
    /**
     * Millisecond timestamps. semesterStart and semesterEnd come from the per-class preferences
     * and default to the current time. rangeStart and rangeEnd are reset to them whenever the
     * date-range dialog opens.
     */
    public long rangeStart, rangeEnd, semesterStart, semesterEnd, moveToDate;
    /**
     * The first three include flags persist in preferences. includeOneClassPerPage only lives in
     * this field. twoWeekMode mirrors the "useTwoWeeks" preference.
     */
    public boolean includeStandard, includeLessonNotes, includeHomework, hasDocsApp, twoWeekMode;

    /**
     * Class days of the selected class by weekday, 0 Sunday to 6 Saturday. The second array
     * applies to weeks whose twoWeekPattern entry is 1 while twoWeekMode is on.
     */
    public boolean[] weekdayClassDays = new boolean[7], weekdayClassDays2 = new boolean[7];
    /**
     * Indexed by the week index from ClassScheduleHelper.getWeekIndex. A value of 1 selects
     * weekdayClassDays2; any other value selects weekdayClassDays.
     */
    public int[] twoWeekPattern = new int[270];
    /**
     * Names may hold "*!", which every place that shows or files a name replaces with a comma.
     */
    public String[] classNames = new String[20];

    /**
     * Filled by the copy item of the day menu; the paste item appears only while at least one of
     * these is non-empty.
     */
    public String clipStandard = "", clipLesson = "", clipHw = "";

    /**
     * The same size as ClassCalendar's dayCount. Day offsets run to 1826 (31 December 2022),
     * and every day offset used with the holiday arrays must be below it.
     */
    public int dayCount = 1835;
    /**
     * All three are indexed by day offset and are cleared and refilled in onStart. holidayNames
     * entries are reset to empty strings, not null, because generatePdf calls equals on them.
     */
    public boolean[] holidayFlags = new boolean[dayCount];
    public String[] holidayNames = new String[dayCount];
    public boolean[] holidayMarked = new boolean[dayCount];
    public boolean includeOneClassPerPage = false;

    /**
     * One tab per class. Id 50 + i lets classClickListener recover the index. All 20 tabs exist,
     * but only visible classes are added to the side list.
     */
    public TextView[] classViews = new TextView[20];
    public boolean[] classVisible = new boolean[20];
    /**
     * classOrder[p] is the class index shown at position p of the class selector popup.
     */
    public int[] classOrder = new int[20];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Everything below builds the view once; month and class changes later only redraw the
        // grid through rebuildCalendar.
        super.onCreate(savedInstanceState);

        //has subscription
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        hasSubscription = globalVar.loggedIn;
        hasTrial = globalVar.ready;

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Settings and notes live in the private "UserDB" preferences. The one editor is kept and
        // shared with ClassDragListener and the PDF options dialog, which commit it.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        fontSize = 14;
        // getExtras returns null when the intent has no extras, and this line then throws. classID
        // must be 0 to 19, since it indexes the 20-entry class arrays.
        selectedClass = extras.getInt("classID");

        // scale is the pixels-per-dp factor supplied by the caller; every dp size on this screen
        // is multiplied by it.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        displayCalendar = Calendar.getInstance();

        String currentView = prefs.getString("currentView", "this week");
        pickerCalendar = Calendar.getInstance();

        // Base spacing: 5 dp in pixels, e.g. scale 2.0 gives 10 px, and every padding below is a
        // multiple of it.
        unit = (int) (scale * 5);

        // Report section flags default to true when never saved.
        includeStandard = prefs.getBoolean("reportIncludeStandard", true);
        includeLessonNotes = prefs.getBoolean("reportIncludeLessonNotes", true);
        includeHomework = prefs.getBoolean("reportIncludeHomework", true);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // E.g. 1080 px at scale 2.625 gives 411 dp, which selects the phone layout.
        widthDp = (int) (screenWidth/scale);

        // The name and sort lists start with a placeholder entry, so class i is read at position i
        // + 1. The visibility list has none and is read at position i.
        String classNamesStr = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNameList = classNamesStr.split(",");
        String classVisibilityStr = prefs.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false");
        String[] classVisibilityList = classVisibilityStr.split(",");

        // The 18 theme colours joined into one comma list, so the stored colour indices 0 to 17
        // can select from it; darkColors lists the matching dark shades in the same order.
        String primaryColors = ContextCompat.getColor(this, R.color.c1primary) + ","  + ContextCompat.getColor(this, R.color.c2primary)  + ','  +
                ContextCompat.getColor(this, R.color.c3primary)  + ','  + ContextCompat.getColor(this, R.color.c4primary)  + ','  +
                ContextCompat.getColor(this, R.color.c5primary)  + ','  + ContextCompat.getColor(this, R.color.c6primary)  + ','  +
                ContextCompat.getColor(this, R.color.c7primary)  + ','  + ContextCompat.getColor(this, R.color.c8primary)  + ','  +
                ContextCompat.getColor(this, R.color.c9primary)  + ','  + ContextCompat.getColor(this, R.color.c10primary) + ','  +
                ContextCompat.getColor(this, R.color.c11primary) + ','  + ContextCompat.getColor(this, R.color.c12primary) + ','  +
                ContextCompat.getColor(this, R.color.c13primary) + ','  + ContextCompat.getColor(this, R.color.c14primary) + ','  +
                ContextCompat.getColor(this, R.color.c15primary) + ','  + ContextCompat.getColor(this, R.color.c16primary) + ','  +
                ContextCompat.getColor(this, R.color.c17primary) + ','  + ContextCompat.getColor(this, R.color.c18primary);
        String darkColors = ContextCompat.getColor(this, R.color.c1dark) + ","  + ContextCompat.getColor(this, R.color.c2dark)  + ','  +
                ContextCompat.getColor(this, R.color.c3dark)  + ','  + ContextCompat.getColor(this, R.color.c4dark)  + ','  +
                ContextCompat.getColor(this, R.color.c5dark)  + ','  + ContextCompat.getColor(this, R.color.c6dark)  + ','  +
                ContextCompat.getColor(this, R.color.c7dark)  + ','  + ContextCompat.getColor(this, R.color.c8dark)  + ','  +
                ContextCompat.getColor(this, R.color.c9dark)  + ','  + ContextCompat.getColor(this, R.color.c10dark) + ','  +
                ContextCompat.getColor(this, R.color.c11dark) + ','  + ContextCompat.getColor(this, R.color.c12dark) + ','  +
                ContextCompat.getColor(this, R.color.c13dark) + ','  + ContextCompat.getColor(this, R.color.c14dark) + ','  +
                ContextCompat.getColor(this, R.color.c15dark) + ','  + ContextCompat.getColor(this, R.color.c16dark) + ','  +
                ContextCompat.getColor(this, R.color.c17dark) + ','  + ContextCompat.getColor(this, R.color.c18dark);


        String[] primaryColorList = primaryColors.split(",");
        String[] darkColorList = darkColors.split(",");
        // One colour index per class, in class order; by default class 0 uses index 7 and class 1
        // uses index 11.
        String classColorStr = prefs.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15");
        String[] colorIndexList = classColorStr.split(",");

        String sortStr = prefs.getString("classSortInt", " ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ");
        String[] sortInt = sortStr.split(",");

        // Parsing needs at least 21 entries in the name and sort lists and 20 in the visibility
        // and colour lists; shorter stored strings throw ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 20; i++) {

            classOrder[i] = Integer.parseInt(sortInt[i + 1]);
            // An empty stored name becomes the ClassText string plus the one-based number, so
            // class index 2 is labelled with 3.
            if (classNameList[i+1].equals(""))
                classNames[i] = getString(R.string.ClassText) + ' ' + (i+1);
            else
                classNames[i] = classNameList[i+1];

            // Only the exact text "true" makes a class visible; anything else hides it.
            if (classVisibilityList[i].equals("true"))
                classVisible[i] = true;
            else
                classVisible[i] = false;

            // Two lookups: the class's stored index selects an entry of the joined list, whose
            // text is parsed back to the colour int.
            classColors[i]      = Integer.parseInt(primaryColorList[Integer.parseInt(colorIndexList[i])]);
            classColorsDark[i]  = Integer.parseInt(darkColorList   [Integer.parseInt(colorIndexList[i])]);
        }

        //create the view in one giant functions
        setContentView(R.layout.classview_main_layout);

        LinearLayout mainLayout = findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        //our navigation bar at the bottom
        BottomAppBar bottomAppBar = findViewById(R.id.bottom_app_bar);
        bottomAppBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        bottomAppBar.setElevation(20);
        bottomAppBar.setPadding(0, 0, 0, 0);
        bottomAppBar.setTitleTextColor(Color.rgb(255, 255, 255));

        // Bottom bar content width less 28 dp; on phones each arrow area takes half of it.
        int padding = 0, windowWidth = screenWidth - (int)(28 * scale);
        int arrowWidth = windowWidth / 2;

        // Above 600 dp the arrows are fixed at 300 dp each, and the left padding centres the pair.
        // E.g. 1600 px at scale 2 is 800 dp, so padding is (1600 - 1200 - 56) / 2 = 172 px.
        if (widthDp > 600)
        {
            padding = (screenWidth - (int)(600 * scale) - (int)(28 * scale)) / 2;
            arrowWidth = (int)(300 * scale);
        }

        LinearLayout.LayoutParams leftParams  = new LinearLayout.LayoutParams(arrowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        leftParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(arrowWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.CENTER;

        LinearLayout previousLayout = new LinearLayout(IndividualClassView.this);
        previousLayout.setOrientation(LinearLayout.VERTICAL);
        previousLayout.setPadding(0, 2 * unit, 0, 2 * unit);
        previousLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
        previousLayout.setBackgroundResource(selectableBackground.resourceId);
        // Blocks going before January 2018. Otherwise it steps back day-of-month plus one days,
        // which always lands in the previous month. From day 1, where rebuildCalendar leaves the
        // calendar, the step is 2 days, e.g. day 27 of a 28-day month. rebuildCalendar then moves
        // to day 1 again.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int year = displayCalendar.get(Calendar.YEAR);
                int month = displayCalendar.get(Calendar.MONTH);

                if (year == 2018 && month == Calendar.JANUARY)
                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoBefore2018));
                else
                {
                    int day = displayCalendar.get(Calendar.DAY_OF_MONTH);
                    displayCalendar.add(Calendar.DATE, -day - 1);

                    // invalidateOptionsMenu makes onPrepareOptionsMenu retitle the month PDF item
                    // after the new month.
                    invalidateOptionsMenu();
                    rebuildCalendar();
                }
            }
        });

        ImageView previousArrow = new ImageView(IndividualClassView.this);
        previousArrow.setImageResource(R.drawable.vector_previous);
        previousArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        previousArrow.setLayoutParams(rightParams);
        previousLayout.addView(previousArrow);

        // Mirror of the previous-month area, but steps forward.
        LinearLayout nextLayout = new LinearLayout(IndividualClassView.this);
        nextLayout.setOrientation(LinearLayout.VERTICAL);
        nextLayout.setPadding(0, 2 * unit, 0, 2 * unit);
        nextLayout.setBackgroundResource(selectableBackground.resourceId);
        nextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1));
        // Blocks going past December 2022. Otherwise it adds days to reach day 1 of the next
        // month: on day 1 of a 31-day month the step is -1 + 31 + 1 = 31 days.
        nextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                int year = displayCalendar.get(Calendar.YEAR);
                int month = displayCalendar.get(Calendar.MONTH);

                if (year == 2022 && month == Calendar.DECEMBER)
                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoBeyond2018));
                else
                {
                    int maxDays = displayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int day = displayCalendar.get(Calendar.DAY_OF_MONTH);
                    displayCalendar.add(Calendar.DATE, -day + maxDays + 1);

                    invalidateOptionsMenu();
                    rebuildCalendar();
                }
            }
        });

        ImageView nextArrow = new ImageView(IndividualClassView.this);
        nextArrow.setImageResource(R.drawable.vector_next);
        nextArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        nextArrow.setLayoutParams(rightParams);
        nextLayout.addView(nextArrow);

        // Holds both arrow areas; the left padding is the centring value computed above, zero on
        // screens of 600 dp or less.
        LinearLayout arrowsLayout = new LinearLayout(IndividualClassView.this);
        arrowsLayout.setPadding(padding, 0, 0, 0);
        arrowsLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrowsLayout.setGravity(Gravity.CENTER_VERTICAL);
        arrowsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        arrowsLayout.addView(previousLayout);
        arrowsLayout.addView(nextLayout);

        bottomAppBar.addView(arrowsLayout);

        //tool bar
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        // The title is hidden on phones, where the class name appears in classSelectorView
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mainLayout.addView(toolbar);

        // In the light theme the status bar uses dark icons, so they stay visible on the primary
        // background colour set just after.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // Light theme is active, use dark status bar icons
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        //header with the class selector and the month title, placed right underneath the toolbar
        LinearLayout monthHeader = new LinearLayout(IndividualClassView.this);
        monthHeader.setOrientation(LinearLayout.VERTICAL);
        monthHeader.setGravity(Gravity.CENTER_HORIZONTAL);

        // On phones this tappable label stands in for the side class list and opens
        // selectClassPopup; loadClassSettings keeps its text current.
        classSelectorView = new TextView(IndividualClassView.this);
        classSelectorView.setPadding(unit, unit, unit, unit);
        classSelectorView.setTextSize(18);
        classSelectorView.setGravity(Gravity.CENTER_HORIZONTAL);
        classSelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectClassPopup(classSelectorView);
            }
        });
        classSelectorView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        // Tablets name the class in the toolbar and the 200 dp side list instead, so the selector
        // is left out and the header is indented 42 units, 210 dp.
        if (widthDp <= 650)
            monthHeader.addView(classSelectorView);
        else
            monthHeader.setPadding(unit * 42, 0, unit * 2, 0);

        // Month and year title, set by rebuildCalendar.
        monthTitleView = new TextView(IndividualClassView.this);
        monthTitleView.setTextSize(18);
        monthTitleView.setGravity(Gravity.CENTER);
        monthTitleView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

        monthHeader.addView(monthTitleView);

        // Holds the weekday heading row, rebuilt by rebuildCalendar so its columns match the grid.
        weekContainer = new LinearLayout(IndividualClassView.this);
        weekContainer.setOrientation(LinearLayout.VERTICAL);
        monthHeader.addView(weekContainer);

        mainLayout.addView(monthHeader);

        // calendarMainScroll scrolls the class list, which only tablets show. calendarScroll
        // scrolls the month grid on every screen.
        calendarMainScroll = new ScrollView(IndividualClassView.this);
        calendarScroll = new ScrollView(IndividualClassView.this);

        LinearLayout calendarContainer = new LinearLayout(IndividualClassView.this);
        calendarContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        calendarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout classLayout = new LinearLayout(IndividualClassView.this);
        classLayout.setOrientation(LinearLayout.VERTICAL);

        calendarGrid = new LinearLayout(IndividualClassView.this);
        calendarGrid.setOrientation(LinearLayout.VERTICAL);
        calendarGrid.setPadding(unit * 2, unit * 2, unit * 2, unit * 2);
        calendarGrid.setClipToPadding(false);
        calendarGrid.setGravity(Gravity.CENTER_HORIZONTAL);

        // On tablets the grid gets the screen width less the 200 dp class list.
        if (widthDp > 650) //if our width is > 650 dp (if we're using a tablet)
            calendarGrid.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - (int)(200 * scale), LinearLayout.LayoutParams.MATCH_PARENT));

        calendarMainScroll.addView(classLayout);
        calendarContainer.addView(calendarMainScroll);

        calendarScroll.addView(calendarGrid);

        //main layout contains the list of classes to the left
        LinearLayout mainContentLayout = new LinearLayout(IndividualClassView.this);
        mainContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //the following are the classes listed on the left, into the drawer
        int h;
        // Tab height is 50 dp on "phone" and "stablet" and 60 dp otherwise, rounded to the nearest
        // pixel by the added 0.5.
        if (deviceType.equals("phone") || deviceType.equals("stablet"))
            h = (int) (50 * scale + 0.5f);
        else
            h = (int) (60 * scale + 0.5f);

        // Every tab is created so classViews can be indexed by any class, but only visible ones,
        // each followed by a 1 px separator line, join the list.
        for (int i = 0; i < 20; i++) {
            classViews[i] = new TextView(IndividualClassView.this);
            classViews[i].setId(50 + i);
            // Stored names use "*!" for commas.
            classViews[i].setText(classNames[i].replace("*!", ","));
            classViews[i].setHeight(h);
            classViews[i].setWidth((int) (200 * scale));
            classViews[i].setTextSize(fontSize);
            classViews[i].setGravity(Gravity.CENTER);
            classViews[i].setOnClickListener(classClickListener);

            if (classVisible[i])
            {
                classLayout.addView(classViews[i]);

                LinearLayout l = new LinearLayout(IndividualClassView.this);
                l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                l.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLineSeparator));

                classLayout.addView(l);
            }
        }

        // Only tablets put the class list beside the grid; phones show the grid alone and switch
        // classes through classSelectorView.
        if (widthDp > 650)
        {
            mainContentLayout.addView(calendarContainer);
            mainContentLayout.addView(calendarScroll);
            mainLayout.addView(mainContentLayout);

            // The highlight is applied only here, because the tabs are not in the layout on
            // phones.
            highlightClassTab(selectedClass);
        }
        else
        {
            mainLayout.addView(calendarScroll);
        }

        //month/day names
        String[] s = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++)
            weekdayNames[i] = s[i + 1];

        // getShortMonths has 13 entries; only the first 12 are copied, 0 being January.
        s = new DateFormatSymbols().getShortMonths();
        for (int i = 0; i < monthNames.length; i++)
            monthNames[i] = s[i];

        if (widthDp > 650) //on a large screen, the class name is shown in the toolbar
            toolbar.setTitle(classNames[selectedClass].replace("*!", ","));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_individual_class, menu);
        return true;
    }

    /**
     * Every case leaves the switch and ends in the superclass call, whose return value the
     * framework receives.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            // The Help dialog cannot be cancelled by touching outside; its positive button is
            // handled by IndividualClassTutorialListener.
            case R.id.Help:

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.Tips))
                        .setMessage(getString(R.string.DragMessage))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.YouTubeTutorial), new IndividualClassTutorialListener(this))
                        .setNegativeButton(getString(R.string.Dismiss), new IndividualClassEmptyDialogListener(this));

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            // The three quick reports share showPdfOptions. The type string chooses both the date
            // range in generatePdf and the file name in pdfPath.
            case R.id.monthPDF:
                showPdfOptions("month");
                break;
            case R.id.weekPDF:
                showPdfOptions("1week");
                break;
            case R.id.nextWeekPDF:
                showPdfOptions("nextweek");
                break;
            // The all-days report first deletes any earlier file of the same name. It then asks
            // for the sections and a date range. IndividualClassReportDialogListener handles View
            // PDF and receives the checkbox array.
            case R.id.allPDF:

                File f1 = new File(getExternalFilesDir(null) + pdfPath("all"));
                if (f1.exists())
                    f1.delete();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                //report content options
                final LinearLayout linearLayout = new LinearLayout(IndividualClassView.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(unit,unit,unit,unit);

                // Sized 6 but only entries 0 to 3 are made: standard, lesson notes, homework and
                // one class per page, the order showPdfOptions also reads them in.
                final LinearLayout[] ll = new LinearLayout[6];
                final TextView[] tv     = new TextView[6];
                final CheckBox[] chk   = new CheckBox[6];

                for (int i = 0; i < 4; i++) {
                    ll[i] = new LinearLayout(IndividualClassView.this);
                    ll[i].setOrientation(LinearLayout.HORIZONTAL);
                    ll[i].setPadding(unit, unit, unit, unit);

                    tv[i] = new TextView(IndividualClassView.this);
                    tv[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                    tv[i].setTextSize(17);

                    chk[i] = new CheckBox(IndividualClassView.this);
                    ll[i].addView(chk[i]);
                    ll[i].addView(tv[i]);

                    linearLayout.addView(ll[i]);
                }

                // Extra top padding separates the one-class-per-page option from the three section
                // options.
                ll[3].setPadding(unit, 3 * unit, unit, unit);

                tv[0].setText(getString(R.string.Standard));
                tv[1].setText(getString(R.string.LessonNotes));
                tv[2].setText(getString(R.string.Homework));
                tv[3].setText(getString(R.string.OneClassPerPage));

                // Each checkbox starts from its current include flag.
                if (includeStandard) {
                    chk[0].setChecked(true);
                }
                else {
                    chk[0].setChecked(false);
                }

                if (includeLessonNotes) {
                    chk[1].setChecked(true);
                }
                else {
                    chk[1].setChecked(false);
                }

                if (includeHomework) {
                    chk[2].setChecked(true);
                }
                else {
                    chk[2].setChecked(false);
                }

                if (includeOneClassPerPage) {
                    chk[3].setChecked(true);
                }
                else {
                    chk[3].setChecked(false);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                // The dialog's range starts as the selected class's semester, in "d MMM yyyy"
                // form.
                rangeStart = semesterStart;
                rangeEnd = semesterEnd;

                int labelWidth = (int) (140 * scale);

                LinearLayout startL = new LinearLayout(IndividualClassView.this);
                startL.setOrientation(LinearLayout.HORIZONTAL);
                startL.setPadding(unit * 2, unit * 2, unit, unit);

                TextView startLabel = new TextView(IndividualClassView.this);
                startLabel.setText(getString(R.string.StartDate) + ":");
                startLabel.setWidth(labelWidth);
                startLabel.setPadding(unit, unit, unit * 4, unit);
                startLabel.setTextSize(16);

                startDateView = new TextView(IndividualClassView.this);
                startDateView.setText(getString(R.string.Select));
                startDateView.setPadding(unit, unit, unit, unit);
                startDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                startDateView.setTextSize(16);
                startDateView.setText(dateFormat.format(new Date(rangeStart)));
                startDateView.setOnClickListener(new IndividualClassStartDateClickListener(this));

                startL.addView(startLabel);
                startL.addView(startDateView);

                LinearLayout endL = new LinearLayout(IndividualClassView.this);
                endL.setOrientation(LinearLayout.HORIZONTAL);
                endL.setPadding(unit * 2, unit, unit, unit);

                TextView endLabel = new TextView(IndividualClassView.this);
                endLabel.setText(getString(R.string.EndDate) + ":");
                endLabel.setWidth(labelWidth);
                endLabel.setPadding(unit, unit, unit * 4, unit);
                endLabel.setTextSize(16);

                endDateView = new TextView(IndividualClassView.this);
                endDateView.setText(getString(R.string.Select));
                endDateView.setWidth(labelWidth);
                endDateView.setPadding(unit, unit, unit, unit);
                endDateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                endDateView.setTextSize(16);
                endDateView.setText(dateFormat.format(new Date(rangeEnd)));
                endDateView.setOnClickListener(new IndividualClassEndDateClickListener(this));

                endL.addView(endLabel);
                endL.addView(endDateView);

                linearLayout.addView(startL);
                linearLayout.addView(endL);

                // Cannot be cancelled by touching outside; only View PDF or Dismiss closes it.
                builder.setTitle(getString(R.string.SelectDateRange))
                        .setView(linearLayout)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ViewPDF), new IndividualClassReportDialogListener(this, chk))
                        .setNegativeButton(getString(R.string.Dismiss), new IndividualClassDismissListener(this));

                AlertDialog dialog = builder.create();
                dialog.show();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers to open SettingsSubscription, passing the same scale, font size and device type this
     * screen received; Dismiss only closes the dialog.
     */
    public void showSubscriptionDialog(String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.Alert))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent;
                        myIntent = new Intent(IndividualClassView.this, SettingsSubscription.class);
                        myIntent.putExtra("scale", scale);
                        myIntent.putExtra("fontSize", fontSize);
                        myIntent.putExtra("deviceType", deviceType);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs each time the menu is invalidated, as the month arrows do. The icons are tinted, and
     * the month PDF item is renamed to the full name of the displayed month followed by "PDF".
     * Expects the menu to contain the PDF, Help and monthPDF items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem pdf  = menu.findItem(R.id.PDF);
        MenuItem help  = menu.findItem(R.id.Help);

        pdf.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        help.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        MenuItem mPDF  = menu.findItem(R.id.monthPDF);
        mPDF.setTitle(dateFormat.format(new Date(displayCalendar.getTimeInMillis())) + " PDF");

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Lists all 20 classes, visible or not, in classOrder's order. The item id is the position,
     * which classOrder maps back to a class index. E.g. with classOrder starting 3, 0, tapping the
     * first item selects class 3.
     */
    public void selectClassPopup(View v) {

        PopupMenu popup = new PopupMenu(IndividualClassView.this, v);

        for (int i = 0; i < 20; i++)
            popup.getMenu().add(0, i, 0, classNames[classOrder[i]].replace("*!", ","));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int j = item.getItemId();
                selectedClass = classOrder[j];
                // Settings must be reloaded first, because rebuildCalendar reads the selected
                // class's weekday and two-week fields.
                loadClassSettings(selectedClass);
                rebuildCalendar();

                return true;
            }
        });

        popup.show();
    }
    
    /**
     * The framework calls this after onStart, so it redraws the grid onStart built from the
     * intent's class using the saved class and month.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            selectedClass = savedInstanceState.getInt("classID");
            // The saved time is a day within the saved month; rebuildCalendar moves it to day 1
            // again.
            displayCalendar.setTimeInMillis(savedInstanceState.getLong("calendarLong"));

            toolbar.setTitle(classNames[selectedClass].replace("*!", ","));

            loadClassSettings(selectedClass);
            rebuildCalendar();
            highlightClassTab(selectedClass);

            if (widthDp > 650) //on a large screen, the class name is shown in the toolbar
                toolbar.setTitle(classNames[selectedClass].replace("*!", ","));
        }
    }

    /**
     * Uses the same "classID" key as the launching intent; "calendarLong" keeps the displayed
     * month when the activity is recreated, e.g. on rotation.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("classID", selectedClass);
        savedInstanceState.putLong("calendarLong", displayCalendar.getTimeInMillis());
    }

    /**
     * A plain notice whose only button, Dismiss, closes it; touching outside does not.
     */
    public void showMessageDialog(String title, String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Dismiss),new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs on each return to this screen, so holidays and class settings are reread and the grid
     * reflects preferences changed while another screen, such as DataEntry, was open.
     */
    public void onStart()
    {
        super.onStart();

        //reset and reload which days are holidays
        for (int i = 0; i < dayCount; i++) {
            // Clearing first drops holidays removed since the last visit.
            holidayFlags[i] = false;
            holidayMarked[i] = false;
            holidayNames[i] = "";
        }

        String holidaysStr = prefs.getString("holidays", " , ");
        String[] holidaysInt = holidaysStr.split(",");

        //stored as name,day pairs after a leading placeholder
        int holidayCount = (holidaysInt.length - 2)/2;
        for (int i = 0; i < holidayCount; i++)
        {
            // Example: " ,Winter,120, " splits into four entries, giving (4 - 2) / 2 = 1 holiday,
            // named "Winter", on offset 120. The default " , " gives 0 holidays.
            int day = Integer.parseInt(holidaysInt[2 + i*2]);

            // Negative offsets are skipped; any other offset must be below dayCount or the array
            // write throws.
            if (day >= 0) {
                holidayNames[day] = holidaysInt[1 + i * 2].replace("*!", ",");
                holidayFlags[day] = true;
            }
        }

        loadClassSettings(selectedClass);
        rebuildCalendar();

        // On tablets the side list scrolls 250 ms later by 12 units, 60 dp, per class index toward
        // the selected tab.
        if (widthDp > 650)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    calendarMainScroll.smoothScrollTo(0, selectedClass * 12 * unit);
                }
            }, 250);
        }
    }

    /**
     * Loads the given class's schedule into the shared fields read by rebuildCalendar and
     * generatePdf; it redraws nothing itself.
     */
    public void loadClassSettings(int classPicked)
    {
        twoWeekMode = prefs.getBoolean("useTwoWeeks", false);
        // Semester bounds are stored per class; an unsaved class gets the current time for both.
        semesterStart = prefs.getLong("semesterStart" + classPicked, System.currentTimeMillis());
        semesterEnd = prefs.getLong("semesterEnd" + classPicked, System.currentTimeMillis());

        // Entry i is weekday i with 0 as Sunday, matching DAY_OF_WEEK - 1 elsewhere. Only the
        // first 7 entries are read, so the default's eighth value has no effect.
        String classWeekStr = prefs.getString("classDays" + classPicked, "false,true,true,true,true,true,false,true");
        String[] classWeekStrInt = classWeekStr.split(",");
        for (int i = 0; i < 7; i++) {
            if (classWeekStrInt[i].equals("true"))
                weekdayClassDays[i] = true;
            else
                weekdayClassDays[i] = false;
        }

        if (twoWeekMode)
        {
            // The week pattern has one stored key for all classes, while the weekday sets are
            // stored per class.
            String twoWeekPatternStr = prefs.getString("twoWeekIntString", "new");
            // "new" means no pattern was saved. Weeks then alternate 0, 1, 0, 1, so every odd week
            // uses the second weekday set.
            if (twoWeekPatternStr.equals("new"))
            {
                for (int i = 0; i < 270; i++)
                {
                    if (i % 2 == 0)
                        twoWeekPattern[i] = 0;
                    else
                        twoWeekPattern[i] = 1;
                }
            }
            else
            {
                String[] twoWeekPatternInt = twoWeekPatternStr.split(",");
                for (int i = 0; i < 270; i++)
                {
                    // Week i is read from position i + 1, after a placeholder, only when length >=
                    // i + 3, i.e. at least one entry follows it; later weeks alternate. E.g. 5
                    // stored entries fill weeks 0 to 2 from positions 1 to 3, then week 3 gets 1
                    // and week 4 gets 0.
                    if (twoWeekPatternInt.length >= i+3)
                        twoWeekPattern[i] = Integer.parseInt(twoWeekPatternInt[i + 1]);
                    else
                    {
                        if (i % 2 == 0)
                            twoWeekPattern[i] = 0;
                        else
                            twoWeekPattern[i] = 1;
                    }
                }
            }

            // The second weekday set is loaded only in two-week mode; otherwise weekdayClassDays2
            // keeps whatever it held before.
            String classWeekStr2 = prefs.getString("classDays2-" + classPicked, "false,true,true,true,true,true,false,true");
            String[] classWeekStr2Int = classWeekStr2.split(",");

            for (int i = 0; i < 7; i++) {
                if (classWeekStr2Int[i].equals("true"))
                    weekdayClassDays2[i] = true;
                else
                    weekdayClassDays2[i] = false;
            }
        }

        classSelectorView.setText(classNames[selectedClass].replace("*!", ","));
    }

    /**
     * Shared by every class tab. The tab id minus 50 is the class index, so the ids assigned in
     * onCreate and this subtraction must stay in step.
     */
    public View.OnClickListener classClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            selectedClass = v.getId() - 50;
            toolbar.setTitle(classNames[selectedClass].replace("*!", ","));
            loadClassSettings(selectedClass);
            highlightClassTab(selectedClass);
            rebuildCalendar();
        }
    };

    /**
     * Resets all 20 tabs to the plain style, then draws the given tab bold and white on
     * classColors[selectedClass].
     */
    public void highlightClassTab(int classID)
    {
        for (int i = 0; i < 20; i++)
        {
            classViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            classViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
            classViews[i].setTypeface(null, Typeface.NORMAL);
            classViews[i].setTypeface(null, Typeface.NORMAL);
        }

        classViews[classID].setTextColor(Color.WHITE);
        classViews[classID].setBackgroundColor(classColors[selectedClass]);
        classViews[classID].setTypeface(null, Typeface.BOLD);
    }

    /**
     * Rebuilds the heading row and the six-row grid from nothing each time. It moves
     * displayCalendar to day 1 of its month, and the arrow handlers step from that day.
     */
    public void rebuildCalendar()
    {
        calendarGrid.removeAllViews();
        weekContainer.removeAllViews();

        // Set title
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Date date = new Date(displayCalendar.getTimeInMillis());
        monthTitleView.setText(dateFormat.format(date));

        //determine which days of the week will be shown
        boolean[] dayShown = new boolean[7];

        // Seven flags, Sunday first, for which weekday columns appear; cellCount counts those
        // shown and divides the grid width between them.
        String dayStatusStr = prefs.getString("dayStatus", "false,true,true,true,true,true,false,");
        String[] dayStatus = dayStatusStr.split(",");
        int cellCount = 0;
        for (int i = 0; i < 7; i++)
        {
            if (dayStatus[i].equals("true")) {
                dayShown[i] = true;
                cellCount++;
            }
            else
                dayShown[i] = false;
        }

        Calendar today = Calendar.getInstance();
        int currentDate = today.get(Calendar.DAY_OF_MONTH);
        boolean currentMonth = false;
        int y1 = today.get(Calendar.YEAR);
        int y2 = displayCalendar.get(Calendar.YEAR);
        int m1 = today.get(Calendar.MONTH);
        int m2 = displayCalendar.get(Calendar.MONTH);
        // True only when the displayed month and year are today's, so the today marker is drawn
        // only then.
        if (y1 == y2 && m1 == m2)
            currentMonth = true;

        // Set calendar to the first day of the month
        displayCalendar.add(Calendar.DATE, -displayCalendar.get(Calendar.DATE) + 1);

        // Days in month and first day of month
        int daysInMonth = displayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        //what day of the week the first day is on, 0 = Sunday to 6 = Saturday
        int startDay = displayCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        //cell sizes
        int cellWidth, cellHeight;
        // The grid width is shared by the shown columns: 40 dp of margin on phones, 240 dp on
        // tablets to leave room for the class list. E.g. 1080 px at scale 2.625 with 5 days gives
        // (1080 - 105) / 5 = 195 px.
        if (widthDp < 650)
            cellWidth = (screenWidth - (int)(40 * scale)) / cellCount;
        else
            cellWidth = (screenWidth - (int)(240 * scale)) / cellCount;

        // Six rows share the screen height less 200 dp. No row is shorter than 100 dp, so short
        // screens scroll instead.
        cellHeight = ((screenHeight - (int)(200 * scale)) / 6);

        //we have a minimum cell size of 100 dp
        if (cellHeight < (int)(100*scale))
            cellHeight = (int)(100*scale);

        String[] shortWeekdays = new DateFormatSymbols().getShortWeekdays();

        //heading row for all of the week days
        LinearLayout headingRow = new LinearLayout(IndividualClassView.this);
        headingRow.setOrientation(LinearLayout.HORIZONTAL);
        headingRow.setPadding(unit*4, unit, unit*4, unit);

        // Heading cells use the grid's cell width and the same dayShown test, so each name sits
        // over its column.
        for (int i = 0; i < 7; i++)
        {
            if (dayShown[i])
            {
                TextView dayNameView = new TextView(IndividualClassView.this);
                dayNameView.setTextSize(14);
                dayNameView.setWidth(cellWidth);
                dayNameView.setGravity(Gravity.CENTER);
                dayNameView.setText(shortWeekdays[i + 1].toUpperCase());
                dayNameView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                headingRow.addView(dayNameView);
            }
        }

        weekContainer.addView(headingRow);

        //calendar rows
        LinearLayout calendarVerticalLayout = new LinearLayout(IndividualClassView.this);
        calendarVerticalLayout.setOrientation(LinearLayout.VERTICAL);
        calendarVerticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Supplies the week index, day offset and saved note fields for the cells below.
        ClassScheduleHelper classData = new ClassScheduleHelper();

        for (int row = 0; row < 6; row++)
        {
            // Day 1 plus row * 7 days always falls in this row of the grid, so its week index
            // chooses the weekday set for the whole row.
            Calendar cal3 = Calendar.getInstance();
            cal3.setTimeInMillis(displayCalendar.getTimeInMillis());
            cal3.add(Calendar.DATE, row*7);
            int weekNum = classData.getWeekIndex(cal3);

            LinearLayout weekRow = new LinearLayout(IndividualClassView.this);
            weekRow.setOrientation(LinearLayout.HORIZONTAL);

            // Cells before the first of the month are not added, so right-aligning the first row
            // puts its cells in the right columns.
            if (row == 0)
                weekRow.setGravity(Gravity.END);

            // Columns run 0 Sunday to 6 Saturday, matching the weekday arrays.
            for (int col = 0; col < 7; col++)
            {
                boolean activeDay;

                if (twoWeekMode)
                {
                    if (twoWeekPattern[weekNum] == 1)
                        activeDay = weekdayClassDays2[col];
                    else
                        activeDay = weekdayClassDays[col];
                }
                else
                    activeDay = weekdayClassDays[col];

                // Hidden weekdays are skipped without changing the cell numbers, so each date
                // keeps its weekday column.
                if (dayShown[col])
                {
                    // Counts cells from the top left. E.g. a month starting on Wednesday (startDay
                    // 3) with 30 days fills cells 3 to 32 with days 1 to 30.
                    int cell = row * 7 + col;

                    if (cell < startDay || cell >= daysInMonth + startDay)
                        ;//succeeding or preceding month
                    else
                    {
                        Calendar cal2;
                        int day, dayNum;

                        cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(displayCalendar.getTimeInMillis());

                        dayNum = cell - startDay;
                        cal2.add(Calendar.DATE, dayNum);
                        // This offset keys the cell's holiday lookup, saved notes, drag and
                        // DataEntry launch, and must be below dayCount.
                        day = classData.getDayOfYearOffset(cal2);

                        LinearLayout cellLayout = new LinearLayout(IndividualClassView.this);
                        cellLayout.setOrientation(LinearLayout.VERTICAL);
                        cellLayout.setPadding(unit, unit, unit, unit);
                        cellLayout.setClipToPadding(false);
                        cellLayout.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));

                        LinearLayout colorHolder = new LinearLayout(IndividualClassView.this);
                        colorHolder.setOrientation(LinearLayout.VERTICAL);
                        colorHolder.setClipToOutline(true);
                        colorHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // The tag carries the offset to DragStartTouchListener and
                        // ClassDragListener.
                        colorHolder.setTag(day);

                        colorHolder.setBackgroundResource(R.drawable.white_rectangle_with_corners);

                        // Class days get the elevated tint and, in the light theme only, 5 px of
                        // elevation; other days get the secondary background tint.
                        if (activeDay) {
                            colorHolder.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated),
                                    PorterDuff.Mode.MULTIPLY);

                            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                            if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO)
                                colorHolder.setElevation(5);
                        }
                        else
                            colorHolder.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorBackgroundSecondary),
                                PorterDuff.Mode.MULTIPLY);

                        // Copied to a final local so the dots listener below can use it.
                        final int daySelected = day;
                        LinearLayout topRow = new LinearLayout(IndividualClassView.this);
                        topRow.setOrientation(LinearLayout.HORIZONTAL);

                        TextView dateTextView = new TextView(IndividualClassView.this);
                        dateTextView.setText("" + (dayNum + 1));
                        dateTextView.setWidth((int)(scale * 30));
                        dateTextView.setPadding(unit, unit, unit, unit);

                        // Today's date is drawn white on a circle, made from a square bitmap two
                        // units wide filled with the toolbar colour and made circular by
                        // RoundedBitmapDrawable.
                        if (currentMonth && (dayNum + 1) == currentDate)
                        {
                            dateTextView.setTextColor(Color.WHITE);
                            dateTextView.setGravity(Gravity.CENTER);
                            int relSize = unit;
                            Bitmap myBitmap = Bitmap.createBitmap(relSize * 2, relSize * 2, Bitmap.Config.ARGB_8888);
                            Canvas myCanvas = new Canvas(myBitmap);
                            myCanvas.drawColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                            myCanvas.drawBitmap(myBitmap, 0, 0, (Paint) null);
                            RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(getResources(), myBitmap);
                            mDrawable.setCircular(true);
                            dateTextView.setBackground(mDrawable);
                        }
                        else
                            dateTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

                        TextView dateTextViewPadding = new TextView(IndividualClassView.this);
                        // Spacer between the date and the dots icon: the cell width less 70 dp,
                        // pushing the icon to the right edge.
                        dateTextViewPadding.setWidth(cellWidth - (int)(70 * scale));

                        final ImageView dotsImageView = new ImageView(IndividualClassView.this);
                        dotsImageView.setImageResource(R.drawable.vector_more_dots_h);
                        dotsImageView.setPadding(unit, unit, unit, unit);
                        dotsImageView.setBackgroundResource(selectableBackground.resourceId);
                        dotsImageView.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                        // Notes are read again when the menu opens, so its items match what is
                        // saved then. The raw stored text, without the display replacements, is
                        // handed to IndividualClassMenuListener.
                        dotsImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int daySelectedInt = daySelected;

                                ClassScheduleHelper classData = new ClassScheduleHelper();

                                String standardSaved = classData.getSavedField(IndividualClassView.this, daySelectedInt, selectedClass, "standard");
                                String lessonSaved   = classData.getSavedField(IndividualClassView.this, daySelectedInt, selectedClass, "lesson");
                                String hwSaved       = classData.getSavedField(IndividualClassView.this, daySelectedInt, selectedClass, "hw");

                                PopupMenu popup = new PopupMenu(IndividualClassView.this, dotsImageView);
                                // Item ids 0 and 1 are always offered. Id 2 appears only on an
                                // empty day, ids 3 and 5 only on a day with notes, and id 4 only
                                // when something has been copied.
                                popup.getMenu().add(0, 0, 0, getString(R.string.MoveXWeeks));
                                popup.getMenu().add(0, 1, 0, getString(R.string.MoveNotesFoward));

                                if (standardSaved.equals("") && lessonSaved.equals("") && hwSaved.equals(""))
                                    popup.getMenu().add(0, 2, 0, getString(R.string.MoveNotesBackward));

                                //copy, paste and delete only when the day has saved text

                                if (!standardSaved.equals("") || !lessonSaved.equals("") || !hwSaved.equals("")) {
                                    popup.getMenu().add(0, 3, 0, getString(R.string.Copy));

                                    if (!clipStandard.equals("") || !clipLesson.equals("") || !clipHw.equals(""))
                                        popup.getMenu().add(0, 4, 0, getString(R.string.Paste));

                                    popup.getMenu().add(0, 5, 0, getString(R.string.Delete));
                                }

                                popup.setOnMenuItemClickListener(new IndividualClassMenuListener(IndividualClassView.this, daySelectedInt, standardSaved, lessonSaved, hwSaved, classData));
                                popup.show();

                            }
                        });

                        topRow.addView(dateTextView);
                        topRow.addView(dateTextViewPadding);
                        topRow.addView(dotsImageView);
                        colorHolder.addView(topRow);

                        // Holidays take precedence: grey cell, white date, no dots menu, no click
                        // or drag listener, and the holiday name shown where notes would go.
                        if (holidayFlags[day]) {
                            dotsImageView.setVisibility(View.GONE);
                            colorHolder.getBackground().setColorFilter(Color.rgb(150, 150, 150), PorterDuff.Mode.MULTIPLY);
                            dateTextView.setTextColor(Color.WHITE);

                            TextView text = new TextView(IndividualClassView.this);
                            text.setText(holidayNames[day]);
                            text.setTextSize(11);
                            text.setWidth((int) (scale * 30));
                            text.setPadding(unit, unit, unit, unit);
                            text.setTextColor(Color.rgb(245, 245, 245));
                            text.setHeight(cellHeight - unit * 6);

                            colorHolder.addView(text);
                        }
                        else
                        {
                            final int dayInt = day;

                            // Display copies: "*!" goes back to commas and "#!" to line breaks.
                            String standardSaved = classData.getSavedField(IndividualClassView.this, dayInt, selectedClass, "standard").replace("*!", ",").replace("#!", "\n");
                            String lessonSaved   = classData.getSavedField(IndividualClassView.this, dayInt, selectedClass, "lesson").replace("*!", ",").replace("#!", "\n");
                            String hwSaved       = classData.getSavedField(IndividualClassView.this, dayInt, selectedClass, "hw").replace("*!", ",").replace("#!", "\n");

                            boolean saved = false;

                            if (!standardSaved.equals("") || !lessonSaved.equals("") || !hwSaved.equals(""))
                                saved = true;

                            // Only class days and days with notes are interactive; a non-class day
                            // with notes is still shown and can be opened.
                            if (activeDay || saved)
                            {
                                // For classes other than 0 without a subscription or trial, the
                                // dots menu is hidden. Taps still reach the click listener, which
                                // shows the subscription dialog instead.
                                if (selectedClass != 0 && !hasSubscription && !hasTrial)
                                    dotsImageView.setVisibility(View.GONE);

                                if (saved)
                                {
                                    // The alpha byte is masked off before formatting, so the tint
                                    // is opaque; e.g. 0x801E88E5 becomes "#1E88E5".
                                    String hex = String.format("#%06X", (0xFFFFFF & classColors[selectedClass]));
                                    colorHolder.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);
                                    dotsImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                                    dateTextView.setTextColor(Color.WHITE);

                                    TextView t = new TextView(IndividualClassView.this);
                                    t.setTextSize(11);
                                    t.setWidth((int) (scale * 30));
                                    t.setPadding(unit, unit, unit, unit);
                                    t.setTextColor(Color.rgb(245, 245, 245));
                                    t.setHeight(cellHeight - unit * 4);

                                    t.setBackgroundResource(R.drawable.background_colored_with_corners);

                                    t.getBackground().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);

                                    // Only filled days can start a drag, and only for an unlocked
                                    // class. DragStartTouchListener returns false, so the view's
                                    // own touch handling still runs.
                                    if (selectedClass == 0 || hasSubscription || hasTrial)
                                        colorHolder.setOnTouchListener(new DragStartTouchListener());

                                    // Mirrors the cell's tag on the preview text.
                                    t.setTag(dayInt);

                                    // Opens DataEntry for this day and class, passing the offset,
                                    // class index and class name; a locked class gets the
                                    // subscription dialog instead.
                                    colorHolder.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (selectedClass != 0 && !hasSubscription && !hasTrial)
                                                showSubscriptionDialog(getString(R.string.ActiveSubscriptionNeededMessage));
                                            else {
                                                Intent myIntent;
                                                myIntent = new Intent(IndividualClassView.this, DataEntry.class);
                                                myIntent.putExtra("scale", scale);
                                                myIntent.putExtra("loadDayInt", dayInt);
                                                myIntent.putExtra("classInt", selectedClass);
                                                myIntent.putExtra("className",classNames[selectedClass].replace("*!", ","));
                                                myIntent.putExtra("deviceType", deviceType);
                                                startActivity(myIntent);
                                            }
                                        }
                                    });

                                    // Only one field is previewed: lesson notes first, then
                                    // standard, then homework.
                                    if (!lessonSaved.equals(""))
                                        t.setText(lessonSaved);
                                    else if (!standardSaved.equals(""))
                                        t.setText(standardSaved);
                                    else
                                        t.setText(hwSaved);

                                    colorHolder.addView(t);
                                }
                                else
                                {
                                    // Empty class days are the only drop targets for dragged
                                    // notes; their taps behave like those on filled days.
                                    colorHolder.setOnDragListener(new ClassDragListener());
                                    colorHolder.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (selectedClass != 0 && !hasSubscription && !hasTrial)
                                                showSubscriptionDialog(getString(R.string.ActiveSubscriptionNeededMessage));
                                            else {
                                                Intent myIntent;
                                                myIntent = new Intent(IndividualClassView.this, DataEntry.class);
                                                myIntent.putExtra("scale", scale);
                                                myIntent.putExtra("loadDayInt", dayInt);
                                                myIntent.putExtra("classInt", selectedClass);
                                                myIntent.putExtra("className", classNames[selectedClass].replace("*!", ","));
                                                myIntent.putExtra("deviceType", deviceType);
                                                startActivity(myIntent);
                                            }
                                        }
                                    });
                                }
                            }
                            else
                                dotsImageView.setVisibility(View.GONE); //no data saved and not a class day for this class
                        }

                        cellLayout.addView(colorHolder);
                        weekRow.addView(cellLayout);
                    }
                }
            }

            calendarVerticalLayout.addView(weekRow);
        }

        calendarGrid.addView(calendarVerticalLayout);
    }

    /**
     * Starts a drag as soon as a filled day is pressed, without waiting for movement. It hides the
     * pressed cell and takes the dragged day offset from the view tag. A plain tap is detected
     * later, in ClassDragListener's ACTION_DRAG_ENDED, from elapsed time and dropped.
     */
    public final class DragStartTouchListener implements
            View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Cleared on every touch event, before a new drag can start.
            dropped = false;

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                lastDragTime = Calendar.getInstance().getTimeInMillis();

                // The clip text is empty. The dragged day travels in dragDayIndex, and the cell
                // itself travels as the drag's local state for the tap check in ClassDragListener.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                        view);

                view.startDrag(data, shadowBuilder, view, 0);
                // The cell is hidden while its shadow moves; ACTION_UP or any other action shows
                // it again, and a completed drop rebuilds the grid anyway.
                view.setVisibility(View.INVISIBLE);

                // Unboxes the Integer offset that rebuildCalendar stored as the tag.
                dragDayIndex = (int) view.getTag();

                // Returning false leaves the event to the view's own handling.
                return false;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                Log.e("CP2", "action up");
                view.setVisibility(View.VISIBLE);

                // An ACTION_UP that gets here becomes a click, which opens DataEntry or the
                // subscription dialog.
                view.performClick();

                return false;
            }
            else
            {
                view.setVisibility(View.VISIBLE);
                return false;
            }
        }
    }

    /**
     * Attached only to empty class-day cells. It moves the three note fields of the dragged day
     * onto the day dropped on, and highlights a cell while the shadow is over it. A quick drag
     * without a drop becomes a click on the dragged cell.
     */
    public class ClassDragListener implements View.OnDragListener
    {

        public boolean onDrag(View v, DragEvent event)
        {
            // The listener is only set on LinearLayout cells whose tag is a day offset.
            LinearLayout cellB = (LinearLayout)v;
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DROP:

                    // Marks the drag as finished so ACTION_DRAG_ENDED does not also fire a tap.
                    dropped = true;

                    int newDay = (int)cellB.getTag();
                    ClassScheduleHelper dragData = new ClassScheduleHelper();

                    // The source fields are read before they are cleared; only "#!" is turned into
                    // line breaks here.
                    String standardStr1 = dragData.getSavedField(IndividualClassView.this, dragDayIndex, selectedClass, "standard").replace("#!", "\n");
                    String lessonStr1   = dragData.getSavedField(IndividualClassView.this, dragDayIndex, selectedClass, "lesson").replace("#!", "\n");
                    String hwStr1       = dragData.getSavedField(IndividualClassView.this, dragDayIndex, selectedClass, "hw").replace("#!", "\n");

                    //move the notes from the dragged day to the drop target
                    dragData.saveField(IndividualClassView.this, dragDayIndex, selectedClass, "", "standard", prefsEditor);
                    dragData.saveField(IndividualClassView.this, dragDayIndex, selectedClass, "", "lesson", prefsEditor);
                    dragData.saveField(IndividualClassView.this, dragDayIndex, selectedClass, "", "hw", prefsEditor);

                    // Because the target is written after the source is cleared, the notes end up
                    // only on the target. All six writes go through the shared editor and are
                    // stored by the single commit below.
                    dragData.saveField(IndividualClassView.this, newDay, selectedClass, standardStr1, "standard", prefsEditor);
                    dragData.saveField(IndividualClassView.this, newDay, selectedClass, lessonStr1, "lesson", prefsEditor);
                    dragData.saveField(IndividualClassView.this, newDay, selectedClass, hwStr1, "hw", prefsEditor);

                    prefsEditor.commit();

                    // Redraws so the source cell shows empty and the target filled.
                    rebuildCalendar();

                    break;

                // Returning true here is what makes this cell receive the later drag events,
                // including ACTION_DRAG_ENDED.
                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Highlights the cell under the shadow; ACTION_DRAG_EXITED restores the
                    // elevated colour.
                    cellB.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.ToolBarColor));
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    cellB.setBackgroundColor(ContextCompat.getColor(IndividualClassView.this, R.color.colorElevated));
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    //a short drag that ended without a drop is treated as a tap
                    long now = Calendar.getInstance().getTimeInMillis();
                    // ACTION_DRAG_ENDED reaches every empty cell's listener. The first one to pass
                    // the test clicks the dragged cell, then moves lastDragTime 1000 ms back. The
                    // 500 ms test then fails for the rest, so the click happens once.
                    if (now - lastDragTime < 500 && !dropped)
                    {
                        ((LinearLayout) event.getLocalState()).performClick();
                        lastDragTime = Calendar.getInstance().getTimeInMillis() - 1000;
                    }
                    return(false);
            }

            return true;
        }
    }

    /**
     * A new ClassDateListener is made for each call. The fragment's inputs go through its static
     * fields, which must be set before show, and the argument bundle stays empty. The picker opens
     * on pickerCalendar's date.
     */
    public void showDatePicker() {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ClassDateListener cb;

        cb = new ClassDateListener();

        DialogFragment dialogFragment = new IndividualDatePickerFragment();
        IndividualDatePickerFragment.context = IndividualClassView.this;
        IndividualDatePickerFragment.target = cb;
        IndividualDatePickerFragment.year  = pickerCalendar.get(Calendar.YEAR);
        IndividualDatePickerFragment.month = pickerCalendar.get(Calendar.MONTH);
        IndividualDatePickerFragment.day   = pickerCalendar.get(Calendar.DAY_OF_MONTH);

        Bundle bdl = new Bundle();

        dialogFragment.setArguments(bdl);
        dialogFragment.show(ft, "DateDialogFragmentClassView");
    }

    /**
     * Deletes any earlier report at the same path so the new one replaces it, then asks which
     * sections to include.
     */
    public void showPdfOptions(String pdfType)
    {
        File pathFile = new File(getExternalFilesDir(null) + pdfPath(pdfType));
        if (pathFile.exists())
            pathFile.delete();

        // Final copy for the button listener.
        final String finalPdfType = pdfType;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        ScrollView sv = new ScrollView(IndividualClassView.this);

        //report content options
        final LinearLayout linearLayout = new LinearLayout(IndividualClassView.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(unit,unit,unit,unit);

        final LinearLayout[] ll = new LinearLayout[6];
        final TextView[] tv     = new TextView[6];
        final CheckBox[] chk   = new CheckBox[6];
        
        for (int i = 0; i < 4; i++)
        {
            ll[i] = new LinearLayout(IndividualClassView.this);
            ll[i].setOrientation(LinearLayout.HORIZONTAL);
            ll[i].setPadding(unit,unit,unit,unit);

            tv[i] = new TextView(IndividualClassView.this);
            tv[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            tv[i].setTextSize(17);

            chk[i] = new CheckBox(IndividualClassView.this);
            ll[i].addView(chk[i]);
            ll[i].addView(tv[i]);

            linearLayout.addView(ll[i]);
        }

        ll[3].setPadding(unit,3 * unit,unit,unit);

        tv[0].setText(getString(R.string.Standard));
        tv[1].setText(getString(R.string.LessonNotes));
        tv[2].setText(getString(R.string.Homework));
        tv[3].setText(getString(R.string.OneClassPerPage));

        if (includeStandard)
            chk[0].setChecked(true);
        else
            chk[0].setChecked( false );

        if (includeLessonNotes)
            chk[1].setChecked(true);
        else
            chk[1].setChecked( false );

        if (includeHomework)
            chk[2].setChecked(true);
        else
            chk[2].setChecked( false );

        if (includeOneClassPerPage)
            chk[3].setChecked(true);
        else
            chk[3].setChecked( false );

        sv.addView(linearLayout);

        builder.setTitle(getString(R.string.PDFReportOptions))
                .setView(sv)
                .setPositiveButton(getString(R.string.ViewPDF), new DialogInterface.OnClickListener() {

                    // Copies the checkboxes into the include flags, stores the three section flags
                    // in preferences, then builds the report of the type given to showPdfOptions.
                    public void onClick(DialogInterface dialog, int which) {

                        if (chk[0].isChecked())
                            includeStandard = true;
                        else
                            includeStandard = false;

                        if (chk[1].isChecked())
                            includeLessonNotes = true;
                        else
                            includeLessonNotes = false;

                        if (chk[2].isChecked())
                            includeHomework = true;
                        else
                            includeHomework = false;

                        if (chk[3].isChecked())
                            includeOneClassPerPage = true;
                        else
                            includeOneClassPerPage = false;

                        prefsEditor.putBoolean("reportIncludeStandard", includeStandard);
                        prefsEditor.putBoolean("reportIncludeLessonNotes", includeLessonNotes);
                        prefsEditor.putBoolean("reportIncludeHomework", includeHomework);
                        prefsEditor.commit();

                        generatePdf(finalPdfType);
                    }
                })
                .setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();


    }

    /**
     * Returns a path relative to the app's external files directory, starting with "/PDF/". The
     * name carries the class and the report's dates, so reports for different ranges get different
     * files.
     */
    public String pdfPath(String type)
    {
        // The class name becomes part of a file name. "*!" turns back into a comma, and \ / ? : "
        // * > < | each become a hyphen, e.g. "Math 7/8" gives "Math 7-8".
        String currentClass = classNames[selectedClass].replace("*!", ",").replaceAll("[\\\\/?:\"*><|]", "-");

        if (type.equals("1week"))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            // Goes back to this week's Sunday, since DAY_OF_WEEK is 1 on Sunday: a Wednesday (4)
            // moves back 3 days. The end label is the Saturday 6 days later.
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 1);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(calendar.getTimeInMillis());
            calendar2.add(Calendar.DATE, 6);

            return "/PDF/" + currentClass + " (" + sdf.format(new Date(calendar.getTimeInMillis())) + " - " + sdf.format(new Date(calendar2.getTimeInMillis())) + ") Report.pdf";
        }
        else if (type.equals("nextweek"))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            // Adding 8 - DAY_OF_WEEK reaches next week's Sunday: a Wednesday (4) moves forward 4
            // days, a Sunday (1) moves 7.
            calendar.add(Calendar.DATE, -calendar.get(Calendar.DAY_OF_WEEK) + 8);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(calendar.getTimeInMillis());
            calendar2.add(Calendar.DATE, 6);

            return "/PDF/" + currentClass + " (" + sdf.format(new Date(calendar.getTimeInMillis())) + " - " + sdf.format(new Date(calendar2.getTimeInMillis())) + ") Report.pdf";
        }
        else if (type.equals("month"))
        {
            // Month reports are named after the displayed month as its short name and four-digit
            // year.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM-yyyy", Locale.getDefault());
            return  "/PDF/" + currentClass + " (" + sdf.format(new Date(displayCalendar.getTimeInMillis())) + ") Report.pdf";
        }
        else
        {
            // Any other type, which the all-days report uses, is named after semesterStart and
            // semesterEnd.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(semesterStart);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTimeInMillis(semesterEnd);

            return "/PDF/" + currentClass + " (" + sdf.format(new Date(calendar.getTimeInMillis())) + " - " + sdf.format(new Date(calendar2.getTimeInMillis())) + ") Report.pdf";
        }
    }

    /**
     * Builds the report as HTML in an off-screen WebView and passes it to PdfCreator. When the
     * file is ready it is opened in a PDF viewer.
     */
    public void generatePdf(String type)
    {
        final String pdfFile = pdfPath(type);
        final WebView webView = new WebView(this);

        webView.setPadding(unit * 2, unit * 2, unit * 2, unit * 2);
        // The WebView is never attached to a window, so it is given a 1000 by 1400 px layout
        // directly; overview mode with a wide viewport fits the page to that width.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        //contents of report
        String headerStuff = "";

        String logoPath = getExternalFilesDir(null) + "/Logo.png";

        File file = new File(logoPath);
        String headerText = prefs.getString("pdfHeaderText", "");

        // With a logo file the header is a one-row table: the logo cell, when the image loads,
        // then the header text in small italics. Without a logo only the text lines are added, and
        // only if there is text.
        if (file.exists())
        {
            headerStuff = "<TABLE BORDER=\"0\"><TR>";

            try {
                Resources res = getResources();
                Bitmap bmp = new BitmapDrawable(res, getExternalFilesDir(null) + "/Logo.png").getBitmap();

                // The logo is shown 50 px high with its width kept in proportion, but encoded at
                // four times that size (w * 4 by 200). E.g. a 400 by 200 logo gives w = 100 and a
                // 400 by 200 bitmap.
                int w = (bmp.getWidth() * 50)/bmp.getHeight();
                int h = 50;

                Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, w * 4, 200, true);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp2.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                // Embedded as a base64 PNG data URI, so the HTML carries the image itself.
                String encodedImage = BaseEncoding.base64().encode(imageBytes);

                headerStuff += "<TD><img src=\"data:image/png;base64," + encodedImage + "\" width=\"" + w + "\" height=\"" + h + "\"></TD>";

            } catch (Exception e) {

            }

            headerStuff += "<TD><I><FONT SIZE=1>";

            // Stored header text separates lines with "#!" and writes commas as "*!"; each line
            // ends with a BR.
            String[] headerStr = headerText.split("#!");
            for (int i = 0; i < headerStr.length; i++)
                headerStuff += headerStr[i].replace("*!", ",") + "<BR>";

            headerStuff += "</I></TD></TR>";
            headerStuff += "</TABLE>";
            headerStuff += "<BR><BR>";
        }
        else if (!headerText.equals(""))
        {
            String[] headerStr = headerText.split("#!");
            for (int i = 0; i < headerStr.length; i++)
                headerStuff += headerStr[i].replace("*!", ",") + "<BR>";
            headerStuff += "<BR><BR>";
        }

        // The styles keep tables from breaking across pages and define the faint, rotated,
        // fixed-position watermark text.
        String page = "<html><head><style type=\"text/css\">\n" +
                "table { page-break-inside:avoid }" +
                    "</style><style>\n" +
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
                    "td.roundBottomLR {border-radius: 0px 0px 10px 10px;\n" +
                    "}\n" +
                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                    "th.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}\n" +
                    "th.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}\n" +
                    ".watermark {\n" +
                    "    position: fixed;\n" +
                    "    color: #929292;\n" +
                    "    opacity: 0.25;\n" +
                    "    transform: rotate(-15deg);\n" +
                    "    font-size: 130;\n" +
                    "    width: 100%;\n" +
                    "    top: 10%;    \n" +
                    "    text-align: center;\n" +
                    "    background-repeat: repeat-y;\n" +
                    "    z-index: 0;\n" +
                    "}</style>\n\n</head>";

        if (!hasSubscription && !hasTrial)
        {
            page += "<div class = \"watermark\"><I>" + "<br>" + getString(R.string.WaterMarkText) + "</I></div>";
        }

        ClassScheduleHelper classData = new ClassScheduleHelper();
        // Base date for turning offsets back into dates: the loop sets cal to this date plus the
        // offset, so offset 1 is the next day. Only date fields are set, and the time of day stays
        // the current one.
        Calendar calendar = Calendar.getInstance(); //get the current date
        calendar.set(Calendar.DATE, 31);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.YEAR, 2017);

        int startCell, endCell;

        // The header appears once at the top, or before each listed day when one class per page
        // is chosen.
        if (!includeOneClassPerPage)
            page += headerStuff;

        if (type.equals("1week"))
        {
            Calendar cal = Calendar.getInstance();
            // The same Sunday as the "1week" file name, covering 7 offsets.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + 1);

            startCell = classData.getDayOfYearOffset(cal);
            endCell = startCell + 7;
        }
        else if (type.equals("nextweek"))
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + 8);

            startCell = classData.getDayOfYearOffset(cal);
            endCell = startCell + 7;
        }
        else if (type.equals("month"))
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(displayCalendar.getTimeInMillis());
            // Starts at day 1 of the displayed month and covers its full length, e.g. 30 offsets
            // for a 30-day month.
            cal.add(Calendar.DATE, -displayCalendar.get(Calendar.DATE) + 1);

            startCell = classData.getDayOfYearOffset(cal);
            endCell = startCell + cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        else
        {
            Calendar cStart = Calendar.getInstance();
            cStart.setTimeInMillis(semesterStart);
            Calendar cEnd = Calendar.getInstance();
            cEnd.setTimeInMillis(semesterEnd);

            startCell = classData.getDayOfYearOffset(cStart);
            // The semester end is inclusive, hence the + 1 on the exclusive loop bound.
            endCell = classData.getDayOfYearOffset(cEnd) + 1;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(calendar.getTimeInMillis());
        // cal starts one day early because the loop adds a day before each use.
        cal.add(Calendar.DATE, startCell - 1);

        for (int day = startCell; day < endCell; day++)
        {
            cal.add(Calendar.DATE, 1);

            // Between days a BR is added even when a day produces no block.
            if (!includeOneClassPerPage)
            {
                if (day > startCell)
                    page += "<br>";
            }

            boolean activeDay;
            // Same active-day rule as the grid: the week's pattern entry picks the weekday set,
            // and the column is DAY_OF_WEEK - 1.
            int weekNum = classData.getWeekIndex(cal);
            int dayNum = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (twoWeekMode)
            {
                if (twoWeekPattern[weekNum] == 1)
                    activeDay = weekdayClassDays2[dayNum];
                else
                    activeDay = weekdayClassDays[dayNum];
            }
            else
                activeDay = weekdayClassDays[dayNum];

            // Report copies: "*!" goes back to commas and "#!" to HTML line breaks.
            String standardSaved = classData.getSavedField(IndividualClassView.this, day, selectedClass, "standard").replace("*!", ",").replace("#!", "<br>");
            String lessonSaved   = classData.getSavedField(IndividualClassView.this, day, selectedClass, "lesson").replace("*!", ",").replace("#!", "<br>");
            String hwSaved       = classData.getSavedField(IndividualClassView.this, day, selectedClass, "hw").replace("*!", ",").replace("#!", "<br>");

            boolean saved = false;
            if (!standardSaved.equals("") || !lessonSaved.equals("") || !hwSaved.equals(""))
                saved = true;

            // As in the grid, only class days and days with notes get a block. In
            // one-class-per-page mode the header is repeated before each block.
            if (activeDay || saved)
            {
                if (!includeOneClassPerPage)
                {
                    if (day > 0)
                        page += "<br>";
                }
                else
                    page += headerStuff;

                // Weekday, day of month and month, built from the short names collected in
                // onCreate.
                String dateStr = weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1] + ", " + cal.get(Calendar.DATE) + " " + monthNames[cal.get(Calendar.MONTH)];

                // A holiday replaces the notes with one rounded row holding its name; in
                // one-class-per-page mode a page break always follows it.
                if (!holidayNames[day].equals(""))
                {
                    String hex = String.format("#%06X", (0xFFFFFF & classColors[selectedClass]));

                    page += "<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">";
                    page += "<tr><th class=\"roundLR\" bgcolor=\"" + hex + "\"><FONT SIZE=2>" + classNames[selectedClass].replace("*!", ",") + "<br><FONT SIZE=1>" + dateStr + "</th></tr>";
                    page += "<tbody>";
                    page += "<tr><td class=\"roundBottomLR\" align = \"center\" bgcolor = \"#EBEBEB\">&nbsp" + holidayNames[day] + "</td></tr>";

                    page += "</tbody></table>";
                    if (includeOneClassPerPage)
                        page += "<P style=\"page-break-before: always\">";
                }
                else
                {
                    String hex = String.format("#%06X", (0xFFFFFF & classColors[selectedClass]));
                    page += "<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">";
                    page += "<tr><th class=\"roundLR\" bgcolor=\"" + hex + "\"><FONT SIZE=2>" + classNames[selectedClass].replace("*!", ",") + "<br><FONT SIZE=1>" + dateStr + "</th></tr>";

                    int sel;
                    // last ends as the final included section (0 standard, 1 lesson notes, 2
                    // homework), which ends the table with the rounded bottom row. E.g. standard
                    // and lesson notes on, homework off: last = 1.
                    int last = 0;
                    String bg = "BGCOLOR=\"#F5F5F5\"";

                    //the last included section gets the rounded bottom row
                    if (includeLessonNotes)
                        last = 1;
                    if (includeHomework)
                        last = 2;

                    // Sections are written in the order standard, lesson notes, homework. The
                    // section equal to last closes the table with a rounded empty row; the others
                    // end with extra bottom padding.
                    if (includeStandard)
                    {
                        // The saved text is parsed as HTML, and Linkify turns web addresses,
                        // emails and phone numbers in it into links. Html.toHtml then writes it
                        // back as HTML for the page.
                        Spanned stdText = Html.fromHtml(standardSaved);
                        SpannableString spanString1 = new SpannableString(stdText);
                        Linkify.addLinks(spanString1, Linkify.ALL);

                        if (last == 0)
                        {
                            page += "<tbody><tr " + bg + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Standard) + "</B></td></tr>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(spanString1) + "</I>" + "</td></tr>";
                            page += "<tr BGCOLOR=\"#F5F5F5\"><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>";
                        }
                        else
                        {
                            page += "<tbody><tr " + bg + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Standard) + "</B></td>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(spanString1) + "</I>" + "</td></tr>";
                        }

                        sel = 1;
                        // Backgrounds alternate, starting with F5F5F5. E.g. all three on: standard
                        // F5F5F5, lesson EBEBEB, then sel = 2 gives homework F5F5F5. With standard
                        // off, lesson gets F5F5F5 and homework EBEBEB.
                        bg = "BGCOLOR=\"#EBEBEB\"";
                    }
                    else
                        sel = 0;

                    if (includeLessonNotes)
                    {
                        Spanned lessonText = Html.fromHtml(lessonSaved);
                        SpannableString spanString2 = new SpannableString(lessonText);
                        Linkify.addLinks(spanString2, Linkify.ALL);

                        if (last == 1)
                        {
                            page += "<tr " + bg + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.LessonNotes) + "</B></td></tr>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(spanString2) + "</td></tr>";

                            page += "<tr " + bg + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>";
                        }
                        else {
                            page += "<tr " + bg + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.LessonNotes) + "</B></td>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(spanString2) + "</td></tr>";
                        }

                        sel++;

                        if ((sel % 2) == 0)
                            bg = "BGCOLOR=\"#F5F5F5\"";
                        else
                            bg = "BGCOLOR=\"#EBEBEB\"";
                    }

                    if (includeHomework)
                    {
                        Spanned hwText = Html.fromHtml(hwSaved);
                        SpannableString spanString3 = new SpannableString(hwText);
                        Linkify.addLinks(spanString3, Linkify.ALL);

                        if (last == 2) {
                            page += "<tr " + bg + "><td valign=\"top\"><Font size = 2><B>&nbsp" + getString(R.string.Homework) + "</B></td></tr>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(spanString3) + "</td></tr>";

                            page += "<tr " + bg + "><th class=\"roundBottomBoth\">&nbsp</th></tr>";
                        }
                        else {
                            page += "<tr " + bg + "><td valign=\"top\"><Font size=2><B>&nbsp" + getString(R.string.Homework) + "</B></td></tr>";

                            page += "<tr " + bg + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(spanString3) + "</td></tr>";
                        }
                    }

                    page += "</tbody></table>";
                    // In one-class-per-page mode a page break follows each block, except when this
                    // is the last day of the range.
                    if (includeOneClassPerPage)
                        if (day < endCell - 1)
                            page += "<P style=\"page-break-before: always\">";
                }
            }
        }

        // The page is loaded from a string with no base URL; the client set next runs PdfCreator
        // once loading finishes.
        webView.loadDataWithBaseURL(null,page,"text/HTML","UTF-8",null);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

            // PdfCreator is given the WebView, the external files directory and the pdfPath name;
            // on success the file is shared through the FileProvider and opened.
            PdfCreator.createPdf(IndividualClassView.this, webView, getExternalFilesDir(null), pdfFile, false, new PdfCreator.Callback() {
                    @Override
                    public void onSuccess(String path) {

                        File newfile = new File(getExternalFilesDir(null) + pdfFile);
                        // The content URI authority is the app's package name plus ".provider".
                        Uri uri = FileProvider.getUriForFile(IndividualClassView.this, getApplicationContext().getPackageName() + ".provider", newfile);
                        hasDocsApp = false;

                        try {
                            // When the package named here is installed, the viewer intent is
                            // pinned to it; otherwise the system chooses a PDF app.
                            getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            hasDocsApp = true;

                        } catch (PackageManager.NameNotFoundException e) {

                        }

                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setDataAndType(uri, "application/pdf");
                        if (hasDocsApp)
                            pdfIntent.setPackage("com.google.android.apps.docs");
                        // Grants read access on the content URI to whichever app handles the
                        // intent.
                        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(pdfIntent);
                        } catch (ActivityNotFoundException e) {
                            // No app that shows PDF files is installed.
                            Toast.makeText(IndividualClassView.this, getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            // Returning false lets the WebView load any link itself rather than hand it to another
            // app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }


}
