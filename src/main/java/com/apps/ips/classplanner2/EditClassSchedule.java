/*
 * Lets the user edit one class's weekly meeting schedule, either for a single week or, when the
 * useTwoWeeks preference is on, for a two-week rotation. onCreate reads the class from the intent
 * extras and loads that class's day flags and start/end times from the UserDB preferences into the
 * meetDays, startTimes and endTimes arrays. It then builds the whole screen in code and tints each
 * time button from those arrays. Tapping a time button stores its tag in selectedViewId, presets
 * the shared calendar and opens TimePickerFragment through showTimePicker; a long press offers a
 * reset instead. saveSettings writes the checkbox states and the time arrays back, and runs on
 * back, on the toolbar home arrow and in onSaveInstanceState.
 */
package com.apps.ips.classplanner2;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomappbar.BottomAppBar;

import app.listeners.EditScheduleNoOpListener;
import app.listeners.HideKeyboardListener;
import app.listeners.MeetingLinkListener;
import app.listeners.ResetScheduleTimeListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every field is public and shared between the anonymous listeners built in onCreate and the
 * helper methods further down, so a value written in one handler is what the next method reads.
 */
public class EditClassSchedule extends AppCompatActivity
{
    /**
     * Suffix for every schedule preference key of this class and index into zoomLinks, which has
     * 20 slots, so link actions need a value from 0 to 19.
     */
    public int classId;
    public String className;
    /**
     * ARGB colour int from the intent; only its RGB part is used, after masking, to tint the time
     * buttons.
     */
    public int classColor;
    /**
     * Pixels per dp, passed in as the scale extra. Every size below is a dp value multiplied by
     * it, so a 350 dp week panel at scale 3.0 is 1050 px wide.
     */
    public float displayScale;
    /**
     * Scratch Calendar that the click handlers set just before showTimePicker copies its hour and
     * minute into the picker; only those two fields are read.
     */
    public Calendar calendar;
    /**
     * Hour and minute split from the stored minute count of the slot being edited, e.g. 570 gives
     * 9 and 30. They are written only when that slot holds a time.
     */
    public int selectedHour;
    public int selectedMinute;
    /**
     * When false, no week-2 widgets are created, so the week-2 view arrays stay null and every
     * week-2 step that touches views is guarded by this flag.
     */
    public boolean useTwoWeeks;
    /**
     * The editor is taken once in onCreate and reused by saveSettings, which commits it.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Toolbar toolbar;

    /**
     * Base spacing of 5 dp in pixels; layouts use multiples of it.
     */
    public int padding;
    /**
     * Week-1 meeting days, index 0 = Sunday through 6 = Saturday, matching shortDays[day+1] from
     * DateFormatSymbols, where Calendar.SUNDAY is 1.
     */
    public boolean[] meetDays1 =new boolean[7];
    /**
     * Week-1 start times in minutes after midnight, -1 when unset. Indices 0 to 6 are per day;
     * index 7 is the single time used while sameTimeWeek1 is on. 570 means 9:30.
     */
    public int[] startTimes1 =new int[8];
    /**
     * Week-1 end times, in the same layout as startTimes1.
     */
    public int[] endTimes1 =new int[8];
    /**
     * True when every checked day of week 1 uses slot 7 instead of its own times. It is stored as
     * the eighth item of the days string.
     */
    public boolean sameTimeWeek1;
    /**
     * Week-2 counterparts, loaded and saved under the classDays2-, classStartTime2- and
     * classEndTime2- keys.
     */
    public boolean[] meetDays2 =new boolean[7];
    public int[] startTimes2 =new int[8];
    public int[] endTimes2 =new int[8];
    public boolean sameTimeWeek2;

    /**
     * Week-1 widgets per day, index 0 = Sunday. startViews1 are tagged 100+day and endViews1
     * 110+day.
     */
    public CheckBox[] dayCheckBoxes1 =new CheckBox[7];
    public TextView[] startViews1 =new TextView[7];
    public TextView[] endViews1 =new TextView[7];
    /**
     * Week-2 widgets, built only in two-week mode; starts are tagged 120+day and ends 130+day.
     */
    public CheckBox[] dayCheckBoxes2 =new CheckBox[7];
    public TextView[] startViews2 =new TextView[7];
    public TextView[] endViews2 =new TextView[7];
    public Switch sameTimeSwitch1;
    public Switch sameTimeSwitch2;
    /**
     * Tag of the time button last tapped: 100–106 and 110–116 for week-1 day start/end, 120–126
     * and 130–136 for week 2, 300/301 for the week-1 shared pair and 302/303 for the week-2 shared
     * pair.
     */
    public int selectedViewId;
    /**
     * Shared start/end buttons, shown only while the matching same-time switch is on. The week-2
     * pair is created only in two-week mode.
     */
    public TextView startTimeView1;
    public TextView endTimeView1;
    public TextView startTimeView2;
    public TextView endTimeView2;

    /**
     * Meeting link per class id, filled in onCreate from the classZoomLink preference and read and
     * written by zoomLinkPopupOptions.
     */
    public String[] zoomLinks=new String[20];
    /**
     * Display width in dp; onCreate uses it to decide whether the two week panels sit side by
     * side.
     */
    public int screenWidthDp;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GlobalVar msGlobal = (GlobalVar) getApplicationContext();
        preferences = getSharedPreferences("UserDB",Context.MODE_PRIVATE);
        editor=preferences.edit();

        final TypedValue value=new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

        // The launching intent must carry these extras, since extras is used directly. A missing
        // int or float key reads as 0.
        Bundle extras=getIntent().getExtras();
        classId =extras.getInt("classID");
        className=extras.getString("className");
        classColor=extras.getInt("classColor");
        displayScale =extras.getFloat("scale");
        String deviceType=extras.getString("deviceType");

        // Example: at scale 2.0 this is 10 px, so padding*4 is 40 px.
        this.padding = (int) (5 * displayScale);

