/*
 * Shows the user's class timetable as side-by-side columns of colored blocks, one column per
 * enabled day, and can export it as an image wrapped in HTML. onCreate reads class names, colors,
 * visibility, enabled days and per-class times from the "UserDB" preferences: loadSettings fills
 * week one, and an inline loop fills week two when two-week mode is on. For each week it finds the
 * earliest start, sorts each day's classes by start time, and stacks spacer and class views whose
 * heights grow with minutes. The grid sits inside nested vertical and horizontal scroll views, and
 * the PDF menu action later draws the horizontal one's content into a bitmap, so it relies on
 * onCreate having built that content.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times throughout are minutes after midnight, and -1 means no time is set. Arrays indexed by
 * class have 20 slots, and those indexed by day have 7, in the order of the DayNames string
 * resource.
 */
public class ViewClassSchedule extends AppCompatActivity
{

    /**
     * Vertical container for the week titles, empty-schedule messages and day rows; it is the only
     * child of scrollViewHorz, and the export sizes its bitmap from it.
     */
    public LinearLayout newLayout;
    public ScrollView scrollViewVert;
    public HorizontalScrollView scrollViewHorz;

    /**
     * Five density-scaled units in pixels, used for title padding and web view padding.
     */
    public int padding;
    /**
     * Text size in sp for class blocks; day headers use four more.
     */
    public int textSize;
    /**
     * Density factor passed in by the caller under "scale"; it converts dp to pixels and also
     * minutes to block heights.
     */
    public float scale;
    public int screenWidth;
    /**
     * Smallest start minute among visible week-one classes on enabled days, or 1440 when none
     * qualify; every week-one column measures from it, so all columns share the same top.
     */
    public int earliestStart;
    public int earliestStartWeekTwo;

    /**
     * Display labels per class; loadSettings puts a numbered default label in any blank slot.
     */
    public String[] classNames = new String[20];
    /**
     * ARGB colors taken from the resource palette by each class's stored palette position.
     */
    public int[] classColors     = new int[20];
    /**
     * Only set to true by loadSettings; classes left false get no block in either week.
     */
    public boolean[] classVisible = new boolean[20];
    public boolean[] dayEnabled   = new boolean[7];

    /**
     * classDays[class][day] says whether that class meets on that day in week one.
     */
    public boolean[][] classDays   = new boolean[20][7];
    /**
     * Columns 0 to 6 hold per-day times, and column 7 holds the shared time used when
     * classUsesCommonTime is set for that class.
     */
    public int[][] startTimes = new int[20][8];
    public int[][] endTimes   = new int[20][8];
    public boolean[] classUsesCommonTime = new boolean[20];

    /**
     * Week-two days and times; names, colors and visibility are shared with week one.
     */
    public boolean[][] classDaysWeekTwo   = new boolean[20][7];
    public int[][] startTimesWeekTwo = new int[20][8];
    public int[][] endTimesWeekTwo   = new int[20][8];
    public boolean[] classUsesCommonTimeWeekTwo = new boolean[20];

    public boolean useTwoWeeks;

    public String[] dayNames = new String[7];

    /**
     * Two views per class in each day: index 2p is the spacer above class p and 2p+1 is its block,
     * so 40 slots cover 20 classes.
     */
    public TextView[][]     dayBlocks = new TextView[7][40];
    public TextView[][]     dayBlocksWeekTwo = new TextView[7][40];

    /**
     * Week-one day columns and their header labels, indexed by day; disabled days stay null.
     */
    public LinearLayout[]   dayColumns = new LinearLayout[7];
    public TextView[]       dayHeaders = new TextView[7];

    public LinearLayout[]   dayColumnsWeekTwo = new LinearLayout[7];
    public TextView[]       dayHeadersWeekTwo = new TextView[7];

    public boolean hasDriveApp = false;

    public SharedPreferences prefs;

