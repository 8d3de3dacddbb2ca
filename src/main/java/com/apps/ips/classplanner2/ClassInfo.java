/*
 * Shows and edits one class out of a fixed set of twenty: its name, palette color, linked
 * standard, meeting link and one- or two-week day/time schedule. All data lives in the "UserDB"
 * SharedPreferences as delimited strings. loadClasses parses those strings into the parallel
 * per-class arrays, refreshDetails rebuilds the detail views from them, and saveClasses writes
 * names, color indexes, links and standards back. Every switch to another class runs save, then
 * changes classIndex, then load, then refresh, and on screens wider than 650dp also
 * highlightSelected. The name typed into classNameEdit only reaches classNames when saveClasses
 * runs. Several features are limited to the first class unless GlobalVar reports ready or
 * loggedIn.
 */
package com.apps.ips.classplanner2;

import android.content.ClipData;
import androidx.core.content.ContextCompat;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomappbar.BottomAppBar;

import app.listeners.ClassInfoColorDialogListener;
import app.listeners.ClassInfoDismissListener;
import app.listeners.ClassInfoEmptyDialogListener;
import app.listeners.ClassInfoGradeClickListener;
import app.listeners.ClassInfoNoOpListener;
import app.listeners.ClassInfoStandardDialogListener;
import app.listeners.ClassInfoSubscriptionDialogListener;
import app.listeners.ClearAllDataListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Single activity that holds both the class list (wide screens) and the detail pane, sharing all
 * state through the public fields below.
 */
public class ClassInfo extends AppCompatActivity
{
    /**
     * Backing store for every list this screen reads and writes; opened in onCreate with the
     * "UserDB" name.
     */
    public SharedPreferences prefs;
    /**
     * One editor kept for the activity's lifetime; each write path calls commit, so values are
     * stored synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Sets the length of every per-class array below; they are sized once at construction, so
     * changing this value later does not resize them.
     */
    public int classCount = 20;
    /**
     * Display names with commas escaped as "*!", because the stored list is comma separated.
     */
    public String[] classNames = new String[classCount];
    /**
     * Standard slot per class, 0 to 4, or -1 when no standard is selected (loadClasses also uses
     * -1 when the stored value is not a number).
     */
    public int[] classStandards = new int[classCount];
    /**
     * Resolved ARGB color per class, taken from paletteColors through classColorIndex.
     */
    public int[] classColors = new int[classCount];
    /**
     * Days the class meets in week 1, index 0 being the first entry of the weekday names used in
     * refreshDetails (Sunday in DateFormatSymbols order).
     */
    public boolean[] week1Days = new boolean[7];
    /**
     * Start times in minutes after midnight; indexes 0 to 6 are per day and index 7 is the shared
     * time used when week1SameTime is set; -1 means not set.
     */
    public int[] week1StartTimes = new int[8];
    /**
     * End times in the same layout and units as week1StartTimes.
     */
    public int[] week1EndTimes = new int[8];
    /**
     * Week 2 counterparts of the week 1 arrays, loaded from the keys with the "2-" suffix.
     */
    public boolean[] week2Days = new boolean[7];
    public int[] week2StartTimes = new int[8];
    public int[] week2EndTimes = new int[8];
    /**
     * classIndex is the stored index of the class shown, not its position in the sorted list;
     * screenWidthDp is the pixel width divided by scale and drives the 600, 650 and 850 layout
     * breakpoints.
     */
    public int classIndex, screenWidth, screenWidthDp;
    /**
     * Device class string from the intent; "phone" and "stablet" get the shorter list buttons.
     */
    public String viewType;
    /**
     * The SameTime flags come from the eighth entry of each stored day list; useTwoWeeks is read
     * once in onCreate and compared again in onStart.
     */
    public boolean week1SameTime, week2SameTime, useTwoWeeks;
    /**
     * Pixels per dp as passed in by the caller; every size here is a dp value multiplied by it.
     */
    public float scale;
    /**
     * Copied from GlobalVar in onCreate; either flag being true unlocks the full class list, the
     * dropdown and the bottom bar.
     */
    public boolean ready = false;
    public boolean loggedIn = false;

    /**
     * The eighteen palette colors c1primary to c18primary, refilled on every loadClasses.
     */
    public int[] paletteColors = new int[18];
    /**
     * Palette slot (0 to 17) chosen for each class; this is what gets stored, not the color
     * itself.
     */
    public int[] classColorIndex = new int[classCount];
    /**
     * Meeting link per class, or an empty string when none is set.
     */
    public String[] zoomLinks = new String[classCount];

    /**
     * One list button per sorted position, so classButtons[i] shows class classOrder[i].
     */
    public TextView[] classButtons = new TextView[classCount];
    public TextView zoomLinkView, standardView, spacer;
    public LinearLayout colorCircle, week1Layout, week2Layout;
    public EditText classNameEdit;
    public ScrollView classScroll;
    public Toolbar toolbar;
    public ImageView classDropdown, editIcon;

    /**
     * Maps a list position to a class index, e.g. classOrder[0] = 4 puts class 4 at the top of the
     * list.
     */
    public int[] classOrder = new int[classCount];

    public int dayCount = 1835;
    /**
     * padding is 5dp in pixels and is reused as the base unit for most spacing.
     */
    public int padding, textSize;


