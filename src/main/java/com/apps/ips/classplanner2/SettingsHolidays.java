/*
 * Lets the user keep a list of holidays, each a name plus an integer day number, stored as one
 * comma-separated string under the key holidays in the UserDB shared preferences. loadHolidays
 * parses that string into parallel name and date arrays, copies the entries above day 1096 into
 * the upcoming arrays and merges runs of consecutive days into groups; refreshHolidayList then
 * draws one card per group. The single-day dialog, the delete popup and each preset rewrite the
 * stored string and then call loadHolidays and refreshHolidayList in that order, because the cards
 * are built only from the arrays those two rebuild. A floating button menu drawn over the list
 * opens the single-day and multi-day dialogs, and the Up button and Back save the arrays before
 * closing.
 */
package com.apps.ips.classplanner2;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.SettingsHolidaysAddDialogListener;
import app.listeners.SettingsHolidaysCancelDialogListener;
import app.listeners.SettingsHolidaysEndDateClickListener;
import app.listeners.SettingsHolidaysStartDateClickListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds its whole view tree in code instead of from a layout file; its state sits in public
 * fields, and the dialog listener classes it creates are handed the activity itself.
 */
public class SettingsHolidays extends AppCompatActivity {

    /**
     * Layer stacked above the list that holds the floating buttons; it is clickable and tinted
     * only while the menu is open, so a tap anywhere outside the buttons closes the menu.
     */
    public android.widget.LinearLayout overlayLayout;
    public Toolbar toolbar;
    public android.widget.ScrollView scrollView;
    public android.widget.LinearLayout holidayListLayout;
    public LinearLayout singleDayRow, multiDayRow, fabRow;
    public FloatingActionButton addButton, dateRangeButton;
    public TextView singleDayLabel, multipleDaysLabel, startDateView, endDateView;
    /**
     * Loaded once in onCreate and reused on every open and close of the floating menu.
     */
    public Animation openLabelAnim, closeLabelAnim, miniFabOpenAnim, miniFabCloseAnim;
    /**
     * Resolved in onCreate from the theme; its resourceId becomes the touch-feedback background of
     * the date text and the dots icon on each card.
     */
    public TypedValue selectableBackground;

    public android.content.SharedPreferences prefs;
    /**
     * One editor is kept for the activity's lifetime; each save path puts the whole list string
     * and commits it.
     */
    public android.content.SharedPreferences.Editor prefsEditor;

    /**
     * Full stored list, kept in ascending day order by sortHolidays before each save from this
     * class; only the first holidayCount slots are valid, and the fixed size means holidayCount
     * must stay below 300. Names hold "*!" wherever the user typed a comma.
     */
    public String[] holidayNames = new String[300];
    public int[] holidayDates = new int[300];
    /**
     * Set to "startDate" by the single-day dialog just before it opens the date picker.
     */
    public String dateTarget;
    public int holidayCount, upcomingCount;

    /**
     * Copies of the listed entries in the same order as the full arrays; during grouping a name
     * may be overwritten with the name of the group it joins.
     */
    public String[] upcomingNames = new String[300];
    public int[] upcomingDates = new int[300];
    /**
     * groupCount is the number of cards and groupSizes[k] the number of upcoming entries card k
     * covers; the first groupCount sizes add up to upcomingCount, e.g. upcoming entries on days
     * 1200, 1201 and 1205 named A, A and B give sizes 2 and 1.
     */
    public int groupCount = 0;
    public int[] groupSizes = new int[300];

    // the number of stored holidays that are not shown in the list
    public int hiddenCount = 0;

    /**
     * Reset to the current time before the single-day picker opens; its year, month and day become
     * the picker's initial date.
     */
    public Calendar calendar;
    /**
     * Five dp expressed in pixels, i.e. 5 * scale, used as the base unit for all padding on the
     * screen.
     */
    public int padding;
    public float scale;
    public int screenWidth;
    /**
     * True while the floating menu is expanded; the add button, the single-day label and the
     * overlay all read it to decide whether a tap opens or closes the menu.
     */
    public boolean menuOpen = false;
    /**
     * Screen width in dp; above 720 the floating rows get larger right and bottom padding.
     */
    public int dpWidth;

    // start and end date picked in the holiday dialogs; -1 while none is chosen
    public int pendingStartDate = -1;
    public int pendingEndDate = -1;

    /**
     * Handed to HolidayDatePickerFragment as its target each time the picker opens; besides a
     * handled flag that starts false it only carries a reference back to the enclosing activity.
     */
    public class HolidayDateListener {
        public boolean handled = false;
        public SettingsHolidays owner = SettingsHolidays.this;
    }

    /**
     * Bubble sort of the first holidayCount entries by day number, swapping each name together
     * with its date so the pairs stay matched; passes repeat until one makes no swap. Equal day
     * numbers are never swapped, so their order is kept. The sort must run before saving, because
     * dateMorePopup maps card positions to full-array indexes by assuming the hidden
     * (lower-numbered) entries come first.
     */
    public void sortHolidays() {
        if (holidayCount > 1) {
            boolean swapped = false;
            do {
                swapped = false;
                for(int i = 0; i < holidayCount-1; i++) {
                    if (holidayDates[i] > holidayDates[i+1]) {
                        int tmpDate = holidayDates[i+1];
                        holidayDates[i+1] = holidayDates[i];
                        holidayDates[i] = tmpDate;

                        String tmpName = holidayNames[i+1];
                        holidayNames[i+1] = holidayNames[i];
                        holidayNames[i] = tmpName;

                        swapped = true;
                    }
                }
            } while(swapped);
        }
    }