    /**
     * Returns text such as "9:00 - 10:00 AM". In 24-hour mode both ends use H:mm. Otherwise the
     * AM/PM marker appears only after the end time when both times fall on the same side of noon
     * (720 minutes), and after both times when the range crosses noon. For example 690 to 780
     * gives "11:30 AM - 1:00 PM", while 540 to 600 gives "9:00 - 10:00 AM". Marker text follows
     * the default locale.
     */
    public String formatTimeRange(int startTimeMin, int endTimeMin) {
        int startHour = startTimeMin / 60;
        int startMin = startTimeMin % 60;
        int endHour = endTimeMin  / 60;
        int endMin = endTimeMin  % 60;

        // Only the hour and minute are set on a calendar for the current moment, and only those
        // fields are formatted, so the date part does not affect the output.
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, startHour);
        c1.set(Calendar.MINUTE, startMin);

        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, endHour);
        c2.set(Calendar.MINUTE, endMin);

        SimpleDateFormat simpleDateFormat24 = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat simpleDateFormat12 = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat simpleDateFormatA  = new SimpleDateFormat("h:mm a", Locale.getDefault());

        // is24HourFormat reads the device's clock preference for this context.
        if (android.text.format.DateFormat.is24HourFormat(this))
            return simpleDateFormat24.format(new Date(c1.getTimeInMillis())) + " - " + simpleDateFormat24.format(new Date(c2.getTimeInMillis()));
        else if ((startTimeMin < 720 && endTimeMin < 720) || (startTimeMin >= 720 && endTimeMin >= 720) )
            return simpleDateFormat12.format(new Date(c1.getTimeInMillis())) + " - " + simpleDateFormatA.format(new Date(c2.getTimeInMillis()));
        else
            return simpleDateFormatA.format(new Date(c1.getTimeInMillis())) + " - " + simpleDateFormatA.format(new Date(c2.getTimeInMillis()));


    }

    /**
     * Fills the week-one arrays from preferences, where each setting is stored as one
     * comma-separated string. It needs prefs to be assigned first. Visibility and day flags are
     * only ever switched to true here, so they rely on the arrays starting out false.
     */
    public void loadSettings() {
        // Names are read from position 1 onward, because the i+1 indexing below skips position 0
        // of the stored list.
        String[] classNamesSplit = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ").split(",");


        // Palette of 18 primary colors in index order. Joining and splitting turns each entry into
        // the decimal text of a color int, and classColorInt holds positions into this list.
        String[] colorValues = (getResources().getColor(R.color.c1primary) + "," +
                        getResources().getColor(R.color.c2primary) + "," +
                        getResources().getColor(R.color.c3primary) + "," +
                        getResources().getColor(R.color.c4primary) + "," +
                        getResources().getColor(R.color.c5primary) + "," +
                        getResources().getColor(R.color.c6primary) + "," +
                        getResources().getColor(R.color.c7primary) + "," +
                        getResources().getColor(R.color.c8primary) + "," +
                        getResources().getColor(R.color.c9primary) + "," +
                        getResources().getColor(R.color.c10primary) + "," +
                        getResources().getColor(R.color.c11primary) + "," +
                        getResources().getColor(R.color.c12primary) + "," +
                        getResources().getColor(R.color.c13primary) + "," +
                        getResources().getColor(R.color.c14primary) + "," +
                        getResources().getColor(R.color.c15primary) + "," +

                        getResources().getColor(R.color.c16primary) + "," +
                        getResources().getColor(R.color.c17primary) + "," +
                        getResources().getColor(R.color.c18primary))
                .split(",");


        // One palette position per class; under the default, class 0 gets position 7, which is
        // c8primary.
        String[] classColorInt =
                prefs.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15").split(",");

        for (int i=0; i<20; i++) {
            // A blank stored name becomes the ClassText label plus a one-based number, so class 0
            // shows as label 1.
            if (classNamesSplit[i+1].equals(""))
                classNames[i] = getString(R.string.ClassText) + " " + (i + 1);
            else
                classNames[i] = classNamesSplit[i + 1];
            // Two parses: the stored text becomes a palette position, and the palette entry
            // becomes the color int.
            classColors[i] = Integer.parseInt(colorValues[Integer.parseInt(classColorInt[i])]);
        }

        // Only the exact text "true" turns a class on; any other entry leaves it hidden.
        String[] visibilityValues = prefs.getString("classVisibility",
                "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").split(",");
        for (int i=0; i<20; i++) {
            if (visibilityValues[i].equals("true"))
                classVisible[i] = true;
        }

        // Default enables days 1 to 5 and leaves days 0 and 6 off.
        String[] dayStatus = prefs.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
        for (int i=0; i<7; i++) {
            if (dayStatus[i].equals("true"))
                dayEnabled[i] = true;
        }

        for (int i = 0; i < 20; i++) {

            // Each class has eight entries. Positions 0 to 6 are day flags or day times; position
            // 7 is the shared time, and in the days string it is the flag that selects that shared
            // time. Default times of -1 mean a new class shows no block.
            String[] daysStringSplit = prefs.getString("classDays" + i, "false,true,true,true,true,true,false,true").split(",");
            String startTimeString = prefs.getString("classStartTime" + i, "-1,-1,-1,-1,-1,-1,-1,-1");
            String endTimeString = prefs.getString("classEndTime" + i, "-1,-1,-1,-1,-1,-1,-1,-1");

            String[] startTimeStringSplit = startTimeString.split(",");
            String[] endTimeStringSplit = endTimeString.split(",");

            for (int j = 0; j < 7; j++) {

                if (daysStringSplit[j].equals("true"))
                    classDays[i][j] = true;
                else
                    classDays[i][j] = false;
                // A non-numeric stored entry makes parseInt throw NumberFormatException.
                startTimes[i][j] = Integer.parseInt(startTimeStringSplit[j]);
                endTimes[i][j] = Integer.parseInt(endTimeStringSplit[j]);
            }
            // common (7)
            startTimes[i][7] = Integer.parseInt(startTimeStringSplit[7]);
            endTimes[i][7] = Integer.parseInt(endTimeStringSplit[7]);
            // Position 7 of the days string chooses between the shared time and the per-day times
            // for this class.
            if (daysStringSplit[7].equals("true"))
                classUsesCommonTime[i] = true;
            else
                classUsesCommonTime[i] = false;
        }
    }

    /**
     * Builds the whole screen in code without inflating a layout resource: it loads data, computes
     * layout sizes, builds both weeks' grids, then wraps everything in scroll views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        Intent inIntent = getIntent();
        Bundle extras  =  inIntent.getExtras();
        // The density factor comes from the launching intent rather than from this activity's
        // display metrics.
        scale  =  extras.getFloat("scale");
        String deviceType = extras.getString("deviceType");

        // Five dp expressed in pixels.
        padding = (int) (5*scale);
        Point screenSize = new Point();

        // getSize reports the usable display size in pixels.
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;

        // Dividing by scale gives the width in dp. Below 450 dp blocks use 9 sp text, so 1080 px
        // at scale 3 is 360 dp and gets 9.
        if ((screenWidth/scale) < 450)
            textSize = 9;
        else
            textSize = 12;

        // The DayNames resource must split into at least seven names.
        String dayNamesString = getString(R.string.DayNames);
        String[] dayNamesSplit = dayNamesString.split(",");
        for (int i=0; i<7; i++)
            dayNames[i] = dayNamesSplit[i];

        useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
        // load settings for week 1
        loadSettings();
        // Week two mirrors loadSettings, but under the keys "classDays2-", "classStartTime2-" and
        // "classEndTime2-" with the same defaults.
        if (useTwoWeeks) {

            // settings for week 2
            for (int i = 0; i < 20; i++) {

                String[] daysStringSplit = prefs.getString("classDays2-" + i, "false,true,true,true,true,true,false,true").split(",");
                String startTimeString = prefs.getString("classStartTime2-" + i, "-1,-1,-1,-1,-1,-1,-1,-1");
                String endTimeString = prefs.getString("classEndTime2-" + i, "-1,-1,-1,-1,-1,-1,-1,-1");

                String[] startTimeStringSplit = startTimeString.split(",");
                String[] endTimeStringSplit = endTimeString.split(",");

                for (int j = 0; j < 7; j++) {

                    if (daysStringSplit[j].equals("true"))
                        classDaysWeekTwo[i][j] = true;
                    else
                        classDaysWeekTwo[i][j] = false;
                    startTimesWeekTwo[i][j] = Integer.parseInt(startTimeStringSplit[j]);
                    endTimesWeekTwo[i][j] = Integer.parseInt(endTimeStringSplit[j]);
                }
                // common (7)
                startTimesWeekTwo[i][7] = Integer.parseInt(startTimeStringSplit[7]);
                endTimesWeekTwo[i][7] = Integer.parseInt(endTimeStringSplit[7]);
                if (daysStringSplit[7].equals("true"))
                    classUsesCommonTimeWeekTwo[i] = true;
                else
                    classUsesCommonTimeWeekTwo[i] = false;
            }
        }

        // Root view: the toolbar on top, then the scroll views holding the schedule.
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        baseLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        // Installing the toolbar as the support action bar lets the options menu and the home
        // arrow appear in it.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        baseLayout.addView(toolbar);

        // In night mode the light-status-bar flag makes the system draw dark status icons; the
        // status bar color is then set to the screen background either way.
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                break;

            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Filled below in order: week-one title, week-one grid or message, then the same three for
        // week two.
        newLayout = new LinearLayout(this);
        newLayout.setOrientation(LinearLayout.VERTICAL);
        newLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Week 1 ////////////////////////////////////////////////////////////////
        int[] lowestToHighest = new int[20];
        // 1440 is the number of minutes in a day, so any real start lowers it.
        earliestStart = 60*24;
        boolean anyClassesAnyDays = false;
        int classCount = 0;
        int temp;
        int tempDay;
        int count = 0;
        int enabledDays = 0;
        // First pass: finds the earliest start across enabled days and counts enabled days for the
        // column width.
        for (tempDay=0; tempDay<7; tempDay++) {
            if (!dayEnabled[tempDay])
                continue;
            enabledDays++;

            for (int f = 0; f < 20; f++) {
                if (classVisible[f] && classDays[f][tempDay]) {
                    // common time
                    if ((classUsesCommonTime[f] && startTimes[f][7] != -1 && endTimes[f][7] != -1)||
                            (!classUsesCommonTime[f] && startTimes[f][tempDay] != -1 && endTimes[f][tempDay] != -1)) {
                        if (classUsesCommonTime[f]) {
                            if (earliestStart > startTimes[f][7])
                                earliestStart = startTimes[f][7];
                        } else {
                            if (earliestStart > startTimes[f][tempDay])
                                earliestStart = startTimes[f][tempDay];
                        }
                    }
                }
            }

        }

        // On screens narrower than 450 pixels each column is a fixed 70 dp. Otherwise 90% of the
        // width is split among enabled days, so 1080 px over 5 days gives 194 px.
        int dayDisplayWidth;
        if (screenWidth < 450)
            dayDisplayWidth = (int) (70*scale);
        else
            dayDisplayWidth = screenWidth * 9 / 10 / enabledDays;

        // Horizontal row holding one vertical column per enabled day.
        LinearLayout dayLayout = new LinearLayout(this);
        dayLayout.setOrientation(LinearLayout.HORIZONTAL);
        dayLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        int base;

        for (int day=0; day<7; day++) {
            if (!dayEnabled[day])
                continue;
            classCount = 0;
            for (int f = 0; f < 20; f++) {
                if (!classVisible[f])
                    continue;
                // A class goes into this day's list only if it is visible, meets today, has both
                // ends set and starts strictly before it ends. anyClassesAnyDays records whether
                // any column received a block.
                if (classDays[f][day]) {
                    // common time
                    if ((classUsesCommonTime[f] && startTimes[f][7] != -1 && endTimes[f][7] != -1 && startTimes[f][7] < endTimes[f][7])
                            || (!classUsesCommonTime[f] && startTimes[f][day] != -1 && endTimes[f][day] != -1 && startTimes[f][day] < endTimes[f][day])) {
                        lowestToHighest[classCount] = f;
                        classCount++;
                        anyClassesAnyDays = true;
                    }
                }

            }

            // sort by start time, early to late
            do {
                // Bubble sort on each class's effective start time: passes repeat until one makes
                // no swap. Only a strictly later start triggers a swap, so classes with equal
                // starts keep their index order.
                count = 0;
                for (int k = 0; k < classCount - 1; k++) {
                    if ((classUsesCommonTime[lowestToHighest[k]] ? startTimes[lowestToHighest[k]][7] : startTimes[lowestToHighest[k]][day])
                            > (classUsesCommonTime[lowestToHighest[k + 1]] ? startTimes[lowestToHighest[k + 1]][7] : startTimes[lowestToHighest[k + 1]][day])) {
                        temp = lowestToHighest[k + 1];
                        lowestToHighest[k + 1] = lowestToHighest[k];
                        lowestToHighest[k] = temp;
                        count++;
                    }
                }
            } while (count != 0);
            // Each column starts from the week's earliest start, so the same minute sits at the
            // same height in every column.
            base = earliestStart;

            // Column layout: a header, then for each class a spacer followed by its block.
            dayColumns[day] = new LinearLayout(this);
            dayColumns[day].setOrientation(LinearLayout.VERTICAL);

            dayHeaders[day] = new TextView(this);
            dayHeaders[day].setText(dayNames[day]);
            dayHeaders[day].setTextSize(textSize + 4);
            dayHeaders[day].setGravity(Gravity.CENTER);
            dayHeaders[day].setWidth(dayDisplayWidth);
            dayHeaders[day].setTextColor(Color.rgb(100, 100, 100));
            dayColumns[day].addView(dayHeaders[day]);

            for (int j=0; j<classCount; j++) {

                int start;
                int end;
                int p = lowestToHighest[j];

                if (classUsesCommonTime[p]) {
                    start = startTimes[p][7];
                    end = endTimes[p][7];
                } else {
                    start = startTimes[p][day];
                    end = endTimes[p][day];
                }
                // 1.4 × scale pixels per minute. At scale 2, a class starting at 540 under a base
                // of 480 gets a 168 px spacer. The spacer is clamped to 0 when this class starts
                // before the previous one ends, so overlapping classes stack one after another.
                int topHeight = (int) ((start - base) * scale * 1.4);
                if (topHeight < 0)
                    topHeight = 0;

                //create padding
                dayBlocks[day][p * 2] = new TextView(this);
                dayBlocks[day][p * 2].setWidth(dayDisplayWidth);
                dayBlocks[day][p * 2].setHeight(topHeight);
                dayBlocks[day][p * 2].setText(" ");
                dayBlocks[day][p * 2].setTextSize(1);

                // Height grows with the class length: 540 to 600 at scale 2 gives 84 minutes'
                // worth of pixels, 168 px.
                int blockHeight = (int) ((end - start) * scale * 1.4);
                if (blockHeight < 0)
                    blockHeight = 0;

                //create block
                dayBlocks[day][p * 2 + 1] = new TextView(this);
                dayBlocks[day][p * 2 + 1].setTextSize(textSize);
                dayBlocks[day][p * 2 + 1].setGravity(Gravity.CENTER);
                dayBlocks[day][p * 2 + 1].setTextColor(Color.WHITE);
                dayBlocks[day][p * 2 + 1].setWidth(dayDisplayWidth);
                dayBlocks[day][p * 2 + 1].setHeight(blockHeight);
                // First line is the name with "*!" turned back into a comma, since the stored name
                // list is itself split on commas; the second line is the time range.
                dayBlocks[day][p * 2 + 1].setText(classNames[p].replace("*!", ",") + "\n" +
                        formatTimeRange(start, end));

                dayBlocks[day][p * 2 + 1].setBackgroundResource(R.drawable.background_colored_with_corners);
                // Keeps only the RGB bits as six hex digits, so 0xFF2196F3 becomes "#2196F3".
                // parseColor then yields an opaque color, which MULTIPLY applies as a tint to the
                // rounded background.
                String colorString = String.format("#%06X", 0xFFFFFF & classColors[p]);

                dayBlocks[day][p * 2 + 1].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                dayColumns[day].addView(dayBlocks[day][p * 2]);
                dayColumns[day].addView(dayBlocks[day][p * 2 + 1]);
                // The next spacer measures the gap from this class's end, not from the column top.
                base = end;
            }
            dayLayout.addView(dayColumns[day]);
        }

        // The "week 1" title appears only in two-week mode, with darker text in night mode.
        if (useTwoWeeks) {
            TextView week1Text = new TextView(this);
            week1Text.setTextSize(20);
            week1Text.setText(getString(R.string.Week1Schedule));
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
                week1Text.setTextColor(Color.rgb(30, 30, 30));
            else
                week1Text.setTextColor(Color.rgb(150, 150, 150));
            week1Text.setPadding(padding, padding, padding, padding);
            week1Text.setGravity(Gravity.CENTER);
            newLayout.addView(week1Text);
        }

        // When no class qualified on any day, a message replaces the whole week-one grid.
        if (!anyClassesAnyDays) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(getString(R.string.ClassTimeNotSet));
            textView.setTextSize(18);
            newLayout.addView(textView);
        } else {
            newLayout.addView(dayLayout);
        }

        ////////////////////////////// Week 2 ////////////////////////////////////////////////////////
        // add second weeks schedule
        if (useTwoWeeks) {
            // Week two finds its own earliest start, so its columns begin at its first class
            // rather than week one's.
            earliestStartWeekTwo = 60*24;
            for (int tempDay2=0; tempDay2<7; tempDay2++) {
                if (!dayEnabled[tempDay2])
                    continue;

                for (int f = 0; f < 20; f++) {
                    if (classVisible[f] && classDaysWeekTwo[f][tempDay2]) {
                        // common time
                        if ((classUsesCommonTimeWeekTwo[f] && startTimesWeekTwo[f][7] != -1 && endTimesWeekTwo[f][7] != -1)||
                                (!classUsesCommonTimeWeekTwo[f] && startTimesWeekTwo[f][tempDay2] != -1 && endTimesWeekTwo[f][tempDay2] != -1)) {
                            if (classUsesCommonTimeWeekTwo[f]) {
                                if (earliestStartWeekTwo > startTimesWeekTwo[f][7])
                                    earliestStartWeekTwo = startTimesWeekTwo[f][7];
                            } else {
                                if (earliestStartWeekTwo > startTimesWeekTwo[f][tempDay2])
                                    earliestStartWeekTwo = startTimesWeekTwo[f][tempDay2];
                            }
                        }
                    }
                }

            }

            LinearLayout dayLayout2 = new LinearLayout(this);
            dayLayout2.setOrientation(LinearLayout.HORIZONTAL);
            dayLayout2.setGravity(Gravity.CENTER_HORIZONTAL);

            // Tracks whether week two has any block, independent of week one.
            boolean anyClassWeekTwo = false;
            for (int day=0; day<7; day++) {
                if (!dayEnabled[day])
                    continue;
                classCount = 0;
                for (int f = 0; f < 20; f++) {
                    if (!classVisible[f])
                        continue;
                    if (classDaysWeekTwo[f][day]) {
                        // common time
                        if ( (classUsesCommonTimeWeekTwo[f] && startTimesWeekTwo[f][7] != -1 && endTimesWeekTwo[f][7] != -1 && startTimesWeekTwo[f][7] < endTimesWeekTwo[f][7]) ||
                                (!classUsesCommonTimeWeekTwo[f] && startTimesWeekTwo[f][day] != -1 && endTimesWeekTwo[f][day] != -1 && startTimesWeekTwo[f][day] < endTimesWeekTwo[f][day])) {
                            lowestToHighest[classCount] = f;
                            classCount++;
                            anyClassWeekTwo = true;
                        }
                    }
                }

                // sort by start time, early to late
                do {
                    count = 0;
                    for (int k = 0; k < classCount - 1; k++) {
                        if ((classUsesCommonTimeWeekTwo[lowestToHighest[k]] ? startTimesWeekTwo[lowestToHighest[k]][7] : startTimesWeekTwo[lowestToHighest[k]][day])
                                    > (classUsesCommonTimeWeekTwo[lowestToHighest[k + 1]] ? startTimesWeekTwo[lowestToHighest[k + 1]][7] : startTimesWeekTwo[lowestToHighest[k + 1]][day])) {
                            temp = lowestToHighest[k + 1];
                            lowestToHighest[k + 1] = lowestToHighest[k];
                            lowestToHighest[k] = temp;
                            count++;
                        }
                    }
                } while (count != 0);
                // Week-two columns measure from week two's earliest start.
                base = earliestStartWeekTwo;

                dayColumnsWeekTwo[day] = new LinearLayout(this);
                dayColumnsWeekTwo[day].setOrientation(LinearLayout.VERTICAL);

                dayHeadersWeekTwo[day] = new TextView(this);
                dayHeadersWeekTwo[day].setText(dayNames[day]);
                dayHeadersWeekTwo[day].setTextSize(textSize + 4);
                dayHeadersWeekTwo[day].setGravity(Gravity.CENTER);
                // Reuses week one's column width; both weeks use the same dayEnabled set, so the
                // enabled-day count matches.
                dayHeadersWeekTwo[day].setWidth(dayDisplayWidth);
                dayHeadersWeekTwo[day].setTextColor(Color.rgb(100, 100, 100));
                dayColumnsWeekTwo[day].addView(dayHeadersWeekTwo[day]);

                for (int j=0; j<classCount; j++) {

                    int start;
                    int end;
                    int p = lowestToHighest[j];

                    if (classUsesCommonTimeWeekTwo[p]) {
                        start = startTimesWeekTwo[p][7];
                        end = endTimesWeekTwo[p][7];
                    } else {
                        start = startTimesWeekTwo[p][day];
                        end = endTimesWeekTwo[p][day];
                    }
                    int topHeight = (int) ((start - base) * scale * 1.4);
                    if (topHeight < 0)
                        topHeight = 0;

                    //create padding
                    dayBlocksWeekTwo[day][p * 2] = new TextView(this);
                    dayBlocksWeekTwo[day][p * 2].setWidth(dayDisplayWidth);
                    dayBlocksWeekTwo[day][p * 2].setHeight(topHeight);
                    dayBlocksWeekTwo[day][p * 2].setText(" ");
                    dayBlocksWeekTwo[day][p * 2].setTextSize(1);

                    int blockHeight = (int) ((end - start) * scale * 1.4);
                    if (blockHeight < 0)
                        blockHeight = 0;

                    //create block
                    dayBlocksWeekTwo[day][p * 2 + 1] = new TextView(this);
                    dayBlocksWeekTwo[day][p * 2 + 1].setTextSize(textSize);
                    dayBlocksWeekTwo[day][p * 2 + 1].setGravity(Gravity.CENTER);
                    dayBlocksWeekTwo[day][p * 2 + 1].setTextColor(Color.WHITE);
                    dayBlocksWeekTwo[day][p * 2 + 1].setWidth(dayDisplayWidth);
                    dayBlocksWeekTwo[day][p * 2 + 1].setHeight(blockHeight);
                    dayBlocksWeekTwo[day][p * 2 + 1].setText(classNames[p].replace("*!", ",") + "\n" +
                            formatTimeRange(start, end));

                    dayBlocksWeekTwo[day][p * 2 + 1].setBackgroundResource(R.drawable.background_colored_with_corners);
                    String colorString = String.format("#%06X", 0xFFFFFF & classColors[p]);

                    dayBlocksWeekTwo[day][p * 2 + 1].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                    dayColumnsWeekTwo[day].addView(dayBlocksWeekTwo[day][p * 2]);
                    dayColumnsWeekTwo[day].addView(dayBlocksWeekTwo[day][p * 2 + 1]);
                    base = end;
                }
                dayLayout2.addView(dayColumnsWeekTwo[day]);
            }

            TextView title2 = new TextView(this);
            title2.setTextSize(20);
            title2.setText(getString(R.string.Week2Schedule));
            title2.setGravity(Gravity.CENTER);
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES)
                title2.setTextColor(Color.rgb(30, 30, 30));
            else
                title2.setTextColor(Color.rgb(150, 150, 150));
            // Six times the normal top padding separates the week-two title from the week-one
            // grid.
            title2.setPadding(padding, padding * 6, padding, padding);
            newLayout.addView(title2);

            // Week two shows its own empty message when none of its classes qualify.
            if (!anyClassWeekTwo) {
                TextView textView3 = new TextView(this);
                textView3.setGravity(Gravity.CENTER);
                textView3.setText(getString(R.string.ClassTimeNotSet));
                textView3.setTextSize(18);
                newLayout.addView(textView3);
            } else {
                newLayout.addView(dayLayout2);
            }
        }
        // add scrollView
        scrollViewVert = new ScrollView(this);
        scrollViewVert.setFillViewport(true);
        scrollViewHorz = new HorizontalScrollView(this);
        scrollViewHorz.setFillViewport(true);
        scrollViewVert.addView(scrollViewHorz);
        scrollViewHorz.addView(newLayout);
        baseLayout.addView(scrollViewVert);
        setContentView(baseLayout);
    }
    /**
     * Inflates menu_schedule, which supplies the PDF item that onPrepareOptionsMenu tints.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both handled cases still fall through to the superclass call at the end.
        switch (item.getItemId()) {

            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;

            case R.id.PDF:

                // Target path under the app's external files directory; any earlier file there is
                // deleted before the new export starts.
                File file = new File(getExternalFilesDir(null) + "/PDF/Weekly_Schedule.pdf");

                if (file.exists())
                    file.delete();

                // Drawing the horizontal scroll view captures the schedule content built in
                // onCreate.
                View v1 = scrollViewHorz;
                v1.setDrawingCacheEnabled(true);

                // The bitmap takes newLayout's full size, which can be larger than the visible
                // scroll area; the white fill keeps transparent areas white in the export.
                Bitmap bitmap = Bitmap.createBitmap(scrollViewHorz.getChildAt(0).getWidth()
                        , scrollViewHorz.getChildAt(0).getHeight(),Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFFffffff);

                Canvas c1 = new Canvas(bitmap);
                int left = 0;
                int top = 0;
                int right = left + v1.getWidth();
                int bottom = top + v1.getHeight();
                // Lays the view out at the origin with its current size before drawing it into the
                // bitmap canvas.
                v1.layout(left, top, right, bottom);
                v1.draw(c1);
                v1.buildDrawingCache(false);
                v1.setDrawingCacheEnabled(false);


                // get byte array of screenshot
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                // Guava's base64 encoder turns the PNG bytes into text for the data URI in the img
                // tag.
                String encodedImage = BaseEncoding.base64().encode(byteArray);

                // Fits the image in 800 by 1000. For example 1600 by 2400 first gives a height of
                // 1200, which is over the cap, so the height becomes 1000 and the width 666.
                int useWidth = 800;
                int useHeight = (bitmap.getHeight() * 800) / bitmap.getWidth();
                if (useHeight > 1000) {
                    useHeight = 1000;
                    useWidth = (bitmap.getWidth() * 1000) / bitmap.getHeight();
                }
                final String html = "<TABLE BORDER=\"0\">" +
                        "<TR><TD>" +
                        "<img src=\"data:image/png;base64," + encodedImage + "\" width=\"" + useWidth + "\" height=\"" + useHeight + "\">" +
                        "</TD>";


                // The WebView is never attached to the window. It is laid out at 1000 by 1400 px
                // so it can render the HTML, and a WeeklySchedulePictureListener receives it once
                // the page has been drawn.
                WebView contentWebView;
                contentWebView = new WebView(this);

                contentWebView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
                contentWebView.layout(0, 0, 1000, 1400);

                // size the page to fit the view
                contentWebView.getSettings().setLoadWithOverviewMode(true);
                contentWebView.getSettings().setUseWideViewPort(true);

                // load the html into the web view
                contentWebView.loadDataWithBaseURL("http://www.site.example", html, "text/html", "utf-8", null);

                // handle the page once it is drawn
                contentWebView.setPictureListener(new WeeklySchedulePictureListener(this, contentWebView));
                break;
        }
        // Returning the superclass result keeps the default handling for items not matched above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Before the menu is shown, the PDF icon is tinted with the secondary text color.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.PDF);
        Drawable newIcon = item.getIcon();
        newIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }
}