    /**
     * Opens a single-field dialog to add or change the current class's meeting link; the result
     * only changes the in-memory zoomLinks entry and the label, and is stored on the next
     * saveClasses.
     */
    public void showZoomLinkDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClassInfo.this);
        LinearLayout hLayout = new LinearLayout(ClassInfo.this);
        hLayout.setPadding(2*padding, padding, 2*padding, padding);
        // 250dp minimum width so the URL field is not squeezed inside the dialog.
        final int minWidth = (int) (250 * scale);

        final EditText userInput = new EditText(ClassInfo.this);
        userInput.setMinimumWidth(minWidth);
        // An empty link starts the field with a scheme prefix so the user types only the rest.
        if(zoomLinks[classIndex].equals(""))
        {
            userInput.setText("https://");
        }
        else {
            userInput.setText(zoomLinks[classIndex]);
        }
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        hLayout.addView(userInput);
        alertDialogBuilder.setView(hLayout);

        // set dialog title and buttons
        alertDialogBuilder.setTitle(getString(R.string.ZoomLinkAddTitle)).setCancelable(true)
                .setPositiveButton(getString(R.string.Save),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                String testString = userInput.getText().toString();
                                if(!testString.toLowerCase().contains("zoom") && !testString.toLowerCase().contains("meet"))
                                {
                                    zoomLinks[classIndex] = "";
                                    zoomLinkView.setText(getString(R.string.Add));
                                    zoomLinkView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorRed));
                                }
                                else
                                {
                                    // The link is kept as typed, not lower-cased; only the label
                                    // choice uses the lower-case test.
                                    zoomLinks[classIndex] = userInput.getText().toString();

                                    // A link containing both words gets the Zoom label because
                                    // this test runs first.
                                    if(testString.toLowerCase().contains("zoom"))
                                    {
                                        zoomLinkView.setText(getString(R.string.ZoomLink));
                                    }
                                    else
                                    {
                                        zoomLinkView.setText(getString(R.string.GoogleMeetLink));
                                    }
                                    zoomLinkView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.ToolBarColor));
                                }
                                // The keyboard was opened for the dialog's field and is hidden
                                // explicitly on both buttons.
                                InputMethodManager imm = (InputMethodManager)getSystemService(ClassInfo.this.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                            }
                        })
                .setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,int id)
                            {
                                InputMethodManager imm = (InputMethodManager)getSystemService(ClassInfo.this.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Focus is requested after show so the field is active as soon as the dialog appears.
        userInput.requestFocus();
    }


    /**
     * Formats two minute-of-day values as a display range, following the device's 12/24-hour
     * setting; e.g. 510 and 600 give "8:30 - 10:00" in 24-hour mode.
     */
    public String formatTimeRange(int startMinutes, int endMinutes)
    {
        // Convert minutes to hours and minutes
        int startHours = startMinutes / 60;
        // Minutes past the hour; for 510 this is 30 with startHours 8.
        int startMins = startMinutes % 60;

        int endHours = endMinutes / 60;
        int endMins = endMinutes % 60;

        // Create Calendar instances for start and end times
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, startHours);
        startTime.set(Calendar.MINUTE, startMins);

        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, endHours);
        endTime.set(Calendar.MINUTE, endMins);

        // Create SimpleDateFormat instances for 12-hour and 24-hour formats
        SimpleDateFormat simpleDateFormat24Hour = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat simpleDateFormat12Hour = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat simpleDateFormat12HourAMPM = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // Determine if the device is 24-hour or 12-hour based
        String startTimeString, endTimeString;
        // is24HourFormat reads the system time setting through this context.
        if (DateFormat.is24HourFormat(this))
        {
            startTimeString = simpleDateFormat24Hour.format(new Date(startTime.getTimeInMillis()));
            endTimeString = simpleDateFormat24Hour.format(new Date(endTime.getTimeInMillis()));
        }
        else
        {
            // If start and end times are both before noon or both after noon, show AM/PM only for end time
            if ((startMinutes < 720 && endMinutes < 720) || (startMinutes >= 720 && endMinutes >= 720))
            {
                // Same half-day, e.g. 510 to 600 gives "8:30 - 10:00 AM", with the marker printed
                // once at the end.
                startTimeString = simpleDateFormat12Hour.format(new Date(startTime.getTimeInMillis()));
                endTimeString = simpleDateFormat12HourAMPM.format(new Date(endTime.getTimeInMillis()));
            }
            else
            {
                // If start and end times are on different sides of noon, show AM/PM for both times
                startTimeString = simpleDateFormat12HourAMPM.format(new Date(startTime.getTimeInMillis()));
                endTimeString = simpleDateFormat12HourAMPM.format(new Date(endTime.getTimeInMillis()));
            }
        }

        // Return the formatted time range
        return startTimeString + " - " + endTimeString;
    }


    /**
     * Back also stores the edited name and other lists, since changes are otherwise held only in
     * memory.
     */
    @Override
    public void onBackPressed()
    { // this is called when the user presses the back button
        // Must run before finish so the current classNameEdit text is written while this activity
        // still holds it.
        saveClasses();
        finish();
    }


    /**
     * Builds the whole view tree in code; data is not loaded here but in onStart, which always
     * follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The application object carries the subscription flags; they are copied once and not
        // re-read while this activity lives.
        GlobalVar gv = ((GlobalVar) getApplicationContext());
        ready = gv.ready;
        loggedIn = gv.loggedIn;

        prefs = getSharedPreferences("UserDB" , MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //Get typed value for backgroundResource
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's ripple drawable so the clickable layouts and icons below show touch
        // feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        Bundle extras = getIntent().getExtras();
        // The incoming key is "classId", while the saved state and EditClassSchedule use
        // "classID".
        classIndex = extras.getInt("classId");
        scale = extras.getFloat("scale");
        viewType = extras.getString("deviceType");

        textSize = 16;
        // e.g. scale 2.0 makes padding 10 pixels.
        padding = (int) (5 * scale);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize reports the app window size, which can be smaller than the physical
        // screen.
        screenWidth = size.x;  //pixel wide of screen
        screenWidthDp = (int) (screenWidth/scale);

        useTwoWeeks = prefs.getBoolean("useTwoWeeks",false);

        setContentView(R.layout.main_layout);
        LinearLayout mainLayout = findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundPrimary));

        BottomAppBar bottomBar = findViewById(R.id.bottom_app_bar);
        bottomBar.setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundSecondary));
        bottomBar.setElevation(20);
        bottomBar.setPadding(0,0,0,0);

        // The prev/next bar is dropped for free users (they have only the first class) and on wide
        // screens where the side list replaces it.
        if((!ready && !loggedIn) || screenWidthDp > 650)
        {
            bottomBar.setVisibility(View.GONE);

            // Clearing flMain's margins lets the content use the space that the hidden bar's
            // margin would otherwise reserve.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ((FrameLayout)findViewById(R.id.flMain)).getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
            ((FrameLayout)findViewById(R.id.flMain)).setLayoutParams(marginLayoutParams);
        }

        LinearLayout bottomLayout = new LinearLayout(ClassInfo.this);

        // Each arrow takes half the width minus 28dp; e.g. 1080 pixels at scale 3 gives (1080 -
        // 84) / 2 = 498.
        int imageWidth = (screenWidth - (int)(28*scale))/2;
        int fabMargin = 0;
        // Above 600dp the arrows are fixed at 300dp each and fabMargin left-pads the pair to
        // center a 600dp strip, e.g. width 1600 at scale 2 gives (1600 - 1200 - 56) / 2 = 172.
        if(screenWidthDp > 600)
        {
            fabMargin = (screenWidth - (int)(600*scale) - (int)(28*scale))/2;
            imageWidth = (int)(300*scale);
        }

        LinearLayout.LayoutParams imageButtonLP = new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
        imageButtonLP.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams prevImageLP = new LinearLayout.LayoutParams(imageWidth, LayoutParams.MATCH_PARENT);
        prevImageLP.gravity = Gravity.CENTER;

        LinearLayout prevLL = new LinearLayout(ClassInfo.this);
        prevLL.setOrientation(LinearLayout.VERTICAL);
        prevLL.setPadding(0, padding*2, 0, padding*2);
        prevLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        prevLL.setBackgroundResource(typedValue.resourceId);
        // Steps to the preceding stored index; it moves through classIndex directly, so it follows
        // storage order rather than the sorted list order.
        prevLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (classIndex > 0)
                {
                    // Save before classIndex changes, otherwise the edited name would be stored
                    // under the new class.
                    saveClasses();
                    classIndex--;
                    loadClasses();
                    refreshDetails();
                    if(screenWidthDp > 650)
                    {
                        highlightSelected();
                    }
                }
                else
                {
                    showAlert(getString(R.string.Alert), getString(R.string.FirstClassWarning));
                }
            }
        });

        ImageView previous = new ImageView(ClassInfo.this);
        previous.setImageResource(R.drawable.vector_previous);
        previous.setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorBottomBarIcon), android.graphics.PorterDuff.Mode.MULTIPLY);
        previous.setLayoutParams(prevImageLP);
        prevLL.addView(previous);

        LinearLayout nextLL = new LinearLayout(ClassInfo.this);
        nextLL.setOrientation(LinearLayout.VERTICAL);
        nextLL.setPadding(0, padding*2, 0, padding*2);
        nextLL.setBackgroundResource(typedValue.resourceId);
        nextLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Steps to the next stored index, bounded by 19, the last valid index for twenty classes.
        nextLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (classIndex < 19)
                {
                    saveClasses();
                    classIndex++;
                    loadClasses();
                    refreshDetails();
                    if(screenWidthDp > 650)
                    {
                        highlightSelected();
                    }
                }
                else
                {
                    showAlert(getString(R.string.Alert), getString(R.string.LastClassWarning));
                }
            }
        });

        ImageView next = new ImageView(ClassInfo.this);
        next.setImageResource(R.drawable.vector_next);
        next.setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorBottomBarIcon), android.graphics.PorterDuff.Mode.MULTIPLY);
        // Both arrow images are given the same layout params object, so they get the same size and
        // gravity.
        next.setLayoutParams(prevImageLP);
        nextLL.addView(next);

        bottomLayout.setPadding(fabMargin, 0, 0, 0);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bottomLayout.addView(prevLL);
        bottomLayout.addView(nextLL);

        bottomBar.addView(bottomLayout);

        // The toolbar is created in code and installed as the action bar so the menu and the home
        // arrow work; the title text is suppressed.
        toolbar = new Toolbar(ClassInfo.this);
        toolbar.setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mainLayout.addView(toolbar);

        // In light mode the status bar gets dark icons, because its background below is the light
        // primary background color.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO)
        {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;  // add LIGHT_STATUS_BAR to flag
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundPrimary));

        LinearLayout detailsLL = new LinearLayout(ClassInfo.this);
        detailsLL.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout mainLL = new LinearLayout(ClassInfo.this);
        mainLL.setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundPrimary));
        mainLL.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The class list column; it is only placed on screen in the wide layout further down.
        classScroll = new ScrollView(ClassInfo.this);
        LinearLayout classInnerLL = new LinearLayout(ClassInfo.this);
        classInnerLL.setOrientation(LinearLayout.VERTICAL);
        classScroll.addView(classInnerLL);
        mainLL.addView(classScroll);
        int buttonHeight;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 50 x 2.75 = 137.5 becomes
        // 138.
        if(viewType.equals("phone") || viewType.equals("stablet"))
        {
            buttonHeight = (int)((50 * scale) + 0.5f);
        }
        else
        {
            buttonHeight = (int)((60 * scale) + 0.5f);
        }
        // 200dp list width; the detail pane subtracts the same 200dp on wide screens.
        int buttonWidth = (int)(200 * scale);

        // All twenty buttons are always created so classButtons stays fully populated for
        // loadClasses and highlightSelected, even when only one is attached.
        for (int i = 0; i < classCount; i++)
        {
            classButtons[i] = new TextView(ClassInfo.this);
            // ids are offset by 50; the click listener maps them back to a list position
            classButtons[i].setId(i + 50);
            classButtons[i].setHeight(buttonHeight);
            classButtons[i].setWidth(buttonWidth);
            classButtons[i].setMaxLines(2);
            classButtons[i].setTextSize(textSize);
            classButtons[i].setGravity(Gravity.CENTER);
            classButtons[i].setOnClickListener(classClickListener);
            LinearLayout line = new LinearLayout(ClassInfo.this);
            line.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorLineSeparator));

            // Without ready or loggedIn only the first button and its separator are attached, so
            // the list shows a single class.
            if(i==0 || ready || loggedIn)  //add first one when not subbed to make visible
            {
                classInnerLL.addView(classButtons[i]);
                classInnerLL.addView(line);
            }
        }

        //*******detailed layout************************************************
        LinearLayout scrollLayout = new LinearLayout(ClassInfo.this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        // On wide screens the detail pane gets the width left after the 200dp list; otherwise it
        // keeps default params inside the full-width scroll view.
        if(screenWidthDp > 650)
        {
            scrollLayout.setLayoutParams(new LayoutParams(screenWidth - (int)(200 * scale), LayoutParams.MATCH_PARENT));
        }
        scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollLayout.setPadding(0, 0, 0, padding*2);
        // setClipToPadding(false) lets the schedule cards' elevation shadows draw into the bottom
        // padding.
        scrollLayout.setClipToPadding(false);

        //*******add layouts to main layout**************************************
        ScrollView mainScrollLayout = new ScrollView(ClassInfo.this);
        mainScrollLayout.addView(scrollLayout);
        mainScrollLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Wide screens place the list and the details side by side; narrow screens show only the
        // details scroll view.
        if(screenWidthDp > 650)
        {
            detailsLL.addView(mainLL);
            detailsLL.addView(mainScrollLayout);
            detailsLL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mainLayout.addView(detailsLL);
        }
        else
        {
            mainLayout.addView(mainScrollLayout);
        }

        //*******compile layout**************************************************
        int windowWidth = (int)(250 * scale);
        classNameEdit = new EditText(ClassInfo.this);
        classNameEdit.setWidth(windowWidth);
        classNameEdit.setHint(getString(R.string.ClassName));
        // Class names start with a capital letter and stay on one line; commas typed here are
        // escaped by saveClasses.
        classNameEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
        classNameEdit.setSingleLine(true);

        classDropdown = new ImageView(ClassInfo.this);
        classDropdown.setImageResource(R.drawable.vector_dropdown);
        classDropdown.setBackgroundResource(typedValue.resourceId);
        classDropdown.setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        classDropdown.setPadding(padding,padding,padding,padding);
        // The dropdown lets subscribed users jump to any class; free users get a prompt pointing
        // to the subscription screen instead.
        classDropdown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ready || loggedIn)
                {
                    selectClassPopup(v);
                }
                else
                {
                    String message = getString(R.string.ActiveSubscriptionNeededForMoreClassesMessage);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClassInfo.this);
                    alertDialogBuilder.setTitle(getString(R.string.Alert)).setMessage(message).setCancelable(true)
                            .setPositiveButton(getString(R.string.SubscriptionScreen), new ClassInfoSubscriptionDialogListener(ClassInfo.this))
                            .setNegativeButton(getString(R.string.Dismiss),new ClassInfoEmptyDialogListener(ClassInfo.this));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        LinearLayout classNameLayout = new LinearLayout(ClassInfo.this);
        classNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        classNameLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // circleSize only sizes the spacer view; the color circle itself is sized by its padding
        // and drawable.
        int circleSize = (int)(30 * scale);
        colorCircle = new LinearLayout(ClassInfo.this);
        colorCircle.setPadding(3*padding, 3*padding, 3*padding, 3*padding);
        colorCircle.setBackgroundResource(R.drawable.background_circle);
        // Tapping the circle opens the palette chooser defined in colorClickListener.
        colorCircle.setOnClickListener(colorClickListener);

        spacer = new TextView(ClassInfo.this);
        spacer.setWidth(circleSize);
        spacer.setHeight(circleSize);
        spacer.setText(" ");

        classNameLayout.addView(colorCircle);
        classNameLayout.addView(classNameEdit);
        classNameLayout.addView(classDropdown);

        standardView = new TextView(ClassInfo.this);
        standardView.setTextSize(18);
        standardView.setGravity(Gravity.CENTER_HORIZONTAL);
        standardView.setPadding(0,padding,0, padding);
        standardView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.ToolBarColor));
        standardView.setBackgroundResource(typedValue.resourceId);
        // Builds a six-entry chooser: "None" first, then the five standard slots read from the
        // "sc0" to "sc4" records.
        standardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String[] standardNames = new String[6];
                standardNames[0] = getString(R.string.None);
                for(int i=0; i<5; i++)
                {
                    // A missing record defaults to "new", which gets the generic "Standard n"
                    // name.
                    String standardRecord = prefs.getString("sc" + i, "new");

                    if(standardRecord.equals("new"))
                    {
                        standardNames[i+1] = getString(R.string.Standard) + " " + (i+1);
                    }
                    else
                    {
                        // Records are "|" separated and the second field is the displayed name; an
                        // empty name also falls back to "Standard n".
                        String[] subItems = standardRecord.split("\\|");
                        if(subItems[1].equals(""))
                        {
                            standardNames[i+1] = getString(R.string.Standard) + " " + (i+1);
                        }
                        else
                        {
                            standardNames[i+1] = subItems[1];
                        }
                    }
                }

                AlertDialog.Builder alertDialogBuilders = new AlertDialog.Builder(ClassInfo.this);
                alertDialogBuilders.setTitle(getString(R.string.SelectStandardForClass));
                // The listener receives the same names array, so its positions line up with what
                // the user sees, with 0 being "None".
                alertDialogBuilders.setItems(standardNames, new ClassInfoStandardDialogListener(ClassInfo.this, standardNames));
                AlertDialog alertDialog = alertDialogBuilders.create();
                alertDialog.show();
            }
        });

        //Zoom Meet link layout
        LinearLayout zoomLinkLayout = new LinearLayout(ClassInfo.this);
        zoomLinkLayout.setOrientation(LinearLayout.HORIZONTAL);
        zoomLinkLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        zoomLinkLayout.setPadding(padding, 0, padding, padding*2);

        TextView zoomLinkLabel = new TextView(ClassInfo.this);
        zoomLinkLabel.setTextSize(18);
        zoomLinkLabel.setText(getString(R.string.ZoomMeetLink));
        zoomLinkLabel.setPadding(padding, padding, padding, padding);
        zoomLinkLabel.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));

        zoomLinkView = new TextView(ClassInfo.this);
        zoomLinkView.setTextSize(18);
        zoomLinkView.setPadding(padding, padding, padding, padding);

        // With no link the tap opens the entry dialog directly; with a link it opens the
        // join/share/copy/edit/delete menu.
        zoomLinkView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(zoomLinks[classIndex].equals(""))
                {
                    showZoomLinkDialog();
                }
                else
                {
                    zoomLinkPopupOptions(zoomLinkView);
                }
            }
        });

        zoomLinkLayout.addView(zoomLinkLabel);
        zoomLinkLayout.addView(zoomLinkView);

        LinearLayout scheduleText = new LinearLayout(ClassInfo.this);
        scheduleText.setOrientation(LinearLayout.HORIZONTAL);
        scheduleText.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView scheduleLabel = new TextView(ClassInfo.this);
        scheduleLabel.setText(getString(R.string.Schedule));
        scheduleLabel.setTextSize(18);
        scheduleLabel.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
        scheduleLabel.setPadding(padding, padding, padding*3, padding);

        editIcon = new ImageView(ClassInfo.this);
        editIcon.setImageResource(R.drawable.vector_edit);
        editIcon.setBackgroundResource(typedValue.resourceId);
        editIcon.setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        editIcon.setPadding(padding,padding,padding,padding);
        // The edit icon and both week cards open the same schedule editor with the same extras.
        editIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stores the current class index under "themeInt" with commit before starting the
                // editor.
                prefsEditor.putInt("themeInt", classIndex);
                prefsEditor.commit();
                Intent intent = new Intent(ClassInfo.this, EditClassSchedule.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", viewType);
                intent.putExtra("classID", classIndex);
                intent.putExtra("classColor", classColors[classIndex]);
                intent.putExtra("className", classNames[classIndex]);
                startActivity(intent);
            }
        });

        scheduleText.addView(scheduleLabel);
        scheduleText.addView(editIcon);

        week1Layout = new LinearLayout(ClassInfo.this);
        week1Layout.setOrientation(LinearLayout.VERTICAL);
        week1Layout.setGravity(Gravity.CENTER_HORIZONTAL);
        week1Layout.setPadding(2 * padding,  2 * padding, 0, padding);
        week1Layout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        week1Layout.setClipToOutline(true);
        week1Layout.setElevation(10);
        week1Layout.setLayoutParams(new LayoutParams((int) (250 * scale), LayoutParams.MATCH_PARENT));
        week1Layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prefsEditor.putInt("themeInt", classIndex);
                prefsEditor.commit();
                Intent intent = new Intent(ClassInfo.this, EditClassSchedule.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", viewType);
                intent.putExtra("classID", classIndex);
                intent.putExtra("classColor", classColors[classIndex]);
                intent.putExtra("className", classNames[classIndex]);
                startActivity(intent);
            }
        });

        week2Layout = new LinearLayout(ClassInfo.this);
        week2Layout.setOrientation(LinearLayout.VERTICAL);
        week2Layout.setPadding(2 * padding,  2 * padding, 0, padding);
        week2Layout.setLayoutParams(new LayoutParams((int) (250 * scale), LayoutParams.MATCH_PARENT));
        week2Layout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        week2Layout.setClipToOutline(true);
        week2Layout.setElevation(10);
        week2Layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                prefsEditor.putInt("themeInt", classIndex);
                prefsEditor.commit();
                Intent intent = new Intent(ClassInfo.this, EditClassSchedule.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", viewType);
                intent.putExtra("classID", classIndex);
                intent.putExtra("classColor", classColors[classIndex]);
                intent.putExtra("className", classNames[classIndex]);
                startActivity(intent);
            }
        });

        scrollLayout.addView(classNameLayout);
        scrollLayout.addView(standardView);
        scrollLayout.addView(zoomLinkLayout);
        scrollLayout.addView(scheduleText);

        // Only above 850dp with two weeks are the two cards shown side by side, each column half
        // of the width left after the 200dp list.
        if(screenWidthDp > 850 && useTwoWeeks)
        {
            // e.g. width 2000 at scale 2 gives (2000 - 400) / 2 = 800 pixels per column.
            int week1Width = (screenWidth - (int)(200*scale))/2;

            LinearLayout week1LL = new LinearLayout(ClassInfo.this);
            week1LL.setOrientation(LinearLayout.VERTICAL);
            week1LL.setGravity(Gravity.CENTER_HORIZONTAL);
            week1LL.setPadding(padding, padding, padding, padding);
            week1LL.setClipToPadding(false);
            week1LL.setLayoutParams(new LayoutParams(week1Width, LayoutParams.MATCH_PARENT));
            week1LL.addView(week1Layout);

            LinearLayout week2LL = new LinearLayout(ClassInfo.this);
            week2LL.setOrientation(LinearLayout.VERTICAL);
            week2LL.setGravity(Gravity.CENTER_HORIZONTAL);
            week2LL.setPadding(padding, padding, padding, padding);
            week2LL.setClipToPadding(false);
            week2LL.setLayoutParams(new LayoutParams(week1Width, LayoutParams.MATCH_PARENT));
            week2LL.addView(week2Layout);

            LinearLayout scheduleLL = new LinearLayout(ClassInfo.this);
            scheduleLL.setOrientation(LinearLayout.HORIZONTAL);
            scheduleLL.setPadding(padding, padding, padding, padding);
            scheduleLL.addView(week1LL);
            scheduleLL.addView(week2LL);

            scrollLayout.addView(scheduleLL);
        }
        else
        {
            // Otherwise the cards stack; week 2 is added only in two-week mode, after a two-line
            // text spacer.
            scrollLayout.addView(week1Layout);

            if(useTwoWeeks)
            {
                TextView spacer = new TextView(ClassInfo.this);
                spacer.setText(" \n ");
                scrollLayout.addView(spacer);
                scrollLayout.addView(week2Layout);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_classinfo, menu);
        return true;
    }


    /**
     * Handles the three toolbar actions; after the switch the call still goes to super, whose
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.Settings:
                // Settings can change "useTwoWeeks"; onStart compares it again when this activity
                // returns.
                Intent intent = new Intent(ClassInfo.this, SettingsGeneral.class); //the intent is what takes you between layouts
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", viewType);
                startActivity(intent);
                break;
            // Deletion goes through a confirmation dialog; the work is done by
            // ClearAllDataListener on the positive button.
            case R.id.Delete:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClassInfo.this);
                alertDialogBuilder.setTitle(getString(R.string.DeleteAllData)).setMessage(getString(R.string.DeleteAllDataMessage)).setCancelable(true)
                        .setPositiveButton(getString(R.string.Delete), new ClearAllDataListener(ClassInfo.this))
                        .setNegativeButton(getString(R.string.Dismiss), new ClassInfoNoOpListener(ClassInfo.this));
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            // The toolbar's up arrow behaves like back: store then close.
            case android.R.id.home:
                saveClasses();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item;

        item = menu.findItem(R.id.Settings);
        // Both icons are tinted with the secondary text color each time the menu is prepared.
        item.getIcon().setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorTextSecondary), android.graphics.PorterDuff.Mode.MULTIPLY);

        item = menu.findItem(R.id.Delete);
        item.getIcon().setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorTextSecondary), android.graphics.PorterDuff.Mode.MULTIPLY);

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Runs after onStart, so the class loaded there from the intent's index is replaced by the
     * saved one here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Reads the key written in onSaveInstanceState; the reload is needed because onStart
            // already loaded the intent's class.
            classIndex = savedInstanceState.getInt("classID");
            loadClasses();
            refreshDetails();

            if(screenWidthDp > 650)
            {
                highlightSelected();
            }
        }
    }


    /**
     * Persists the lists as well as saving the index, so edits survive the activity being
     * destroyed in the background.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.e("CCPlanner","saveState");
        saveClasses();
        savedInstanceState.putInt("classID", classIndex);
    }


    /**
     * Refreshes from storage each time the screen becomes visible, which picks up changes made in
     * EditClassSchedule or Settings.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // The dropdown is hidden when the side list is visible or when the user may not switch
        // classes.
        if(screenWidthDp > 650 || (!ready && !loggedIn))
        {
            classDropdown.setVisibility(View.GONE);
        }

        // The card layout for one or two weeks is fixed in onCreate, so a changed setting needs a
        // full recreate; the code below still runs on this instance.
        if(prefs.getBoolean("useTwoWeeks", false) != useTwoWeeks)
        {
            recreate();
        }

        loadClasses();
        refreshDetails();

        if(screenWidthDp > 650)
        {
            highlightSelected();

            // The scroll runs 250 ms later on the main thread so the list has been measured; 12 x
            // padding is 60dp per row, the tablet button height, and the offset uses classIndex
            // rather than the list position.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    classScroll.smoothScrollTo(0, classIndex*12*padding);
                }
            }, 250);
        }
    }


    /**
     * Shows the eighteen palette colors as a 3 x 6 grid of circles with the current class's color
     * marked by an X.
     */
    public View.OnClickListener colorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClassInfo.this);
            LinearLayout paletteLayout = new LinearLayout(ClassInfo.this);
            paletteLayout.setOrientation(LinearLayout.VERTICAL);
            paletteLayout.setGravity(Gravity.CENTER);
            paletteLayout.setPadding(padding, padding*3, padding, padding);
            // Each circle sits inside a wrapper layout whose padding spaces the circles apart.
            int leftPad = padding, rightPad = padding, topPad = padding, btmPad = padding;
            int rows = 3, columns = 6;

            LinearLayout[] colorLayouts = new LinearLayout[18];

            int colorSize = (int) (30 * scale);
            for(int i = 0; i < rows; i++)
            {
                LinearLayout rowLayout = new LinearLayout(ClassInfo.this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                for(int j = 0; j < columns; j++)
                {
                    LinearLayout colorLayout = new LinearLayout(ClassInfo.this);
                    colorLayout.setPadding(leftPad, topPad, rightPad, btmPad);
                    // Grid cell (i, j) maps to palette slot i x 6 + j, e.g. row 1, column 2 is
                    // slot 8; the same number is set as the view's tag.
                    colorLayouts[(i*columns+j)] = new LinearLayout(ClassInfo.this);
                    colorLayouts[(i*columns+j)].setTag(i*columns+j);
                    colorLayouts[(i*columns+j)].setLayoutParams(new LayoutParams(colorSize, colorSize));
                    colorLayouts[(i*columns+j)].setGravity(Gravity.CENTER);
                    colorLayouts[(i*columns+j)].setBackgroundResource(R.drawable.background_circle);
                    // The circle drawable is tinted by multiplying with the palette color.
                    colorLayouts[(i*columns+j)].getBackground().setColorFilter(paletteColors[i*columns+j], android.graphics.PorterDuff.Mode.MULTIPLY);

                    // mark the color currently assigned to this class
                    if((i*columns+j) == classColorIndex[classIndex])
                    {
                        TextView xText = new TextView(ClassInfo.this);
                        xText.setText("X");
                        xText.setTextSize(16);
                        xText.setPadding(0,0,0,0);
                        xText.setTextColor(Color.WHITE);
                        colorLayouts[(i*columns+j)].addView(xText);
                    }

                    // Every circle's listener gets the whole array, so it can reach the other
                    // circles as well as the tapped one.
                    colorLayouts[(i*columns+j)].setOnClickListener(new ClassInfoGradeClickListener(ClassInfo.this, colorLayouts));
                    colorLayout.addView(colorLayouts[(i*columns+j)]);
                    rowLayout.addView(colorLayout);
                }
                paletteLayout.addView(rowLayout);
            }

            // Not cancelable, so the dialog closes only through OK or Cancel, whose listeners
            // handle the result.
            alertDialogBuilder.setTitle(getString(R.string.SelectAColor)).setView(paletteLayout).setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new ClassInfoColorDialogListener(ClassInfo.this))
                    .setNegativeButton(getString(R.string.Cancel), new ClassInfoDismissListener(ClassInfo.this));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    };


    /**
     * Shared by all list buttons; free users cannot switch, so taps do nothing for them.
     */
    public View.OnClickListener classClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(ready || loggedIn)
            {
                saveClasses();
                // Button ids are position + 50, e.g. id 52 is position 2, and classOrder turns
                // that position into the class index.
                classIndex = classOrder[(v.getId() - 50)];
                loadClasses();
                refreshDetails();

                if(screenWidthDp > 650)
                {
                    highlightSelected();
                }
            }
        }
    };


    /**
     * Parses all stored per-class lists into the arrays, then the schedule of classIndex only,
     * then updates the list button texts.
     */
    public void loadClasses()
    {
        // The default has a leading " " item and a trailing " " so split keeps the empty entries
        // between commas; names, sort, standards and links are read from index 1.
        String storedNames = prefs.getString("classNames"," ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNameList = storedNames.split(",");

        // Default sort is the identity order, so position i shows class i.
        String storedSort = prefs.getString("classSortInt", " ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ");
        String[] classSort = storedSort.split(",");

        String storedStandards = prefs.getString("classStandards", " ,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1, ");
        String[] classStandardNums = storedStandards.split(",");

        // Links use "|" as separator, so split needs the escaped pattern.
        String storedLinks = prefs.getString("classZoomLink"," ||||||||||||||||||||| ");
        String[] zoomLinksList = storedLinks.split("\\|");

        // Palette colors are joined into a string and parsed back; ARGB ints with full alpha are
        // negative, which Integer.parseInt accepts with the minus sign.
        String paletteString = ContextCompat.getColor(ClassInfo.this, R.color.c1primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c2primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c3primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c4primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c5primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c6primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c7primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c8primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c9primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c10primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c11primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c12primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c13primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c14primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c15primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c16primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c17primary) + "," +
                ContextCompat.getColor(ClassInfo.this, R.color.c18primary);
        String[] colorPalette = paletteString.split(",");
        for(int i=0; i<18; i++)
        {
            paletteColors[i] = Integer.parseInt(colorPalette[i]);
        }

        // Color indexes have no placeholder item, so they are read from index 0, unlike the other
        // lists.
        String storedColorIndex = prefs.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15");
        String[] colorsIndexList= storedColorIndex.split(",");

        // stored lists start with a placeholder item, so entries are read from index 1
        for(int i = 0; i < classCount; i++)
        {
            // An empty stored name shows as the localized class label plus its 1-based number,
            // e.g. "Class 3" for index 2.
            if(classNameList[i+1].equals(""))
            {
                classNames[i] = getString(R.string.ClassText) + " " + (i + 1);
            }
            else
            {
                classNames[i] = classNameList[i+1];
            }
            // Only the standard value is guarded against a bad number; the sort and color entries
            // are parsed unguarded.
            classOrder[i] = Integer.parseInt(classSort[i + 1]);  //store sort numbers
            zoomLinks[i] = zoomLinksList[i + 1];
            classColorIndex[i] = Integer.parseInt(colorsIndexList[i]);
            classColors[i] = paletteColors[classColorIndex[i]];

            try
            {
                classStandards[i] = Integer.parseInt(classStandardNums[i+1]);
            }
            catch (NumberFormatException e)
            {
                classStandards[i] = -1;
            }
        }

        // Eight entries: seven day flags or times, then the same-time flag or shared time; default
        // days are the second through sixth entries (Monday to Friday) with the same-time flag set
        // and all times -1.
        String storedDays = prefs.getString("classDays" + classIndex,"false,true,true,true,true,true,false,true");
        String storedStart = prefs.getString("classStartTime"+classIndex,"-1,-1,-1,-1,-1,-1,-1,-1");
        String storedEnd = prefs.getString("classEndTime"+classIndex,"-1,-1,-1,-1,-1,-1,-1,-1");

        String[] classWeek1Days = storedDays.split(",");
        String[] classWeek1Start = storedStart.split(",");
        String[] classWeek1End = storedEnd.split(",");

        for(int j = 0; j < 7; j++)
        {
            if(classWeek1Days[j].equals("true"))
            {
                week1Days[j] = true;
            }
            else
            {
                week1Days[j] = false;
            }
            week1StartTimes[j] = Integer.parseInt(classWeek1Start[j]);
            week1EndTimes[j] = Integer.parseInt(classWeek1End[j]);
        }

        // Entry 7 holds the shared start and end used when the same-time flag is true.
        week1StartTimes[7] = Integer.parseInt(classWeek1Start[7]);
        week1EndTimes[7] = Integer.parseInt(classWeek1End[7]);

        if( classWeek1Days[7].equals("true"))
        {
            week1SameTime = true;
        }
        else
        {
            week1SameTime = false;
        }

        ////****loads week2****************************************
        storedDays = prefs.getString("classDays2-" + classIndex,"false,true,true,true,true,true,false,true");
        storedStart = prefs.getString("classStartTime2-"+classIndex,"-1,-1,-1,-1,-1,-1,-1,-1");
        storedEnd = prefs.getString("classEndTime2-"+classIndex,"-1,-1,-1,-1,-1,-1,-1,-1");

        classWeek1Days = storedDays.split(",");
        classWeek1Start = storedStart.split(",");
        classWeek1End = storedEnd.split(",");

        for(int j = 0; j < 7; j++)
        {
            if(classWeek1Days[j].equals("true"))
            {
                week2Days[j] = true;
            }
            else
            {
                week2Days[j] = false;
            }
            week2StartTimes[j] = Integer.parseInt(classWeek1Start[j]);
            week2EndTimes[j] = Integer.parseInt(classWeek1End[j]);
        }

        week2StartTimes[7] = Integer.parseInt(classWeek1Start[7]);
        week2EndTimes[7] = Integer.parseInt(classWeek1End[7]);

        if( classWeek1Days[7].equals("true"))
        {
            week2SameTime = true;
        }
        else
        {
            week2SameTime = false;
        }


        //this will change the class names in the class list
        if(ready || loggedIn)
        {
            for (int i = 0; i < classCount; i++)
            {
                // Button i shows the class at sorted position i, not class i.
                classButtons[i].setText(classNames[classOrder[i]].replace("*!", ","));
            }
        }
        else
        {
            // Free users see only the first button, and it shows class index 0 regardless of
            // classOrder.
            classButtons[0].setText(classNames[0].replace("*!", ","));
        }
    }


    /**
     * Rebuilds the detail pane for classIndex from the arrays; the week cards are emptied first
     * because each call adds new rows.
     */
    public void refreshDetails()
    {
        week1Layout.removeAllViews();
        week2Layout.removeAllViews();

        // getShortWeekdays is 1-based with index 1 as Sunday and an empty entry at 0, hence the i
        // + 1 when labelling days.
        String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();

        classNameEdit.setText(classNames[classIndex].replace("*!", ","));

        // The link label uses the same rule as the dialog: "zoom" anywhere picks the Zoom label,
        // any other link the Meet label, and an empty link a red Add.
        if(!zoomLinks[classIndex].equals(""))
        {
            if(zoomLinks[classIndex].toLowerCase().contains("zoom"))
            {
                zoomLinkView.setText(getString(R.string.ZoomLink));
            }
            else
            {
                zoomLinkView.setText(getString(R.string.GoogleMeetLink));
            }
            zoomLinkView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.ToolBarColor));
        }
        else
        {
            zoomLinkView.setText(getString(R.string.Add));
            zoomLinkView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorRed));
        }

        // The circle's drawable is tinted by multiplying with the class color.
        colorCircle.getBackground().setColorFilter(classColors[classIndex], PorterDuff.Mode.MULTIPLY);

        // -1 means no standard; otherwise the value indexes five names built from the same "sc"
        // records as the chooser, without the leading "None".
        if(classStandards[classIndex] == -1)
        {
            standardView.setText(getString(R.string.SelectAStandard));
        }
        else
        {
            String[] standardNames = new String[5];
            for(int i=0; i<5; i++)
            {
                String standardRecord = prefs.getString("sc" + i, "new");
                if(standardRecord.equals("new"))
                {
                    standardNames[i] = getString(R.string.Standards)  + " " + (i + 1);
                }
                else
                {
                    String[] subItems = standardRecord.split("\\|");
                    if(subItems[1].equals(""))
                    {
                        standardNames[i] = getString(R.string.Standard) + " " + (i+1);
                    }
                    else
                    {
                        standardNames[i] = subItems[1];
                    }
                }
            }
            standardView.setText(standardNames[classStandards[classIndex]]);
        }

        int dayWidth = (int) (80 * scale);
        int dayHeight = (int) (30 * scale);
        int timeWidth = (int) (200 * scale);

        // The background is reset before tinting so the color filter is applied to a fresh
        // drawable each refresh.
        week1Layout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        week1Layout.getBackground().setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);

        if(useTwoWeeks)
        {
            week2Layout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            week2Layout.getBackground().setColorFilter(ContextCompat.getColor(ClassInfo.this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
        }

        TextView title = new TextView(ClassInfo.this);
        title.setText(getString(R.string.Week1Schedule));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(18);
        title.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
        title.setPadding(padding, 0, padding, padding*2);

        // The "Week 1" heading is shown only when there is a week 2 to tell it apart from.
        if(useTwoWeeks)
        {
            week1Layout.addView(title);
        }

        // One row per meeting day; days that are off get no row.
        for (int i = 0; i < 7; i++)
        {
            // The time column is added only when both start and end are set (not -1), so a day
            // without times shows its name alone.
            if (week1Days[i])
            {
                TextView badge = new TextView(ClassInfo.this);
                badge.setText(weekDays[i + 1]);
                badge.setTextSize(15);
                badge.setHeight(dayHeight);
                badge.setWidth(dayWidth);
                badge.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));

                LinearLayout tiles = new LinearLayout(ClassInfo.this);
                tiles.setOrientation(LinearLayout.HORIZONTAL);
                tiles.addView(badge);

                // index 7 holds the shared time used when every day has the same time
                if (week1SameTime)
                {
                    if (week1StartTimes[7] != -1 && week1EndTimes[7] != -1)
                    {
                        TextView timeRange = new TextView(ClassInfo.this);
                        timeRange.setText(weekDays[i+1]);
                        timeRange.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
                        timeRange.setWidth(timeWidth);
                        timeRange.setTextSize(15);
                        timeRange.setHeight(dayHeight);

                        String timeText = formatTimeRange(week1StartTimes[7], week1EndTimes[7]);

                        // The weekday text set earlier is replaced by the formatted range here.
                        timeRange.setText(timeText);
                        tiles.addView(timeRange);
                    }
                }
                else
                {
                    if (week1StartTimes[i] != -1 && week1EndTimes[i] != -1)
                    {
                        TextView timeRange = new TextView(ClassInfo.this);
                        timeRange.setText(weekDays[i + 1]);
                        timeRange.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
                        timeRange.setTextSize(15);
                        timeRange.setWidth(timeWidth);
                        timeRange.setHeight(dayHeight);

                        String timeText = formatTimeRange(week1StartTimes[i], week1EndTimes[i]);

                        timeRange.setText(timeText);
                        tiles.addView(timeRange);
                    }
                }

                week1Layout.addView(tiles);
            }
        }

        // Week 2 is built only in two-week mode, otherwise its card is never attached; it follows
        // the same row rules as week 1.
        if(useTwoWeeks)
        {
            TextView title2 = new TextView(ClassInfo.this);
            title2.setText(getString(R.string.Week2Schedule));
            title2.setGravity(Gravity.CENTER_HORIZONTAL);
            title2.setTextSize(18);
            title2.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
            title2.setPadding(padding, 0, padding*2, padding*2);

            week2Layout.addView(title2);

            for (int i = 0; i < 7; i++)
            {
                if (week2Days[i])
                {
                    TextView badge = new TextView(ClassInfo.this);
                    badge.setText(weekDays[i + 1]);
                    badge.setWidth(dayWidth);
                    badge.setHeight(dayHeight);
                    badge.setTextSize(15);
                    badge.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));

                    LinearLayout tiles = new LinearLayout(ClassInfo.this);
                    tiles.setOrientation(LinearLayout.HORIZONTAL);
                    tiles.addView(badge);

                    if (week2SameTime)
                    {
                        if (week2StartTimes[7] != -1 && week2EndTimes[7] != -1)
                        {
                            TextView timeRange = new TextView(ClassInfo.this);
                            timeRange.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
                            timeRange.setWidth(timeWidth);
                            timeRange.setHeight(dayHeight);
                            timeRange.setTextSize(15);

                            String timeText = formatTimeRange(week2StartTimes[7], week2EndTimes[7]);

                            timeRange.setText(timeText);
                            tiles.addView(timeRange);
                        }
                    }
                    else
                    {
                        if (week2StartTimes[i] != -1 && week2EndTimes[i] != -1)
                        {
                            TextView timeRange = new TextView(ClassInfo.this);
                            timeRange.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextPrimary));
                            timeRange.setWidth(timeWidth);
                            timeRange.setHeight(dayHeight);
                            timeRange.setTextSize(15);

                            String timeText = formatTimeRange(week2StartTimes[i], week2EndTimes[i]);

                            timeRange.setText(timeText);
                            tiles.addView(timeRange);
                        }
                    }

                    week2Layout.addView(tiles);
                }
            }
        }
    }


    /**
     * Styles the list button whose sorted position holds classIndex; if none matches, position 0
     * is highlighted.
     */
    public void highlightSelected()
    {
        int selectedNum = 0;

        // Finds the position, e.g. classOrder {3, 0, 1, ...} with classIndex 0 gives position 1.
        for (int i = 0; i < classCount; i++)
        {
            if(classOrder[i] == classIndex)
            {
                selectedNum = i;
            }
        }

        // All twenty buttons are reset first, so only one stays highlighted after a switch.
        for (int i = 0; i < classCount; i++)
        {
            classButtons[i].setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorTextSecondary));  //reset color
            classButtons[i].setBackgroundColor(ContextCompat.getColor(ClassInfo.this, R.color.colorBackgroundSecondary));  //reset color
            classButtons[i].setTypeface(null, Typeface.NORMAL);
        }

        classButtons[selectedNum].setTextColor(Color.WHITE);
        // The highlighted button takes the class's own color with white bold text.
        classButtons[selectedNum].setBackgroundColor(classColors[classIndex]);
        classButtons[selectedNum].setTypeface(null, Typeface.BOLD);
    }


    /**
     * Menu of all classes in sorted order; the item id is the list position, mapped back through
     * classOrder on click.
     */
    public void selectClassPopup(View v)
    {
        PopupMenu popup = new PopupMenu(ClassInfo.this, v);
        for(int i=0; i<classCount; i++)
        {
            if(classOrder[i] == classIndex)
            {
                // The current class shows the live, possibly unsaved, text of the name field
                // rather than its stored name.
                popup.getMenu().add(0, i, 0, classNameEdit.getText().toString());
            }
            else
            {
                popup.getMenu().add(0, i, 0, classNames[classOrder[i]].replace("*!", ","));
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Save first so the current name is stored under the old classIndex before the
                // switch.
                saveClasses();
                classIndex = classOrder[(item.getItemId())];
                loadClasses();
                refreshDetails();

                if (screenWidthDp > 650)
                {
                    highlightSelected();
                }

                return true;
            }
        });

        popup.show(); //showing popup menu
    }


    /**
     * Writes names, color indexes, links and standards for all classes; the sort order and
     * schedules are not written here.
     */
    public void saveClasses()
    {
        // commas separate the stored names, so they are escaped as "*!"
        classNames[classIndex] = classNameEdit.getText().toString().replace(",", "*!");

        // Names, links and standards get the leading placeholder item that loadClasses skips. The
        // color list (colorList) has none.
        String nameList = " ,";
        String colorList = "";
        String linkList = " |";
        String standardList = " ,";

        for (int i = 0; i < classCount; i++)
        {
            // e.g. twenty names give " ,Math,Class 2*!A,...," and the trailing " " added below
            // keeps a final empty name from being dropped by split.
            nameList += classNames[i] + ",";
            colorList += classColorIndex[i] + ",";
            linkList += zoomLinks[i]+"|";
            standardList += classStandards[i]+",";
        }

        // The " " suffix matches the defaults in loadClasses and keeps trailing empty entries when
        // the string is split.
        prefsEditor.putString("classNames", nameList+" ");
        prefsEditor.putString("classZoomLink", linkList+" ");
        prefsEditor.putString("classColorInt", colorList);
        prefsEditor.putString("classStandards", standardList+" ");
        // commit writes synchronously, so the data is stored before finish or an activity switch
        // continues.
        prefsEditor.commit();
    }


    /**
     * Actions for an existing link; the menu item ids 0 to 4 are what the click handler tests.
     */
    public void zoomLinkPopupOptions(View v)
    {
        PopupMenu popup = new PopupMenu(ClassInfo.this, v);
        popup.getMenu().add(0, 0, 0, getString(R.string.JoinMeeting));
        popup.getMenu().add(0, 1, 0, getString(R.string.Share));
        popup.getMenu().add(0, 2, 0, getString(R.string.Copy));
        popup.getMenu().add(0, 3, 0, getString(R.string.Edit));
        popup.getMenu().add(0, 4, 0, getString(R.string.Delete));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == 0) //join meeting
                {
                    try
                    {
                        // Opens the link with any app that handles ACTION_VIEW; a failure, such as
                        // no app to open it, is swallowed and nothing is shown.
                        Uri meetingUri = Uri.parse(zoomLinks[classIndex]);
                        startActivity(new Intent(Intent.ACTION_VIEW, meetingUri));
                    }
                    catch (Exception err)
                    {
                        // link could not be opened; ignored
                    }
                }
                if(item.getItemId() == 1) //share meeting
                {
                    // Sends the link as plain text through the system share chooser flow.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, zoomLinks[classIndex]);
                    startActivity(sendIntent);
                }
                if(item.getItemId() == 2) //copy meeting
                {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled "Meeting" and holds the link text.
                    ClipData clipData = ClipData.newPlainText("Meeting", zoomLinks[classIndex]);
                    clipboardManager.setPrimaryClip(clipData);
                }
                if(item.getItemId() == 3) //edit
                {
                    // Edit reopens the entry dialog, prefilled because the link is not empty.
                    showZoomLinkDialog();
                }
                if(item.getItemId() == 4) //delete entry
                {
                    // Deletion clears only the in-memory link and label; it is stored on the next
                    // saveClasses.
                    zoomLinks[classIndex] = "";
                    zoomLinkView.setText(getString(R.string.Add));
                    zoomLinkView.setTextColor(ContextCompat.getColor(ClassInfo.this, R.color.colorRed));
                }

                return true;
            }
        });

        popup.show(); //showing popup menu
    }


    /**
     * Simple non-cancelable message dialog whose only button closes it; used for the first and
     * last class warnings.
     */
    public void showAlert(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {    }});
        AlertDialog alert = builder.create();
        alert.show();
    }
}