    /**
     * Clears the list and rebuilds one card per group from groupCount, groupSizes and the upcoming
     * arrays, so loadHolidays has to run first. currentIndex walks the upcoming arrays: with
     * groupSizes 2 and 1, card 0 reads entries 0 and 1 and card 1 reads entry 2. Each card shows
     * the first entry's name and either its date or, for a group, the first and last date joined
     * by a dash.
     */
    public void refreshHolidayList() {
        holidayListLayout.removeAllViews();

        // Sized by holidayCount but indexed by card; that fits because groupCount is at most
        // upcomingCount, which is at most holidayCount.
        LinearLayout[] rows = new LinearLayout[holidayCount];
        LinearLayout[] cards = new LinearLayout[holidayCount];
        TextView[] days = new TextView[holidayCount];
        TextView[] names = new TextView[holidayCount];
        ImageView[] imageMore = new ImageView[holidayCount];

        java.util.Calendar today = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat dateFormat;
        // Day, short month name and four-digit year, in the device's default locale.
        dateFormat = new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.getDefault());

        // calculate maximum card view sizes
        int cardWidth = (int)(280 * scale);
        int nameWidth = (int)(280 * scale);

        int currentIndex = 0;
        for (int rowCount = 0; rowCount < groupCount; rowCount++) {
            rows[rowCount] = new LinearLayout(this);
            rows[rowCount].setOrientation(LinearLayout.HORIZONTAL);
            rows[rowCount].setPadding(padding, padding, padding, padding);
            rows[rowCount].setGravity(Gravity.CENTER);
            rows[rowCount].setClipToPadding(false);
            rows[rowCount].setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

            cards[rowCount] = new LinearLayout(this);
            cards[rowCount].setOrientation(LinearLayout.VERTICAL);
            cards[rowCount].setGravity(Gravity.CENTER);

            cards[rowCount].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            cards[rowCount].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);

