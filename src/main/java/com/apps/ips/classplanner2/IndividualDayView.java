/*
 * Shows one school day's classes as coloured cards, lets the user move between that week's enabled
 * days, and hands edits, PDF reports and Google Classroom posts to other screens and listeners.
 * onCreate reads schedule times, day flags, class names and colours from the "UserDB" preferences
 * and builds every card view once. Each time the day changes, loadDayData, loadVisibility,
 * refreshClassList, updateTitle and updateDayTabs run in that order: per-day texts load into the
 * text arrays, then the list is filtered, sorted and bound to the prebuilt cards. The Classroom
 * tasks share pendingText, createType, selectedCourseIndex and the course arrays, so a dialog step
 * must set them before the next task runs.
 */
package com.apps.ips.classplanner2;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.IndividualDayMenuListener;
import app.listeners.NoOpDialogListener;
import app.listeners.PlayServicesErrorDialog;
import app.listeners.ReportDialogListener;
import app.listeners.ValueHelper;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Announcement;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.CourseWork;
import com.google.api.services.classroom.model.ListCoursesResponse;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IndividualDayView extends AppCompatActivity {

    /**
     * classScroll holds the card list; dayScroll holds the column of day tabs, which is only added
     * to the screen on layouts wider than 650dp.
     */
    public ScrollView classScroll, dayScroll;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Default PDF report choices, read from preferences in onCreate and used to pre-tick the
     * report dialog's first three checkboxes.
     */
    public boolean reportIncludeStandard, reportIncludeLessonNotes
            , reportIncludeHomework;
    /**
     * dayId is a day count added to the fixed base date used in onCreate and updateTitle;
     * dayOfWeek runs from 0 for Sunday to 6 for Saturday and is the column read from the schedule
     * arrays; paddingUnit is 5dp in pixels.
     */
    public int dayId, dayOfWeek, screenWidth
            , screenWidthDp, fontSize, paddingUnit;
    /**
     * Schedule times per class (20 rows) with eight columns: 0 to 6 hold each weekday's value and
     * column 7 holds the single "special" time used when that class's useSpecialTimes flag is set.
     * Values are minutes after midnight, as formatTimeRange divides them by 60, and -1 means no
     * time. The "2" arrays hold the second week of a two-week rotation.
     */
    public int[][] startTimes = new int[20][8], endTimes = new int[20][8]
            , startTimes2 = new int[20][8], endTimes2 = new int[20][8];
    public TypedValue selectableBackground;
    public float scale;
    public String deviceType;
    /**
     * Copied from GlobalVar at start; when both are false, only the class at index 0 can be edited
     * or shown Classroom options.
     */
    public boolean isPremium = false, isTrialActive = false;
    public boolean hasDriveApp = false;
    /**
     * Card views are indexed by display position, not by class: slot i shows whichever class
     * visibleClassIndices[i] names after refreshClassList, so the same 20 views are reused for
     * every day.
     */
    public LinearLayout[] classContainers = new LinearLayout[20];
    public LinearLayout[] headerLayouts = new LinearLayout[20];
    public TextView[] classNameViews = new TextView[20];
    public TextView[] classTimeViews = new TextView[20];
    public LinearLayout[] detailLayouts = new LinearLayout[20];
    public ImageView[] moreButtons = new ImageView[20];
    public LinearLayout classList;
    public long timeInMs;
    /**
     * With useTwoWeeks, 0 selects the first-week schedule and any other value the second-week
     * schedule in refreshClassList.
     */
    public int weekType;
    public String dateLabel;
    public boolean useTwoWeeks;
    /**
     * Number of leading entries of visibleClassIndices that are valid; refreshClassList resets it
     * to 0 and rebuilds it.
     */
    public int visibleCount;
    public int[] visibleClassIndices = new int[20];
    /**
     * Per-day texts for each of the 20 classes, filled by loadDayData from the "s", "d" and "hw"
     * records and written back by saveDayData. Empty string means the class has no entry for this
     * day.
     */
    public String[] standardTexts = new String[20];
    public String[] lessonNotesTexts = new String[20];
    public String[] homeworkTexts = new String[20];
    /**
     * Counters used by moveToNextDay and moveToPreviousDay to count how many weekdays were
     * skipped; callers reset them to 0 before the first recursive call.
     */
    public int forwardSteps;
    public int backwardSteps;
    public String[] monthNames = new String[12];
    public Toolbar toolbar;
    /**
     * Per-class flags rebuilt by loadVisibility: classVisible from the global visibility list,
     * classOnDay and classOnDay2 from whether the class meets on dayOfWeek in week one or week
     * two.
     */
    public boolean[] classVisible = new boolean[20];
    public boolean[] useSpecialTimes = new boolean[20];
    public boolean[] classOnDay = new boolean[20];
    public boolean[] useSpecialTimes2 = new boolean[20];
    public boolean[] classOnDay2 = new boolean[20];
    public int[] classBgColors = new int[20], classTextColors = new int[20];
    public String[] classNames = new String[20];

    /**
     * pendingText is the text to post to Classroom and createType is "announcement", "assignment"
     * or anything else for a question; both must be set before showCreateDialog or the tasks run.
     * The copy buffers survive rotation through onSaveInstanceState, and Paste is offered only
     * while one of them is non-empty.
     */
    public String pendingText, createType, copyStandard = "", copyLessonNote = "", copyHomework = "";
    public String[] shortWeekdays = new String[7];
    public boolean oneClassPerPageFlag, oneClassPerPage = false;
    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.announcements",
            "https://www.googleapis.com/auth/classroom.coursework.me",
            "https://www.googleapis.com/auth/classroom.coursework.students"
    };

    /**
     * Transport and JSON factory passed to Classroom.Builder in onStart each time a stored account
     * name exists.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    public GoogleAccountCredential credential;
    public Classroom classroomService;
    public int courseCount = 0;
    /**
     * Up to 100 active courses fetched by LoadCoursesTask; courseNames[k] and courseIds[k]
     * describe the same course, and selectedCourseIndex picks the target for the create tasks.
     */
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];
    public int selectedCourseIndex;

    /**
     * One tab per weekday, with view id 50 + weekday so dayClickListener can recover the weekday;
     * all seven are created even if only the enabled ones are added to the layout.
     */
    public TextView[] dayLabels = new TextView[20];
    public boolean[] dayEnabled = new boolean[7];

    /**
     * Builds the whole screen once: loads preferences and intent extras, parses both weeks'
     * schedules, sizes the navigation for phones or tablets, creates the day tabs and creates all
     * 20 cards without filling them. The cards receive their text later from refreshClassList,
     * which onStart calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read subscription status from GlobalVar
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isPremium = globalVar.ready;
        isTrialActive = globalVar.loggedIn;

        // Resolves the theme's ripple drawable once; its resource id is reused as the background
        // of every clickable view created below.
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        // Set up preferences and the Google account credential
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The stored account name may be null, in which case no Classroom service is built in
        // onStart and the card menus omit the Classroom entries.
        credential = GoogleAccountCredential.usingOAuth2(
                        getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("classRoomAccountName", null));

        // These extras are read without defaults other than the platform's zero values, so the
        // launching screen must supply them; paddingUnit then derives from scale, e.g. scale 2.0
        // gives 10 pixels.
        Bundle extras = getIntent().getExtras();
        fontSize = extras.getInt("fontSize");
        dayId = extras.getInt("dayID");
        dayOfWeek = extras.getInt("dayOfWeek");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        timeInMs = extras.getLong("timeInMs");
        weekType = extras.getInt("weekTypeInt");
        paddingUnit = (int) (scale * 5f);
        reportIncludeStandard = prefs.getBoolean("reportIncludeStandard", true);
        reportIncludeLessonNotes = prefs.getBoolean("reportIncludeLessonNotes", true);
        reportIncludeHomework = prefs.getBoolean("reportIncludeHomework", true);
        useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
        String[] classDays, classStartTime, classEndTime;

        // Load week 1 data
        for (int i = 0; i < 20; i++) {
            // Each class record stores seven weekday flags plus an eighth flag, and eight start
            // and end times; index 7 of the flags decides whether column 7 of the times replaces
            // the weekday columns. Parsing expects at least eight comma-separated integers in each
            // time record.
            classDays = prefs.getString("classDays" + i, "false,true,true,true,true,true,false,true").split(",");
            classStartTime = prefs.getString("classStartTime" + i, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            classEndTime = prefs.getString("classEndTime" + i, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
            for (int j = 0; j < 7; j++) {
                startTimes[i][j] = Integer.parseInt(classStartTime[j]);
                endTimes[i][j] = Integer.parseInt(classEndTime[j]);
            }
            startTimes[i][7] = Integer.parseInt(classStartTime[7]);
            endTimes[i][7] = Integer.parseInt(classEndTime[7]);
            if (classDays[7].equals("true")) {
                useSpecialTimes[i] = true;
            } else {
                useSpecialTimes[i] = false;
            }
        }

        // Load week 2 data if using two weeks
        if (useTwoWeeks) {
            // The second-week arrays stay all zero when useTwoWeeks is off; refreshClassList only
            // reads them when two weeks are in use and weekType is not 0.
            for (int i = 0; i < 20; i++) {
                classDays = prefs.getString("classDays2-" + i, "false,true,true,true,true,true,false,true").split(",");
                classStartTime = prefs.getString("classStartTime2-" + i, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");
                classEndTime = prefs.getString("classEndTime2-" + i, "-1,-1,-1,-1,-1,-1,-1,-1").split(",");

                for (int j = 0; j < 7; j++) {
                    startTimes2[i][j] = Integer.parseInt(classStartTime[j]);
                    endTimes2[i][j] = Integer.parseInt(classEndTime[j]);
                }

                startTimes2[i][7] = Integer.parseInt(classStartTime[7]);
                endTimes2[i][7] = Integer.parseInt(classEndTime[7]);
                if (classDays[7].equals("true")) {
                    useSpecialTimes2[i] = true;
                } else {
                    useSpecialTimes2[i] = false;
                }
            }
        }

        // Get screen width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Width in density-independent pixels decides the layout: above 650dp the day tabs sit
        // beside the list and the bottom bar is hidden, and from 700dp the cards take 70% of the
        // screen width.
        screenWidthDp = (int) (screenWidth / scale);
        setContentView(R.layout.main_layout);
        // Setup main layout
        LinearLayout mainLayout = findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Setup bottom navigation
        BottomAppBar bar = findViewById(R.id.bottom_app_bar);
        bar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        bar.setElevation(20);
        bar.setPadding(0, 0, 0, 0);
        bar.setTitleTextColor(Color.WHITE);

        // Size the navigation buttons
        LinearLayout.LayoutParams layoutParams;
        // Each arrow button gets half the width minus 28dp of side space, e.g. 1080px at scale 2
        // gives (1080 - 56) / 2 = 512px. Above 600dp the buttons are fixed at 300dp each and the
        // row is inset so the pair is centred: 1440px at scale 2 gives an inset of (1440 - 1200 -
        // 56) / 2 = 92px.
        int navButtonWidth = (screenWidth - (int) (28 * scale)) / 2;
        int tabletInset = 0;
        if (screenWidthDp > 600) {
            int tabletWidth = (int) (600 * scale);
            int sideSpacing = (int) (28 * scale);
            tabletInset = (screenWidth - tabletWidth - sideSpacing) / 2;
            navButtonWidth = (int) (300 * scale);
        }
        layoutParams = new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams = new LinearLayout.LayoutParams(navButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The previous and next buttons reset the skip counter before starting the recursive
        // search for the nearest enabled day.
        LinearLayout prevButton = new LinearLayout(this);
        prevButton.setOrientation(LinearLayout.VERTICAL);
        prevButton.setPadding(0, 2 * paddingUnit, 0, 2 * paddingUnit);
        prevButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        prevButton.setBackgroundResource(selectableBackground.resourceId);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backwardSteps = 0;
                moveToPreviousDay(dayOfWeek);
            }
        });

        // Create navigation icons
        ImageView prevImage = new ImageView(this);
        prevImage.setImageResource(R.drawable.vector_previous);
        prevImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        prevImage.setLayoutParams(layoutParams);
        prevButton.addView(prevImage);

        LinearLayout nextButton = new LinearLayout(this);
        nextButton.setOrientation(LinearLayout.VERTICAL);
        nextButton.setPadding(0, 2 * paddingUnit, 0, 2 * paddingUnit);
        nextButton.setBackgroundResource(selectableBackground.resourceId);
        nextButton.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSteps = 0;
                moveToNextDay(dayOfWeek);
            }
        });

        ImageView nextImage = new ImageView(this);
        nextImage.setImageResource(R.drawable.vector_next);
        nextImage.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        nextImage.setLayoutParams(layoutParams);
        nextButton.addView(nextImage);

        LinearLayout navLayout = new LinearLayout(this);
        navLayout.setPadding(tabletInset, 0, 0, 0);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        navLayout.setGravity(Gravity.CENTER_VERTICAL);
        navLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        navLayout.addView(prevButton);
        navLayout.addView(nextButton);
        bar.addView(navLayout);

        // Setup toolbar
        toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mainLayout.addView(toolbar);

        // Check if light mode is active; the status bar then gets dark icons
        boolean isLightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO;

        // In light mode the light-status-bar flag is OR-ed into the existing flags so the status
        // bar icons stay readable on the light background.
        if (isLightMode) {
            int lightFlags = getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(lightFlags);
        }

        // Set the status bar color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Load month names and week days
        String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();
        // The platform's short weekday array has an unused entry at index 0 and Sunday at index 1,
        // so shifting by one makes shortWeekdays[0] Sunday, matching the dayOfWeek numbering.
        for (int i = 0; i < 7; i++) {
            shortWeekdays[i] = weekDays[i + 1];
        }

        String[] monthsString = getString(R.string.MonthString).split(",");
        for (int i = 0; i < 12; i++) {
            monthNames[i] = monthsString[i];
        }

        // Check which days are enabled
        String daysDefault = "false,true,true,true,true,true,false,";
        // The stored list has one flag per weekday starting at Sunday; the default enables Monday
        // to Friday. The trailing comma in the default yields no extra entry because split drops
        // trailing empty fields.
        String storedDays = prefs.getString("dayStatus", daysDefault);
        String[] dayArray = storedDays.split(",");
        for (int j = 0; j < 7; j++) {
            if (dayArray[j].equals("true")) {
                dayEnabled[j] = true;
            } else {
                dayEnabled[j] = false;
            }
        }

        // Build day navigation bar
        dayScroll = new ScrollView(this);
        LinearLayout dayNavLayout = new LinearLayout(this);
        dayNavLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT);
        dayNavLayout.setLayoutParams(navLayoutParams);
        LinearLayout dayList = new LinearLayout(this);
        dayList.setOrientation(LinearLayout.VERTICAL);
        dayScroll.addView(dayList);
        dayNavLayout.addView(dayScroll);

        // Main content layout
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // Calculate day height
        int dayHeight;
        // Tab height is 50dp on phones and "stablet" devices and 60dp otherwise, with 0.5 added so
        // the cast rounds to the nearest pixel.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            dayHeight = (int) (50 * scale + 0.5f);
        } else {
            dayHeight = (int) (60 * scale + 0.5f);
        }

        // Initialize calendar
        Calendar calendar = Calendar.getInstance();
        // dayId is added to the base date to reach the shown day, then the calendar steps back by
        // DAY_OF_WEEK - 1 days to the week's Sunday so the loop below labels tab i with the date
        // of weekday i.
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DAY_OF_MONTH, dayId);
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        dateLabel = dateFormat.format(calendar.getTime());

        // Setup day tabs
        for (int i = 0; i < 7; i++) {
            dayLabels[i] = new TextView(this);
            // The id offset of 50 is what dayClickListener subtracts to get the weekday back; tabs
            // for disabled days are still created and styled but never added to the layout.
            dayLabels[i].setId(i + 50);
            dayLabels[i].setText(dateFormat.format(calendar.getTime()));
            dayLabels[i].setHeight(dayHeight);
            dayLabels[i].setWidth((int) (scale * 200));
            dayLabels[i].setTextSize(fontSize);
            dayLabels[i].setGravity(Gravity.CENTER);
            dayLabels[i].setOnClickListener(dayClickListener);

            if (dayEnabled[i]) {
                dayList.addView(dayLabels[i]);
                LinearLayout line = new LinearLayout(this);
                line.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, 1));
                line.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLineSeparator));
                dayList.addView(line);
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Setup class list scroll view
        classScroll = new ScrollView(this);
        classList = new LinearLayout(this);
        classList.setOrientation(LinearLayout.VERTICAL);
        classList.setClipToPadding(false);
        classList.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
        classList.setGravity(Gravity.CENTER_HORIZONTAL);

        // Set class list width for tablets
        if (screenWidthDp > 650) {
            // On wide screens the class list takes the width left after the 200dp day column.
            int classWidth = screenWidth - (int) (scale * 200);
            classList.setLayoutParams(new LinearLayout.LayoutParams(classWidth, MATCH_PARENT));
        }
        classScroll.addView(classList);

        // Layout for large screens
        if (screenWidthDp > 650) {
            // On wide screens the day tabs replace the bottom arrows, so the bar is hidden and the
            // frame's margins are cleared to reclaim the space.
            bar.setVisibility(View.GONE);
            FrameLayout mainFrame = findViewById(R.id.flMain);
            ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) mainFrame.getLayoutParams();
            frameParams.setMargins(0, 0, 0, 0);
            mainFrame.setLayoutParams(frameParams);

            contentLayout.addView(dayNavLayout);
            contentLayout.addView(classScroll);
            mainLayout.addView(contentLayout);
            updateDayTabs();
        } else {
            mainLayout.addView(classScroll);
        }

        // Load class names and colors
        String classNamesDefault = " ,,,,,,,,,,,,,,,,,,,,, ";
        // Class names are stored as one comma-separated list whose field 0 is a placeholder, so
        // class i is read from field i + 1 below.
        String storedClassNames = prefs.getString("classNames", classNamesDefault);
        String[] classNamesArray = storedClassNames.split(",");
        String primaryColorsString = ContextCompat.getColor(this, R.color.c1primary) + "," +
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
                ContextCompat.getColor(this, R.color.c18primary);

        String darkColorsString = ContextCompat.getColor(this, R.color.c1dark) + "," +
                ContextCompat.getColor(this, R.color.c2dark) + "," +
                ContextCompat.getColor(this, R.color.c3dark) + "," +
                ContextCompat.getColor(this, R.color.c4dark) + "," +
                ContextCompat.getColor(this, R.color.c5dark) + "," +
                ContextCompat.getColor(this, R.color.c6dark) + "," +
                ContextCompat.getColor(this, R.color.c7dark) + "," +
                ContextCompat.getColor(this, R.color.c8dark) + "," +
                ContextCompat.getColor(this, R.color.c9dark) + "," +
                ContextCompat.getColor(this, R.color.c10dark) + "," +
                ContextCompat.getColor(this, R.color.c11dark) + "," +
                ContextCompat.getColor(this, R.color.c12dark) + "," +
                ContextCompat.getColor(this, R.color.c13dark) + "," +
                ContextCompat.getColor(this, R.color.c14dark) + "," +
                ContextCompat.getColor(this, R.color.c15dark) + "," +
                ContextCompat.getColor(this, R.color.c16dark) + "," +
                ContextCompat.getColor(this, R.color.c17dark) + "," +
                ContextCompat.getColor(this, R.color.c18dark);

        // Both colour lists hold 18 resolved colours in the same order, so one stored colour index
        // picks a matching primary and dark shade.
        String[] primaryColorsArray = primaryColorsString.split(",");
        String[] darkColorsArray = darkColorsString.split(",");
        String classColorsDefault = "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15";
        String storedClassColors = prefs.getString("classColorInt", classColorsDefault);
        String[] classColorsArray = storedClassColors.split(",");
        // Title width leaves room for the 40dp menu icon and padding: at scale 2 on a 1080px phone
        // it is 1080 - 60 - 80 = 940px; from 700dp wide it is 70% of the screen minus four padding
        // units and the icon, matching the card width set below.
        int iconWidth = (int) (scale * 40);
        int titleWidth;
        if (screenWidthDp < 700) {
            titleWidth = screenWidth - paddingUnit * 6 - iconWidth;
        } else {
            titleWidth = ((screenWidth * 7) / 10) - paddingUnit * 4 - iconWidth;
        }

        // Build class views
        for (int i = 0; i < 20; i++) {
            // An empty stored name falls back to the localized "Class" text plus the 1-based
            // number, e.g. "Class 3" for index 2.
            if (classNamesArray[i + 1].equals("")) {
                classNames[i] = getString(R.string.ClassText) + " " + (i + 1);
            } else {
                classNames[i] = classNamesArray[i + 1];
            }

            // The stored colour index for class i selects entries from the primary and dark lists;
            // an index outside 0 to 17 would throw here.
            classBgColors[i] = Integer.parseInt(primaryColorsArray[Integer.parseInt(classColorsArray[i])]);
            classTextColors[i] = Integer.parseInt(darkColorsArray[Integer.parseInt(classColorsArray[i])]);

            // Class header
            LinearLayout titleLayout = new LinearLayout(this);
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            classNameViews[i] = new TextView(this);
            classNameViews[i].setPadding(paddingUnit, paddingUnit, paddingUnit * 2, paddingUnit);
            classNameViews[i].setTextColor(Color.WHITE);
            classNameViews[i].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classNameViews[i].setTextSize(fontSize);
            classNameViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            classNameViews[i].setLayoutParams(new ViewGroup.LayoutParams(titleWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            classTimeViews[i] = new TextView(this);
            classTimeViews[i].setPadding(paddingUnit * 4, 0, paddingUnit * 2, paddingUnit);
            classTimeViews[i].setTextColor(Color.WHITE);
            classTimeViews[i].setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            classTimeViews[i].setTextSize(fontSize - 4);
            classTimeViews[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleLayout.addView(classNameViews[i]);
            titleLayout.addView(classTimeViews[i]);

            // More button
            moreButtons[i] = new ImageView(this);
            moreButtons[i].setImageResource(R.drawable.vector_more_dots_h);
            moreButtons[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            moreButtons[i].setBackgroundResource(selectableBackground.resourceId);
            moreButtons[i].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            // The listener captures the display position, not the class, so it reads
            // visibleClassIndices at click time to find the class currently shown in that slot.
            final int currentIndex = i;
            moreButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView moreButton = moreButtons[currentIndex];
                    PopupMenu popupMenu = new PopupMenu(IndividualDayView.this, moreButton);

                    // Copy, Paste and the Classroom entries appear only for the class at index 0
                    // or for users with a subscription or active trial; Delete is added in every
                    // case. Menu item ids 0 to 5 are what IndividualDayMenuListener receives
                    // together with the slot position.
                    if (visibleClassIndices[currentIndex] == 0 || isPremium || isTrialActive) {
                        // Copy button
                        popupMenu.getMenu().add(0, 0, 0, getString(R.string.Copy));

                        // Paste button (only if something was copied)
                        if (!copyStandard.equals("") || !copyLessonNote.equals("") || !copyHomework.equals("")) {
                            popupMenu.getMenu().add(0, 1, 0, getString(R.string.Paste));
                        }

                        // Classroom options
                        if (credential.getSelectedAccountName() == null) {
                            // No Google account
                        } else {
                            popupMenu.getMenu().add(0, 2, 0, getString(R.string.CreateClassroomAnnouncement));
                            popupMenu.getMenu().add(0, 3, 0, getString(R.string.CreateClassroomAssignment));
                            popupMenu.getMenu().add(0, 4, 0, getString(R.string.CreateClassroomQuestion));
                        }
                    }

                    // Delete button (always available)
                    popupMenu.getMenu().add(0, 5, 0, getString(R.string.Delete));

                    popupMenu.setOnMenuItemClickListener(new IndividualDayMenuListener(IndividualDayView.this, currentIndex));
                    popupMenu.show();
                }
            });

            // Class header row
            headerLayouts[i] = new LinearLayout(this);
            headerLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            headerLayouts[i].setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);
            headerLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            headerLayouts[i].addView(titleLayout);
            headerLayouts[i].addView(moreButtons[i]);

            // Class details
            detailLayouts[i] = new LinearLayout(this);
            detailLayouts[i].setOrientation(LinearLayout.VERTICAL);
            // The tag of 200 plus the slot position is what classClickListener subtracts to find
            // which card was tapped.
            detailLayouts[i].setTag(i + 200);
            detailLayouts[i].setPadding(paddingUnit * 5, 0, paddingUnit, paddingUnit);
            detailLayouts[i].setBackgroundResource(selectableBackground.resourceId);
            detailLayouts[i].setOnClickListener(classClickListener);

            // Main container
            classContainers[i] = new LinearLayout(this);
            classContainers[i].setOrientation(LinearLayout.VERTICAL);
            classContainers[i].setElevation(5);

            classContainers[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            classContainers[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);

            classContainers[i].setClipToOutline(true);
            // Below 700dp the cards keep the default layout params, which is what lets them fill
            // the padded list width.
            if (screenWidthDp >= 700) {
                classContainers[i].setLayoutParams(new LinearLayout.LayoutParams((screenWidth * 7) / 10, MATCH_PARENT));
            }
            classContainers[i].addView(headerLayouts[i]);
            classContainers[i].addView(detailLayouts[i]);
        }
    }

    /**
     * Rebuilds the Classroom service if an account is stored and reloads the current day, so edits
     * saved on DataEntry appear when the user returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (credential.getSelectedAccountName() != null) {
            classroomService = new Classroom.Builder(
                    httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }
        // The order matters: refreshClassList reads lessonNotesTexts filled by loadDayData and the
        // flags set by loadVisibility.
        loadDayData(dayId);
        loadVisibility();
        refreshClassList();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Restores the shown day and the copy buffers saved by onSaveInstanceState and redraws the
     * screen for that day.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            dayId = savedInstanceState.getInt("dayYearID");
            timeInMs = savedInstanceState.getLong("timeInMs");
            dayOfWeek = savedInstanceState.getInt("dayOfWeek");
            copyStandard = savedInstanceState.getString("copyStandard");
            copyLessonNote = savedInstanceState.getString("copyLessonNote");
            copyHomework = savedInstanceState.getString("copyHomework");
            loadDayData(dayId);
            loadVisibility();
            updateTitle();
            refreshClassList();
            if (screenWidth > 650) {
                updateDayTabs();
            }
        }
    }

    /**
     * Saves what changes after creation: the day position and the three copy buffers; the keys
     * must match those read in onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dayYearID", dayId);
        outState.putLong("timeInMs", timeInMs);
        outState.putInt("dayOfWeek", dayOfWeek);
        outState.putString("copyStandard", copyStandard);
        outState.putString("copyLessonNote", copyLessonNote);
        outState.putString("copyHomework", copyHomework);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ds, menu);
        return true;
    }

    /**
     * Tints the PDF menu icon to the secondary text colour each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem pdfItem = menu.findItem(R.id.PDF);
        Drawable pdfIcon = pdfItem.getIcon();
        pdfIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary),
                PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each branch breaks and then falls through to the superclass call, whose result is returned
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.NextWeek:
                forwardSteps = 0;
                moveToNextDay(dayOfWeek);
                break;

            case R.id.PDF: {
                // Delete existing PDF if it exists
                String pdfPath = ValueHelper.appendTwoStrings(
                        new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/"),
                        dateLabel, "_Report.pdf");
                // Any report already saved for the current date label is deleted before the
                // options dialog opens, so a new report is generated for the chosen options.
                File pdfFile = new File(pdfPath);
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }

                // Show PDF options dialog
                AlertDialog.Builder builder = new AlertDialog
                        .Builder(IndividualDayView.this);
                ScrollView scrollView = new ScrollView(IndividualDayView.this);
                LinearLayout layout = new LinearLayout(IndividualDayView.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                // Create option rows
                LinearLayout[] rows = new LinearLayout[6];
                TextView[] labels = new TextView[6];
                CheckBox[] checkboxes = new CheckBox[6];

                // Only four option rows are built: standard, lesson notes, homework and one class
                // per page; ReportDialogListener receives the checkbox array and reads the choices
                // when View PDF is pressed.
                for (int i = 0; i < 4; i++) {
                    rows[i] = new LinearLayout(IndividualDayView.this);
                    rows[i].setOrientation(LinearLayout.HORIZONTAL);
                    rows[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                    labels[i] = new TextView(IndividualDayView.this);
                    labels[i].setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextSecondary));
                    labels[i].setTextSize(17);

                    checkboxes[i] = new CheckBox(IndividualDayView.this);
                    rows[i].addView(checkboxes[i]);
                    rows[i].addView(labels[i]);
                    layout.addView(rows[i]);
                }

                // Extra spacing above the page option, then the row labels
                rows[3].setPadding(paddingUnit, paddingUnit * 3, paddingUnit, paddingUnit);
                labels[0].setText(getString(R.string.Standard));
                labels[1].setText(getString(R.string.LessonNotes));
                labels[2].setText(getString(R.string.Homework));
                labels[3].setText(getString(R.string.OneClassPerPage));

                // Apply stored preferences
                if (reportIncludeStandard) {
                    checkboxes[0].setChecked(true);
                }
                else {
                    checkboxes[0].setChecked(false);
                }
                if (reportIncludeLessonNotes) {
                    checkboxes[1].setChecked(true);
                }
                else {
                    checkboxes[1].setChecked(false);
                }
                if (reportIncludeHomework) {
                    checkboxes[2].setChecked(true);
                }
                else {
                    checkboxes[2].setChecked(false);
                }
                if (oneClassPerPage) {
                    checkboxes[3].setChecked(true);
                }
                else {
                    checkboxes[3].setChecked(false);
                }

                scrollView.addView(layout);

                // Build PDF options Dialog
                builder.setTitle(getString(R.string.PDFReportOptions));
                builder.setView(scrollView);
                // Cancel uses a listener that is handed the activity but whose action is not
                // visible here.
                builder.setPositiveButton(getString(R.string.ViewPDF), new ReportDialogListener(IndividualDayView.this, checkboxes));
                builder.setNegativeButton(getString(R.string.Cancel), new NoOpDialogListener(IndividualDayView.this));
                builder.show();
                break;
            }

            case R.id.PreviousWeek:
                backwardSteps = 0;
                moveToPreviousDay(dayOfWeek);
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles taps on a card's detail area and on its text views; all carry the tag 200 plus the
     * slot position. Without a subscription or trial, only the class at index 0 opens DataEntry;
     * any other shows an alert. The class name is passed with "*!" turned back into commas.
     */
    public View.OnClickListener classClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int classId = (Integer) v.getTag() - 200;

            // Block editing for free users when a class is selected
            if (visibleClassIndices[classId] != 0 && !isPremium && !isTrialActive) {
                showAlert(getString(R.string.Alert), getString(R.string.ActiveSubscriptionNeededToEditData));
            } else {
                Intent intent = new Intent(IndividualDayView.this, DataEntry.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("loadDayInt", dayId);
                intent.putExtra("classInt", visibleClassIndices[classId]);
                intent.putExtra("className", classNames[visibleClassIndices[classId]]
                        .replace("*!", ","));
                startActivity(intent);
            }
        }
    };

    /**
     * Jumps straight to the tapped weekday and shifts dayId by the same number of days, e.g. from
     * Wednesday (3) tapping Monday (id 51, weekday 1) subtracts 2 from dayId, then the day is
     * reloaded and redrawn.
     */
    public View.OnClickListener dayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int previousDayOfWeek = dayOfWeek;
            dayOfWeek = v.getId() - 50;
            dayId += dayOfWeek - previousDayOfWeek;
            loadDayData(dayId);
            loadVisibility();
            refreshClassList();
            updateTitle();
            updateDayTabs();
        }
    };

    /**
     * Turns two minute-of-day values into a display range using the device's 24-hour setting; only
     * the hour and minute of today's calendar are replaced, so the date part is never shown. For
     * 540 and 600 the 24-hour form is "9:00 - 10:00".
     */
    public String formatTimeRange(int startMinutes, int endMinutes) {
        // Calculate hours and minutes
        int startHours = startMinutes / 60;
        int startMins = startMinutes % 60;
        int endHours = endMinutes / 60;
        int endMins = endMinutes % 60;

        // Create calendar objects
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, startHours);
        startCal.set(Calendar.MINUTE, startMins);

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, endHours);
        endCal.set(Calendar.MINUTE, endMins);

        // Define date formats
        SimpleDateFormat sdf24 = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat sdf12Short = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat sdf12Long = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // Format the time range
        if (DateFormat.is24HourFormat(this)) {
            // 24-hour format
            return sdf24.format(new Date(startCal.getTimeInMillis())) + " - " +
                    sdf24.format(new Date(endCal.getTimeInMillis()));
        } else {
            // 12-hour format
            if ((startMinutes < 720 && endMinutes < 720) ||
                    (startMinutes >= 720 && endMinutes >= 720)) {
                // When both times fall in the same half of the day (both under 720 minutes or both
                // at or above), the marker appears once at the end, e.g. 540 and 600 give "9:00 -
                // 10:00 AM" in an English locale.
                return sdf12Short.format(new Date(startCal.getTimeInMillis())) + " - " +
                        sdf12Long.format(new Date(endCal.getTimeInMillis()));
            } else {
                // A range crossing noon shows the marker on both ends, e.g. 690 and 780 give
                // "11:30 AM - 1:00 PM".
                return sdf12Long.format(new Date(startCal.getTimeInMillis())) + " - " +
                        sdf12Long.format(new Date(endCal.getTimeInMillis()));
            }
        }
    }

    /**
     * Recomputes the date label from the base date plus dayId and shows it as the toolbar title;
     * the PDF path also uses dateLabel, so it reflects the day last passed through here.
     */
    public void updateTitle() {
        // Initialize calendar
        Calendar calendar = Calendar.getInstance();
        calendar.set(2017, 11, 31);
        calendar.add(Calendar.DAY_OF_MONTH, dayId);
        // Define date format
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        dateLabel = dateFormat.format(calendar.getTime());
        // Set the title
        toolbar.setTitle(dateLabel);
    }

    /**
     * Steps back one weekday at a time until an enabled day is found, reading the flags from
     * preferences; backwardSteps counts the days crossed and is subtracted from dayId. From Monday
     * (1) the search reaches Sunday (0); if Sunday is disabled, the next call sees day 0 and shows
     * the first-day alert without changing the day.
     */
    public void moveToPreviousDay(int currentDay) {
        if (currentDay != 0) {
            currentDay--;
            String defaultDays = "false,true,true,true,true,true,false,";
            String dayStatus = prefs.getString("dayStatus", defaultDays);
            String[] dayArray = dayStatus.split(",");
            backwardSteps++;

            if (dayArray[currentDay].equals("true")) {
                dayOfWeek = currentDay;
                dayId -= backwardSteps;
                loadDayData(dayId);
                loadVisibility();
                refreshClassList();
                updateTitle();
                updateDayTabs();
            } else {
                moveToPreviousDay(currentDay);
            }
        } else {
            showAlert(getString(R.string.Alert), getString(R.string.FirstDayOfWeek));
        }
    }

    /**
     * Mirror of moveToPreviousDay using dayEnabled. From Thursday (4) with Friday and Saturday
     * disabled: Friday gives steps 1 and recurses, Saturday gives steps 2 and recurses, then day 6
     * triggers the last-day alert and dayId stays unchanged. If Friday were enabled, dayId would
     * grow by 1.
     */
    public void moveToNextDay(int currentDay) {
        if (currentDay != 6) {
            currentDay++;
            forwardSteps++;
            if (dayEnabled[currentDay]) {
                dayOfWeek = currentDay;
                dayId += forwardSteps;
                loadDayData(dayId);
                loadVisibility();
                refreshClassList();
                updateTitle();
                updateDayTabs();
            } else {
                moveToNextDay(currentDay);
            }
        } else {
            showAlert(getString(R.string.Alert), getString(R.string.LastDayOfWeek));
        }
    }

    /**
     * Resets all seven tabs to the normal style, then highlights the tab for dayOfWeek; the reset
     * covers tabs that are not in the layout, which is harmless because they are never shown.
     */
    public void updateDayTabs() {
        for (int i = 0; i < 7; i++) {
            dayLabels[i].setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextSecondary));
            dayLabels[i].setBackgroundColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorBackgroundSecondary));
            dayLabels[i].setTypeface(null, Typeface.NORMAL);
        }
        dayLabels[dayOfWeek].setTextColor(Color.WHITE);
        dayLabels[dayOfWeek].setBackgroundColor(ContextCompat.getColor(IndividualDayView.this, R.color.ToolBarColor));
        dayLabels[dayOfWeek].setTypeface(null, Typeface.BOLD);
    }

    /**
     * Sets per-class flags for the current dayOfWeek: the global visibility list (only the first
     * class visible by default) and whether each class meets on that weekday in week one and, with
     * two weeks, week two. It reads the preferences again rather than the arrays parsed in
     * onCreate.
     */
    public void loadVisibility() {
        String defaultVisibility = "true,false,false,false,false,false,false,false,false,"
                + "false,false,false,false,false,false,false,false,false,false,false";
        String visibilityString = prefs.getString("classVisibility", defaultVisibility);
        String[] visibilityArray = visibilityString.split(",");

        for (int i = 0; i < 20; i++) {
            String defaultDays = "false,true,true,true,true,true,false,true";
            String[] daysArray = prefs.getString("classDays" + i, defaultDays).split(",");
            if (daysArray[dayOfWeek].equals("true")) {
                classOnDay[i] = true;
            } else {
                classOnDay[i] = false;
            }

            if (visibilityArray[i].equals("true")) {
                classVisible[i] = true;
            } else {
                classVisible[i] = false;
            }
        }

        // Load week 2 visibility if using two weeks
        if (useTwoWeeks) {
            for (int i = 0; i < 20; i++) {
                String defaultDays = "false,true,true,true,true,true,false,true";
                String[] daysArray = prefs.getString("classDays2-" + i, defaultDays).split(",");
                if (daysArray[dayOfWeek].equals("true")) {
                    classOnDay2[i] = true;
                } else {
                    classOnDay2[i] = false;
                }
            }
        }
    }

    /**
     * Chooses which classes to show, sorts them by start time and binds them to the card slots in
     * order. A class is shown if it is visible and meets today in the active week, or if it has
     * lesson notes for this day even when not scheduled.
     */
    public void refreshClassList() {
        // visibleClassIndices is filled from the front; entries past visibleCount keep stale
        // values from earlier days and are never read.
        visibleCount = 0;

        // Build list of visible classes
        if (!useTwoWeeks) {
            for (int i = 0; i < 20; i++) {
                if ((classVisible[i] && classOnDay[i]) || !lessonNotesTexts[i].equals("")) {
                    visibleClassIndices[visibleCount] = i;
                    visibleCount++;
                }
            }
        } else {
            // With two weeks, weekType 0 uses the week-one meeting flags and any other value the
            // week-two flags; the lesson-notes rule is the same in both.
            if (weekType == 0) {
                for (int i = 0; i < 20; i++) {
                    if ((classVisible[i] && classOnDay[i]) || !lessonNotesTexts[i].equals("")) {
                        visibleClassIndices[visibleCount] = i;
                        visibleCount++;
                    }
                }
            } else {
                for (int i = 0; i < 20; i++) {
                    if ((classVisible[i] && classOnDay2[i]) || !lessonNotesTexts[i].equals("")) {
                        visibleClassIndices[visibleCount] = i;
                        visibleCount++;
                    }
                }
            }
        }

        // Sort classes by start time (bubble sort)
        boolean needsSort;
        int temp;

        // Bubble sort on the shown classes' start times, using column 7 for classes with special
        // times; classes without a time (-1) sink to the end. Example: times 600, -1, 480 become
        // 600, 480, -1 on the first pass, then 480, 600, -1, and a third pass makes no swap and
        // stops.
        if (!useTwoWeeks) {
            do {
                needsSort = false;
                for (int i = 0; i < visibleCount - 1; i++) {
                    int startTime1, startTime2;

                    if (useSpecialTimes[visibleClassIndices[i]]) {
                        startTime1 = startTimes[visibleClassIndices[i]][7];
                    } else {
                        startTime1 = startTimes[visibleClassIndices[i]][dayOfWeek];
                    }

                    if (useSpecialTimes[visibleClassIndices[i + 1]]) {
                        startTime2 = startTimes[visibleClassIndices[i + 1]][7];
                    } else {
                        startTime2 = startTimes[visibleClassIndices[i + 1]][dayOfWeek];
                    }

                    // An untimed class before a timed one is swapped, and continue skips the
                    // ordinary comparison, which would also see 600 > -1 style cases wrongly.
                    if ((startTime1 == -1) && (startTime2 != -1)) {
                        temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        needsSort = true;
                        continue;
                    }

                    // The startTime2 != -1 check stops a timed class from moving behind an untimed
                    // one, which keeps all untimed classes at the end.
                    if ((startTime1 > startTime2) && (startTime2 != -1)) {
                        temp = visibleClassIndices[i + 1];
                        visibleClassIndices[i + 1] = visibleClassIndices[i];
                        visibleClassIndices[i] = temp;
                        needsSort = true;
                    }
                }
            } while (needsSort);
        } else {
            if (weekType == 0) {
                do {
                    needsSort = false;
                    for (int i = 0; i < visibleCount - 1; i++) {
                        int startTime1, startTime2;

                        if (useSpecialTimes[visibleClassIndices[i]]) {
                            startTime1 = startTimes[visibleClassIndices[i]][7];
                        } else {
                            startTime1 = startTimes[visibleClassIndices[i]][dayOfWeek];
                        }

                        if (useSpecialTimes[visibleClassIndices[i + 1]]) {
                            startTime2 = startTimes[visibleClassIndices[i + 1]][7];
                        } else {
                            startTime2 = startTimes[visibleClassIndices[i + 1]][dayOfWeek];
                        }

                        if ((startTime1 == -1) && (startTime2 != -1)) {
                            temp = visibleClassIndices[i + 1];
                            visibleClassIndices[i + 1] = visibleClassIndices[i];
                            visibleClassIndices[i] = temp;
                            needsSort = true;
                            continue;
                        }

                        if ((startTime1 > startTime2) && (startTime2 != -1)) {
                            temp = visibleClassIndices[i + 1];
                            visibleClassIndices[i + 1] = visibleClassIndices[i];
                            visibleClassIndices[i] = temp;
                            needsSort = true;
                        }
                    }
                } while (needsSort);
            } else {
                do {
                    needsSort = false;
                    for (int i = 0; i < visibleCount - 1; i++) {
                        int startTime1, startTime2;

                        if (useSpecialTimes2[visibleClassIndices[i]]) {
                            startTime1 = startTimes2[visibleClassIndices[i]][7];
                        } else {
                            startTime1 = startTimes2[visibleClassIndices[i]][dayOfWeek];
                        }

                        if (useSpecialTimes2[visibleClassIndices[i + 1]]) {
                            startTime2 = startTimes2[visibleClassIndices[i + 1]][7];
                        } else {
                            startTime2 = startTimes2[visibleClassIndices[i + 1]][dayOfWeek];
                        }

                        if ((startTime1 == -1) && (startTime2 != -1)) {
                            temp = visibleClassIndices[i + 1];
                            visibleClassIndices[i + 1] = visibleClassIndices[i];
                            visibleClassIndices[i] = temp;
                            needsSort = true;
                            continue;
                        }

                        if ((startTime1 > startTime2) && (startTime2 != -1)) {
                            temp = visibleClassIndices[i + 1];
                            visibleClassIndices[i + 1] = visibleClassIndices[i];
                            visibleClassIndices[i] = temp;
                            needsSort = true;
                        }
                    }
                } while (needsSort);
            }
        }

        // Clear and rebuild display
        classList.removeAllViews();

        // Slot i reuses the prebuilt views for the i-th class in sorted order; the detail views
        // are cleared and rebuilt each time, while header colour, name and time are overwritten.
        for (int i = 0; i < visibleCount; i++) {
            String standardText, lessonNotesText, homeworkText;
            // Stored text uses "*!" in place of commas and "#!" in place of line breaks so it fits
            // the comma-separated records; both are turned back before display here and when text
            // is sent to Classroom.
            int classIndex = visibleClassIndices[i];

            // Set class name
            classNameViews[i].setText(classNames[classIndex].replace("*!", ","));

            // Set class time
            if (useTwoWeeks && weekType != 0) {
                // The time row is hidden when either end of the relevant range is -1, and the
                // range comes from column 7 when the class uses special times, otherwise from the
                // weekday's column.
                if (useSpecialTimes2[classIndex]) {
                    if (startTimes2[classIndex][7] == -1 || endTimes2[classIndex][7] == -1) {
                        classTimeViews[i].setVisibility(View.GONE);
                    } else {
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(startTimes2[classIndex][7]
                                , endTimes2[classIndex][7]));
                    }
                } else if ((startTimes2[classIndex][dayOfWeek] != -1) &&
                        (endTimes2[classIndex][dayOfWeek] != -1)) {
                    classTimeViews[i].setVisibility(View.VISIBLE);
                    classTimeViews[i].setText(formatTimeRange(startTimes2[classIndex][dayOfWeek],
                            endTimes2[classIndex][dayOfWeek]));
                } else {
                    classTimeViews[i].setVisibility(View.GONE);
                }
            } else {
                if (useSpecialTimes[classIndex]) {
                    if (startTimes[classIndex][7] == -1 || endTimes[classIndex][7] == -1) {
                        classTimeViews[i].setVisibility(View.GONE);
                    } else {
                        classTimeViews[i].setVisibility(View.VISIBLE);
                        classTimeViews[i].setText(formatTimeRange(startTimes[classIndex][7]
                                , endTimes[classIndex][7]));
                    }
                } else {
                    if ((startTimes[classIndex][dayOfWeek] == -1) ||
                            (endTimes[classIndex][dayOfWeek] == -1)) {
                        classTimeViews[i].setVisibility(View.GONE);
                    } else {
                        classTimeViews[i].setVisibility(View.VISIBLE);

                        classTimeViews[i].setText(formatTimeRange(startTimes[classIndex][dayOfWeek],
                                endTimes[classIndex][dayOfWeek]));
                    }
                }
            }

            // Clear detail section
            detailLayouts[i].removeAllViews();

            // Prepare text with comma and newline replacements
            standardText = standardTexts[classIndex].replace("*!", ",").replace("#!", "\n");
            lessonNotesText = lessonNotesTexts[classIndex].replace("*!", ",").replace("#!", "\n");
            homeworkText = homeworkTexts[classIndex].replace("*!", ",").replace("#!", "\n");
            // Display standard if present
            if (!standardText.equals("")) {
                TextView standardLabel = new TextView(this);
                standardLabel.setTextSize(17);
                standardLabel.setText(getString(R.string.Standard));
                standardLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
                standardLabel.setTypeface(null, Typeface.ITALIC);

                TextView standardContent = new TextView(this);
                standardContent.setTextSize(15);
                standardContent.setTag(i + 200);
                standardContent.setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                standardContent.setTypeface(null, Typeface.ITALIC);
                standardContent.setText(standardText);
                Linkify.addLinks(standardContent, Linkify.WEB_URLS);
                standardContent.setOnClickListener(classClickListener);

                // In light mode the label takes the class's dark shade and the text its primary
                // shade; in dark mode both use theme text colours so they stay readable.
                boolean isLightMode = (getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_NO;
                if (isLightMode == true) {
                    standardLabel.setTextColor(classTextColors[classIndex]);
                    standardContent.setTextColor(classBgColors[classIndex]);
                } else {
                    standardLabel.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextPrimary));
                    standardContent.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextSecondary));
                }

                detailLayouts[i].addView(standardLabel);
                detailLayouts[i].addView(standardContent);
            }

            // Display lesson notes if present
            if (!lessonNotesText.equals("")) {
                TextView lessonNotesLabel = new TextView(this);
                lessonNotesLabel.setTextSize(17);
                lessonNotesLabel.setText(getString(R.string.LessonNotes));
                lessonNotesLabel.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, 0);

                TextView lessonNotesContent = new TextView(this);
                lessonNotesContent.setTag(i + 200);
                lessonNotesContent.setTextSize(15);
                lessonNotesContent.setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                lessonNotesContent.setTypeface(Typeface.create("sans-serif-light",
                        Typeface.NORMAL));
                lessonNotesContent.setText(lessonNotesText);
                Linkify.addLinks(lessonNotesContent, Linkify.WEB_URLS);
                lessonNotesContent.setOnClickListener(classClickListener);

                boolean isLightMode = (getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_NO;
                if (isLightMode == true) {
                    lessonNotesLabel.setTextColor(classTextColors[classIndex]);
                    lessonNotesContent.setTextColor(classBgColors[classIndex]);
                } else {
                    lessonNotesLabel.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextPrimary));
                    lessonNotesContent.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextSecondary));
                }

                detailLayouts[i].addView(lessonNotesLabel);
                detailLayouts[i].addView(lessonNotesContent);
            }

            // Display homework if present
            if (!homeworkText.equals("")) {
                TextView homeworkLabel = new TextView(this);
                homeworkLabel.setTextSize(17);
                homeworkLabel.setText(getString(R.string.Homework));
                homeworkLabel.setPadding(paddingUnit, paddingUnit * 2, paddingUnit, 0);

                TextView homeworkContent = new TextView(this);
                homeworkContent.setTag(i + 200);
                homeworkContent.setTextSize(15);
                homeworkContent.setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                homeworkContent.setTypeface(Typeface.create("sans-serif-light",
                        Typeface.NORMAL));
                homeworkContent.setText(homeworkText);
                Linkify.addLinks(homeworkContent, Linkify.WEB_URLS);
                homeworkContent.setOnClickListener(classClickListener);

                boolean isLightMode = (getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_NO;
                if (isLightMode == true) {
                    homeworkLabel.setTextColor(classTextColors[classIndex]);
                    homeworkContent.setTextColor(classBgColors[classIndex]);
                } else {
                    homeworkLabel.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextPrimary));
                    homeworkContent.setTextColor(ContextCompat.getColor(IndividualDayView.this, R.color.colorTextSecondary));
                }

                detailLayouts[i].addView(homeworkLabel);
                detailLayouts[i].addView(homeworkContent);
            }

            // Set header background color
            headerLayouts[i].setBackgroundColor(classBgColors[classIndex]);

            // Add empty space if no content
            if ((standardText.equals("")) && (lessonNotesText.equals(""))) {
                // A 50dp spacer keeps the card from collapsing when neither a standard nor lesson
                // notes are present; a card with only homework still gets it.
                int spaceHeight = (int) (50 * scale);
                TextView spacer = new TextView(this);
                spacer.setText("");
                spacer.setHeight(spaceHeight);
                detailLayouts[i].addView(spacer);
            }

            // Add spacing and container to list
            TextView spacing = new TextView(this);
            spacing.setText(" ");
            spacing.setTextSize(18);
            // Cards are added in sorted order, each followed by an 18sp blank line as spacing.
            classList.addView(classContainers[i]);
            classList.addView(spacing);
        }
    }

    /**
     * Loads the standard, lesson-notes and homework texts for one day into the three arrays. Each
     * record is comma separated with a placeholder in field 0, so class j sits in field j + 1; a
     * missing key returns "new" and all 20 texts are set to empty.
     */
    public void loadDayData(int dayId) {
        String defaultData = "new";
        // The record must split into at least 21 fields; saveDayData produces that layout.
        String data = prefs.getString("s" + dayId, defaultData);

        if (!data.equals(defaultData)) {
            String[] values = data.split(",");
            for (int j = 0; j < 20; j++) {
                standardTexts[j] = values[j + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                standardTexts[i] = "";
            }
        }

        data = prefs.getString("d" + dayId, defaultData);

        if (!data.equals(defaultData)) {
            String[] values = data.split(",");
            for (int j = 0; j < 20; j++) {
                lessonNotesTexts[j] = values[j + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                lessonNotesTexts[i] = "";
            }
        }

        data = prefs.getString("hw" + dayId, defaultData);

        if (!data.equals(defaultData)) {
            String[] values = data.split(",");
            for (int j = 0; j < 20; j++) {
                homeworkTexts[j] = values[j + 1];
            }
        } else {
            for (int i = 0; i < 20; i++) {
                homeworkTexts[i] = "";
            }
        }
    }

    /**
     * Writes the three text arrays back as the "s", "d" and "hw" records for the current dayId, in
     * the layout loadDayData reads. Texts must not contain raw commas, since a comma inside one
     * would shift every later class by one field.
     */
    public void saveDayData() {
        // The leading " ," supplies the placeholder field 0 that loadDayData skips; each class
        // text is then appended through ValueHelper.appendTwoStrings with a comma.
        String standardData = " ,";
        String lessonNotesData = " ,";
        String homeworkData = " ,";

        for (int i = 0; i < 20; i++) {
            String comma = ",";
            standardData = ValueHelper.appendTwoStrings(new StringBuilder(standardData), standardTexts[i], comma);
            lessonNotesData = ValueHelper.appendTwoStrings(new StringBuilder(lessonNotesData), lessonNotesTexts[i], comma);
            homeworkData = ValueHelper.appendTwoStrings(new StringBuilder(homeworkData), homeworkTexts[i], comma);
        }

        // Add the closing separator
        String comma = ", ";
        // The final ", " ends the record with a non-blank field, so String.split keeps the empty
        // fields of classes without text; without it, trailing empty classes would be dropped and
        // loadDayData would index past the array.
        standardData += comma;
        lessonNotesData += comma;
        homeworkData += comma;

        // Save data
        prefsEditor.putString("s" + dayId, standardData);
        prefsEditor.putString("d" + dayId, lessonNotesData);
        prefsEditor.putString("hw" + dayId, homeworkData);
        // commit writes synchronously on the calling thread and returns only after the store is
        // updated.
        prefsEditor.commit();
    }

    /**
     * Fetches the user's teaching courses in the background, then lets the user choose one for the
     * pending Classroom post. courseCount is reset before the fetch so the shared arrays are
     * refilled from the start.
     */
    public class LoadCoursesTask extends AsyncTask {
        /**
         * The progress dialog is created with the task, so a new task must be made for each run,
         * as showCreateDialog does.
         */
        public ProgressDialog progressDialog = new ProgressDialog(IndividualDayView.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            courseCount = 0;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Play Services errors are shown through a dialog posted to the UI thread; an
            // authorization error launches the consent screen with request code 1001; any other
            // error is only logged. In each case the post step still runs and shows whatever
            // courses were collected.
            try {
                // Load first page
                int pageSize = 30;
                // The first page asks for 30 courses where the signed-in user is a teacher; at
                // most one further page is fetched, so at most 60 courses are examined.
                ListCoursesResponse response = classroomService.courses()
                        .list()
                        .setPageSize(pageSize)
                        .setTeacherId("me")
                        .execute();

                List<Course> courses = response.getCourses();
                if (courses != null) {
                    for (Course course : courses) {
                        // Only courses in the ACTIVE state are listed, and the 100-entry arrays
                        // cap how many are kept.
                        if (course.getCourseState().equals("ACTIVE")) {
                            if (courseCount < 100) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount++;
                            }
                        }
                    }
                }

                // Load the second page if there is one
                String nextPageToken = response.getNextPageToken();
                // A non-null page token means the server has more courses; the second request
                // repeats the same filters with that token.
                if (nextPageToken != null) {
                    response = classroomService.courses()
                            .list()
                            .setPageToken(nextPageToken)
                            .setPageSize(pageSize)
                            .setTeacherId("me")
                            .execute();

                    courses = response.getCourses();
                    if (courses != null) {
                        for (Course course : courses) {
                            if (course.getCourseState().equals("ACTIVE")) {
                                if (courseCount < 100) {
                                    courseNames[courseCount] = course.getName();
                                    courseIds[courseCount] = course.getId();
                                    courseCount++;
                                }
                            }
                        }
                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException e) {
                // Prompt user to install/update Play Services
                runOnUiThread(new PlayServicesErrorDialog(
                        IndividualDayView.this,
                        e.getConnectionStatusCode()
                ));
            } catch (UserRecoverableAuthIOException e) {
                // Request authorization
                startActivityForResult(e.getIntent(), 1001);
            } catch (Exception e) {
                Log.e("TAPro33", e.toString());
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The dialog reference is cleared after dismissal so a second call does nothing with
            // it.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Course names are copied into an array of exactly courseCount entries for the
            // chooser; with none found, an alert says no classes were found.
            if (courseCount > 0) {
                String[] courseChoices = new String[courseCount];
                for (int i = 0; i < courseCount; i++) {
                    courseChoices[i] = courseNames[i];
                }

                AlertDialog.Builder builder = new AlertDialog
                        .Builder(IndividualDayView.this);

                // createType picks the chooser title; any value other than "announcement" or
                // "assignment" is treated as a question.
                if (createType.equals("announcement")) {
                    builder.setTitle(getString(R.string.SelectClassToCreateAnnouncement));
                } else if (createType.equals("assignment")) {
                    builder.setTitle(getString(R.string.SelectClassToCreateAssignment));
                } else {
                    builder.setTitle(getString(R.string.SelectClassToCreateQuestion));
                }
                // The chosen row goes to IndividualDayClickListener, which is given this activity
                // and can use its shared course and text fields.
                builder.setItems(courseChoices, new IndividualDayClickListener(IndividualDayView.this));
                builder.show();
            } else {
                showAlert(getString(R.string.Alert),
                        getString(R.string.NoGoogleClassesFound));
            }
        }
    }

    /**
     * Posts pendingText as an announcement to courseIds[selectedCourseIndex]; an error is kept in
     * errorText, logged and shown.
     */
    public class CreateAnnouncementTask extends AsyncTask {
        /**
         * The dialog is non-cancelable while the request runs and is dismissed in onPostExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(IndividualDayView.this);
        /**
         * Stays empty on success, so onPostExecute can tell success from failure by checking it.
         */
        public String errorText = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.CreatingAnnouncement));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            Announcement announcement = new Announcement();
            // pendingText is sent as the announcement body unchanged, so it holds whatever
            // showCreateDialog decoded.
            announcement.setText(pendingText);

            try {
                classroomService.courses().announcements()
                        .create(courseIds[selectedCourseIndex], announcement)
                        .execute();
                Log.e("TAPro33", "announcmentCreated - " + courseIds[selectedCourseIndex]);
            } catch (Exception e) {
                errorText = e.toString();
                Log.e("TAPro33", errorText);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success shows the localized confirmation; failure shows the exception text after a
            // fixed English prefix.
            if (errorText.equals("")) {
                showAlert(getString(R.string.Alert),
                        getString(R.string.AnnouncementSuccessfullyCreated));
            } else {
                showAlert(getString(R.string.Alert), "The following error occurred:\n" + errorText);
            }
        }
    }

    /**
     * Posts pendingText as published coursework to courseIds[selectedCourseIndex]; errors are
     * appended to errorText, logged and shown.
     */
    public class CreateAssignmentTask extends AsyncTask {
        public ProgressDialog progressDialog = new ProgressDialog(IndividualDayView.this);
        public String errorText = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.CreatingClassroomAssignment));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The first line becomes the coursework title and the rest becomes the description,
            // e.g. "Read ch 3\nPages 10-20\nQuiz" gives title "Read ch 3" with the last two lines
            // as description. An empty pendingText still yields one empty line, so the title is
            // empty.
            String[] lines = pendingText.split("\n");
            CourseWork courseWork = new CourseWork();

            // Set title from first line
            courseWork.setTitle(lines[0]);

            // Set description from remaining lines
            if (lines.length > 1) {
                String description = "";
                // Each remaining line is appended through ValueHelper.appendTwoStrings with a line
                // break, starting from line index 1.
                for (int i = 0; i < lines.length - 1; i++) {
                    description = ValueHelper.appendTwoStrings(new StringBuilder(description), lines[i + 1], "\n");
                }
                courseWork.setDescription(description);
            }

            // Maximum points of zero and the PUBLISHED state are sent with every item.
            courseWork.setMaxPoints(0d);

            // Set work type based on create type
            if (createType.equals("assignment")) {
                // createType "assignment" creates an assignment; every other value creates a
                // short-answer question, matching the question option in the card menu.
                courseWork.setWorkType("ASSIGNMENT");
            } else {
                courseWork.setWorkType("SHORT_ANSWER_QUESTION");
            }

            courseWork.setState("PUBLISHED");

            try {
                CourseWork createdWork = classroomService.courses().courseWork()
                        .create(courseIds[selectedCourseIndex], courseWork)
                        .execute();
                Log.e("TAPRO33", "course created: " + createdWork.getId());
            } catch (Exception e) {
                // The error text is appended rather than replaced, so it can hold more than one
                // message if the task object is reused.
                errorText = errorText + e.toString();
                Log.e("TAPRO33", errorText);
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (errorText.equals("")) {
                showAlert(getString(R.string.Alert),
                        getString(R.string.ClassroomAssignmentSuccessfullyCreated));
            } else {
                showAlert(getString(R.string.Alert), "The following error occurred:\n" + errorText);
            }
        }
    }

    /**
     * Asks which of the class's three texts to post, decodes the choice into pendingText and
     * starts LoadCoursesTask. classIndex indexes the text arrays directly, so it must be a class
     * index and not a slot position, and createType must already be set.
     */
    public void showCreateDialog(final int classIndex) {
        final String[] options = {
                getString(R.string.CreateFromStandard),
                getString(R.string.CreateFromLessonNotes),
                getString(R.string.CreateFromHomework)
        };

        AlertDialog.Builder builder = new AlertDialog
                .Builder(this);

        if (createType.equals("announcement")) {
            builder.setTitle(getString(R.string.SelectAnnouncementOption));
        } else if (createType.equals("assignment")) {
            builder.setTitle(getString(R.string.SelectAssignmentOption));
        } else {
            builder.setTitle(getString(R.string.SelectQuestionOption));
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each option decodes its text the same way the cards do, turning "*!" into commas
                // and "#!" into line breaks.
                if (which == 0) {
                    pendingText = standardTexts[classIndex].replace("*!", ",")
                            .replace("#!", "\n");

                    // The string array passed to execute is not read by doInBackground; the task
                    // works from the activity's fields.
                    new LoadCoursesTask().execute(new String[]{"hi", null, null});
                }

                if (which == 1) {
                    pendingText = lessonNotesTexts[classIndex].replace("*!", ",")
                            .replace("#!", "\n");

                    new LoadCoursesTask().execute(new String[]{"hi", null, null});
                }

                if (which == 2) {
                    pendingText = homeworkTexts[classIndex].replace("*!", ",")
                            .replace("#!", "\n");

                    new LoadCoursesTask().execute(new String[]{"hi", null, null});
                }
            }
        });

        builder.show();
    }

    /**
     * Shows a modal message that can only be closed with its Dismiss button, since back presses
     * and outside taps are disabled by setCancelable(false).
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