        calendar = Calendar.getInstance();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // At 1080 px wide and scale 2.625 this gives 411 dp, because the int cast drops the 0.43.
        screenWidthDp=(int)(size.x / displayScale); //dpi not pixels

        useTwoWeeks=preferences.getBoolean("useTwoWeeks", false);
        // Links of all classes, stored as in ClassInfo: a placeholder item first, then one per class.
        String[] zoomLinksList=preferences.getString("classZoomLink"," ||||||||||||||||||||| ").split("\\|");
        // Copies items 1 to 20 and skips the placeholder, so the stored string must split into at
        // least 21 items.
        for(int i=0;i<20;i++)
            zoomLinks[i]=zoomLinksList[i+1];

        //load the schedule from preferences
        String[] shortDays = DateFormatSymbols.getInstance().getShortWeekdays();
        String[] meetDays1String;
        String[] startTimes1String;
        String[] endTimes1String;
        String[] meetDays2String;
        String[] startTimes2String;
        String[] endTimes2String;
        // The days string holds seven booleans for Sunday to Saturday, then the same-time flag.
        // The default checks Monday to Friday and turns same-time on; times default to eight -1
        // values, meaning unset.
        meetDays1String=preferences.getString("classDays"+classId,"false,true,true,true,true,true,false,true").split(",");
        // saveSettings writes time strings with a trailing comma. split(",") discards the trailing
        // empty item, so "-1,...,-1," still yields exactly eight entries.
        startTimes1String=preferences.getString("classStartTime"+classId,"-1,-1,-1,-1,-1,-1,-1,-1").split(",");
        endTimes1String=preferences.getString("classEndTime"+classId,"-1,-1,-1,-1,-1,-1,-1,-1").split(",");
        // Any item other than the exact text true counts as false. Each time item must parse as an
        // int, and each string needs at least eight items.
        for(int i=0;i<7;i++)
        {
            if(meetDays1String[i].equals("true"))
                meetDays1[i]=true;
            else
                meetDays1[i]=false;
            startTimes1[i]=Integer.parseInt(startTimes1String[i]);
            endTimes1[i]=Integer.parseInt(endTimes1String[i]);
        }
        // Slot 7 is read outside the loop because it is the shared time used when the same-time
        // switch is on.
        startTimes1[7]=Integer.parseInt(startTimes1String[7]);
        endTimes1[7]=Integer.parseInt(endTimes1String[7]);
        //the last entry holds the same time switch value
        if(meetDays1String[7].equals("true"))
            sameTimeWeek1=true;
        else
            sameTimeWeek1=false;

        // Week-2 values are loaded even when useTwoWeeks is off, with the same defaults. They are
        // shown and saved only when the flag is on.
        meetDays2String =preferences.getString("classDays2-"+classId,"false,true,true,true,true,true,false,true").split(",");
        startTimes2String =preferences.getString("classStartTime2-"+classId,"-1,-1,-1,-1,-1,-1,-1,-1").split(",");
        endTimes2String =preferences.getString("classEndTime2-"+classId,"-1,-1,-1,-1,-1,-1,-1,-1").split(",");
        for(int i=0;i<7;i++)
        {
            if(meetDays2String[i].equals("true"))
                meetDays2[i]=true;
            else
                meetDays2[i]=false;
            startTimes2[i]=Integer.parseInt(startTimes2String[i]);
            endTimes2[i]=Integer.parseInt(endTimes2String[i]);
        }
        startTimes2[7]=Integer.parseInt(startTimes2String[7]);
        endTimes2[7]=Integer.parseInt(endTimes2String[7]);
        //the last entry holds the same time switch value
        if(meetDays2String[7].equals("true"))
            sameTimeWeek2 =true;
        else
            sameTimeWeek2=false;


        //UI
        setContentView(R.layout.main_layout);