            // Cards get a drop shadow only in light mode.
            if ((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                cards[rowCount].setElevation(10);
            // stored day numbers are counted from this reference date
            java.util.Calendar holidayStart = java.util.Calendar.getInstance();
            // Steps back DAY_OF_YEAR plus 1096 days from now. On the first day of a year that is
            // 1097 days back, so adding a stored day number of 1097 lands on today; day 1097 is
            // therefore the first day of the current year and day 1096 the last day of the
            // previous one.
            holidayStart.add(java.util.Calendar.DATE, -today.get(java.util.Calendar.DAY_OF_YEAR)-365-365 - 366);
            // A second calendar from the same reference is needed for a group's end date, because
            // add changes holidayStart in place.
            java.util.Calendar holidayEnd = java.util.Calendar.getInstance();
            holidayEnd.add(java.util.Calendar.DATE, -today.get(java.util.Calendar.DAY_OF_YEAR)-365-365 - 366);

            days[rowCount] = new TextView(this);
            days[rowCount].setTextSize(15);
            days[rowCount].setPadding(padding,padding,padding,0);
            days[rowCount].setBackgroundResource(selectableBackground.resourceId);
            days[rowCount].setWidth(cardWidth);

            String start;
            String end;
            // A card covering one entry shows one date; a card covering a group shows the range.
            if (groupSizes[rowCount] == 1) {
                if (upcomingDates[currentIndex] == -1) {
                    days[rowCount].setText(getString(R.string.SelectDate));
                    days[rowCount].setTextColor(ContextCompat.getColor(this, R.color.colorRed));
                } else {
                    holidayStart.add(java.util.Calendar.DATE, upcomingDates[currentIndex]);
                    start = dateFormat.format(holidayStart.getTime());
                    days[rowCount].setText(start);
                    days[rowCount].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                }
            } else {
                holidayStart.add(java.util.Calendar.DATE, upcomingDates[currentIndex]);
                start = dateFormat.format(holidayStart.getTime());
                // The group's last entry sits at currentIndex + size - 1, e.g. a group of 3
                // starting at upcoming index 2 ends at index 4.
                holidayEnd.add(java.util.Calendar.DATE, upcomingDates[currentIndex+groupSizes[rowCount]-1]);
                end = dateFormat.format(holidayEnd.getTime());
                days[rowCount].setText(start + " - " + end);
                days[rowCount].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            }

            names[rowCount] = new TextView(this);
            names[rowCount].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            names[rowCount].setTextSize(17);
            names[rowCount].setPadding(padding*3,0,padding,padding);
            names[rowCount].setWidth(nameWidth);
            // Turns the "*!" that the single-day dialog stores in place of commas back into commas
            // for display.
            String holidayName = upcomingNames[currentIndex].replace("*!", ",");
            names[rowCount].setText(holidayName);

            imageMore[rowCount] = new ImageView(this);
            imageMore[rowCount].setImageResource(R.drawable.vector_more_dots_h);
            imageMore[rowCount].setPadding(padding,padding,padding,padding);
            imageMore[rowCount].setBackgroundResource(selectableBackground.resourceId);
            // The tag is the card's group index, which dateMorePopup reads to find the entries to
            // delete.
            imageMore[rowCount].setTag(rowCount);
            imageMore[rowCount].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            imageMore[rowCount].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dateMorePopup(view);
                }
            });

            cards[rowCount].addView(days[rowCount]);
            cards[rowCount].addView(names[rowCount]);
            rows[rowCount].addView(cards[rowCount]);
            rows[rowCount].addView(imageMore[rowCount]);
            holidayListLayout.addView(rows[rowCount]);
            // Moves to the first entry of the next group.
            currentIndex += groupSizes[rowCount];
        }

        // Blank space at the end of the list so the last card can scroll clear of the floating
        // buttons drawn over it.
        TextView filler = new TextView(this);
        filler.setText("");
        filler.setHeight((int)(80*scale));
        holidayListLayout.addView(filler);
    }

    /**
     * Closes the floating menu: clears menuOpen, makes the overlay transparent and unclickable so
     * taps reach the list again, plays the closing animations, makes the single-day label and the
     * multi-day row unclickable and restores the add button's normal colours.
     */
    public void collapseMenu() {
        this.menuOpen = false;

        overlayLayout.setClickable(false);
        overlayLayout.setBackgroundColor(Color.TRANSPARENT);

        this.singleDayLabel.startAnimation(this.closeLabelAnim);
        this.singleDayLabel.setClickable(false);

        // A fresh drawable is tinted each time with the closed-state icon colour.
        Drawable icon = getDrawable(R.drawable.vector_add);
        addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
        icon.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColor), PorterDuff.Mode.MULTIPLY);
        this.addButton.setImageDrawable(icon);

        this.multiDayRow.startAnimation(this.miniFabCloseAnim);
        this.multiDayRow.setClickable(false);
    }

    /**
     * Changes only the visuals and clickability; the callers set menuOpen and make the overlay
     * clickable and tinted themselves before calling it.
     */
    public void expandMenu() {
        // change icon
        addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColorShow)));
        Drawable icon = getDrawable(R.drawable.vector_add);
        icon.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColorShow), PorterDuff.Mode.MULTIPLY);
        this.addButton.setImageDrawable(icon);

        this.singleDayLabel.setClickable(true);
        this.singleDayLabel.startAnimation(this.openLabelAnim);
        this.multiDayRow.setClickable(true);
        this.multiDayRow.startAnimation(this.miniFabOpenAnim);
    }

    /**
     * Writes the first holidayCount entries as " ,name,day,name,day, ". The leading " ," keeps
     * names at odd token indexes, and the trailing space is needed because String.split drops
     * trailing empty tokens: " ,A,1100,B,1101, " splits into 6 tokens, giving (6 - 2) / 2 = 2
     * entries, while without the space only 5 tokens would remain and one entry would be lost.
     */
    public void saveHolidays() {
        String newHolidayList = " ,";
        for (int i=0; i<holidayCount; i++) {
            newHolidayList = newHolidayList + holidayNames[i] + ",";
            newHolidayList = newHolidayList + String.valueOf(holidayDates[i]) + ",";
        }
        newHolidayList = newHolidayList + " ";
        prefsEditor.putString("holidays", newHolidayList);
        // commit writes before returning, so a loadHolidays call right after reads the new string.
        this.prefsEditor.commit();
    }

    /**
     * Rebuilds all list state from the stored string: the full arrays, the upcoming copies,
     * hiddenCount and the card groups. It does not sort, so it relies on the stored order written
     * after sortHolidays.
     */
    public void loadHolidays() {
        // The default " , " splits into two tokens, which gives (2 - 2) / 2 = 0 holidays.
        String loadedHolidays = prefs.getString("holidays", " , ");
        String[] holidayTokens = loadedHolidays.split(",");

        // first collect the holidays as they are stored
        for (int i=0; i<300; i++) {
            // Clearing all 300 slots means a new entry at index holidayCount starts with an empty
            // name when showHolidayDialog fills its text field.
            this.holidayNames[i] = "";
            this.holidayDates[i] = 0;
        }
        // Two framing tokens plus two tokens per entry, e.g. 22 tokens give 10 entries.
        this.holidayCount = (holidayTokens.length-2)/2;
        for (int i=0; i < holidayCount; i++) {
            holidayNames[i] = holidayTokens[1 + i*2];
            // A name containing a raw comma would shift the tokens and make this throw
            // NumberFormatException, which is why names are stored with "*!" instead of commas.
            holidayDates[i] = Integer.parseInt(holidayTokens[2 + i*2]);
        }

        // copy the holidays that are listed; the stored list is not changed
        upcomingCount = 0;
        for(int i=0; i<holidayCount; i++) {
            // Per the reference-date trace in refreshHolidayList, day 1097 is the first day of the
            // current year, so only entries from the current year onward are listed. Because the
            // full list is sorted, the copied entries are its tail.
            if (holidayDates[i] > 1096) {
                upcomingNames[upcomingCount] = holidayNames[i];
                upcomingDates[upcomingCount] = holidayDates[i];
                upcomingCount++;
            }
        }

        // With the sorted order, hiddenCount is also the full-array index of upcoming entry 0,
        // which dateMorePopup uses to map a card back to stored entries.
        hiddenCount = holidayCount - upcomingCount;

        // group consecutive days with the same or an empty name
        groupCount = 0;
        int sequenceLength = 0;
        boolean dayIsFollowedBy;
        // No pairs to compare: zero entries give no cards, one entry gives one card of size 1.
        if (upcomingCount <= 1) {
            groupCount = upcomingCount;
            groupSizes[0] = upcomingCount;
        } else {
            // Compares each entry with the next. Trace for days 1200, 1201, 1205 named A, A, B: i
            // = 0 continues a run (sequenceLength 1); i = 1 breaks it, so size 2 is recorded, and
            // because this is the last pair the final entry gets its own size 1, giving groups 2
            // and 1.
            for (int i=0; i<upcomingCount-1; i++) {
                dayIsFollowedBy = false;
                if (upcomingDates[i+1] - upcomingDates[i] == 1) {
                    // A next day with an empty name or the same name joins the run, and takes over
                    // the run's name so later comparisons and the card use it; names A, "", "" on
                    // three consecutive days become one card named A covering 3 days.
                    if (upcomingNames[i+1].equals("") || upcomingNames[i+1].equals(upcomingNames[i]) ) {
                        sequenceLength++;
                        upcomingNames[i+1] = upcomingNames[i];
                        dayIsFollowedBy = true;
                        // If the last pair continues a run, the run is closed here, counting its
                        // first day as well, since the loop ends before a break could record it.
                        if (i == (upcomingCount-1)-1) {
                            groupSizes[groupCount] = sequenceLength + 1;
                            groupCount++;
                        }
                    }
                }
                // A gap of more than one day, or a different name, ends the current run (counting
                // its first day) or records a lone entry as size 1.
                if (!dayIsFollowedBy) {
                    if (sequenceLength > 0) {
                        sequenceLength++;
                        groupSizes[groupCount] = sequenceLength;
                        groupCount++;
                        sequenceLength = 0;
                    } else {
                        groupSizes[groupCount] = 1;
                        groupCount++;
                    }

                    // last day
                    if (i == (upcomingCount-1)-1) {
                        // When the final pair breaks, the final entry forms a group of its own.
                        groupSizes[groupCount] = 1;
                        groupCount++;
                    }
                }
            }
        }
    }

    /**
     * Opens the date picker, passing its inputs through static fields of HolidayDatePickerFragment
     * rather than through the empty argument Bundle, so those fields must be set before show. The
     * initial date comes from calendar, which showHolidayDialog resets to now before calling this.
     */
    public void showDatePicker() {

        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // A new target for each picker, so its handled flag starts false every time.
        HolidayDateListener dateListener = new HolidayDateListener();
        android.app.DialogFragment newFragment = new HolidayDatePickerFragment();

        HolidayDatePickerFragment.context = SettingsHolidays.this;
        HolidayDatePickerFragment.target = dateListener;
        HolidayDatePickerFragment.year = calendar.get(Calendar.YEAR);
        HolidayDatePickerFragment.month = calendar.get(Calendar.MONTH);
        HolidayDatePickerFragment.day = calendar.get(Calendar.DAY_OF_MONTH);

        android.os.Bundle args = new android.os.Bundle();
        newFragment.setArguments(args);

        newFragment.show(transaction, "DateDialogFragmentForHoliday");
    }

    /**
     * Shows a popup with a single Delete item (id 0) for the card whose group index is in the
     * view's tag. Deleting rebuilds the stored string from the full arrays with that card's
     * entries left out, commits it and then reloads and redraws, so the in-memory arrays change
     * only through loadHolidays.
     */
    public void dateMorePopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        int position = (int) v.getTag();
        popup.getMenu().add(0, 0, 0, getString(R.string.Delete));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The sum of the earlier group sizes is the index of this card's first entry in
                // the upcoming arrays; adding hiddenCount turns it into an index in the full
                // sorted arrays. With groupSizes 2 and 1 and hiddenCount 3, card 1 maps to 2 + 3 =
                // 5.
                int initialOffset = 0;
                for (int i=0; i < position; i++)
                    initialOffset += groupSizes[i];

                int startOffsetUpcoming = initialOffset + hiddenCount;
                if (item.getItemId() == 0) {
                    String newHolidayList = " ,";
                    // For a multi-day card every entry in the range from its start index up to,
                    // but not including, start plus size is left out; card 0 of size 2 with
                    // hiddenCount 3 drops indexes 3 and 4.
                    if (groupSizes[position] > 1) {
                        int initialOffsetFull = 0;
                        for (int i=0; i < position; i++)
                            initialOffsetFull += groupSizes[i];

                        int startOffsetFull = initialOffsetFull + hiddenCount;
                        for(int i=0; i < holidayCount; i++) {
                            if (i < startOffsetFull || i >= startOffsetFull + groupSizes[position]) {
                                newHolidayList = newHolidayList + holidayNames[i] + ",";
                                newHolidayList = newHolidayList + String.valueOf(holidayDates[i]) + ",";
                            }
                        }
                        newHolidayList = newHolidayList + " ";
                        prefsEditor.putString("holidays", newHolidayList);
                        prefsEditor.commit();
                    } else {
                        // A single-day card leaves out only the one entry at its mapped index.
                        for(int i=0; i < holidayCount; i++) {
                            if (i != startOffsetUpcoming) {
                                newHolidayList = newHolidayList + holidayNames[i] + ",";
                                newHolidayList = newHolidayList + String.valueOf(holidayDates[i]) + ",";
                            }
                        }
                        newHolidayList = newHolidayList + " ";
                        prefsEditor.putString("holidays", newHolidayList);
                        prefsEditor.commit();
                    }
                    // Reading back the committed string refreshes holidayCount, the groups and
                    // hiddenCount before the cards are redrawn.
                    loadHolidays();
                    refreshHolidayList();
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // load animations
        this.openLabelAnim = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_fab_label_open);
        this.closeLabelAnim = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.main_fab_label_close);
        this.miniFabOpenAnim = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        this.miniFabCloseAnim = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);

        // Private preferences file shared by name with the rest of the app's code that opens
        // UserDB.
        this.prefs = this.getSharedPreferences("UserDB", android.app.Activity.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        // get scale factor from the calling activity
        android.os.Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a float named scale, used as pixels per dp:
        // every size below is multiplied by it and dpWidth divides by it.
        scale = extras.getFloat("scale");

        // calendar handed to the date picker
        calendar = Calendar.getInstance();

        android.graphics.Point size = new android.graphics.Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // For example, 1440 pixels at scale 2 gives 720 dp, which still takes the smaller paddings
        // below because the test is strictly greater than 720.
        dpWidth = (int)(size.x / scale);

        padding = (int)(5 * scale);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        scrollView = new android.widget.ScrollView(this);

        toolbar = new Toolbar(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mainLayout.addView(toolbar);

        // Dark status bar icons only in light mode, matching the light status bar colour set next.
        if ((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        holidayListLayout = new LinearLayout(this);
        holidayListLayout.setOrientation(LinearLayout.VERTICAL);
        holidayListLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(holidayListLayout);
        mainLayout.addView(scrollView);

        // Bottom row with the single-day label, a spacer and the main add button; turning clipping
        // off lets the label animation and the button shadow draw past the row's bounds.
        this.singleDayRow = new LinearLayout(this);
        this.singleDayRow.setOrientation(LinearLayout.HORIZONTAL);
        this.singleDayRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        this.singleDayRow.setClipChildren(false);
        this.singleDayRow.setClipToPadding(false);
        if (dpWidth > 720)
            this.singleDayRow.setPadding(padding,padding,padding*5,padding*6);
        else
            this.singleDayRow.setPadding(padding,padding,padding*3,padding*3);

        this.addButton = new FloatingActionButton(this);
        Drawable icon = getDrawable(R.drawable.vector_add);
        icon.setColorFilter(ContextCompat.getColor(this, R.color.fabIconColor), PorterDuff.Mode.MULTIPLY);
        this.addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
        this.addButton.setImageDrawable(icon);

        // The first tap opens the menu; a tap while it is open closes it and opens the single-day
        // dialog at index holidayCount, which means a new entry.
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!menuOpen) {
                    menuOpen = true;
                    overlayLayout.setClickable(true);
                    overlayLayout.setBackgroundColor(ContextCompat.getColor(SettingsHolidays.this, R.color.FloatingScreenColor));

                    expandMenu();
                } else {
                    collapseMenu();
                    showHolidayDialog(holidayCount);
                }
            }
        });

        this.singleDayLabel = new TextView(this);
        this.singleDayLabel.setText(getString(R.string.SingleDay));
        this.singleDayLabel.setTypeface(android.graphics.Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.singleDayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        this.singleDayLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        this.singleDayLabel.setPadding(padding, padding, padding, padding);
        this.singleDayLabel.setClickable(false);
        this.singleDayLabel.setElevation(3f);
        // create the dialog when the user clicks a FAB
        this.singleDayLabel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Same toggle as the add button: a tap while the menu is closed opens it, a tap
               // while open starts a new single-day entry.
               if (!menuOpen) {
                   menuOpen = true;
                   overlayLayout.setClickable(true);
                   overlayLayout.setBackgroundColor(ContextCompat.getColor(SettingsHolidays.this, R.color.FloatingScreenColor));

                   expandMenu();
               } else {
                   collapseMenu();
                   showHolidayDialog(holidayCount);
               }
           }
        });

        // Empty text view used only as horizontal space between the label and the button.
        TextView padText = new TextView(this);
        padText.setText("");
        padText.setPadding(0,0,padding*5,0);

        this.singleDayRow.addView(this.singleDayLabel);
        this.singleDayRow.addView(padText);
        this.singleDayRow.addView(this.addButton);

        // Wraps the bottom row so it lines up at the end edge inside the vertical overlay.
        LinearLayout bottomRightRow = new LinearLayout(this);
        bottomRightRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRightRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bottomRightRow.addView(this.singleDayRow);

        this.multiDayRow = new LinearLayout(this);
        this.multiDayRow.setOrientation(LinearLayout.HORIZONTAL);
        this.multiDayRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (dpWidth > 720)
            this.multiDayRow.setPadding(padding,padding,padding*6,padding*4);
        else
            this.multiDayRow.setPadding(padding,0,padding*4,padding*4);

        this.multiDayRow.setClipToPadding(false);
        this.multiDayRow.setClipChildren(false);

        // Starts a multi-day entry: the menu closes and both pending dates are reset to -1 before
        // the dialog opens, so the save listener sees no dates until the user picks them.
        this.multiDayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseMenu();
                pendingStartDate = -1;
                pendingEndDate = -1;

                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsHolidays.this);
                LinearLayout ll = new LinearLayout(SettingsHolidays.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(padding*3,padding,padding,padding*3);

                int editWidth = (int)(230 * scale);
                final EditText holidayName = new EditText(SettingsHolidays.this);
                holidayName.setHint(getString(R.string.HolidayName));
                holidayName.setSingleLine(true);
                holidayName.setWidth(editWidth);
                holidayName.setText("");
                holidayName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                int textWidth = (int)(120 * scale);
                LinearLayout startLayout = new LinearLayout(SettingsHolidays.this);
                startLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView startText = new TextView(SettingsHolidays.this);
                startText.setText(getString(R.string.StartDate) + ":");
                startText.setPadding(padding, padding, padding*4, padding);
                startText.setWidth(textWidth);
                // The startDateView and endDateView fields are replaced each time a dialog opens,
                // so they always refer to the most recently opened dialog's views; both start red
                // with the select-date prompt.
                startDateView = new TextView(SettingsHolidays.this);
                startDateView.setText(getString(R.string.SelectDate));
                startDateView.setPadding(padding, padding, padding, padding);
                startDateView.setTextColor(ContextCompat.getColor(SettingsHolidays.this, R.color.colorRed));
                startDateView.setTextSize(16);
                startDateView.setOnClickListener(new SettingsHolidaysStartDateClickListener(SettingsHolidays.this));
                startLayout.addView(startText);
                startLayout.addView(startDateView);

                LinearLayout endLayout = new LinearLayout(SettingsHolidays.this);
                endLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView endText = new TextView(SettingsHolidays.this);
                endText.setText(getString(R.string.EndDate) + ":");
                endText.setPadding(padding, padding, padding*4, padding);
                endText.setWidth(textWidth);
                endDateView = new TextView(SettingsHolidays.this);
                endDateView.setText(getString(R.string.SelectDate));
                endDateView.setPadding(padding, padding, padding, padding);
                endDateView.setTextColor(ContextCompat.getColor(SettingsHolidays.this, R.color.colorRed));
                endDateView.setTextSize(16);
                endDateView.setOnClickListener(new SettingsHolidaysEndDateClickListener(SettingsHolidays.this));
                endLayout.addView(endText);
                endLayout.addView(endDateView);

                ll.addView(startLayout);
                ll.addView(endLayout);
                ll.addView(holidayName);

                alert.setTitle(getString(R.string.NewHoliday));

                // show keyboard
                android.view.inputmethod.InputMethodManager imm =
                    (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the name field; both buttons of the single-day
                // dialog hide it again.
                imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED, android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY);
                alert.setView(ll);
                // Saving and cancelling are handled by listener classes that receive the activity
                // and the name field.
                alert.setPositiveButton(getString(R.string.Save), new SettingsHolidaysAddDialogListener(SettingsHolidays.this, holidayName));

                alert.setNegativeButton(getString(R.string.Cancel), new SettingsHolidaysCancelDialogListener(SettingsHolidays.this,  holidayName));

                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                // Focus is requested after show so the name field receives the keyboard input.
                holidayName.requestFocus();
            }
        });

        this.fabRow = new LinearLayout(this);
        this.fabRow.setOrientation(LinearLayout.HORIZONTAL);
        this.fabRow.setGravity(Gravity.END | Gravity.BOTTOM);
        this.fabRow.addView(this.multiDayRow);

        // Left unclickable so a tap on the mini button is not consumed by it and reaches the
        // multi-day row's listener instead.
        dateRangeButton = new FloatingActionButton(this);
        Drawable dateIcon = getDrawable(R.drawable.vector_date_range);
        dateRangeButton.setImageDrawable(dateIcon);
        dateIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        dateRangeButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabBackgroundColor)));
        dateRangeButton.setSize(FloatingActionButton.SIZE_MINI);
        dateRangeButton.setClickable(false);

        this.multipleDaysLabel = new TextView(this);
        this.multipleDaysLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        this.multipleDaysLabel.setTypeface(android.graphics.Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.multipleDaysLabel.setText(getString(R.string.MultipleDays));
        // Keeps a long translated label to two thirds of the screen width.
        this.multipleDaysLabel.setMaxWidth(screenWidth * 2/3);
        this.multipleDaysLabel.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        this.multipleDaysLabel.setPadding(padding, padding, padding, padding);
        this.multipleDaysLabel.setElevation(3f);

        TextView padText2 = new TextView(this);
        padText2.setText("");
        padText2.setPadding(0,0,padding*6,0);

        this.multiDayRow.addView(this.multipleDaysLabel);
        this.multiDayRow.addView(padText2);
        this.multiDayRow.addView(dateRangeButton);

        overlayLayout = new android.widget.LinearLayout(this);
        overlayLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        overlayLayout.setClipToPadding(false);
        overlayLayout.setClipChildren(false);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuOpen) {
                    menuOpen = false;
                    collapseMenu();
                }
            }
        });
        // setOnClickListener makes a view clickable, so this resets it afterwards; while
        // unclickable the overlay does not consume touches and the list underneath stays usable.
        overlayLayout.setClickable(false);
        overlayLayout.addView(this.fabRow);
        overlayLayout.addView(bottomRightRow);

        // Both menu parts start hidden; only the add button is visible until the menu opens.
        this.multiDayRow.setVisibility(android.widget.LinearLayout.INVISIBLE);
        this.singleDayLabel.setVisibility(android.widget.LinearLayout.INVISIBLE);

        android.widget.FrameLayout frameLayout = new android.widget.FrameLayout(this);
        frameLayout.addView(mainLayout);
        frameLayout.addView(overlayLayout);

        // Load must come before refresh because the cards are drawn from the arrays loadHolidays
        // fills.
        loadHolidays();
        refreshHolidayList();

        setContentView(frameLayout);
    }

    /**
     * Opens the single-day dialog for entry position: an index below holidayCount edits that entry
     * and holidayCount adds a new one. Save stores the entry only when the name is not blank and
     * pendingStartDate is no longer -1; otherwise the dialog just closes and hides the keyboard,
     * and nothing changes.
     */
    public void showHolidayDialog(int position) {
        // the date has to be picked again
        this.pendingStartDate = -1;

        AlertDialog.Builder alert = new AlertDialog.Builder(SettingsHolidays.this);
        LinearLayout ll = new LinearLayout(SettingsHolidays.this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(padding*3,padding*3,padding,padding*3);

        int editWidth = (int) (230 * scale);

        final EditText holidayName = new EditText(SettingsHolidays.this);
        holidayName.setHint(getString(R.string.HolidayName));
        holidayName.setSingleLine(true);
        holidayName.setWidth(editWidth);
        // For a new entry this slot holds "" because loadHolidays cleared all slots.
        holidayName.setText(holidayNames[position]);
        holidayName.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        startDateView = new TextView(SettingsHolidays.this);
        startDateView.setText(getString(R.string.SelectDate));
        startDateView.setPadding(padding, padding, padding, padding);
        startDateView.setTextColor(ContextCompat.getColor(SettingsHolidays.this, R.color.colorRed));
        startDateView.setTextSize(16);
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTarget = "startDate";
                // Resets calendar to now so the picker opens on today's date.
                calendar.setTimeInMillis(System.currentTimeMillis());
                showDatePicker();
            }
        });
        ll.addView(startDateView);
        ll.addView(holidayName);

        if (position < holidayCount) {
            alert.setTitle(getString(R.string.EditHoliday));
        } else {
            alert.setTitle(getString(R.string.NewHoliday));
            // The new slot gets date -1 but holidayCount is not increased yet, so the slot stays
            // outside the list until Save; position must be below 300.
            holidayDates[position] = -1;
        }

        // show keyboard
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(android.view.inputmethod.InputMethodManager.SHOW_FORCED, android.view.inputmethod.InputMethodManager.HIDE_IMPLICIT_ONLY);
        alert.setView(ll);

        alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                //add the corresponding item to holidays
                String newHolidayName = holidayName.getText().toString();
                // Commas are the storage separator, so they are stored as "*!" and turned back
                // into commas when the cards are drawn.
                newHolidayName = newHolidayName.replace(",", "*!");
                if (!newHolidayName.trim().equals("")) {
                    if (pendingStartDate != -1) {
                        holidayNames[position] = newHolidayName;
                        holidayDates[position] = pendingStartDate;
                        // Only adding grows the list; editing overwrites the existing slot.
                        if (position == holidayCount) {
                            holidayCount++;
                        }
                        // Sorting keeps the lower-numbered entries first, saving writes the
                        // string, loading rebuilds the groups from that string and refreshing
                        // draws them; each step needs the previous one.
                        sortHolidays();
                        saveHolidays();
                        loadHolidays();
                        refreshHolidayList();
                    }
                }
                // Hides the keyboard that was forced open when the dialog was built.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holidayName.getWindowToken(), 0);
            }
        });

        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holidayName.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        holidayName.requestFocus();
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu){

        MenuItem itemLoad = menu.findItem(R.id.Load);
        MenuItem itemUS = menu.findItem(R.id.USHolidays2021);
        menu.findItem(R.id.BrazilHolidays2020);
        menu.findItem(R.id.MexicoHolidays2020);
        menu.findItem(R.id.SpainHolidays2020);
        menu.findItem(R.id.FranceHolidays2020);

        // show/hide holiday lists based on language
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.equals("en")) {
            itemUS.setVisible(true);
        } else {
            itemLoad.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                saveHolidays();
                finish();
                break;

            case R.id.USHolidays2021:
                int position = 0;

                //List of Holidays & Dates
                String dateUSHoliday0 = "Marting Luther King Jr. Day";
                int dateUSHoliday0Day = 1114;
                String dateUSHoliday1 = "Presidents' Day";
                int dateUSHoliday1Day = 1142;
                String dateUSHoliday2 = "Memorial Day";
                int dateUSHoliday2Day = 1247;
                String dateUSHoliday3 = "Independence Day";
                int dateUSHoliday3Day = 1282;
                String dateUSHoliday4 = "Labor Day";
                int dateUSHoliday4Day = 1345;
                String dateUSHoliday5 = "Columbus Day / Indigenous People's Day";
                int dateUSHoliday5Day = 1380;
                String dateUSHoliday6 = "Veterans Day";
                int dateUSHoliday6Day = 1411;
                String dateUSHoliday7 = "Thanksgiving";
                int dateUSHoliday7Day = 1425;
                // Two entries with the same name on consecutive day numbers 1425 and 1426, which
                // loadHolidays merges into one two-day card.
                String dateUSHoliday8 = "Thanksgiving";
                int dateUSHoliday8Day = 1426;
                String dateUSHoliday9 = "Christmas Day";
                int dateUSHoliday9Day = 1455;

                // holidayCount is the first free slot; it is increased after each entry is
                // written, so it always counts the entries written so far.
                position = holidayCount; //Last Entrance of Holidays
                //Adding the current List of Holidays
                holidayNames[position] = dateUSHoliday0;
                holidayDates[position] = dateUSHoliday0Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday1;
                holidayDates[position] = dateUSHoliday1Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday2;
                holidayDates[position] = dateUSHoliday2Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday3;
                holidayDates[position] = dateUSHoliday3Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday4;
                holidayDates[position] = dateUSHoliday4Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday5;
                holidayDates[position] = dateUSHoliday5Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday6;
                holidayDates[position] = dateUSHoliday6Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday7;
                holidayDates[position] = dateUSHoliday7Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday8;
                holidayDates[position] = dateUSHoliday8Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateUSHoliday9;
                holidayDates[position] = dateUSHoliday9Day;

                holidayCount++;
                sortHolidays();
                saveHolidays();
                loadHolidays();
                refreshHolidayList();
                break;

            case R.id.BrazilHolidays2020:
                // position was declared in the US case; all cases share the switch's scope, so the
                // variable is reused here and assigned before use.
                position = holidayCount; // Last Entrance of Holidays

                //List of Holidays & Dates
                String dateBrazilHoliday0 = "Carnival";
                int dateBrazilHoliday0Day = 785;
                String dateBrazilHoliday1 = "Carnival";
                int dateBrazilHoliday1Day = 786;
                String dateBrazilHoliday2 = "Sexta-feira Santa";
                int dateBrazilHoliday2Day = 831;
                String dateBrazilHoliday3 = "Dia do Trabalhador";
                int dateBrazilHoliday3Day = 852;
                String dateBrazilHoliday4 = "Corpus Christi";
                int dateBrazilHoliday4Day = 893;
                String dateBrazilHoliday5 = "Dia da Independência";
                int dateBrazilHoliday5Day = 981;
                String dateBrazilHoliday6 = "Dia da Criança";
                int dateBrazilHoliday6Day = 1016;
                String dateBrazilHoliday7 = "Dia dos Finados";
                int dateBrazilHoliday7Day = 1037;
                String dateBrazilHoliday8 = "Dia da República";
                int dateBrazilHoliday8Day = 1050;
                String dateBrazilHoliday9 = "Natal";
                int dateBrazilHoliday9Day = 1090;

                //Adding the current List of Holidays
                holidayNames[position] = dateBrazilHoliday0;
                holidayDates[position] = dateBrazilHoliday0Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday1;
                holidayDates[position] = dateBrazilHoliday1Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday2;
                holidayDates[position] = dateBrazilHoliday2Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday3;
                holidayDates[position] = dateBrazilHoliday3Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday4;
                holidayDates[position] = dateBrazilHoliday4Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday5;
                holidayDates[position] = dateBrazilHoliday5Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday6;
                holidayDates[position] = dateBrazilHoliday6Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday7;
                holidayDates[position] = dateBrazilHoliday7Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday8;
                holidayDates[position] = dateBrazilHoliday8Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateBrazilHoliday9;
                holidayDates[position] = dateBrazilHoliday9Day;

                holidayCount++;
                sortHolidays();
                saveHolidays();
                loadHolidays();
                refreshHolidayList();
                break;

            case R.id.MexicoHolidays2020:
                position = holidayCount; //Last Entrance of Holidays

                //List of Holidays & Dates
                String dateMexicoHoliday0 = "Día de la Constitución";
                int dateMexicoHoliday0Day = 764;
                String dateMexicoHoliday1 = "Natalicio de Benito Juárez";
                int dateMexicoHoliday1Day = 806;
                String dateMexicoHoliday2 = "Dia del Trabajo";
                int dateMexicoHoliday2Day = 852;
                String dateMexicoHoliday3 = "Día de la Independencia";
                int dateMexicoHoliday3Day = 990;
                String dateMexicoHoliday4 = "Dia de la Raza";
                int dateMexicoHoliday4Day = 1016;
                String dateMexicoHoliday5 = "Dia de los Muertos";
                int dateMexicoHoliday5Day = 1037;
                String dateMexicoHoliday6 = "Día de la Revolución";
                int dateMexicoHoliday6Day = 1051;
                String dateMexicoHoliday7 = "Dia de Nuestra Senora de Guadalupe";
                int dateMexicoHoliday7Day = 1076;
                String dateMexicoHoliday8 = "Navidad";
                int dateMexicoHoliday8Day = 1090;

                //Adding the current List of Holidays
                holidayNames[position] = dateMexicoHoliday0;
                holidayDates[position] = dateMexicoHoliday0Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday1;
                holidayDates[position] = dateMexicoHoliday1Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday2;
                holidayDates[position] = dateMexicoHoliday2Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday3;
                holidayDates[position] = dateMexicoHoliday3Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday4;
                holidayDates[position] = dateMexicoHoliday4Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday5;
                holidayDates[position] = dateMexicoHoliday5Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday6;
                holidayDates[position] = dateMexicoHoliday6Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday7;
                holidayDates[position] = dateMexicoHoliday7Day;
                position++;

                holidayCount++;
                holidayNames[position] = dateMexicoHoliday8;
                holidayDates[position] = dateMexicoHoliday8Day;

                holidayCount++;
                sortHolidays();
                saveHolidays();
                loadHolidays();
                refreshHolidayList();
                break;

            case R.id.FranceHolidays2020:
                //List of Holidays & Dates
                byte numberOfAddedEntries = 0;
                // Written in the storage format that saveHolidays produces and parsed the same way
                // as loadHolidays: 22 tokens give (22 - 2) / 2 = 10 entries.
                String dateFranceHolidays2020 = " ,Lundi de Pâques,834,Fête du Travail,852,Fête de la Victoire,859,l'Ascension,872,Lundi de Pentecôte,883,Fête Nationale,926,l'Assomption,958,La Toussaint,1036,Armistice,1046,Noël,1090, ";
                String[] presetTokens = dateFranceHolidays2020.split(",");
                // The byte cast keeps the value because the count is 10.
                numberOfAddedEntries = (byte) ((presetTokens.length - 2) / 2);

                //Adding the current List of Holidays
                for (int i = 0; i < numberOfAddedEntries; i++) {
                    holidayNames[holidayCount + i] = presetTokens[1 + i * 2];
                    holidayDates[holidayCount + i] = Integer.parseInt(presetTokens[2 + i * 2]);
                }
                // The count is raised only after all the entries are written, unlike the
                // step-by-step increments of the other presets; the result is the same.
                holidayCount = holidayCount + numberOfAddedEntries;

                sortHolidays();
                saveHolidays();
                loadHolidays();
                refreshHolidayList();
                break;

            default:
                break;
        }

        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflates menu_holidays; onPrepareOptionsMenu then decides which of its items are
        // visible.
        getMenuInflater().inflate(R.menu.menu_holidays, menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back saves the arrays and closes the activity with finish, without calling the
        // superclass method.
        saveHolidays();
        finish();
    }
}