        //get elements added to main_layout LinearLayout
        LinearLayout layout=findViewById(R.id.llMain);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorBackgroundPrimary));

        ((BottomAppBar) findViewById(R.id.bottom_app_bar)).setVisibility(View.GONE);

        // The frame's existing layout params are changed in place and set back, so the frame lays
        // out again without margins.
        FrameLayout frameLayout=findViewById(R.id.flMain);
        ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)frameLayout.getLayoutParams();
        mlp.setMargins(0,0,0,0);
        frameLayout.setLayoutParams(mlp);

        //add the toolbar programmatically
        toolbar =  new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorBackgroundPrimary));
        // The toolbar becomes the action bar, so the home arrow enabled below reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The toolbar is added first so it sits above the scroll view in the vertical llMain.
        layout.addView(toolbar);

        //change status bar icons to dark in light mode
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // In light mode the light-status-bar flag is OR-ed into the current flags, so the status
        // icons draw dark on the light background. Night and undefined modes leave the flags as
        // they are.
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                    int flags = getWindow().getDecorView().getSystemUiVisibility(); // get current flag
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // add SYSTEM_UI_FLAG_LIGHT_STATUS_BAR to flag
                    getWindow().getDecorView().setSystemUiVisibility(flags);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }
        //set status bar color to match mainToolbar
        getWindow().setStatusBarColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorBackgroundPrimary));


        // scheduleLL holds the class name and the week panels. It is wrapped in a ScrollView so a
        // stacked two-week column can scroll, and setClipToPadding(false) lets the panels'
        // elevation shadows draw into the padding.
        LinearLayout scheduleLL=new LinearLayout(this);
        scheduleLL.setOrientation(LinearLayout.VERTICAL);
        scheduleLL.setPadding(padding,padding,padding,padding);
        scheduleLL.setClipToPadding(false);
        scheduleLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        scheduleLL.setGravity(Gravity.CENTER_HORIZONTAL);
        ScrollView scheduleSV= new ScrollView(this);
        scheduleSV.addView(scheduleLL);
        scheduleSV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(scheduleSV);

        //make ll for week1
        LinearLayout week1LL=new LinearLayout(this);
        week1LL.setOrientation(LinearLayout.VERTICAL);
        // Clips children to the rounded background's outline so rows don't poke past the corners.
        week1LL.setClipToOutline(true);
        // Each week panel has a fixed width of 350 dp; the side-by-side test near the end relies
        // on that width.
        week1LL.setLayoutParams(new LinearLayout.LayoutParams((int)(350*displayScale),LinearLayout.LayoutParams.WRAP_CONTENT));
        week1LL.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        // MULTIPLY tints the white rounded rectangle with the elevated-surface colour.
        week1LL.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
        // The elevation shadow is added only in light mode.
        if(uiMode == Configuration.UI_MODE_NIGHT_NO)
            week1LL.setElevation(10f);
        week1LL.setPadding(padding*4,padding*2,padding*4,padding*2);
        //make tv for week1
        TextView week1tv=new TextView(this);
        week1tv.setText(getString(R.string.Week1Schedule));
        week1tv.setTextSize(20);
        week1tv.setTextColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorTextPrimary));
        week1tv.setPadding(padding,padding,padding*2,0);
        // The Week 1 heading appears only in two-week mode; with one week the panel starts at the
        // switch row.
        if(useTwoWeeks)
            week1LL.addView(week1tv);

        // Day labels and row layouts stay local; only the interactive widgets are kept in fields.
        TextView[] dateView1 =new TextView[7];
        LinearLayout[] dayRowsLinearLayout1=new LinearLayout[7];

        LinearLayout weekAllDaysLL1=new LinearLayout(this);
        weekAllDaysLL1.setGravity(Gravity.START);
        weekAllDaysLL1.setOrientation(LinearLayout.HORIZONTAL);

        TextView sameTimeLabel1 = new TextView(this);
        sameTimeLabel1.setText(getString(R.string.MeetSameTimeLabel));
        sameTimeLabel1.setTextColor(ContextCompat.getColor(EditClassSchedule.this,R.color.colorTextPrimary));
        sameTimeLabel1.setPadding(0,0,padding*3,0);
        sameTimeLabel1.setTextSize(18);
        sameTimeSwitch1=new Switch(this);
        // The flag is set before updateWeek1Views, because that method reads sameTimeWeek1 to
        // choose between the shared pair and the per-day buttons.
        sameTimeSwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    sameTimeWeek1 = true;
                    updateWeek1Views();
                } else
                {
                    sameTimeWeek1 = false;
                    updateWeek1Views();
                }
            }
        });
        weekAllDaysLL1.addView(sameTimeLabel1);
        weekAllDaysLL1.addView(sameTimeSwitch1);
        //day checkbox start/end times

        int dayWidth=(int)(80*displayScale);
        // Widths and heights in dp: 80 for the day label, 100 for each time button and 30 for
        // button height.
        int timeWidth=(int)(100*displayScale);
        int viewHeight=(int)(30*displayScale);
        startTimeView1=new TextView(this); //class start
        startTimeView1.setWidth(timeWidth);
        // Tag 300 marks the week-1 shared start slot for both the picker and the reset dialog.
        startTimeView1.setTag(300);
        startTimeView1.setHeight(viewHeight);
        startTimeView1.setTextSize(17);
        startTimeView1.setGravity(Gravity.CENTER);
        startTimeView1.setTextColor(Color.WHITE);
        startTimeView1.setBackgroundResource(R.drawable.background_colored_with_corners);
        startTimeView1.setOnLongClickListener(resetTimeListener);
        startTimeView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TextView textView=(TextView)(view);
                // The tag is stored before the picker opens. The calendar is preset to the stored
                // shared start, or to midnight when it is -1; for 570 the picker opens at 9:30.
                selectedViewId=(int)(textView.getTag());
                if(startTimes1[7]!=-1)
                {
                    selectedHour=startTimes1[7]/60;
                    selectedMinute=startTimes1[7]%60;
                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    calendar.set(Calendar.MINUTE, selectedMinute);
                }
                else
                {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
                showTimePicker();

            }
        });
        endTimeView1=new TextView(this); //class end
        endTimeView1.setWidth(timeWidth);
        endTimeView1.setHeight(viewHeight);
        endTimeView1.setTextSize(17);
        endTimeView1.setTag(301);
        endTimeView1.setGravity(Gravity.CENTER);
        endTimeView1.setTextColor(Color.WHITE);
        endTimeView1.setBackgroundResource(R.drawable.background_colored_with_corners);
        endTimeView1.setOnLongClickListener(resetTimeListener);
        endTimeView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TextView textView=(TextView)(view);
                selectedViewId=(int)(textView.getTag());
                // Same flow for the shared end slot, tag 301, using endTimes1[7].
                if(endTimes1[7]!=-1)
                {
                    selectedHour=endTimes1[7]/60;
                    selectedMinute=endTimes1[7]%60;
                    calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                    calendar.set(Calendar.MINUTE, selectedMinute);
                }
                else //use 12AM as default
                {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
                showTimePicker();
            }
        });

        // One row holds the shared start and end buttons, placed under the switch.
        LinearLayout sameTimeEndLL1=new LinearLayout(this);
        sameTimeEndLL1.setOrientation(LinearLayout.HORIZONTAL);
        sameTimeEndLL1.addView(startTimeView1);
        sameTimeEndLL1.addView(endTimeView1);

        week1LL.addView(weekAllDaysLL1);
        week1LL.addView(sameTimeEndLL1);
        TextView daysListLabel1=new TextView(this);
        daysListLabel1.setText(getString(R.string.DaysMeet));
        daysListLabel1.setTextColor(ContextCompat.getColor(EditClassSchedule.this,R.color.colorTextPrimary));
        daysListLabel1.setTextSize(18);
        week1LL.addView(daysListLabel1);
        // Builds one row per day: checkbox, short weekday name, start button and end button.
        for(int day=0;day<7;day++)
        {
            // dayIndex is a final copy of the loop variable so the anonymous listeners below can
            // capture it.
            final int dayIndex=day;
            dayCheckBoxes1[day] = new CheckBox(this);
            dayCheckBoxes1[day].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // While the same-time switch is on, the per-day buttons stay hidden whatever
                    // the checkbox says. updateWeek1Views reapplies the checkbox states when the
                    // switch turns off.
                    if(!sameTimeWeek1)
                    {
                        if (isChecked)
                        {
                            startViews1[dayIndex].setVisibility(View.VISIBLE);
                            endViews1[dayIndex].setVisibility(View.VISIBLE);
                        } else
                        {
                            startViews1[dayIndex].setVisibility(View.GONE);
                            endViews1[dayIndex].setVisibility(View.GONE);
                        }
                    }
                }
            });
            dateView1[day] = new TextView(this);
            // getShortWeekdays is indexed from Calendar.SUNDAY = 1 to SATURDAY = 7 with an unused
            // item 0, hence day+1.
            dateView1[day].setText(shortDays[day+1]);
            dateView1[day].setWidth(dayWidth);

            startViews1[day] =new TextView(this);
            // Tags 100 to 106 mark week-1 day starts.
            startViews1[day].setTag(day+100);
            startViews1[day].setWidth(timeWidth);
            startViews1[day].setHeight(viewHeight);
            startViews1[day].setTextSize(17);
            startViews1[day].setGravity(Gravity.CENTER);
            startViews1[day].setTextColor(Color.WHITE);
            // Every time button shares resetTimeListener, which reads the button's tag to know
            // which slot to reset.
            startViews1[day].setOnLongClickListener(resetTimeListener);
            startViews1[day].setBackgroundResource(R.drawable.background_colored_with_corners);
            startViews1[day].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TextView textView=(TextView)(view);
                    selectedViewId=(int)(textView.getTag());
                    // The picker opens at this day's stored start, or at midnight when the slot is
                    // -1.
                    if(startTimes1[dayIndex]!=-1)
                    {
                        selectedHour=startTimes1[dayIndex]/60;
                        selectedMinute=startTimes1[dayIndex]%60;
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                    }
                    else //use 12AM as default
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }

                    showTimePicker();

                }
            });
            endViews1[day] =new TextView(this);
            // Tags 110 to 116 mark week-1 day ends.
            endViews1[day].setTag(day+110);
            endViews1[day].setWidth(timeWidth);
            endViews1[day].setHeight(viewHeight);
            endViews1[day].setTextSize(17);
            endViews1[day].setGravity(Gravity.CENTER);
            endViews1[day].setTextColor(Color.WHITE);
            endViews1[day].setOnLongClickListener(resetTimeListener);
            endViews1[day].setBackgroundResource(R.drawable.background_colored_with_corners);

            endViews1[day].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TextView textView=(TextView)(view);
                    selectedViewId=(int)(textView.getTag());
                    if(endTimes1[dayIndex]!=-1)
                    {
                        selectedHour=endTimes1[dayIndex]/60;
                        selectedMinute=endTimes1[dayIndex]%60;
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                    }
                    else //use 12AM as default
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                    showTimePicker();
                } //end onClick
            }); //end setOnClickListener
            dayRowsLinearLayout1[day]=new LinearLayout(this);
            dayRowsLinearLayout1[day].setOrientation(LinearLayout.HORIZONTAL);
            dayRowsLinearLayout1[day].addView(dayCheckBoxes1[day]);
            dayRowsLinearLayout1[day].addView(dateView1[day]);
            dayRowsLinearLayout1[day].addView(startViews1[day]);
            dayRowsLinearLayout1[day].addView(endViews1[day]);
            week1LL.addView(dayRowsLinearLayout1[day]);
        } //end day Checkboxes

        // The week-2 panel is created even in one-week mode, but it gets children and is added to
        // scheduleLL only when useTwoWeeks is on.
        LinearLayout week2LL=new LinearLayout(this);
        week2LL.setOrientation(LinearLayout.VERTICAL);
        week2LL.setLayoutParams(new LinearLayout.LayoutParams((int)(350*displayScale),LinearLayout.LayoutParams.WRAP_CONTENT));
        week2LL.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        week2LL.setPadding(padding*4,padding*2,padding*4,padding*2);
        week2LL.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
        if(uiMode == Configuration.UI_MODE_NIGHT_NO)
            week2LL.setElevation(10f);

        TextView[] dateView2 =new TextView[7];
        LinearLayout[] dayRowsLinearLayout2=new LinearLayout[7];

        // Every week-2 widget in this block exists only in two-week mode; updateWeek2Views and the
        // week-2 colouring depend on them.
        if(useTwoWeeks)
        {
            //make tv for week2
            TextView week2tv=new TextView(this);
            week2tv.setText(getString(R.string.Week2Schedule));
            week2tv.setTextSize(20);
            week2tv.setTextColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorTextPrimary));
            week2tv.setPadding(padding,padding,padding*2,0);

            week2LL.addView(week2tv);

            LinearLayout weekAllDaysLL2=new LinearLayout(this);
            weekAllDaysLL2.setGravity(Gravity.START);
            weekAllDaysLL2.setOrientation(LinearLayout.HORIZONTAL);

            TextView sameTimeLabel2 = new TextView(this);
            sameTimeLabel2.setTextColor(ContextCompat.getColor(EditClassSchedule.this, R.color.colorTextPrimary));
            sameTimeLabel2.setText(getString(R.string.MeetSameTimeLabel));
            sameTimeLabel2.setPadding(0,0,padding*3,0);
            sameTimeLabel2.setTextSize(18);
            sameTimeSwitch2=new Switch(this);
            sameTimeSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked)
                    {
                        sameTimeWeek2=true;
                        updateWeek2Views();
                    }
                    else
                    {
                        sameTimeWeek2=false;
                        updateWeek2Views();
                    }
                }
            });
            weekAllDaysLL2.addView(sameTimeLabel2);
            weekAllDaysLL2.addView(sameTimeSwitch2);

            startTimeView2=new TextView(this); //class start
            startTimeView2.setWidth(timeWidth);
            // Tag 302 marks the week-2 shared start slot.
            startTimeView2.setTag(302);
            startTimeView2.setHeight(viewHeight);
            startTimeView2.setTextSize(17);
            startTimeView2.setGravity(Gravity.CENTER);
            startTimeView2.setTextColor(Color.WHITE);
            startTimeView2.setBackgroundResource(R.drawable.background_colored_with_corners);
            startTimeView2.setOnLongClickListener(resetTimeListener);
            startTimeView2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TextView textView=(TextView)(view);
                    selectedViewId=(int)(textView.getTag());
                    if(startTimes2[7]!=-1)
                    {
                        selectedHour=startTimes2[7]/60;
                        selectedMinute=startTimes2[7]%60;
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                    }
                    else //use 12AM as default
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                    showTimePicker();
                }
            });

            endTimeView2=new TextView(this); //class end
            endTimeView2.setWidth(timeWidth);
            endTimeView2.setHeight(viewHeight);
            endTimeView2.setTextSize(17);
            // Tag 303 marks the week-2 shared end slot.
            endTimeView2.setTag(303);
            endTimeView2.setGravity(Gravity.CENTER);
            endTimeView2.setTextColor(Color.WHITE);
            endTimeView2.setBackgroundResource(R.drawable.background_colored_with_corners);
            endTimeView2.setOnLongClickListener(resetTimeListener);
            endTimeView2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    TextView textView=(TextView)(view);
                    selectedViewId=(int)(textView.getTag());
                    if(endTimes2[7]!=-1)
                    {
                        selectedHour=endTimes2[7]/60;
                        selectedMinute=endTimes2[7]%60;
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinute);
                    }
                    else //use 12AM as default
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                    showTimePicker();
                }
            });

            LinearLayout sameTimeEndLL2=new LinearLayout(this);
            sameTimeEndLL2.setOrientation(LinearLayout.HORIZONTAL);
            sameTimeEndLL2.addView(startTimeView2);
            sameTimeEndLL2.addView(endTimeView2);

            week2LL.addView(weekAllDaysLL2);
            week2LL.addView(sameTimeEndLL2);

            TextView daysListLabel2=new TextView(this);
            daysListLabel2.setText(getString(R.string.DaysMeet));
            daysListLabel2.setTextColor(ContextCompat.getColor(EditClassSchedule.this,R.color.colorTextPrimary));
            daysListLabel2.setTextSize(18);
            week2LL.addView(daysListLabel2);

            for(int day=0;day<7;day++)
            {
                final int dayIndex=day;
                dayCheckBoxes2[day] = new CheckBox(this);
                dayCheckBoxes2[day].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Same rule as week 1: day buttons follow the checkbox only while
                        // sameTimeWeek2 is off.
                        if(!sameTimeWeek2)
                        {
                            if (isChecked)
                            {
                                startViews2[dayIndex].setVisibility(View.VISIBLE);
                                endViews2[dayIndex].setVisibility(View.VISIBLE);
                            } else
                            {
                                startViews2[dayIndex].setVisibility(View.GONE);
                                endViews2[dayIndex].setVisibility(View.GONE);
                            }
                        }
                    }
                });
                dateView2[day] = new TextView(this);
                dateView2[day].setText(shortDays[day+1]);
                dateView2[day].setWidth(dayWidth);
                startViews2[day] =new TextView(this);
                // Tags 120 to 126 mark week-2 day starts.
                startViews2[day].setTag(day+120);
                startViews2[day].setWidth(timeWidth);
                startViews2[day].setHeight(viewHeight);
                startViews2[day].setTextSize(17);
                startViews2[day].setGravity(Gravity.CENTER);
                startViews2[day].setTextColor(Color.WHITE);
                startViews2[day].setOnLongClickListener(resetTimeListener);
                startViews2[day].setBackgroundResource(R.drawable.background_colored_with_corners);
                startViews2[day].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TextView textView=(TextView)(view);
                        selectedViewId=(int)(textView.getTag());
                        if(startTimes2[dayIndex]!=-1)
                        {
                            selectedHour=startTimes2[dayIndex]/60;
                            selectedMinute=startTimes2[dayIndex]%60;
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);
                        }
                        else //use 12AM as default
                        {
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                        }
                        showTimePicker();
                    }
                });
                endViews2[day] =new TextView(this);
                // Tags 130 to 136 mark week-2 day ends.
                endViews2[day].setTag(day+130);
                endViews2[day].setWidth(timeWidth);
                endViews2[day].setHeight(viewHeight);
                endViews2[day].setTextSize(17);
                endViews2[day].setGravity(Gravity.CENTER);
                endViews2[day].setTextColor(Color.WHITE);
                endViews2[day].setOnLongClickListener(resetTimeListener);
                endViews2[day].setBackgroundResource(R.drawable.background_colored_with_corners);
                endViews2[day].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        TextView textView=(TextView)(view);
                        selectedViewId=(int)(textView.getTag());
                        if(endTimes2[dayIndex]!=-1)
                        {
                            selectedHour=endTimes2[dayIndex]/60;
                            selectedMinute=endTimes2[dayIndex]%60;
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);
                        }
                        else //use 12AM as default
                        {
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                        }
                        showTimePicker();
                    }
                });
                dayRowsLinearLayout2[day]=new LinearLayout(this);
                dayRowsLinearLayout2[day].setOrientation(LinearLayout.HORIZONTAL);
                dayRowsLinearLayout2[day].addView(dayCheckBoxes2[day]);
                dayRowsLinearLayout2[day].addView(dateView2[day]);
                dayRowsLinearLayout2[day].addView(startViews2[day]);
                dayRowsLinearLayout2[day].addView(endViews2[day]);
                week2LL.addView(dayRowsLinearLayout2[day]);

            }
        }

        //now set from sharedpref
        for(int day=0;day<7;day++)
        { //=====week1==================================
            // setChecked fires each checkbox listener, which may show or hide that day's buttons.
            // updateWeek1Views afterwards sets the final state for the current switch mode.
            if(meetDays1[day])
                dayCheckBoxes1[day].setChecked(true);
            else
                dayCheckBoxes1[day].setChecked(false);
        }
        // This also sets the switch from sameTimeWeek1. If that changes the switch, its listener
        // writes the same value back and calls this method again; the second setChecked causes no
        // change, so no further callback fires.
        updateWeek1Views();

        if(useTwoWeeks)
        {
            for(int day=0;day<7;day++)
            { //======week2=================================
                if(meetDays2[day])
                    dayCheckBoxes2[day].setChecked(true);
                else
                    dayCheckBoxes2[day].setChecked(false);
            }
            // Runs only in two-week mode, since it needs the week-2 switch and buttons.
            updateWeek2Views();
        }

        //update for colors
        // Masking with 0xFFFFFF drops the alpha before formatting. 0xFF3F51B5 becomes "#3F51B5",
        // which Color.parseColor reads back as fully opaque.
        String hexColorString = String.format("#%06X", (0xFFFFFF & classColor));
        // Each slot with a time gets its formatted text and the class colour; an unset slot shows
        // the Start or End label on grey.
        for(int i=0;i<7;i++)
        {
            if(startTimes1[i]!=-1)
            {
                // For example 785 minutes shows as 13:05, or 1:05 PM in 12-hour mode with an
                // English locale.
                startViews1[i].setText(formatTime(startTimes1[i]));

                startTimeView1.setText(formatTime(startTimes1[7]));
                startViews1[i].getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                startViews1[i].setText(getString(R.string.StartLabel));
                startViews1[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
            }

            if(endTimes1[i]!=-1)
            {
                endViews1[i].setText(formatTime(endTimes1[i]));
                hexColorString = String.format("#%06X", (0xFFFFFF & classColor)); //hex color without alpha
                endViews1[i].getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                endViews1[i].setText(getString(R.string.EndLabel));
                endViews1[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
            }
        }
        //startTimeView1 and endTimeView1
        if(startTimes1[7]!=-1)
        {
            // Slot 7 drives the shared buttons; startTimes1[7] = 480 shows as 8:00 AM in 12-hour
            // mode.
            startTimeView1.setText(formatTime(startTimes1[7]));
            startTimeView1.setBackgroundResource(R.drawable.background_with_corners);
            startTimeView1.getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            startTimeView1.setText(getString(R.string.StartLabel));
            startTimeView1.setBackgroundResource(R.drawable.background_with_corners);
            startTimeView1.getBackground().setColorFilter(ContextCompat.getColor(EditClassSchedule.this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }

        if(endTimes1[7]!=-1)
        {
            endTimeView1.setText(formatTime(endTimes1[7]));
            endTimeView1.getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            endTimeView1.setText(getString(R.string.EndLabel));
            endTimeView1.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
        }


        if(useTwoWeeks)
        {//Week 2
            // Week 2 reuses the same colour string, so both weeks carry the class colour.
            for (int i = 0; i < 7; i++)
            {
                if (startTimes2[i] != -1)
                {
                    startViews2[i].setText(formatTime(startTimes2[i]));
                    startViews2[i].getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
                } else
                {
                    startViews2[i].setText(getString(R.string.StartLabel));
                    startViews2[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
                }

                if (endTimes2[i] != -1)
                {
                    endViews2[i].setText(formatTime(endTimes2[i]));
                    endViews2[i].getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
                } else
                {
                    endViews2[i].setText(getString(R.string.EndLabel));
                    endViews2[i].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
                }
            }//end for loop
            //startTimeView2 and endTimeView2

            if (startTimes2[7] != -1)
            {
                startTimeView2.setText(formatTime(startTimes2[7]));
                startTimeView2.getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
            } else
            {
                startTimeView2.setText(getString(R.string.StartLabel));
                startTimeView2.setBackgroundResource(R.drawable.background_with_corners);
                startTimeView2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
            }


            if (endTimes2[7] != -1)
            {
                endTimeView2.setText(formatTime(endTimes2[7]));
                endTimeView2.getBackground().setColorFilter(Color.parseColor(hexColorString), PorterDuff.Mode.MULTIPLY);
            } else
            {
                endTimeView2.setText(getString(R.string.EndLabel));
                endTimeView2.setBackgroundResource(R.drawable.background_with_corners);
                endTimeView2.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorGreyButton), PorterDuff.Mode.MULTIPLY);
            }
        }//end if two weeks

        TextView classTV= new TextView(this);
        // Stored names carry commas as "*!", which are turned back into commas for display.
        classTV.setText(className.replace("*!",","));
        classTV.setGravity(Gravity.CENTER_HORIZONTAL);
        classTV.setTextSize(18);
        classTV.setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));
        classTV.setPadding(padding,padding,padding,padding);

        // The class name goes first, above the week panels.
        scheduleLL.addView(classTV);
        //test if screen size is large enough to hold week1 and week2
        if(screenWidthDp>800 && useTwoWeeks)
        {
            // Side by side needs two 350 dp panels, a 30 dp gap, 20 dp of this row's padding and
            // 10 dp of scheduleLL padding, 760 dp in all, which fits under the 800 dp test.
            // Narrower screens stack week 2 under week 1.
            LinearLayout twoWeekLL=new LinearLayout(this);
            twoWeekLL.setOrientation(LinearLayout.HORIZONTAL);
            twoWeekLL.setPadding(padding*2,padding*2,padding*2,padding*2);
            twoWeekLL.setGravity(Gravity.CENTER_HORIZONTAL);
            twoWeekLL.setClipToPadding(false);

            TextView gapTV=new TextView(this);
            gapTV.setText(" ");
            // Gap of 6 × 5 dp = 30 dp between the panels.
            gapTV.setWidth(6*padding);
            twoWeekLL.addView(week1LL);
            twoWeekLL.addView(gapTV);
            twoWeekLL.addView(week2LL);
            scheduleLL.addView(twoWeekLL);
        }
        else
        {
            scheduleLL.addView(week1LL);
            if(useTwoWeeks)
            {
                TextView spacertv=new TextView(this);
                spacertv.setText(" ");
                // Vertical spacer of 20 dp between the stacked panels.
                spacertv.setHeight(4*padding);
                scheduleLL.addView(spacertv);
                scheduleLL.addView(week2LL);
            }
        }

    }

    /**
     * Holds a reference to the enclosing activity. showTimePicker creates an empty anonymous
     * subclass and hands it to TimePickerFragment.listener.
     */
    public class TimeSetListener
    {
        public final EditClassSchedule outer = EditClassSchedule.this;
    }


    /**
     * Turns minutes after midnight into text in the device's 12- or 24-hour setting. 785 splits
     * into hour 13 and minute 5, giving 13:05 or, in an English locale, 1:05 PM. Only hour and
     * minute are set on a fresh calendar, so the date has no effect on the text.
     */
    public String formatTime(int minutes)
    {
        int hour = minutes/60;
        int min=minutes%60;
        Calendar c=Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        boolean is24hr = DateFormat.is24HourFormat(this);
        if(is24hr)
        {
            //Hour without leading zeros and min is always 2 digits
            return new SimpleDateFormat("H:mm",Locale.getDefault()).format(new Date(c.getTimeInMillis()));
        }
        else
        {
            //Hour without leading zeros and min is always 2 digits
            return new SimpleDateFormat("h:mm a",Locale.getDefault()).format(new Date(c.getTimeInMillis()));
        }
    }


    /**
     * Rebuilds the preference strings in the layout onCreate reads. Days come from the checkboxes,
     * which are also copied into meetDays, followed by the same-time flag. Times are eight values,
     * each with a trailing comma, e.g. "-1,540,-1,-1,-1,-1,-1,600,". Week 2 is written only in
     * two-week mode; otherwise its stored keys are left unchanged.
     */
    public void saveSettings()
    {
        String gatherWeek1 = "";
        for(int i=0;i<7;i++)
        {
            if(dayCheckBoxes1[i].isChecked())
            {
                gatherWeek1 = gatherWeek1 + "true,";
                meetDays1[i]=true;
            }
            else
            {
                gatherWeek1 = gatherWeek1 + "false,";
                meetDays1[i]=false;
            }
        }
        //the last entry holds the same time switch value
        gatherWeek1 = gatherWeek1 + sameTimeWeek1;
        // The boolean is concatenated as true or false, which matches the equals("true") test on
        // load.
        editor.putString("classDays"+classId,gatherWeek1);
        String gatherTime = "";
        // Times come straight from the arrays; this method never reads the text of the time
        // buttons.
        for(int i = 0; i < 8; i++)
        {
            gatherTime = gatherTime + startTimes1[i] + ",";
        }
        editor.putString("classStartTime"+classId,gatherTime);
        gatherTime = "";
        for(int i = 0; i < 8; i++)
        {
            gatherTime = gatherTime + endTimes1[i] + ",";
        }
        editor.putString("classEndTime"+classId,gatherTime);

        // Skipped in one-week mode, where dayCheckBoxes2 holds only nulls.
        if(useTwoWeeks)
        {
            String gatherWeek2 = "";
            for (int i = 0; i < 7; i++)
            {
                if (dayCheckBoxes2[i].isChecked())
                {
                    gatherWeek2 = gatherWeek2 + "true,";
                    meetDays2[i] = true;
                } else
                {
                    gatherWeek2 = gatherWeek2 + "false,";
                    meetDays2[i] = false;
                }
            }
            //the last entry holds the same time switch value
            gatherWeek2 = gatherWeek2 + sameTimeWeek2;
            editor.putString("classDays2-" + classId, gatherWeek2);
            gatherTime = "";
            for (int i = 0; i < 8; i++)
            {
                gatherTime = gatherTime + startTimes2[i] + ",";
            }
            editor.putString("classStartTime2-" + classId, gatherTime);
            gatherTime = "";
            for (int i = 0; i < 8; i++)
            {
                gatherTime = gatherTime + endTimes2[i] + ",";
            }
            editor.putString("classEndTime2-" + classId, gatherTime);
        }
        // commit writes synchronously, so the schedule is stored before the callers go on to
        // finish().
        editor.commit();
    }

    /**
     * Makes the week-2 buttons match sameTimeWeek2 and the checkboxes. When it is on, the shared
     * pair is visible and every day button is gone. When it is off, the shared pair is INVISIBLE,
     * which keeps its row height, and day buttons show only for checked days. It needs the week-2
     * views, so call it only in two-week mode.
     */
    public void updateWeek2Views()
    {
        //show/hide start end time views in list
        if(sameTimeWeek2)
        {
            sameTimeSwitch2.setChecked(true);
            startTimeView2.setVisibility(View.VISIBLE); //use 302
            endTimeView2.setVisibility(View.VISIBLE);   //use 303
            for(int i=0;i<7;i++)
            {
                startViews2[i].setVisibility(View.GONE);
                endViews2[i].setVisibility(View.GONE);
            }
        }
        else
        {
            sameTimeSwitch2.setChecked(false);
            startTimeView2.setVisibility(View.INVISIBLE); //use 302
            endTimeView2.setVisibility(View.INVISIBLE);   //use 303
            {
                for (int i = 0; i < 7; i++)
                {
                    if (dayCheckBoxes2[i].isChecked())
                    {
                        startViews2[i].setVisibility(View.VISIBLE);
                        endViews2[i].setVisibility(View.VISIBLE);
                    } else
                    {
                        startViews2[i].setVisibility(View.GONE);
                        endViews2[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }



    /**
     * Week-1 counterpart of updateWeek2Views. Setting the switch can re-enter this method through
     * the switch listener, but that stops because setChecked fires only on a real change.
     */
    public void updateWeek1Views()
    {
        if(sameTimeWeek1)
        {
            sameTimeSwitch1.setChecked(true);
            startTimeView1.setVisibility(View.VISIBLE); //use 300
            endTimeView1.setVisibility(View.VISIBLE);   //use 301
            for(int i=0;i<7;i++)
            {
                startViews1[i].setVisibility(View.GONE);
                endViews1[i].setVisibility(View.GONE);
            }
        }
        else
        {
            sameTimeSwitch1.setChecked(false);
            startTimeView1.setVisibility(View.INVISIBLE); //use 300
            endTimeView1.setVisibility(View.INVISIBLE);   //use 301
            //show/hide start end time views in checkbox list
            for(int i=0;i<7;i++)
            {
                if(dayCheckBoxes1[i].isChecked())
                {
                    startViews1[i].setVisibility(View.VISIBLE);
                    endViews1[i].setVisibility(View.VISIBLE);
                }
                else
                {
                    startViews1[i].setVisibility(View.GONE);
                    endViews1[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens TimePickerFragment through the framework fragment manager. Its owner, listener and
     * starting time are handed over through static fields on the class before show, so each call
     * replaces the values from the previous one.
     */
    public void showTimePicker()
    {
        FragmentTransaction timePickerFragment=getFragmentManager().beginTransaction();
        EditClassSchedule.TimeSetListener tsl=new EditClassSchedule.TimeSetListener()
        {

        };
        // A new fragment is made for each tap; only the static fields set next carry state into
        // it.
        DialogFragment newFragment = new TimePickerFragment();
        //the picker reads its owner, listener and initial time from static fields
        TimePickerFragment.context = this;
        TimePickerFragment.listener = tsl;
        // Hour and minute come from calendar, so callers must set it first, as every click handler
        // in onCreate does.
        TimePickerFragment.hour = calendar.get(Calendar.HOUR_OF_DAY);
        TimePickerFragment.minute = calendar.get(Calendar.MINUTE);
        // The arguments bundle stays empty; the starting time travels through the static fields.
        Bundle args = new Bundle();
        newFragment.setArguments(args);
        newFragment.show(timePickerFragment, "TimePickerDialogForClassInfo");
    }

    @Override
    public void onBackPressed()
    {
        saveSettings(); //save then exit
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The home arrow saves and finishes, and the call still falls through to super. The blank menu
     * adds no items of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Saving before finish keeps the same behaviour as the back button.
        if(id==android.R.id.home)
        {
            saveSettings();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Long-press handler shared by every time button. It passes the button's tag to
     * ResetScheduleTimeListener for the Reset button, and returning true consumes the long press
     * so the click handler does not also open the picker.
     */
    public View.OnLongClickListener resetTimeListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            int viewId =(int)(view.getTag());
            AlertDialog.Builder builder=new AlertDialog.Builder(EditClassSchedule.this);

            builder.setTitle(getString(R.string.ResetTime));

            builder.setPositiveButton(getString(R.string.Reset), new ResetScheduleTimeListener(EditClassSchedule.this, viewId));
            builder.setNegativeButton(getString(R.string.Cancel), new EditScheduleNoOpListener(EditClassSchedule.this));
            builder.show();
            return true;
        }
    };

    /**
     * Saving here as well stores the schedule when the system saves state, not only on an explicit
     * exit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveSettings();
    }


    /**
     * Popup for this class's meeting link. Its five actions use item ids 0 to 4 for open, share,
     * copy, edit and delete, and each one reads or writes zoomLinks[classId].
     */
    public void zoomLinkPopupOptions(View view)
    {

        PopupMenu pm=new PopupMenu(EditClassSchedule.this, view);

        // The item ids given here are the values the click listener compares against.
        pm.getMenu().add(0, 0, 0, getString(R.string.JoinMeeting));
        pm.getMenu().add(0, 1, 0, getString(R.string.Share));
        pm.getMenu().add(0, 2, 0, getString(R.string.Copy));
        pm.getMenu().add(0, 3, 0, getString(R.string.Edit));
        pm.getMenu().add(0, 4, 0, getString(R.string.Delete));

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                // Opens the link as a URI with ACTION_VIEW.
                if (item.getItemId() == 0)
                {
                    try
                    {
                        // An empty or malformed link ends in the catch below, and the popup simply
                        // closes.
                        String mUrl=zoomLinks[classId];
                        Uri uri= Uri.parse(mUrl);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(browserIntent);
                    }catch (Exception e){} //url bad or no app to open it
                }
                if (item.getItemId() == 1)
                {
                    // Sends the raw link as plain text with ACTION_SEND.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, zoomLinks[classId]);
                    startActivity(sendIntent);
                }
                if(item.getItemId()==2)
                {
                    // Copies the link under the clip label Meeting and confirms with a long toast.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Meeting",zoomLinks[classId]);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(EditClassSchedule.this, "Link copied to clipboard", Toast.LENGTH_LONG).show();
                }
                if(item.getItemId()==3)
                {
                    AlertDialog.Builder builder= new AlertDialog.Builder(EditClassSchedule.this);
                    LinearLayout layout = new LinearLayout(EditClassSchedule.this);
                    layout.setPadding(2*padding,padding,2*padding,padding);
                    int minWidth=(int)(250*displayScale);
                    final EditText text=new EditText(EditClassSchedule.this);
                    text.setMinimumWidth(minWidth);
                    if(zoomLinks[classId].equals(""))
                        text.setText("https://");
                    else
                        text.setText(zoomLinks[classId]);
                    // The URI input type brings up a keyboard suited to addresses.
                    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    layout.addView(text);
                    builder.setView(layout);
                    // Save gives the EditText to MeetingLinkListener, and Cancel gives it to
                    // HideKeyboardListener.
                    builder.setTitle(getString(R.string.ZoomLinkAddTitle))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Save), new MeetingLinkListener(EditClassSchedule.this, text))
                            .setNegativeButton(getString(R.string.Cancel), new HideKeyboardListener(EditClassSchedule.this, text));
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Focus is requested after show so the field is ready for typing at once.
                    text.requestFocus();
                }
                if(item.getItemId()==4)
                {
                    // Delete clears only the in-memory slot for this class.
                    zoomLinks[classId]="";
                    getString(R.string.Add);
                }
                return true;
            }
        });

        pm.show();

    }
}
