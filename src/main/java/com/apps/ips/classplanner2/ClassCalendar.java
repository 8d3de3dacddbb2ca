package com.apps.ips.classplanner2;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;

import app.listeners.CalendarDismissListener;
import app.listeners.CalendarMenuListener;
import app.listeners.CalendarNoOpListener;
import app.listeners.ClassCalendarNoOpListener;
import app.listeners.ClassCalendarWidget;
import app.listeners.ClassScheduleHelper;
import app.listeners.ClassSortMenuListener;
import app.listeners.ObservableHorizontalScrollView;
import app.listeners.OpenBackupFromCalendarListener;
import app.listeners.OpenSubscriptionFromCalendarListener;
import app.listeners.PlannerBackup;
import app.listeners.RateAppListener;
import app.listeners.ReviewPromptDismissListener;
import app.listeners.ReviewPromptLaterListener;
import app.listeners.ScrollViewListener;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the Amazon PurchasingListener and the Samsung owned-list listener, so both
 * SDKs deliver their results straight to the callbacks below, which share paid, daysLeft and the
 * preference editor with the rest of the screen.
 */
public class ClassCalendar extends AppCompatActivity implements PurchasingListener, iaplistener.OwnedListListener {

    /**
     * OAuth scope handed to GoogleAccountCredential.usingOAuth2 in onStart; DriveBackupTask lists,
     * creates and deletes files and folders with it, so a narrower scope would make those calls
     * fail.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/drive"};

    /**
     * Epoch time in milliseconds compared with the clock in onCreate; while the clock is still
     * before it, test is true and tapping a cell opens the editors, after it a tap only shows the
     * expired-version toast.
     */
    public long endOfTestPeriod = 1656572400000L;
    /**
     * Picks the store path taken across the class: "Google" configures RevenueCat Purchases,
     * "Amazon" registers the Amazon PurchasingService, "SS" uses the Samsung IAP helper, and any
     * other value takes the last branch of the installer-name and rate-link choices.
     */
    public String storeName = "Google";
    /**
     * Size of holidayFlags and holidayNames; every day index built from DAY_OF_YEAR plus a year
     * offset is used as an index into them, so it has to stay below 1835.
     */
    public int dayCount = 1835;
    /**
     * Size of weekInt; currentWeekOfYear indexes it directly and weekTypePopup writes up to index
     * 269.
     */
    public int maxWeeks = 270;
    /**
     * When true, onCreate fills prefix1 and prefix2 for the chosen store; when false both stay ""
     * and the installer check in the click listeners compares against an empty name.
     */
    public boolean checkInstallerSource = true;
    /**
     * Subscription flag read from GlobalVar in onStart and then overwritten by whichever purchase
     * callback answers; it hides the subscription banner, drops the PDF watermark and unlocks
     * class cells other than class id 0.
     */
    public boolean paid = false;
    /**
     * Stored under "firstRunInt" on the first run and after each upgrade; onStart compares the
     * stored value with it to choose between first-run setup, the upgrade migrations and the
     * periodic review prompt.
     */
    public int currentVersionCode = 50;
    /**
     * The click listeners compare installerPackageName with prefix1 + prefix2, so both halves must
     * be set together and in this order.
     */
    public String prefix1 = "";
    public String prefix2 = "";
    /**
     * Installer name reported by PackageManager, kept as "" when the lookup throws or returns null
     * so the equals calls in the listeners never see null.
     */
    public String installerPackageName = "";
    /**
     * Absolute day number (milliseconds since the epoch divided by 86400000) until which a
     * non-Google license stays valid; purchase callbacks set it to today plus gracePeriod and
     * onStart subtracts today from it.
     */
    public int nextLicenseCheckInDays;
    /**
     * Days remaining on the non-Google license; -1 until onStart or a purchase callback computes
     * it.
     */
    public int daysLeft = -1;
    /**
     * Days of access granted by each confirmed Amazon or Samsung purchase; with a license day
     * number of today + 5, onStart counts down daysLeft from 5.
     */
    public int gracePeriod = 5;

    // Dropbox
    public String dropboxCredentialString;
    /**
     * Parsed in onResume from the JSON string under "dropboxCredential"; DropboxBackupTask
     * refreshes it and writes it back when an upload fails.
     */
    public DbxCredential dropboxCredential;
    /**
     * Built in onResume when a credential parses; DropboxBackupTask may replace it with a client
     * on the refreshed credential.
     */
    public DbxClientV2 dropboxClient;
    /**
     * Set in onPause just before the backup tasks start, and read by both tasks to name the local
     * file and the remote copy.
     */
    public String backupFileName;

    // Google Drive
    public GoogleAccountCredential credential;
    /**
     * Only built in onStart when "driveAccountName" is stored; DriveBackupTask runs only after
     * credential.getSelectedAccount() is non-null.
     */
    public Drive driveService;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Version code read from "firstRunInt"; 0 means the key is missing, which onStart treats as a
     * first run.
     */
    public int storedVersionCode;
    /**
     * One of "phone", "mtablet" or "ltablet", chosen in onCreate from the smallest screen side in
     * dp and passed to every screen started from here.
     */
    public String device;
    /**
     * Reloaded from "useTwoWeeks" on each refreshCalendar; when true, weekText shows and weekInt
     * decides whether classDays or classDays2 and the second set of time keys apply.
     */
    public boolean dualWeekSchedule;
    /**
     * Week type per week number, 0 for week 1 and 1 for week 2, loaded from "twoWeekIntString" or
     * filled alternately starting with 0.
     */
    public int[] weekInt = new int[maxWeeks];
    public TextView weekText;
    /**
     * Week number after the per-year offsets of 52 weeks, used as the index into weekInt; it is
     * recomputed from the week start and moved by one on each week change.
     */
    public int currentWeekOfYear;
    /**
     * Row count of the grid; the 20-length arrays and the literal 20 loops elsewhere assume this
     * value.
     */
    public int classNumMax = 20;
    /**
     * 1.1 on phones and 1.3 on tablets; it widens the time column and the minimum cell size.
     */
    public double tabletScaleFactor;
    /**
     * Display density, used to turn dp into pixels throughout, e.g. 80 dp at density 2 is 160 px.
     */
    public float scale;
    public int screenWidthPx;
    public int screenHeightPx;
    public int screenWidthDp;
    /**
     * Count of visible classes from "classVisibility"; refreshCalendar divides the available
     * height by it.
     */
    public int numEnabledClasses;
    /**
     * Count of visible weekday columns from "dayStatus"; refreshCalendar divides the width by it
     * and the PDF export divides 85 percent by the same count.
     */
    public int numEnabledDates;
    public int fontSize;
    public boolean dataRefresh;
    /**
     * Day of year of today, set in onStart and compared by updateViews together with the current
     * year to pick the highlighted column.
     */
    public int todayDoY;
    public TextView monthTitle;
    public TextView subscString;
    /**
     * Seeded with column 0 before the week picker opens, so the picker starts on the shown week.
     */
    public Calendar pickerCalendar;

    /**
     * Day of month per column, refreshed whenever the Calendars move so the header numbers match.
     */
    public int[] dateDayOfMonth = new int[7];
    /**
     * One Calendar per column; refreshCalendar and the this-week button place index 0 on
     * DAY_OF_WEEK 1, which java.util.Calendar defines as SUNDAY, and the rest on the following six
     * days.
     */
    public Calendar[] calendarGregorian = new Calendar[7];
    public String[] shortMonthNames = new String[12];
    /**
     * Class names by class id, stored with "*!" in place of commas because the preference value is
     * itself comma-separated.
     */
    public String[] classNames = new String[20];
    /**
     * Maps each display row to a class id, loaded from "classSortInt"; row i shows class
     * classNum[i], so reordering only rewrites this mapping.
     */
    public int[] classNum = new int[20];
    /**
     * Per class id, seven weekday flags plus an eighth flag at index 7 that updateClasses reads to
     * decide whether to show the class time.
     */
    public boolean[][] classDays = new boolean[20][8];
    /**
     * Same layout as classDays, used instead of it in week-2 weeks of a two-week schedule.
     */
    public boolean[][] classDays2 = new boolean[20][8];
    /**
     * ARGB color per class id, resolved from the palette in updateCellColors.
     */
    public int[] classColor = new int[20];
    /**
     * Note text per class id and column, rebuilt by loadNotes; the views that show it are indexed
     * by display row, so readers go through classNum.
     */
    public String[][] cellNotes = new String[classNumMax][7];
    /**
     * The containers, layouts, more-buttons and text views below are indexed by display row and
     * column and are created once in onCreate.
     */
    public LinearLayout[][] cellContainers = new LinearLayout[classNumMax][7];
    public LinearLayout[][] cellLayouts = new LinearLayout[classNumMax][7];
    public ImageView[][] dayMoreButtons = new ImageView[classNumMax][7];
    public TextView[][] cellTextView = new TextView[classNumMax][7];
    public TextView[] className = new TextView[classNumMax];
    public ImageView[] settingIcons = new ImageView[classNumMax];
    public TextView[] classTime = new TextView[classNumMax];
    public ImageView[] infoIcons = new ImageView[classNumMax];
    public TextView[] dayOfWeekTextView = new TextView[7];
    public TextView[] dayTextView = new TextView[7];
    public LinearLayout[] llCellsList = new LinearLayout[7];
    public LinearLayout timeLinearLayout;
    /**
     * Visibility per column from "dayStatus"; updateTable adds only enabled columns to the header
     * and each row.
     */
    public boolean[] enabledDates = new boolean[7];
    /**
     * Visibility per class id, filled from "classVisibility"; it is read as
     * enabledClasses[classNum[i]].
     */
    public boolean[] enabledClasses = new boolean[classNumMax];
    /**
     * Header and body scroll views; each scroll listener copies its position to the other so the
     * day headers stay above their cells.
     */
    public ObservableHorizontalScrollView svHeader = null;
    public ObservableHorizontalScrollView sv = null;
    /**
     * Per display row, the class card in the left column holding the icons, the class name and the
     * time.
     */
    public LinearLayout[] listItem = new LinearLayout[classNumMax];
    public LinearLayout[] rowLinearLayouts = new LinearLayout[classNumMax];
    public LinearLayout classSummary;
    public LinearLayout sortedClassSchedule;
    public LinearLayout headerRow;

    /**
     * All user data, including notes, class settings and license values, lives in the "UserDB"
     * file opened in onCreate.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEd;
    /**
     * True only when the running package name matches the expected one; the grid listeners require
     * it together with the installer match.
     */
    public boolean official;
    public boolean hasDriveApp;
    /**
     * Result of comparing the clock with endOfTestPeriod in onCreate; dayCellListener opens
     * editors only while it is true.
     */
    public boolean test;
    /**
     * Holds the theme's selectableItemBackground, reused as the ripple background of every
     * tappable view built here.
     */
    public TypedValue typedValue;
    /**
     * Five dp in pixels; most paddings and sizes are multiples of it, e.g. 10 px at density 2.
     */
    public int paddingUnit;
    /**
     * Set while the help overlay is showing so the Help menu item does not stack a second overlay
     * on top.
     */
    public boolean tipOverlayVisible = false;
    /**
     * Time of the last auto-backup, persisted as "lastBackupTimeMS"; onPause backs up again once
     * more than 60 minutes have passed.
     */
    public long lastBackupTimeMs = 0L;
    /**
     * Amazon SKU that handleAmazonReceipt accepts as the subscription.
     */
    public String premiumProductId = "com.apps.ips.classplannner2.premiumfeatures";

    // User settings
    public boolean showStandardNotes = true;
    public boolean showLessonNotes = true;
    public boolean showHomeworkNotes = true;

    // Holidays by day index
    public boolean[] holidayFlags = new boolean[dayCount];
    public String[] holidayNames = new String[dayCount];

    // Samsung in-app purchases
    public iaphelper.SamsungIapHelper billingHelper = null;
    /**
     * Either SKU counts as a subscription in onPurchasesLoaded, and only when the purchase's
     * pass-through value equals userID.
     */
    public String purSKU1 = "classplanner2.premiumfeatures.monthly1";
    public String purSKU2 = "classplanner2.premiumfeatures.monthly2";
    public String userID = "CPlanner_PT_Parameter";

    // Notes copied from a cell, pasted through the cell menu
    public String copiedStandardNote = "";
    public String copiedLessonNote = "";
    public String copiedHomeworkNote = "";

    public View.OnClickListener dayCellListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cell tag is row * 10 + column + 100, so subtracting 100 and splitting by tens
            // recovers both; tag 134 gives row 3, column 4, and tag 295 gives row 19, column 5.
            int row = (((Integer) view.getTag()).intValue() - 100) / 10;
            int day = (((Integer) view.getTag()).intValue() - 100) % 10;
            // Editing is allowed only in the expected package installed by the expected store;
            // otherwise the dialog pointing to the store appears.
            if (official && installerPackageName.equals(prefix1 + prefix2)) {
                Calendar dayCalendar = calendarGregorian[day];
                // Day index counted from the start of 2018
                int dayIndex = dayCalendar.get(Calendar.DAY_OF_YEAR);
                // The offsets are the day counts of the earlier years, 365 per year with the step
                // from 730 to 1096 being 366; for example DAY_OF_YEAR 40 in the year with offset
                // 730 gives index 770, and the first year keeps its raw DAY_OF_YEAR.
                if (dayCalendar.get(Calendar.YEAR) == 2023) {
                    dayIndex = dayIndex + 1826;
                } else if (dayCalendar.get(Calendar.YEAR) == 2022) {
                    dayIndex = dayIndex + 1461;
                } else if (dayCalendar.get(Calendar.YEAR) == 2021) {
                    dayIndex = dayIndex + 1096;
                } else if (dayCalendar.get(Calendar.YEAR) == 2020) {
                    dayIndex = dayIndex + 730;
                } else if (dayCalendar.get(Calendar.YEAR) == 2019) {
                    dayIndex = dayIndex + 365;
                }
                if (test) {
                    // A holiday takes precedence over everything else, so tapping any class on
                    // that day opens the holiday settings instead of the note editor.
                    if (holidayFlags[dayIndex]) {
                        Intent intent = new Intent(ClassCalendar.this, SettingsHolidays.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("deviceType", device);
                        startActivity(intent);
                    } else if (classNum[row] != 0 && !paid) {
                        String message = getString(R.string.ActiveSubscriptionNeededMessage);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClassCalendar.this);
                        builder.setTitle(getString(R.string.Alert))
                                .setMessage(message)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.SubscriptionScreen), new OpenSubscriptionFromCalendarListener(ClassCalendar.this))
                                .setNegativeButton(getString(R.string.Dismiss), new CalendarDismissListener(ClassCalendar.this));
                        builder.create().show();
                    } else {
                        // DataEntry receives the class id, not the display row, together with the
                        // day index that matches the "s", "d" and "hw" preference keys.
                        Intent intent = new Intent(ClassCalendar.this, DataEntry.class);
                        intent.putExtra("scale", scale);
                        intent.putExtra("loadDayInt", dayIndex);
                        intent.putExtra("classInt", classNum[row]);
                        intent.putExtra("classColor", classColor[classNum[row]]);
                        // "*!" is turned back into a comma so the editor shows the real name.
                        intent.putExtra("className", classNames[classNum[row]].replace("*!", ","));
                        intent.putExtra("deviceType", device);
                        startActivity(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(ClassCalendar.this, getString(R.string.UpdateAppMessageExpired), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                showIllegalAppDialog();
            }
        }
    };

    public View.OnClickListener nextWeekListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Column 6 is the last day shown; once it reaches the final supported year, moving
            // forward is refused so day indexes stay inside the holiday and note ranges.
            if (calendarGregorian[6].get(Calendar.YEAR) < 2023) {
                if (dualWeekSchedule) {
                    // The pre-increment moves the week counter before the label is read, so the
                    // label matches the week being opened.
                    int week = ++currentWeekOfYear;
                    if (weekInt[week] == 0) {
                        weekText.setText(getString(R.string.Week) + " 1");
                    } else {
                        weekText.setText(getString(R.string.Week) + " 2");
                    }
                }
                for (int i = 0; i < 7; i++) {
                    // Adding to DAY_OF_MONTH rolls the month and year over as needed, so a week
                    // crossing a month or year end shifts correctly.
                    calendarGregorian[i].add(Calendar.DAY_OF_MONTH, 7);
                    // dateDayOfMonth holds the day of the month shown in the
                    // header.
                    dateDayOfMonth[i] = calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
                    dayTextView[i].setText("" + dateDayOfMonth[i]);
                }
                // Order matters: updateViews moves the today highlight, loadNotes must rebuild
                // cellNotes before refreshNoteText and updateCellColors read it, and
                // updateMonthTitle reads the new column dates.
                updateViews();
                loadNotes();
                refreshNoteText();
                updateCellColors();
                updateMonthTitle();
                if (dualWeekSchedule) {
                    // Class times depend on whether the new week is week 1 or week 2, so they only
                    // need reloading in a two-week schedule.
                    updateClasses();
                }
            } else {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoBeyond2018));
            }
        }
    };

    public View.OnClickListener previousWeekListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the same year-offset day index as dayCellListener, computed for column 0 so the
            // check concerns the first day shown.
            int year = calendarGregorian[0].get(Calendar.YEAR);
            Calendar firstDay = calendarGregorian[0];
            int dayIndex = firstDay.get(Calendar.DAY_OF_YEAR);
            if (firstDay.get(Calendar.YEAR) == 2023) {
                dayIndex = dayIndex + 1826;
            } else if (firstDay.get(Calendar.YEAR) == 2022) {
                dayIndex = dayIndex + 1461;
            } else if (firstDay.get(Calendar.YEAR) == 2021) {
                dayIndex = dayIndex + 1096;
            } else if (firstDay.get(Calendar.YEAR) == 2020) {
                dayIndex = dayIndex + 730;
            } else if (firstDay.get(Calendar.YEAR) == 2019) {
                dayIndex = dayIndex + 365;
            }
            // Moving back is allowed only while column 0 lies after the first indexed day; at day
            // index 1 the earliest possible week is already on screen.
            if (year > 2017 && dayIndex > 1) {
                if (dualWeekSchedule) {
                    // Pre-decrement mirrors the forward listener, stepping the week counter back
                    // before the label is chosen.
                    int week = --currentWeekOfYear;
                    if (weekInt[week] == 0) {
                        weekText.setText(getString(R.string.Week) + " 1");
                    } else {
                        weekText.setText(getString(R.string.Week) + " 2");
                    }
                    Log.e("CP2", "WOY: " + currentWeekOfYear);
                }
                for (int i = 0; i < 7; i++) {
                    // Shifting each column by minus seven days keeps the seven Calendars
                    // consecutive.
                    calendarGregorian[i].add(Calendar.DAY_OF_MONTH, -7);
                    dateDayOfMonth[i] = calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
                    dayTextView[i].setText("" + dateDayOfMonth[i]);
                }
                updateViews();
                loadNotes();
                refreshNoteText();
                updateCellColors();
                updateMonthTitle();
                if (dualWeekSchedule) {
                    updateClasses();
                }
            } else {
                showMessageDialog(getString(R.string.Alert), getString(R.string.NoBefore2018));
            }
        }
    };

    /**
     * Opens the per-class screen for the class shown in the tapped row, under the same package and
     * installer check as the grid cells.
     */
    public View.OnClickListener classNameCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (official && installerPackageName.equals(prefix1 + prefix2)) {
                // Class name views carry the tag row + 50, so subtracting 50 gives the display
                // row, which classNum turns into the class id.
                int index = ((Integer) view.getTag()).intValue() - 50;
                Intent intent = new Intent(ClassCalendar.this, IndividualClassView.class);
                intent.putExtra("scale", scale);
                intent.putExtra("classID", classNum[index]);
                intent.putExtra("deviceType", device);
                intent.putExtra("classColor", classColor[classNum[index]]);
                startActivity(intent);
            } else {
                showIllegalAppDialog();
            }
        }
    };

    /**
     * Opens the one-day view for a tapped header column, passing the day index, the weekday,
     * column 0's time and the week type when two weeks are used.
     */
    public View.OnClickListener dayCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (official && installerPackageName.equals(prefix1 + prefix2)) {
                // Header columns carry the tag column + 80, so 83 becomes column 3.
                int day = ((Integer) view.getTag()).intValue() - 80;
                Calendar dayCalendar = calendarGregorian[day];
                int dayIndex = dayCalendar.get(Calendar.DAY_OF_YEAR);
                if (dayCalendar.get(Calendar.YEAR) == 2023) {
                    dayIndex = dayIndex + 1826;
                } else if (dayCalendar.get(Calendar.YEAR) == 2022) {
                    dayIndex = dayIndex + 1461;
                } else if (dayCalendar.get(Calendar.YEAR) == 2021) {
                    dayIndex = dayIndex + 1096;
                } else if (dayCalendar.get(Calendar.YEAR) == 2020) {
                    dayIndex = dayIndex + 730;
                } else if (dayCalendar.get(Calendar.YEAR) == 2019) {
                    dayIndex = dayIndex + 365;
                }
                Intent intent = new Intent(ClassCalendar.this, IndividualDayView.class);
                intent.putExtra("scale", scale);
                intent.putExtra("fontSize", fontSize);
                intent.putExtra("dayID", dayIndex);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0
                // to 6.
                intent.putExtra("dayOfWeek", calendarGregorian[day].get(Calendar.DAY_OF_WEEK) - 1);
                intent.putExtra("deviceType", device);
                intent.putExtra("timeInMs", calendarGregorian[0].getTimeInMillis());
                if (dualWeekSchedule) {
                    intent.putExtra("weekTypeInt", weekInt[currentWeekOfYear]);
                }
                startActivity(intent);
            } else {
                showIllegalAppDialog();
            }
        }
    };

    @Override
    public void onPurchasesLoaded(iapvo.IapResult purchaseUpdate, ArrayList<iapvo.OwnedProduct> purchases) {
        for (iapvo.OwnedProduct m_purchase : purchases) {
            // Skips an item unless its id is one of the two SKUs and its pass-through value equals
            // userID.
            if ((!m_purchase.itemId.equals(purSKU1) && !m_purchase.itemId.equals(purSKU2)) || !m_purchase.passThroughParam.equals(userID)) {
                continue;
            }
            // Milliseconds divided by 86400000 is the whole day number since the epoch; adding 5
            // makes the license last until five days from today.
            nextLicenseCheckInDays = (int) (System.currentTimeMillis() / 86400000L + gracePeriod);
            // On the first license grant with no saved visibility, ten classes become visible
            // instead of the single-class default used by refreshCalendar.
            if (!preferences.contains("classVisibility")) {
                prefsEd.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
            }
            prefsEd.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
            prefsEd.commit();
            daysLeft = gracePeriod;
            paid = true;
            ((GlobalVar) getApplicationContext()).setLoggedIn(Boolean.TRUE);
        }
    }

    /**
     * Rebuilds the screen state from preferences: week types and the current week, header labels,
     * visible classes and days, holidays, class settings, notes, colors, table contents and class
     * times, and finally the cell sizes; onStart calls it every time and the first-run purchase
     * restore calls it again.
     */
    public void refreshCalendar() {

        if (paid) {
            subscString.setVisibility(View.GONE);
        }

        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();

        dualWeekSchedule = preferences.getBoolean("useTwoWeeks", false);
        if (dualWeekSchedule) {
            weekText.setVisibility(View.VISIBLE);
            // "new" means no week types were saved, so weeks simply alternate starting with week 1
            // at index 0.
            String weekIntString = preferences.getString("twoWeekIntString", "new");
            if (weekIntString.equals("new")) {
                for (int i = 0; i < maxWeeks; i++) {
                    if (i % 2 == 0) {
                        weekInt[i] = 0;
                    } else weekInt[i] = 1;
                }
            } else {
                // The saved string starts with a blank entry, so week i sits at i + 1; for example
                // " ,0,1,1, " splits into 5 parts, weeks 0 and 1 read 0 and 1, and from week 2 on
                // the 5 > i + 3 test fails and the alternating default applies.
                String[] twoWeekBool = weekIntString.split(",");
                for (int i = 0; i < maxWeeks; i++) {
                    if (twoWeekBool.length > i + 3) {
                        weekInt[i] = Integer.parseInt(twoWeekBool[i + 1]);
                    } else if (i % 2 == 0) {
                        weekInt[i] = 0;
                    } else weekInt[i] = 1;
                }
            }
        } else weekText.setVisibility(View.GONE);

        // Only the first call creates the Calendars; later refreshes keep the week the user
        // navigated to.
        if (calendarGregorian[0] == null) {
            Calendar today = Calendar.getInstance();
            calendarGregorian[0] = Calendar.getInstance();
            calendarGregorian[1] = Calendar.getInstance();
            calendarGregorian[2] = Calendar.getInstance();
            calendarGregorian[3] = Calendar.getInstance();
            calendarGregorian[4] = Calendar.getInstance();
            calendarGregorian[5] = Calendar.getInstance();
            calendarGregorian[6] = Calendar.getInstance();
            // Each column is offset from today's DAY_OF_WEEK; on a Wednesday (4) column 0 moves
            // back 3 days to Sunday and column 6 moves ahead 3 days to Saturday.
            calendarGregorian[0].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 1));
            calendarGregorian[1].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 2));
            calendarGregorian[2].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 3));
            calendarGregorian[3].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 4));
            calendarGregorian[4].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 5));
            calendarGregorian[5].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 6));
            calendarGregorian[6].add(Calendar.DAY_OF_MONTH, (-today.get(Calendar.DAY_OF_WEEK) + 7));

            // The week number comes from column 1 moved back to its week start, which is the same
            // day as column 0.
            Calendar date = calendarGregorian[1];
            Calendar weekStart = Calendar.getInstance();
            weekStart.setTimeInMillis(date.getTimeInMillis());
            weekStart.add(Calendar.DAY_OF_MONTH, (-weekStart.get(Calendar.DAY_OF_WEEK) + 1));
            // WEEK_OF_YEAR follows the default locale's week rules, so the number depends on those
            // rules.
            int weekNum = weekStart.get(Calendar.WEEK_OF_YEAR);
            // A late December week counted as week 1 of the next year is week 53 of this one.
            if (weekNum == 1 && weekStart.get(Calendar.MONTH) == Calendar.DECEMBER) {
                weekNum = 53;
            }
            // Each earlier year adds 52 weeks; week 10 in the year with offset 104 gives index 114
            // in weekInt.
            if (weekStart.get(Calendar.YEAR) == 2023) {
                weekNum = weekNum + 260;
            }
            if (weekStart.get(Calendar.YEAR) == 2022) {
                weekNum = weekNum + 208;
            }
            if (weekStart.get(Calendar.YEAR) == 2021) {
                weekNum = weekNum + 156;
            } else if (weekStart.get(Calendar.YEAR) == 2020) {
                weekNum = weekNum + 104;
            } else if (weekStart.get(Calendar.YEAR) == 2019) {
                weekNum = weekNum + 52;
            }
            currentWeekOfYear = weekNum;
        }

        // weekText is always updated here, even when hidden, so the label is already right when a
        // two-week schedule is turned on.
        if (weekInt[currentWeekOfYear] == 0) {
            weekText.setText(getString(R.string.Week) + " 1");
        } else {
            weekText.setText(getString(R.string.Week) + " 2");
        }

        for (int i = 0; i < 7; i++) {
            dateDayOfMonth[i] = calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
        }

        for (int i = 0; i < 7; i++) {
            dayTextView[i].setText("" + dateDayOfMonth[i]);
        }

        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the Calendar day constants and leaves index 0 empty,
            // so i + 1 makes column 0 show Sunday's name.
            dayOfWeekTextView[i].setText(dayNames[i + 1].toUpperCase(Locale.getDefault()));
        }

        updateViews();
        updateMonthTitle();

        numEnabledClasses = 0;
        numEnabledDates = 0;
        // The default makes only class id 0 visible; the string needs at least 20 entries, one per
        // class id.
        String[] visibilityValues = preferences.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").split(",");
        for (int i = 0; i < classNumMax; i++) {
            if (visibilityValues[i].equals("true")) {
                enabledClasses[i] = true;
                numEnabledClasses++;
            } else {
                enabledClasses[i] = false;
            }
        }

        // The default shows columns 1 to 5, Monday to Friday; split drops the trailing empty entry
        // and leaves exactly seven values.
        String[] dayStatus = preferences.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
        for (int i = 0; i < 7; i++) {
            if (dayStatus[i].equals("true")) {
                enabledDates[i] = true;
                numEnabledDates++;
            } else {
                enabledDates[i] = false;
            }
        }

        // Clearing every flag first lets a holiday deleted in settings disappear on the next
        // refresh.
        for (int i = 0; i < dayCount; i++) {
            holidayFlags[i] = false;
            holidayNames[i] = "";
        }

        // Stored as pairs of name and day index
        String[] holidayValues = preferences.getString("holidays", " , ").split(",");
        // Blank entries pad both ends, so pairs start at index 1; " ,Break,45,Exam,-1, " splits
        // into 6 parts, giving (6 - 2) / 2 = 2 pairs, where day 45 is flagged as "Break" and the
        // -1 pair is skipped.
        int maxHolidays = ((holidayValues.length) - 2) / 2;
        for (int i = 0; i < maxHolidays; i++) {
            int holidayIndex = Integer.parseInt(holidayValues[(i * 2) + 2]);
            if (holidayIndex >= 0) {
                holidayNames[holidayIndex] = holidayValues[(i * 2) + 1].replace("*!", ",");
                holidayFlags[holidayIndex] = true;
            }
        }

        // loadClassSettings has to run before the loop below, which reads classNum to map rows to
        // class ids.
        loadClassSettings();
        loadNotes();

        for (int i = 0; i < classNumMax; i++) {
            for (int j = 0; j < 7; j++) {
                // The text comes from loadNotes, which has already turned the "*!" and "#!"
                // escapes into commas and line breaks.
                cellTextView[i][j].setText(cellNotes[classNum[i]][j]);
            }
        }
        // updateCellColors reads cellNotes and the class day flags loaded above, and updateTable
        // reads enabledDates and enabledClasses, so both run after the loading steps.
        updateCellColors();
        updateTable();
        updateClasses();

        // Sizes in pixels; on a phone at density 2 the time column is 176 px, the minimum cell 220
        // px and the maximum height 300 px.
        int timeCellWidth = (int) (scale * 80 * tabletScaleFactor + 0.5);
        int minCellSize = (int) (scale * 100 * tabletScaleFactor + 0.5);
        int maxHeight = (int) (scale * 150);
        int cWidth;
        // On screens wider than 500 dp the enabled days share the width beside the time column;
        // narrower screens start from the minimum size and scroll horizontally.
        if (screenWidthDp > 500) {
            cWidth = (screenWidthPx - timeCellWidth) / numEnabledDates;
        } else {
            cWidth = minCellSize;
        }
        if (cWidth < minCellSize) cWidth = minCellSize;

        // The height left after 210 dp of bars is shared by the visible classes; 1800 px at
        // density 2 leaves 1380 px, and 6 classes give 230 px, inside the 220 to 300 px clamp.
        int cHeight = (int) (screenHeightPx - scale * 210 + 0.5f) / numEnabledClasses;

        if (cHeight < minCellSize) cHeight = minCellSize;
        if (cHeight > maxHeight) cHeight = maxHeight;

        timeLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(cWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        for (int i = 0; i < 7; i++) {
            llCellsList[i].setLayoutParams(new LinearLayout.LayoutParams(cWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        for (int i = 0; i < classNumMax; i++) {
            ViewGroup.LayoutParams classNameParams = className[i].getLayoutParams();
            // The class name box leaves 14 padding units of the card height for the icon row, the
            // time line and padding.
            classNameParams.height = cHeight - 14 * paddingUnit;
            className[i].setLayoutParams(classNameParams);
            listItem[i].setLayoutParams(new LinearLayout.LayoutParams(cWidth, cHeight));
        }

        // The note text leaves 45 dp of the cell width for the more-dots button placed beside it.
        LinearLayout.LayoutParams cellTextParams = new LinearLayout.LayoutParams((cWidth - (int) (scale * 45)), LinearLayout.LayoutParams.MATCH_PARENT);
        for (int j = 0; j < classNumMax; j++) {
            for (int i = 0; i < 7; i++) {
                cellLayouts[j][i].setLayoutParams(new LinearLayout.LayoutParams(cWidth, cHeight));
                cellTextView[j][i].setLayoutParams(cellTextParams);
            }
        }
    }

    /**
     * Turns two times given in minutes after midnight into a range; 510 and 600 give "8:30 - 10:00
     * AM" on a 12-hour device, and 690 and 780 give "11:30 AM - 1:00 PM" because the two times
     * fall on different halves of the day.
     */
    public String formatTimeRange(int startTime, int stopTime) {
        int startHour = startTime / 60;
        int startMinute = startTime % 60;
        int stopHour = stopTime / 60;
        int stopMinute = stopTime % 60;

        // Only the hour and minute of these Calendars matter; the date part is today and is never
        // printed.
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, startHour);
        calStart.set(Calendar.MINUTE, startMinute);

        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, stopHour);
        calEnd.set(Calendar.MINUTE, stopMinute);

        // Using SimpleDateFormat to format the date
        SimpleDateFormat sdf24hr = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat sdf12hr1 = new SimpleDateFormat("h:mm", Locale.getDefault());
        SimpleDateFormat sdf12hr2 = new SimpleDateFormat("h:mm a", Locale.getDefault());
        String stringToShow;
        // Follows the device's 24-hour setting rather than the locale.
        if (DateFormat.is24HourFormat(this)) {
            stringToShow = sdf24hr.format(new Date(calStart.getTimeInMillis())) + " - " + sdf24hr.format(new Date(calEnd.getTimeInMillis()));
        } else {
            // The AM/PM marker is shown once when both times are on the same half of the day
            if (startTime < 12 * 60 && stopTime < 12 * 60 || startTime >= 12 * 60 && stopTime >= 12 * 60) {
                stringToShow = sdf12hr1.format(new Date(calStart.getTimeInMillis())) + " - " + sdf12hr2.format(new Date(calEnd.getTimeInMillis()));
            } else
                stringToShow = sdf12hr2.format(new Date(calStart.getTimeInMillis())) + " - " + sdf12hr2.format(new Date(calEnd.getTimeInMillis()));
        }
        return stringToShow;
    }

    /**
     * Handles one Amazon receipt: only subscription receipts that are not canceled and carry
     * premiumProductId extend the license by gracePeriod days, set paid and are reported as
     * fulfilled; any exception is caught and leaves the state as it was.
     */
    public void handleAmazonReceipt(final Receipt receipt, final UserData userData) {
        final ProductType productType = receipt.getProductType();
        switch (productType) {
            case SUBSCRIPTION:
                Log.d("ClassCalendarAmazon", "handle subscription receipt: ");
                Log.d("ClassCalendarAmazon", "Receipt: ");
                try {
                    if (receipt.isCanceled()) {
                        break;
                    }
                    if (receipt.getSku().equals(premiumProductId)) {
                        nextLicenseCheckInDays = (int) (System.currentTimeMillis() / 86400000L + gracePeriod);
                        if (!preferences.contains("classVisibility")) {
                            prefsEd.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                        }
                        prefsEd.putInt("nextLicenseCheckInDays", nextLicenseCheckInDays);
                        prefsEd.commit();
                        daysLeft = gracePeriod;
                        paid = true;
                        ((GlobalVar) getApplicationContext()).setLoggedIn(Boolean.TRUE);
                        // Fulfillment is reported only after the license values are committed.
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    }
                    prefsEd.commit();
                } catch (final Throwable e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads class names, display order and weekday flags; the two comma lists carry a blank first
     * entry, so class id i is read at index i + 1, and an empty name becomes the ClassText string
     * followed by the id plus one, e.g. id 2 shows number 3.
     */
    public void loadClassSettings() {
        String[] nameList = preferences.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        String[] classSortInt = preferences.getString("classSortInt", " ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ").split(",");

        for (int i = 0; i < classNumMax; i++) {
            // classNum[i] is the class id shown in display row i, while classNames stays indexed
            // by class id.
            classNum[i] = Integer.parseInt(classSortInt[i + 1]);
            if (nameList[i + 1].equals("")) {
                classNames[i] = getString(R.string.ClassText) + " " + (i + 1);
            } else {
                classNames[i] = nameList[i + 1];
            }
        }

        for (int i = 0; i < classNumMax; i++) {
            // Class names are shown through the row mapping, so reordering never touches the name
            // list.
            className[i].setText(classNames[classNum[i]].replace("*!", ","));
        }

        String[] vArray;
        for (int j = 0; j < classNumMax; j++) {
            // The default marks Monday to Friday and sets the eighth flag, which lets
            // updateClasses show the class time.
            vArray = preferences.getString("classDays" + j, "false,true,true,true,true,true,false,true").split(",");
            for (int i = 0; i < 8; i++) {
                if (vArray[i].equals("true")) {
                    classDays[j][i] = true;
                } else {
                    classDays[j][i] = false;
                }
            }
        }

        for (int j = 0; j < classNumMax; j++) {
            // Week-2 flags use the key "classDays2-" plus the id, with the same eight-value layout
            // and default.
            vArray = preferences.getString("classDays2-" + j, "false,true,true,true,true,true,false,true").split(",");
            for (int i = 0; i < 8; i++) {
                if (vArray[i].equals("true")) {
                    classDays2[j][i] = true;
                } else {
                    classDays2[j][i] = false;
                }
            }
        }
    }

    /**
     * Rebuilds cellNotes for the seven shown days from the "s", "d" and "hw" keys of each day
     * index; a holiday puts its name in every class, otherwise each enabled note type is appended
     * with a blank line after it, and "new" means nothing was saved for that day.
     */
    public void loadNotes() {
        // Every slot is emptied first because the note text below is appended with +=.
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 7; j++) {
                cellNotes[i][j] = "";
            }
        }

        String standardNote;
        String lessonNote;
        String homeworkNote;
        for (int i = 0; i < 7; i++) {
            int dOY = calendarGregorian[i].get(Calendar.DAY_OF_YEAR);
            if (calendarGregorian[i].get(Calendar.YEAR) == 2023) {
                dOY = dOY + 1826;
            } else if (calendarGregorian[i].get(Calendar.YEAR) == 2022) {
                dOY = dOY + 1461;
            } else if (calendarGregorian[i].get(Calendar.YEAR) == 2021) {
                dOY = dOY + 1096;
            } else if (calendarGregorian[i].get(Calendar.YEAR) == 2020) {
                dOY = dOY + 730;
            } else if (calendarGregorian[i].get(Calendar.YEAR) == 2019) {
                dOY = dOY + 365;
            }
            standardNote = preferences.getString("s" + dOY, "new");
            lessonNote = preferences.getString("d" + dOY, "new");
            homeworkNote = preferences.getString("hw" + dOY, "new");
            // A holiday hides that day's notes and shows the holiday name in every row.
            if (holidayFlags[dOY]) {
                for (int j = 0; j < classNumMax; j++) {
                    cellNotes[j][i] = holidayNames[dOY];
                }
            } else {
                if (showStandardNotes && !standardNote.equals("new")) {
                    // Each note string has a blank first entry, so class id j is at j + 1; "*!"
                    // becomes a comma and "#!" a line break.
                    String[] s_data = standardNote.split(",");
                    for (int j = 0; j < classNumMax; j++) {
                        if (!s_data[j + 1].equals("")) {
                            cellNotes[j][i] += ((s_data[j + 1].replace("*!", ",").replace("#!", "\n"))
                                    + "\n\n");
                        }
                    }
                }
                if (showLessonNotes && !lessonNote.equals("new")) {
                    String[] d_data = lessonNote.split(",");
                    for (int j = 0; j < classNumMax; j++) {
                        if (!d_data[j + 1].equals("")) {
                            cellNotes[j][i] += ((d_data[j + 1].replace("*!", ",").replace("#!", "\n"))
                                    + "\n\n");
                        }
                    }
                }
                if (showHomeworkNotes && !homeworkNote.equals("new")) {
                    String[] hw_data = homeworkNote.split(",");
                    for (int j = 0; j < classNumMax; j++) {
                        if (!hw_data[j + 1].equals("")) {
                            cellNotes[j][i] += ((hw_data[j + 1].replace("*!", ",").replace("#!", "\n"))
                                    + "\n\n");
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies cellNotes into the text views through the row-to-class mapping, so it must run after
     * loadNotes and after any change to classNum.
     */
    public void refreshNoteText() {
        for (int i = 0; i < classNumMax; i++) {
            for (int j = 0; j < 7; j++) {
                cellTextView[i][j].setText(cellNotes[classNum[i]][j].replace("*!", ",").replace("#!", "\n"));
            }
        }
    }

    /**
     * Re-adds the reused views in the current order, keeping only enabled days and classes; each
     * container is emptied first because Android refuses to add a view that already has a parent.
     */
    public void updateTable() {
        headerRow.removeAllViews();
        for (int i = 0; i < 7; i++) {
            if (enabledDates[i]) headerRow.addView(llCellsList[i]);
        }

        classSummary.removeAllViews();
        for (int i = 0; i < classNumMax; i++) {
            // Rows are added in display order, so a class hidden through enabledClasses leaves no
            // gap.
            if (enabledClasses[classNum[i]]) classSummary.addView(listItem[i]);
        }

        sortedClassSchedule.removeAllViews();
        for (int i = 0; i < classNumMax; i++) {
            rowLinearLayouts[i].removeAllViews();
            for (int j = 0; j < 7; j++) {
                if (enabledDates[j]) rowLinearLayouts[i].addView(cellLayouts[i][j]);
            }
            if (enabledClasses[classNum[i]]) sortedClassSchedule.addView(rowLinearLayouts[i]);
        }
    }

    public void updateMonthTitle() {
        // The title uses the months of columns 1 and 5 and the year of column 2; a Monday to
        // Friday week within one month gives e.g. "Mar" plus the year, and one crossing a month
        // gives "Mar/Apr" plus the year.
        int monthFirst = calendarGregorian[1].get(Calendar.MONTH);
        int monthLast = calendarGregorian[5].get(Calendar.MONTH);
        int dayYear = calendarGregorian[2].get(Calendar.YEAR);
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        String[] calendarShortMonth = dateFormatSymbols.getShortMonths();
        for (int i = 0; i < shortMonthNames.length; i++) {
            shortMonthNames[i] = calendarShortMonth[i];
        }

        if (monthFirst == monthLast) {
            monthTitle.setText(shortMonthNames[monthFirst] + " " + dayYear);
        } else {
            monthTitle.setText(shortMonthNames[monthFirst] + "/" + shortMonthNames[monthLast] + " " + dayYear);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalVar MyGlobalVars = (GlobalVar) getApplicationContext();
        // ready is cleared here and again in updateClasses; updateCellColors reads it with
        // loggedIn to decide which more-buttons stay hidden.
        MyGlobalVars.ready = false;
        MyGlobalVars.store = storeName;
        // The installer name each store uses is kept in two parts; the grid listeners compare
        // their concatenation with the real installer.
        if (checkInstallerSource) {
            if (storeName.equals("Google")) {
                prefix1 = "com.android.ve";
                prefix2 = "nding";
            } else if (storeName.equals("Amazon")) {
                prefix1 = "com.amazon.ve";
                prefix2 = "nezia";
            } else {
                prefix1 = "com.sec.android.ap";
                prefix2 = "p.samsungapps";
            }
        }

        if (storeName.equals("Google")) {
            // The Purchases SDK is configured once here, and onStart then calls
            // Purchases.getSharedInstance, which depends on this setup having run.
            Purchases.setDebugLogsEnabled(true);
            Purchases.configure(this, "goog_REVENUECAT_API_KEY");
        }

        typedValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        // The editor is created once and reused; every later write goes through prefsEd and is
        // followed by commit.
        preferences = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEd = preferences.edit();
        lastBackupTimeMs = preferences.getLong("lastBackupTimeMS", 0);
        showStandardNotes = preferences.getBoolean("showStandard", true);
        showLessonNotes = preferences.getBoolean("showLesson", true);
        showHomeworkNotes = preferences.getBoolean("showHomework", true);

        try {
            // getInstallerPackageName can throw for an unknown package; the failure is ignored and
            // the null check below then applies.
            installerPackageName = this.getPackageManager().getInstallerPackageName(this.getPackageName());
        } catch (Throwable e) {
        }
        if (installerPackageName == null) {
            installerPackageName = "";
        }

        if (this.getPackageName().equals("com.apps.ips.classplanner2")) official = true;
        else official = false;

        // test is fixed for the life of the activity; it is not recomputed when the clock passes
        // the end time later on.
        if (endOfTestPeriod > new Date().getTime()) {
            test = true;
        } else {
            test = false;
        }

        pickerCalendar = Calendar.getInstance();

        // Registering makes this activity receive the Amazon callbacks below.
        if (storeName.equals("Amazon")) {
            PurchasingService.registerListener(this, this);
        }

        if (storeName.equals("SS")) {
            billingHelper = iaphelper.SamsungIapHelper.getInstance(this);
            billingHelper.setOperationMode(2);
        }

        // Folders under the app's external files directory for manual, automatic and cloud backups
        // and for PDFs; onPause writes into AutoBackup and the backup tasks read from there.
        File backup = new File(getExternalFilesDir(null) + "/UserBackup");
        File autobackup = new File(getExternalFilesDir(null) + "/AutoBackup");
        File cloudBackup = new File(getExternalFilesDir(null) + "/CloudBackup");
        File pdfDir = new File(getExternalFilesDir(null) + "/PDF");
        if (!backup.exists()) {
            backup.mkdirs();
        }
        if (!autobackup.exists()) {
            autobackup.mkdirs();
        }
        if (!cloudBackup.exists()) {
            cloudBackup.mkdirs();
        }
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        scale = this.getResources().getDisplayMetrics().density;

        // Get screen dimensions
        Point size = new Point();
        // getSize reports the usable area, so the cell sizes in refreshCalendar leave out the
        // system bars.
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidthPx = size.x;
        screenHeightPx = size.y;
        screenWidthDp = (int) (screenWidthPx / scale);

        // Gets real screen width and height
        final DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars and are used only to classify the device.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        // Assigns device type and font size from the smallest screen dimension
        int smallestScreenWidth = (int) (metrics.widthPixels / scale);
        if (smallestScreenWidth > metrics.heightPixels / scale) {
            smallestScreenWidth = (int) (metrics.heightPixels / scale);
        }

        if (smallestScreenWidth < 480) { // Phones
            device = "phone";
            fontSize = 15;
            tabletScaleFactor = 1.1;
        } else if (smallestScreenWidth < 720) { // Small tablet
            device = "mtablet";
            fontSize = 16;
            tabletScaleFactor = 1.3;
        } else { // Large tablet
            device = "ltablet";
            fontSize = 18;
            tabletScaleFactor = 1.3;
        }

        paddingUnit = (int) (5 * scale);

        classSummary = new LinearLayout(this);
        classSummary.setOrientation(LinearLayout.VERTICAL);
        sortedClassSchedule = new LinearLayout(this);
        sortedClassSchedule.setOrientation(LinearLayout.VERTICAL);

        setContentView(R.layout.main_layout1);

        LinearLayout mainLinearLayout = findViewById(R.id.llMain);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        BottomAppBar bb = findViewById(R.id.bottom_app_bar);
        bb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
        bb.setElevation(20);
        bb.setPadding(0, 0, 0, 0);
        // Three equal buttons share the width minus 28 dp; above 600 dp each is fixed at 200 dp
        // and the row is centered with left padding, e.g. 2000 px at density 2 gives padding (2000
        // - 1200 - 56) / 2 = 372 px.
        int buttonWidth = (screenWidthPx - (int) (28 * scale)) / 3;
        int padding = 0;
        if (screenWidthDp > 600) {
            padding = (screenWidthPx - (int) (600 * scale) - (int) (28 * scale)) / 2;
            buttonWidth = (int) (200 * scale);
        }
        LinearLayout.LayoutParams layoutParamsWideWrap = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsWideWrap.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.CENTER;

        LinearLayout weekback = new LinearLayout(this);
        weekback.setOrientation(LinearLayout.VERTICAL);
        weekback.setPadding(0, 2 * paddingUnit, 0, 2 * paddingUnit);
        weekback.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        weekback.setBackgroundResource(typedValue.resourceId);
        weekback.setOnClickListener(previousWeekListener);
        ImageView worIconBack = new ImageView(this);
        worIconBack.setImageResource(R.drawable.vector_previous);
        worIconBack.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        worIconBack.setLayoutParams(iconParams);
        weekback.addView(worIconBack);

        LinearLayout todayLL = new LinearLayout(this);
        todayLL.setOrientation(LinearLayout.VERTICAL);
        todayLL.setPadding(0, paddingUnit, 0, paddingUnit);
        todayLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        todayLL.setBackgroundResource(typedValue.resourceId);

        // Jumps back to the week containing today: column 0 goes to this week's Sunday and each
        // later column is copied from the previous one and moved one day.
        todayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                calendarGregorian[0] = Calendar.getInstance();
                calendarGregorian[0].add(Calendar.DAY_OF_MONTH, -weekDay + 1);
                int dayOfMonth = calendarGregorian[0].get(Calendar.DAY_OF_MONTH);
                dayTextView[0].setText("" + dayOfMonth);
                for (int i = 1; i < 7; i++) {
                    calendarGregorian[i].setTime(calendarGregorian[i - 1].getTime());
                    calendarGregorian[i].add(Calendar.DAY_OF_MONTH, 1);
                    dayOfMonth = calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
                    dayTextView[i].setText("" + dayOfMonth);
                }
                // Recomputes the week number the same way refreshCalendar does, so the label and
                // weekInt lookup match the new week.
                if (dualWeekSchedule) {
                    Calendar secondDay = calendarGregorian[1];
                    Calendar weekStart = Calendar.getInstance();
                    weekStart.setTimeInMillis(secondDay.getTimeInMillis());
                    weekStart.add(Calendar.DAY_OF_MONTH, (-weekStart.get(Calendar.DAY_OF_WEEK) + 1));
                    int weekNum = weekStart.get(Calendar.WEEK_OF_YEAR);
                    if (weekNum == 1 && weekStart.get(Calendar.MONTH) == Calendar.DECEMBER) {
                        weekNum = 53;
                    }
                    if (weekStart.get(Calendar.YEAR) == 2023) {
                        weekNum = weekNum + 260;
                    }
                    if (weekStart.get(Calendar.YEAR) == 2022) {
                        weekNum = weekNum + 208;
                    }
                    if (weekStart.get(Calendar.YEAR) == 2021) {
                        weekNum = weekNum + 156;
                    } else if (weekStart.get(Calendar.YEAR) == 2020) {
                        weekNum = weekNum + 104;
                    } else if (weekStart.get(Calendar.YEAR) == 2019) {
                        weekNum = weekNum + 52;
                    }
                    currentWeekOfYear = weekNum;

                    if (weekInt[currentWeekOfYear] == 0) {
                        weekText.setText(getString(R.string.Week) + " 1");
                    } else {
                        weekText.setText(getString(R.string.Week) + " 2");
                    }
                }
                updateViews();
                loadNotes();
                refreshNoteText();
                updateCellColors();
                updateMonthTitle();
                // Unlike the week arrows, this button reloads class times even when only one week
                // type is used.
                updateClasses();
            }
        });

        TextView todayText = new TextView(this);
        todayText.setTypeface(Typeface.create("sans-serif", (Typeface.NORMAL)));
        todayText.setText(getString(R.string.ThisWeek).toUpperCase(Locale.getDefault()));
        todayText.setTextColor(ContextCompat.getColor(this, R.color.colorBottomBarIcon));
        todayText.setTextSize(14);
        todayText.setLayoutParams(layoutParamsWideWrap);
        todayText.setGravity(Gravity.CENTER);
        todayLL.addView(todayText);

        LinearLayout weekForward = new LinearLayout(this);
        weekForward.setOrientation(LinearLayout.VERTICAL);
        weekForward.setPadding(0, 2 * paddingUnit, 0, 2 * paddingUnit);
        weekForward.setBackgroundResource(typedValue.resourceId);
        weekForward.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        weekForward.setOnClickListener(nextWeekListener);
        ImageView worIconForward = new ImageView(this);
        worIconForward.setImageResource(R.drawable.vector_next);
        worIconForward.setColorFilter(ContextCompat.getColor(this, R.color.colorBottomBarIcon), PorterDuff.Mode.MULTIPLY);
        worIconForward.setLayoutParams(iconParams);
        weekForward.addView(worIconForward);

        LinearLayout toolbarLL = new LinearLayout(this);
        toolbarLL.setPadding(padding, 0, 0, 0);
        toolbarLL.setOrientation(LinearLayout.HORIZONTAL);
        toolbarLL.setGravity(Gravity.CENTER_VERTICAL);
        toolbarLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        toolbarLL.addView(weekback);
        toolbarLL.addView(todayLL);
        toolbarLL.addView(weekForward);
        bb.addView(toolbarLL);

        monthTitle = findViewById(R.id.toolbarMonth);
        monthTitle.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        monthTitle.setText("Month");
        monthTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts from column 0, the first day of the shown week.
                pickerCalendar.setTimeInMillis(calendarGregorian[0].getTimeInMillis());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                CalendarFlagListener dateSetListener = new CalendarFlagListener(ClassCalendar.this);
                DialogFragment dateFragment = new WeekDatePickerFragment();
                // The fragment reads its context, target and starting date from static fields, so
                // they are set before show; CalendarFlagListener receives the chosen date.
                WeekDatePickerFragment.context = ClassCalendar.this;
                WeekDatePickerFragment.target = dateSetListener;
                WeekDatePickerFragment.year = pickerCalendar.get(Calendar.YEAR);
                WeekDatePickerFragment.month = pickerCalendar.get(Calendar.MONTH);
                WeekDatePickerFragment.day = pickerCalendar.get(Calendar.DAY_OF_MONTH);
                dateFragment.setArguments(new Bundle());
                dateFragment.show(transaction, "DateDialogFragmentMainView");
            }
        });
        monthTitle.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        Toolbar toolbar = findViewById(R.id.toolbar1);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);

        toolbar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar.setElevation(10);

        // Dark status bar icons in light mode
        if ((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_NO) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // The status bar takes the same color as the toolbar in both light and dark mode.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        headerRow = new LinearLayout(this);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        LinearLayout headerLayout = findViewById(R.id.llHeader);
        // The header row is 15 padding units tall, e.g. 150 px at density 2.
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingUnit * 15));
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        headerLayout.setClipToPadding(false);
        // The Amazon build uses a lower header elevation than the other stores.
        if (storeName.equals("Amazon")) {
            headerLayout.setElevation(2);
        } else {
            headerLayout.setElevation(10);
        }

        LinearLayout scrollColumn = new LinearLayout(this);
        scrollColumn.setOrientation(LinearLayout.VERTICAL);

        LinearLayout dateTimeRow = new LinearLayout(this);
        dateTimeRow.setOrientation(LinearLayout.HORIZONTAL);

        NestedScrollView wl = findViewById(R.id.nestedScroll);

        // Header and body scroll horizontally together
        svHeader = new ObservableHorizontalScrollView(this);
        svHeader.setClipToPadding(false);
        svHeader.setScrollbarFadingEnabled(false);
        svHeader.setHorizontalScrollBarEnabled(false);

        sv = new ObservableHorizontalScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);

        svHeader.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Copying x each way keeps the header and body aligned; scrollTo does not report a
                // change when the position is already the same, so the two listeners do not call
                // each other forever.
                sv.scrollTo(x, y);
            }
        });

        sv.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                svHeader.scrollTo(x, y);
            }
        });

        // Same width formula as refreshCalendar, used here for the class name and time text before
        // refreshCalendar sets the final sizes.
        final int timeCellWidth = (int) (scale * 80 * tabletScaleFactor + 0.5f);

        timeLinearLayout = new LinearLayout(this);
        timeLinearLayout.setOrientation(LinearLayout.VERTICAL);
        timeLinearLayout.setGravity(Gravity.CENTER);
        // Only an initial width; refreshCalendar replaces it with the computed cell width.
        timeLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(timeCellWidth + (2 * paddingUnit), LinearLayout.LayoutParams.MATCH_PARENT));

        weekText = new TextView(this);
        weekText.setTextSize(15);
        weekText.setGravity(Gravity.CENTER);
        weekText.setBackgroundResource(typedValue.resourceId);
        weekText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        weekText.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        // Tapping the week label lets the user say whether the shown week is week 1 or week 2.
        weekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekTypePopup(weekText);
            }
        });

        ImageView settingsTool = new ImageView(this);
        settingsTool.setImageResource(R.drawable.vector_settings);
        settingsTool.setBackgroundResource(typedValue.resourceId);
        settingsTool.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        settingsTool.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        // The settings icon at the top of the time column opens the general settings screen.
        settingsTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassCalendar.this, SettingsGeneral.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", device);
                startActivity(intent);
            }
        });

        LinearLayout tSLL = new LinearLayout(this);
        tSLL.setOrientation(LinearLayout.HORIZONTAL);
        tSLL.setGravity(Gravity.CENTER_HORIZONTAL);
        tSLL.addView(settingsTool);
        timeLinearLayout.addView(tSLL);
        timeLinearLayout.addView(weekText);

        new TableRow.LayoutParams().setMargins(1, 1, 1, 1);

        // Day of week headers
        for (int i = 0; i < 7; i++) {
            llCellsList[i] = new LinearLayout(this);
            llCellsList[i].setOrientation(LinearLayout.VERTICAL);
            // The tag column + 80 is what dayCardListener decodes.
            llCellsList[i].setTag(i + 80);
            llCellsList[i].setPadding(0, 0, 0, paddingUnit);
            llCellsList[i].setBackgroundResource(typedValue.resourceId);
            llCellsList[i].setOnClickListener(dayCardListener);

            dayOfWeekTextView[i] = new TextView(this);
            dayOfWeekTextView[i].setGravity(Gravity.CENTER);
            dayOfWeekTextView[i].setTypeface(Typeface.create("sans-serif-medium", (Typeface.NORMAL)));
            dayOfWeekTextView[i].setTextSize(fontSize - 4);
            dayOfWeekTextView[i].setPadding(0, paddingUnit, 0, paddingUnit);

            dayTextView[i] = new TextView(this);
            dayTextView[i].setTextSize(fontSize + 6);
            dayTextView[i].setTypeface(Typeface.create("sans-serif", (Typeface.NORMAL)));
            dayTextView[i].setGravity(Gravity.CENTER);

            llCellsList[i].addView(dayOfWeekTextView[i]);
            llCellsList[i].addView(dayTextView[i]);
        }

        // Class list (class name and class time)
        for (int i = 0; i < classNumMax; i++) {

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.START);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, paddingUnit * 7));

            settingIcons[i] = new ImageView(this);
            settingIcons[i].setImageResource(R.drawable.vector_settings);
            settingIcons[i].setMaxWidth(paddingUnit * 6);
            settingIcons[i].setMaxHeight(paddingUnit * 6);
            settingIcons[i].setPadding(paddingUnit, paddingUnit * 3 / 2, paddingUnit, paddingUnit * 3 / 2);
            settingIcons[i].setBackgroundResource(typedValue.resourceId);

            // row is captured per card, but the class id is looked up at click time, so the icon
            // follows the class after reordering.
            final int row = i;
            settingIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ClassCalendar.this, ClassInfo.class);
                    intent.putExtra("scale", scale);
                    intent.putExtra("deviceType", device);
                    intent.putExtra("classId", classNum[row]);
                    startActivity(intent);
                }
            });

            LinearLayout infoRightLinearLayout = new LinearLayout(this);
            infoRightLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            infoRightLinearLayout.setGravity(Gravity.END);

            infoIcons[i] = new ImageView(this);
            infoIcons[i].setImageResource(R.drawable.vector_more_dots_h);
            infoIcons[i].setMaxWidth(paddingUnit * 5);
            infoIcons[i].setMaxHeight(paddingUnit * 5);
            infoIcons[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            infoIcons[i].setBackgroundResource(typedValue.resourceId);

            infoIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView anchor = infoIcons[row];
                    // Visible classes in display order
                    int[] classVisible = new int[20];
                    int visibleCount = 0;
                    for (int i = 0; i < 20; i++) {
                        if (enabledClasses[classNum[i]]) {
                            classVisible[visibleCount] = classNum[i];
                            visibleCount++;
                        }
                    }

                    PopupMenu popup = new PopupMenu(ClassCalendar.this, anchor);
                    // Move Up is hidden for the first visible class and Move Down for the last;
                    // ClassSortMenuListener gets the display row and menu id 0 or 1.
                    if (classNum[row] != classVisible[0]) {
                        popup.getMenu().add(0, 0, 0, getString(R.string.MoveUp));
                    }
                    if (classNum[row] != classVisible[visibleCount - 1]) {
                        popup.getMenu().add(0, 1, 0, getString(R.string.MoveDown));
                    }

                    popup.setOnMenuItemClickListener(new ClassSortMenuListener(ClassCalendar.this, row));
                    popup.show();
                }
            });

            linearLayout.addView(settingIcons[i]);
            infoRightLinearLayout.addView(infoIcons[i]);
            linearLayout.addView(infoRightLinearLayout);

            className[i] = new TextView(this);
            // The tag row + 50 is what classNameCardListener decodes.
            className[i].setTag(i + 50);
            className[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            className[i].setBackgroundResource(typedValue.resourceId);
            className[i].setTypeface(Typeface.create("sans-serif-light", (Typeface.NORMAL)));
            className[i].setTextSize(fontSize - 2);
            className[i].setWidth(timeCellWidth);
            className[i].setGravity(Gravity.CENTER);
            className[i].setTextColor(Color.WHITE);
            // This rounded drawable replaces the ripple set above; updateCellColors tints it with
            // the class color.
            className[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            className[i].setOnClickListener(classNameCardListener);

            classTime[i] = new TextView(this);
            classTime[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            classTime[i].setTypeface(Typeface.create("sans-serif-light", (Typeface.NORMAL)));
            classTime[i].setTextSize(fontSize - 4);
            classTime[i].setWidth(timeCellWidth);
            classTime[i].setGravity(Gravity.CENTER);
            classTime[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
            classTime[i].setSingleLine(true);

            listItem[i] = new LinearLayout(this);
            listItem[i].setOrientation(LinearLayout.VERTICAL);
            listItem[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            listItem[i].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            listItem[i].addView(linearLayout);
            listItem[i].addView(className[i]);
            listItem[i].addView(classTime[i]);
            classSummary.addView(listItem[i]);
        }

        for (int i = 0; i < 7; i++) {
            headerRow.addView(llCellsList[i]);
        }

        int notePadding = (int) (scale * 4 + 0.5f);

        // One helper shared by every cell listener; its day value is passed both to getSavedField
        // and to CalendarMenuListener.
        ClassScheduleHelper i_SH = new ClassScheduleHelper();

        for (int row = 0; row < classNumMax; row++) {
            rowLinearLayouts[row] = new LinearLayout(this);
            for (int column = 0; column < 7; column++) {
                dayMoreButtons[row][column] = new ImageView(this);
                dayMoreButtons[row][column].setImageResource(R.drawable.vector_more_dots_h);
                dayMoreButtons[row][column].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                dayMoreButtons[row][column].setBackgroundResource(typedValue.resourceId);
                dayMoreButtons[row][column].setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);

                // The listeners capture the row and column. The class id and day are read at click
                // time, so week changes and reordering are honored.
                final int cellRow = row;
                final int cellColumn = column;
                dayMoreButtons[row][column].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int dateDoy = i_SH.getDayOfYearOffset(calendarGregorian[cellColumn]);
                        ImageView anchor = dayMoreButtons[cellRow][cellColumn];
                        int classId = classNum[cellRow];
                        ClassScheduleHelper SH = new ClassScheduleHelper();
                        String standardText = SH.getSavedField(ClassCalendar.this, dateDoy, classId, "standard");
                        String lessonText = SH.getSavedField(ClassCalendar.this, dateDoy, classId, "lesson");
                        String homeworkText = SH.getSavedField(ClassCalendar.this, dateDoy, classId, "hw");

                        PopupMenu popup = new PopupMenu(ClassCalendar.this, anchor);

                        // Menu ids: 0 is always offered, 1 only when the cell has no notes, 2 and
                        // 4 only when it has any, and 3 only when some note was copied before.
                        popup.getMenu().add(0, 0, 0, getString(R.string.MoveNotesFoward));

                        if ((standardText.equals("") && lessonText.equals("") && homeworkText.equals("")))
                            popup.getMenu().add(0, 1, 0, getString(R.string.MoveNotesBackward));
                        if (!(standardText.equals("") && lessonText.equals("") && homeworkText.equals("")))
                            popup.getMenu().add(0, 2, 0, getString(R.string.Copy));
                        if (!(copiedStandardNote.equals("") && copiedLessonNote.equals("") && copiedHomeworkNote.equals("")))
                            popup.getMenu().add(0, 3, 0, getString(R.string.Paste));
                        if (!(standardText.equals("") && lessonText.equals("") && homeworkText.equals("")))
                            popup.getMenu().add(0, 4, 0, getString(R.string.Delete));

                        popup.setOnMenuItemClickListener(new CalendarMenuListener(ClassCalendar.this, dateDoy, classId, standardText, lessonText, homeworkText, SH));
                        popup.show();
                    }
                });

                cellTextView[row][column] = new TextView(this);
                cellTextView[row][column].setTextColor(Color.rgb(245, 245, 245));
                // Same row * 10 + column + 100 tag that dayCellListener decodes.
                cellTextView[row][column].setTag(row * 10 + column + 100);
                cellTextView[row][column].setOnClickListener(dayCellListener);
                cellTextView[row][column].setTextSize(fontSize - 4);
                cellTextView[row][column].setTypeface(Typeface.create("sans-serif-light", (Typeface.NORMAL)));
                cellTextView[row][column].setPadding(notePadding, notePadding, notePadding, notePadding);

                // Long click shows all notes of the cell
                cellTextView[row][column].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int dateDoy = i_SH.getDayOfYearOffset(calendarGregorian[cellColumn]);
                        // Notes are read from storage at click time, so the dialog shows all three
                        // types even when a type is hidden on the grid.
                        String standardText = (i_SH.getSavedField(ClassCalendar.this, dateDoy, classNum[cellRow], "standard")).replace("*!", ",").replace("#!", "\n");
                        String lessonText = (i_SH.getSavedField(ClassCalendar.this, dateDoy, classNum[cellRow], "lesson")).replace("*!", ",").replace("#!", "\n");
                        String homeworkText = (i_SH.getSavedField(ClassCalendar.this, dateDoy, classNum[cellRow], "hw")).replace("*!", ",").replace("#!", "\n");

                        ScrollView scrollView1 = new ScrollView(ClassCalendar.this);
                        LinearLayout ll = new LinearLayout(ClassCalendar.this);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);

                        // Standard Notes Label
                        TextView standardTF = new TextView(ClassCalendar.this);
                        standardTF.setText(getString(R.string.Standard));
                        standardTF.setTypeface(null, Typeface.BOLD);
                        standardTF.setTextSize(15);

                        TextView standardTV = new TextView(ClassCalendar.this);
                        standardTV.setText(standardText);
                        standardTV.setPadding(paddingUnit, 0, 0, 0);
                        standardTV.setTextSize(13);

                        // Lesson Notes Label
                        TextView lessonTF = new TextView(ClassCalendar.this);
                        lessonTF.setText("\n" + getString(R.string.LessonNotes));
                        lessonTF.setTypeface(null, Typeface.BOLD);
                        lessonTF.setTextSize(15);

                        TextView lessonTV = new TextView(ClassCalendar.this);
                        lessonTV.setText(lessonText);
                        lessonTV.setPadding(paddingUnit, 0, 0, 0);
                        lessonTV.setTextSize(13);

                        // Homework Notes Label
                        TextView homeworkTF = new TextView(ClassCalendar.this);
                        homeworkTF.setText("\n" + getString(R.string.Homework));
                        homeworkTF.setTypeface(null, Typeface.BOLD);
                        homeworkTF.setTextSize(15);

                        TextView homeworkTV = new TextView(ClassCalendar.this);
                        homeworkTV.setText(homeworkText);
                        homeworkTV.setPadding(paddingUnit, 0, 0, 0);
                        homeworkTV.setTextSize(13);

                        ll.addView(standardTF);
                        ll.addView(standardTV);
                        ll.addView(lessonTF);
                        ll.addView(lessonTV);
                        ll.addView(homeworkTF);
                        ll.addView(homeworkTV);

                        scrollView1.addView(ll);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ClassCalendar.this);
                        builder.setTitle("")
                                .setView(scrollView1)
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.Dismiss), new ClassCalendarNoOpListener(ClassCalendar.this));
                        AlertDialog a = builder.create();
                        a.show();
                        return true; // If this is set to false, then the onClick method will trigger as well
                    }
                });

                cellContainers[row][column] = new LinearLayout(this);
                cellContainers[row][column].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Clipping to the outline keeps the text and button inside the rounded background.
                cellContainers[row][column].setClipToOutline(true);
                cellContainers[row][column].setOrientation(LinearLayout.HORIZONTAL);
                cellContainers[row][column].setPadding(0, 0, 0, 0);
                cellContainers[row][column].addView(cellTextView[row][column]);
                cellContainers[row][column].addView(dayMoreButtons[row][column]);

                // The outer layout's padding leaves a gap between neighbouring cells, and
                // updateTable adds these outer layouts to the rows.
                cellLayouts[row][column] = new LinearLayout(this);
                cellLayouts[row][column].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                cellLayouts[row][column].setClipToPadding(false);
                cellLayouts[row][column].setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
                cellLayouts[row][column].addView(cellContainers[row][column]);
            }
        }

        // Header: time column next to the scrolling day headers; body: class cards next to the
        // scrolling grid, with the subscription message below, all inside the vertical
        // NestedScrollView.
        headerLayout.addView(timeLinearLayout);
        headerLayout.addView(svHeader);
        svHeader.addView(headerRow);
        sv.addView(sortedClassSchedule);
        scrollColumn.addView(sv);
        dateTimeRow.addView(classSummary);
        dateTimeRow.addView(scrollColumn);

        subscString = new TextView(this);
        subscString.setText(getString(R.string.MainScreenSubscriptionMessage));
        // The subscription message stays visible until paid is true in onStart or refreshCalendar.
        subscString.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(dateTimeRow);
        contentLayout.addView(subscString);
        wl.addView(contentLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daily_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.Feedback:
                Uri url = Uri.parse("https://feedback.example/classplanner/viewform");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
                startActivity(launchBrowser);
                break;

            case R.id.Help:
                // The flag is reset when the overlay is tapped away, so Help can show it again.
                if (!tipOverlayVisible) {
                    showTipOverlay();
                }
                break;

            case R.id.OtherApps:
                Intent i2 = new Intent(ClassCalendar.this, OtherApps.class);
                i2.putExtra("deviceType", device);
                i2.putExtra("scale", scale);
                startActivity(i2);
                break;

            case R.id.PDF:
                // Remove the previous summary before a new one is created
                File file = new File(getExternalFilesDir(null) + "/PDF/Weekly_Summary.pdf");

                if (file.exists()) file.delete();

                // The WebView is never attached to the screen; it is given a fixed 1400 x 1000
                // layout and passed to WeeklySummaryWebViewClient when the HTML loads.
                final WebView webview = new WebView(this);
                webview.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
                webview.layout(0, 0, 1400, 1000);
                webview.getSettings().setLoadWithOverviewMode(true);
                webview.getSettings().setUseWideViewPort(true);

                int totalDays = 0;
                ClassScheduleHelper sh = new ClassScheduleHelper();
                StringBuilder builder1 = new StringBuilder();
                builder1.append("<html><head>");
                builder1.append("<style type=\"text/css\">\n" +
                        "tr { page-break-inside:avoid }" +
                        "</style>");

                builder1.append("<style>\n" +
                        "td.orange {background-color: #ff9933;}\n" +
                        "th.roundRight {border-radius: 0 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                        "color: #FFFFFF}\n" +
                        "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                        "    color: #FFFFFF}\n" +
                        "td.roundAll {border-radius: 10px 10px 10px 10px}\n" +
                        "td.roundBottomRight {border-radius: 0 0 10px 0}\n" +
                        "td.roundBottomLeft {border-radius: 0 0 0 10px}\n" +
                        ".watermark {\n" +
                        "    position: fixed;\n" +
                        "    color: #929292;\n" +
                        "    opacity: 0.25;\n" +
                        "    font-size: 130;\n" +
                        "    transform: rotate(-15deg);\n" +
                        "    width: 100%;\n" +
                        "    top: 10%;    \n" +
                        "    text-align: center;\n" +
                        "    background-repeat: repeat-y;\n" +
                        "    z-index: 0;\n" +
                        "}" +
                        "</style>\n\n");

                builder1.append("</head>");
                // The watermark div is added only without a subscription.
                if (!paid) {
                    builder1.append("<div class = \"watermark\">" + "<I>" + getString(R.string.WaterMarkText) + "</I>" + "</div>");
                }
                builder1.append("<table width=\"100%\" border=\"0\" cellspacing = \"4\" cellpadding = \"4\">");
                builder1.append("<tr><td width=\"15%\"></td>");
                for (int i = 0; i < 7; i++) {
                    if (enabledDates[i]) {
                        totalDays++;
                    }
                }

                // The class column takes 15 percent and the days share the remaining 85 with
                // integer division, e.g. 5 days get 17 percent each.
                int pdfCellWidth = 85 / totalDays; // percentage of the table width
                for (int i = 0; i < 7; i++) {
                    if (enabledDates[i]) {
                        builder1.append("<td width=\"" + pdfCellWidth + "%\" align=\"center\">");
                        builder1.append(
                                dayOfWeekTextView[i].getText().toString() +
                                        "<br>" +
                                        shortMonthNames[calendarGregorian[i].get(Calendar.MONTH)] +
                                        " " +
                                        dayTextView[i].getText().toString());
                        builder1.append("</td>");
                    }
                }
                builder1.append("</tr>");

                // Separate from cellNotes: indexed by day then class id, holding all three note
                // types with bold labels and HTML line breaks, whatever the on-screen toggles are.
                final String[][] cellNotes2 = new String[7][20];
                // Cell notes by day and class
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 20; j++) {
                        cellNotes2[i][j] = "";
                    }
                }

                for (int i = 0; i < 7; i++) {
                    int dOY = sh.getDayOfYearOffset(calendarGregorian[i]);
                    String standardNote = preferences.getString("s" + dOY, "new");
                    String lessonNote = preferences.getString("d" + dOY, "new");
                    String homeworkNote = preferences.getString("hw" + dOY, "new");
                    // Holiday days stay empty here; the table step writes the holiday name into
                    // those cells.
                    if (!holidayFlags[dOY]) {
                        if (!standardNote.equals("new")) {
                            String[] s_data = standardNote.split(",");
                            for (int k = 0; k < 20; k++) {
                                if (!s_data[k + 1].equals("")) {
                                    cellNotes2[i][k] += ("<span style=\"font-weight:bold\">" +
                                            getString(R.string.Standard) +
                                            ":</span> " +
                                            s_data[k + 1].replace(
                                                    "*!", ",").replace("#!", "<br>") + "<br><br>");
                                }
                            }
                        }
                        if (!lessonNote.equals("new")) {
                            String[] d_data = lessonNote.split(",");
                            for (int k = 0; k < 20; k++) {
                                if (!d_data[k + 1].equals("")) {
                                    cellNotes2[i][k] += ("<span style=\"font-weight:bold\">" +
                                            getString(R.string.LessonNotes) +
                                            ":</span> " +
                                            d_data[k + 1].replace(
                                                    "*!", ",").replace("#!", "<br>") + "<br><br>");
                                }
                            }
                        }
                        if (!homeworkNote.equals("new")) {
                            String[] hw_data = homeworkNote.split(",");
                            for (int k = 0; k < 20; k++) {
                                if (!hw_data[k + 1].equals("")) {
                                    cellNotes2[i][k] += ("<span style=\"font-weight:bold\">" +
                                            getString(R.string.Homework) +
                                            ": </span>" +
                                            hw_data[k + 1].replace(
                                                    "*!", ",").replace("#!", "<br>") + "<br><br>");
                                }
                            }
                        }
                    }
                }

                for (int j = 0; j < 20; j++) {

                    if (enabledClasses[classNum[j]]) {
                        // The mask drops the alpha byte before formatting, so 0xFF3366CC becomes
                        // "#3366CC".
                        int colorCode = classColor[classNum[j]] & 0xffffff;
                        String hexColor = String.format("#%06X", (colorCode));
                        builder1.append("<tr>");
                        // fill in class name
                        builder1.append("<td class=\"roundAll\" align = \"center\" bgcolor=\"" + hexColor + "\"><FONT COLOR = \"FFFFFF\">" +
                                classNames[classNum[j]].replace("*!", ",") +
                                "</td>");

                        // find cell contents for the class on a given day
                        for (int i = 0; i < 7; i++) {
                            int dOY = sh.getDayOfYearOffset(calendarGregorian[i]);
                            if (enabledDates[i]) {
                                // A holiday shows the holiday name
                                if (holidayFlags[dOY]) {
                                    builder1.append("<td class=\"roundAll\" BGCOLOR=\"#C0C0C0\" align = \"center\"><FONT SIZE=1>" + holidayNames[dOY] + "</td>");
                                } else if (dualWeekSchedule) {
                                    if (weekInt[currentWeekOfYear] == 0) {
                                        if (classDays[classNum[j]][i] || !cellNotes2[i][classNum[j]].equals("")) {
                                            builder1.append("<td style=\" width:" +
                                                    pdfCellWidth +
                                                    "px; max-width:" +
                                                    pdfCellWidth +
                                                    "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" +
                                                    (cellNotes2[i][classNum[j]]));
                                            builder1.append("</td>");
                                        } else builder1.append("<td></td>");
                                    } else {
                                        if (classDays2[classNum[j]][i] || !cellNotes2[i][classNum[j]].equals("")) {
                                            builder1.append("<td style=\" width:" +
                                                    pdfCellWidth +
                                                    "px; max-width:" +
                                                    pdfCellWidth +
                                                    "px; overflow: hidden; word-break: normal;\" class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" +
                                                    (cellNotes2[i][classNum[j]]));
                                            builder1.append("</td>");
                                        } else builder1.append("<td></td>");
                                    }
                                } else if (classDays[classNum[j]][i] || !cellNotes2[i][classNum[j]].equals("")) {
                                    builder1.append("<td style=\" width:" +
                                            pdfCellWidth +
                                            "px; max-width:" +
                                            pdfCellWidth +
                                            "px; overflow: hidden; word-break: normal;\" " +
                                            "class=\"roundAll\" BGCOLOR=\"#F0F0F0\" align = \"left\"><FONT SIZE=1>" +
                                            (cellNotes2[i][classNum[j]]));
                                    builder1.append("</td>");
                                } else {
                                    builder1.append("<td></td>");
                                }
                            }
                        }
                        builder1.append("</tr>");
                    }
                }

                builder1.append("</table>");
                final String html = builder1.toString();
                webview.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
                webview.setWebViewClient(new WeeklySummaryWebViewClient(this, webview));
                break;

            case R.id.RateApp:
                Uri link;
                // Each store gets its own app-page link, with Amazon's form used for any store
                // other than Google or SS.
                if (storeName.equals("Google")) {
                    link = Uri.parse("market://details?id=com.apps.ips.classplanner2");
                } else if (storeName.equals("SS")) {
                    link = Uri.parse("samsungapps://ProductDetail/com.apps.ips.classplanner2");
                } else {
                    link = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, link));
                break;

            case R.id.Settings:
                Intent intent = new Intent(ClassCalendar.this, SettingsMain.class);
                intent.putExtra("scale", scale);
                intent.putExtra("fontSize", fontSize);
                intent.putExtra("deviceType", device);
                startActivity(intent);
                break;

            case R.id.Tutorials:
                Intent s0 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tutorials.example/playlist"));
                startActivity(s0);
                break;

            case R.id.ViewSchedule:
                Intent i1 = new Intent(ClassCalendar.this, ViewClassSchedule.class);
                i1.putExtra("scale", scale);
                i1.putExtra("deviceType", device);
                startActivity(i1);
                break;

            case R.id.WhatsNew:
                Intent intent1 = new Intent(this, WhatsNew.class);
                startActivity(intent1);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Update widget every time the app is exited, regardless of whether new data has been added.
        Intent intent = new Intent(this, ClassCalendarWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The broadcast lists every widget id of ClassCalendarWidget so all of them update.
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), ClassCalendarWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        // A backup is made when more than an hour has passed since the last one or when the activity is finishing
        if ((System.currentTimeMillis() - lastBackupTimeMs) / 60000 > 60 || this.isFinishing()) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The time is saved before the export, so a failed export still waits another hour.
            lastBackupTimeMs = System.currentTimeMillis();
            prefsEd.putLong("lastBackupTimeMS", lastBackupTimeMs);
            prefsEd.commit();

            PlannerBackup backup = new PlannerBackup();

            String monthSTR = new SimpleDateFormat("MMM", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            // The day is zero-padded, giving names like Autobackup__ then year-Mar-05.txt; the
            // cloud copies keep one file per name, since Dropbox overwrites and Drive deletes the
            // old copy first.
            String dayNumSTR = day > 9 ? "" + day : "0" + day;
            backupFileName = "Autobackup__" + year + "-" + monthSTR + "-" + dayNumSTR + ".txt";

            backup.exportBackup(this, getExternalFilesDir(null) + "/AutoBackup/" + backupFileName);

            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            // Cloud copies are attempted only with a connected network; the local file is written
            // either way.
            if (activeInfo != null && activeInfo.isConnected()) {
                if (dropboxCredentialString != null) {
                    DropboxBackupTask eb = new DropboxBackupTask();
                    eb.execute("hi", null, null);
                }
                // credential is built in onStart, which always runs before onPause, so it is not
                // null here.
                if (credential.getSelectedAccount() != null) {
                    DriveBackupTask gd = new DriveBackupTask();
                    gd.execute("hi", null, null);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem help = menu.findItem(R.id.Help);
        MenuItem PDF = menu.findItem(R.id.PDF);
        MenuItem writeBoard = menu.findItem(R.id.ViewSchedule);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.l_action_pdf);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.SRC_IN);
        PDF.setIcon(drawable);
        help.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        writeBoard.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorTextSecondary), PorterDuff.Mode.MULTIPLY);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("ClassCalendarAmazon", "onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("ClassCalendarAmazon", "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                final String rId = response.getRequestId().toString();
                handleAmazonReceipt(receipt, response.getUserData());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("ClassCalendarAmazon", "successful purchase updates");
                String rId = "";
                for (final Receipt receipt : response.getReceipts()) {
                    rId = response.getRequestId().toString();
                    handleAmazonReceipt(receipt, response.getUserData());
                }
                // subsequent getPurchaseUpdates until response.hasMore is false
                if (response.hasMore() == true) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("ClassCalendarAmazon", "not supported purchase updates");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            calendarGregorian[0].setTimeInMillis(savedInstanceState.getLong("cal0"));
            calendarGregorian[1].setTimeInMillis(savedInstanceState.getLong("cal1"));
            calendarGregorian[2].setTimeInMillis(savedInstanceState.getLong("cal2"));
            calendarGregorian[3].setTimeInMillis(savedInstanceState.getLong("cal3"));
            calendarGregorian[4].setTimeInMillis(savedInstanceState.getLong("cal4"));
            calendarGregorian[5].setTimeInMillis(savedInstanceState.getLong("cal5"));
            calendarGregorian[6].setTimeInMillis(savedInstanceState.getLong("cal6"));

            for (int i = 0; i < 7; i++) {
                dateDayOfMonth[i] = calendarGregorian[i].get(Calendar.DAY_OF_MONTH);
                dayTextView[i].setText("" + dateDayOfMonth[i]);
            }

            if (dualWeekSchedule) {
                // The week counter is restored only when it was saved, which happens only in
                // two-week mode.
                currentWeekOfYear = savedInstanceState.getInt("currentWeekOfYear");
                if (weekInt[currentWeekOfYear] == 0) {
                    weekText.setText(getString(R.string.Week) + " 1");
                } else {
                    weekText.setText(getString(R.string.Week) + " 2");
                }
            }

            // The same reload sequence as a week change, plus loadClassSettings and updateTable,
            // so the restored week shows its own notes and colors.
            loadClassSettings();
            loadNotes();
            refreshNoteText();
            updateCellColors();
            updateTable();
            updateMonthTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dropboxCredentialString = preferences.getString("dropboxCredential", null);
        if (dropboxCredentialString != null) {
            try {
                // A credential that fails to parse only logs the error; dropboxClient then keeps
                // whatever value it had.
                dropboxCredential = DbxCredential.Reader.readFully(dropboxCredentialString);
                DbxRequestConfig config = new DbxRequestConfig("RandomStudent3");
                dropboxClient = new DbxClientV2(config, dropboxCredential);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }

        boolean cloudBackupEnabled = dropboxClient != null;
        // credential was created in onStart, which runs before onResume.
        if (credential.getSelectedAccount() != null) {
            cloudBackupEnabled = true;
        }

        // Remind about cloud backup every ten days while none is set up
        long lastCloudCheck = preferences.getLong("lastCloudCheck", -1000L);
        // On the first launch the check time is set six days back (518400000 ms), so the first
        // reminder appears five days later, when integer days since the check exceed 10.
        if (lastCloudCheck == -1000L) {
            prefsEd.putLong("lastCloudCheck", System.currentTimeMillis() - 518400000L);
            prefsEd.commit();
        } else if (!cloudBackupEnabled && (System.currentTimeMillis() - lastCloudCheck) / 86400000L > 10L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.Alert))
                    .setMessage(getString(R.string.CloudBackupMessage))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.GoToCloudBackup), new OpenBackupFromCalendarListener(this))
                    .setNegativeButton(getString(R.string.Dismiss), new CalendarNoOpListener(this));
            builder.create().show();
            prefsEd.putLong("lastCloudCheck", System.currentTimeMillis());
            prefsEd.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.e("CCalendar", "onsave");

        savedInstanceState.putLong("cal0", calendarGregorian[0].getTimeInMillis());
        savedInstanceState.putLong("cal1", calendarGregorian[1].getTimeInMillis());
        savedInstanceState.putLong("cal2", calendarGregorian[2].getTimeInMillis());
        savedInstanceState.putLong("cal3", calendarGregorian[3].getTimeInMillis());
        savedInstanceState.putLong("cal4", calendarGregorian[4].getTimeInMillis());
        savedInstanceState.putLong("cal5", calendarGregorian[5].getTimeInMillis());
        savedInstanceState.putLong("cal6", calendarGregorian[6].getTimeInMillis());
        if (dualWeekSchedule) {
            savedInstanceState.putInt("currentWeekOfYear", currentWeekOfYear);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        GlobalVar MyGlobalVars = (GlobalVar) getApplicationContext();
        paid = MyGlobalVars.loggedIn;
        if (paid) {
            subscString.setVisibility(View.GONE);
        }
        long dateInMS = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateInMS);
        todayDoY = cal.get(Calendar.DAY_OF_YEAR);

        // The restart flag is cleared before the activity finishes and relaunches with the same
        // intent; the rest of onStart still runs on this instance.
        if (preferences.getBoolean("restart", false)) {
            prefsEd.putBoolean("restart", false);
            prefsEd.commit();
            Intent m_int = this.getIntent();
            this.finish();
            this.startActivity(m_int);
        }

        // initialize the Google credential
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        String accountName = preferences.getString("driveAccountName", null);
        if (accountName != null) {
            // Drive is only set up when an account name was stored; otherwise driveService stays
            // as it was and no Drive backup is started.
            credential.setSelectedAccountName(accountName);
            // initialize the Google Drive API service
            driveService = new Drive.Builder(
                    httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        if (storeName.equals("Google")) {
            // The answer arrives asynchronously; an active "Premium" entitlement marks the app as
            // paid, and a missing or inactive one clears it.
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo info) {
                    if (info.getEntitlements().get("Premium") != null) {
                        if (info.getEntitlements().get("Premium").isActive()) {
                            MyGlobalVars.setLoggedIn(Boolean.TRUE);
                            paid = true;
                            if (!preferences.contains("classVisibility")) {
                                prefsEd.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                prefsEd.commit();
                            }
                        } else {
                            paid = false;
                            MyGlobalVars.setLoggedIn(Boolean.FALSE);
                        }
                    } else {
                        paid = false;
                        MyGlobalVars.setLoggedIn(Boolean.FALSE);
                    }
                }

                @Override
                public void onError(PurchasesError error) {
                }
            });
        } else {
            // daysLeft is the stored license day minus today: 3 means paid, 0 or less means
            // expired, and above 15 is more than the five days a purchase adds, so the value is
            // removed and treated as unpaid; the missing-key default of -1000 always gives unpaid.
            nextLicenseCheckInDays = preferences.getInt("nextLicenseCheckInDays", -1000);
            daysLeft = nextLicenseCheckInDays - (int) (System.currentTimeMillis() / 86400000L);
            if (daysLeft > 15) {
                prefsEd.remove("nextLicenseCheckInDays");
                prefsEd.commit();
                paid = false;
                MyGlobalVars.setLoggedIn(Boolean.FALSE);
            } else if (daysLeft > 0) {
                paid = true;
                MyGlobalVars.setLoggedIn(Boolean.TRUE);
            } else {
                paid = false;
                MyGlobalVars.setLoggedIn(Boolean.FALSE);
            }

            // When a license existed and two or fewer days remain, the store is asked again so a
            // renewed subscription extends it before it lapses.
            if (storeName.equals("Amazon") && nextLicenseCheckInDays != -1000 && daysLeft <= 2) {
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }
            if (storeName.equals("SS") && nextLicenseCheckInDays != -1000 && daysLeft <= 2) {
                billingHelper.getOwnedList("all", this);
            }
        }

        storedVersionCode = preferences.getInt("firstRunInt", 0);

        // A stored version of 0 means the key is missing, so this is the first run.
        if (storedVersionCode == 0) {

            // This is the first run
            storedVersionCode = currentVersionCode;
            prefsEd.putInt("firstRunInt", storedVersionCode);
            prefsEd.commit();

            if (storeName.equals("Google")) {
                // The first run restores Google purchases and, when an active entitlement is
                // found, refreshes the screen again to apply the wider class visibility.
                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(PurchaserInfo info) {
                        GlobalVar MyGlobalVars = (GlobalVar) getApplicationContext();

                        if (info.getEntitlements().get("Premium") != null) {
                            if (info.getEntitlements().get("Premium").isActive()) {
                                paid = true;
                                MyGlobalVars.setLoggedIn(Boolean.TRUE);
                                if (!preferences.contains("classVisibility")) {
                                    prefsEd.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                    prefsEd.commit();
                                }
                                refreshCalendar();
                            }
                        } else {
                            paid = false;
                            MyGlobalVars.setLoggedIn(Boolean.FALSE);
                        }
                    }

                    @Override
                    public void onError(PurchasesError error) {
                    }
                });
            }

            if (storeName.equals("Amazon")) {
                PurchasingService.getUserData();
                PurchasingService.getPurchaseUpdates(false);
            }

            if (storeName.equals("SS")) {
                billingHelper.getOwnedList("all", this);
            }

            // New users see the help overlay once on first launch.
            showTipOverlay();

        } else if (storedVersionCode < currentVersionCode) {

            // Upgrades from versions below 30 restore Google purchases once.
            if (storedVersionCode < 30 && storeName.equals("Google")) {
                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onReceived(PurchaserInfo info) {
                        if (info.getEntitlements().get("Premium") != null) {
                            if (info.getEntitlements().get("Premium").isActive()) {
                                paid = true;
                                MyGlobalVars.setLoggedIn(Boolean.TRUE);
                                if (!preferences.contains("classVisibility")) {
                                    prefsEd.putString("classVisibility", "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false");
                                    prefsEd.commit();
                                }
                            } else {
                                paid = false;
                                MyGlobalVars.setLoggedIn(Boolean.FALSE);
                            }
                        } else {
                            paid = false;
                            MyGlobalVars.setLoggedIn(Boolean.FALSE);
                        }
                    }

                    @Override
                    public void onError(PurchasesError error) {
                    }
                });
            }

            // Older versions kept weekly notes under "w" keys; move them into the lesson notes
            if (storedVersionCode < 41) {
                String value;
                String newValueTemp;
                String[] vArray;
                boolean weekNotEmpty;
                for (int j = 0; j < dayCount; j++) {
                    if (preferences.contains("w" + j)) {
                        value = preferences.getString("w" + j, "new");
                        if (!value.equals("new")) {
                            // Each "w" value has a blank first entry and one entry per class id,
                            // with "|" separating lines; an entry "a|b" for class 0 is appended to
                            // that day's lesson note as "#!a#!b".
                            vArray = value.split(",");
                            weekNotEmpty = false;
                            for (int i = 0; i < 20; i++) {
                                if (!vArray[i + 1].equals("")) {
                                    weekNotEmpty = true;
                                }
                            }
                            if (weekNotEmpty) {
                                String[] dayArray = new String[20];
                                String[] tempArray = preferences.getString("d" + j, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
                                for (int i = 0; i < 20; i++) {
                                    dayArray[i] = tempArray[i + 1];
                                }

                                // The rebuilt lesson string keeps the blank first and last entries
                                // that loadNotes expects.
                                newValueTemp = " ,";
                                for (int i = 0; i < 20; i++) {
                                    if (!vArray[i + 1].equals("")) {
                                        dayArray[i] = dayArray[i] + "#!" + vArray[i + 1].replace("|", "#!");
                                    }
                                    newValueTemp = newValueTemp + dayArray[i] + ",";
                                }
                                prefsEd.putString("d" + j, newValueTemp + " ");
                            }
                        }
                        // The old key is removed even when it held nothing, so the migration runs
                        // once per key.
                        prefsEd.remove("w" + j);
                    }
                }
                prefsEd.commit();
            }

            // A single lesson template from older versions becomes the first numbered template,
            // titled with the Template string and 1.
            if (storedVersionCode < 43 && preferences.contains("lessonTemplateText")) {
                String templateText = preferences.getString("lessonTemplateText", "");
                if (!templateText.equals("")) {
                    prefsEd.putString("lTemplateTitle0", getString(R.string.Template) + " 1");
                    prefsEd.putString("lTemplateData0", templateText);
                }
            }

            // The new version is stored before WhatsNew opens, so the upgrade steps run only once.
            storedVersionCode = currentVersionCode;
            prefsEd.putInt("firstRunInt", storedVersionCode);
            prefsEd.commit();

            startActivity(new Intent(this, WhatsNew.class));
        } else {

            // Ask for a review at most every 60 days
            long previousTime = preferences.getLong("lastReviewPromptMS", -100);
            long now = System.currentTimeMillis();
            // The first visit only records the time; later visits prompt once more than 60 whole
            // days have passed since the stored time.
            if (previousTime != -100) {
                if ((now - previousTime) / (86400000) > 60) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.EnjoyingClassPlanner))
                            .setMessage(getString(R.string.PleaseConsiderLeavingReview))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LeaveReview), new RateAppListener(this))
                            .setNeutralButton(getString(R.string.AlreadyDone), new ReviewPromptLaterListener(this))
                            .setNegativeButton(getString(R.string.Later), new ReviewPromptDismissListener(this));
                    AlertDialog a = builder.create();
                    a.show();
                }
            } else {
                prefsEd.putLong("lastReviewPromptMS", System.currentTimeMillis());
                prefsEd.commit();
            }
        }

        // Runs on every start, after the paid state and any migrations, so the grid shows the
        // current data.
        refreshCalendar();
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                break;
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }

    /**
     * Shows a non-cancelable message with a single Dismiss button that only closes it.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    public void showIllegalAppDialog() {
        // Only Google and Amazon get a store button label; for any other store the label is empty.
        String storeButtonText = storeName.equals("Google") ? getString(R.string.GoToPlayStore)
                : storeName.equals("Amazon") ? getString(R.string.GoToAmazonStore) : "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.IllegalAppMessage))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(storeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (storeName.equals("Google")) {
                            Activity activity = ClassCalendar.this;
                            // Check that the Play Store can open market links
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
                            PackageManager packageManager = activity.getPackageManager();
                            boolean playStoreFound = false;
                            List<ResolveInfo> list = packageManager.queryIntentActivities(marketIntent, 0);
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    // The market link must resolve to a Play Store package before
                                    // it is opened; otherwise the user is told the store is
                                    // unavailable.
                                    if (list.get(i).activityInfo.packageName.startsWith("com.android.vending")) {
                                        playStoreFound = true;
                                        break;
                                    }
                                }
                            }
                            if (playStoreFound) {
                                Uri uri = Uri.parse("market://details?id=com.apps.ips.classplanner2");
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoPlayStoreAccess));
                            }
                        } else if (storeName.equals("Amazon")) {
                            Uri uri = Uri.parse("amzn://apps/android?p=com.apps.ips.classplanner2");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });
        builder.create().show();
    }

    public void showTipOverlay() {
        // Builds a full-screen help layer added over the content; a tap hides it with GONE and
        // clears the flag, while the view itself stays attached.
        tipOverlayVisible = true;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout tipOverlay = new LinearLayout(this);
        tipOverlay.setOrientation(LinearLayout.VERTICAL);
        tipOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        tipOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipOverlay.setVisibility(View.GONE);
                tipOverlayVisible = false;
            }
        });

        int r1h = (int) (50 * scale);
        int r3h = (int) (40 * scale);
        int r5h = (int) (60 * scale);
        int r6h = (int) (40 * scale);
        int h1;
        int h2;
        int textSize;
        if (screenWidthPx < screenHeightPx) {
            if (device.equals("ltablet")) {
                textSize = 16;
                h1 = (int) (450 * scale);
                h2 = (screenWidthPx - h1);
            } else if (device.equals("mtablet")) {
                textSize = 16;
                h1 = (int) (450 * scale);
                h2 = (screenWidthPx - h1);
            } else {
                textSize = 12;
                h1 = (int) (300 * scale);
                h2 = (screenWidthPx - h1);
            }
        } else {
            if (device.equals("ltablet")) {
                textSize = 16;
                h1 = (int) (450 * scale);
                h2 = (screenWidthPx - h1);
            } else if (device.equals("mtablet")) {
                textSize = 16;
                h1 = (int) (450 * scale);
                h2 = (screenWidthPx - h1);
            } else {
                textSize = 12;
                h1 = (int) (400 * scale);
                h2 = (screenWidthPx - h1);
            }
        }

        StringBuilder stringBuilder;
        LinearLayout row2 = new LinearLayout(this);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setGravity(Gravity.TOP);
        TextView tivRe2C0T1 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe2C0T1.setText(stringBuilder.append("⬆\n1. ").append(getString(R.string.HintsVisibility)).toString());
        tivRe2C0T1.setTextSize(textSize);
        tivRe2C0T1.setTextColor(Color.WHITE);
        tivRe2C0T1.setGravity(Gravity.CENTER);
        tivRe2C0T1.setWidth(h1);
        tivRe2C0T1.setHeight(r1h);

        TextView tivRe2C1T1 = new TextView(this);
        tivRe2C1T1.setText("");
        tivRe2C1T1.setTextSize(textSize);
        tivRe2C1T1.setTextColor(Color.WHITE);
        tivRe2C1T1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tivRe2C1T1.setWidth(h2);
        tivRe2C1T1.setHeight(r1h);
        row2.addView(tivRe2C1T1);
        row2.addView(tivRe2C0T1);

        LinearLayout row4 = new LinearLayout(this);
        row4.setOrientation(LinearLayout.HORIZONTAL);
        row4.setGravity(Gravity.CENTER);

        TextView tivRe4C1T1 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe4C1T1.setText(stringBuilder.append("●\n4. ").append(getString(R.string.HintsPreviousWeek)).toString());
        tivRe4C1T1.setTextSize(textSize);
        tivRe4C1T1.setTextColor(Color.WHITE);
        tivRe4C1T1.setGravity(Gravity.CENTER);
        tivRe4C1T1.setWidth((screenWidthPx / 2) - 1);
        tivRe4C1T1.setHeight(r3h);

        TextView tivRe4C1T2 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe4C1T2.setText(stringBuilder.append("●\n4. ").append(getString(R.string.HintsNextWeek)).toString());
        tivRe4C1T2.setTextSize(textSize);
        tivRe4C1T2.setTextColor(Color.WHITE);
        tivRe4C1T2.setGravity(Gravity.CENTER);
        tivRe4C1T2.setWidth((screenWidthPx / 2) - 1);
        tivRe4C1T2.setHeight(r3h);

        row4.addView(tivRe4C1T1);
        row4.addView(tivRe4C1T2);

        LinearLayout row5 = new LinearLayout(this);
        row5.setOrientation(LinearLayout.HORIZONTAL);
        row5.setGravity(Gravity.CENTER);

        TextView tivRe5C1T1 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe5C1T1.setText(stringBuilder.append("●\n5. ").append(getString(R.string.HintsViewDayNotes)).toString());
        tivRe5C1T1.setTextSize(textSize);
        tivRe5C1T1.setTextColor(Color.WHITE);
        tivRe5C1T1.setGravity(Gravity.CENTER);
        tivRe5C1T1.setHeight(r5h);
        row5.addView(tivRe5C1T1);

        LinearLayout row6 = new LinearLayout(this);
        row6.setOrientation(LinearLayout.HORIZONTAL);
        row6.setGravity(Gravity.TOP | Gravity.START);

        TextView tivRe6C1T1 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe6C1T1.setText(stringBuilder.append("●\n2. ").append(getString(R.string.HintsClassOptions)).append("     ").toString());
        tivRe6C1T1.setTextSize(textSize);
        tivRe6C1T1.setTextColor(Color.WHITE);
        tivRe6C1T1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tivRe6C1T1.setHeight((r6h));

        TextView tivRe6C2T1 = new TextView(this);
        stringBuilder = new StringBuilder();
        tivRe6C2T1.setText(stringBuilder.append("●\n3. ").append(getString(R.string.HintsNotesOptions)).toString());
        tivRe6C2T1.setTextSize(textSize);
        tivRe6C2T1.setTextColor(Color.WHITE);
        tivRe6C2T1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tivRe6C2T1.setHeight(r6h);
        row6.addView(tivRe6C1T1);
        row6.addView(tivRe6C2T1);

        int valPadding = (int) (10 * scale);
        LinearLayout tlL = new LinearLayout(this);
        tlL.setOrientation(LinearLayout.VERTICAL);
        tlL.setGravity(Gravity.CENTER);
        tlL.setPadding(2 * paddingUnit, 8 * paddingUnit, paddingUnit * 2, paddingUnit);
        TextView helpMainText = new TextView(this);
        helpMainText.setText(getString(R.string.HelpMainText));
        helpMainText.setTextSize(18);
        helpMainText.setTextColor(Color.WHITE);
        helpMainText.setGravity(Gravity.CENTER);
        helpMainText.setPadding(2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit);
        tlL.addView(helpMainText);

        LinearLayout blL = new LinearLayout(this);
        blL.setPadding(2 * paddingUnit, 4 * valPadding, paddingUnit * 2, 2 * paddingUnit);
        blL.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView v6 = new TextView(this);
        v6.setText(getString(R.string.YouTubeTutorials));
        v6.setTextSize(24);
        v6.setTextColor(Color.WHITE);
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent s6 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tutorials.example/playlist"));
                startActivity(s6);
            }
        });
        blL.addView(v6);

        LinearLayout imageLinearLayout = new LinearLayout(this);
        imageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        imageLinearLayout.setGravity(Gravity.CENTER);
        imageLinearLayout.setPadding(valPadding * 2, valPadding, valPadding * 2, valPadding);

        tipOverlay.addView(tlL);
        tipOverlay.addView(blL);

        TextView v = new TextView(this);
        v.setText(getString(R.string.HelpMainText));
        v.setTextSize(textSize);
        v.setTextColor(Color.WHITE);
        v.setGravity(Gravity.START);
        v.setPadding(valPadding, 0, 0, 0);
        v.setBackgroundResource(R.drawable.background_medgrey_with_corners);
        imageLinearLayout.addView(v);
        LinearLayout cTipLL = new LinearLayout(this);
        cTipLL.setOrientation(LinearLayout.HORIZONTAL);
        // Wide screens above 800 dp pad the help text by a fifth of the width on each side.
        if (screenWidthDp > 800) {
            tlL.setPadding(screenWidthPx / 5, 14 * paddingUnit, screenWidthPx / 5, paddingUnit);
        }
        // addContentView places the overlay above the existing content, covering it.
        addContentView(tipOverlay, params);
    }

    public void updateCellColors() {
        // Resolves each class color from the palette, tints the class names and sets every cell's
        // background by state: grey for a holiday, a muted color for no class and no notes, an
        // elevated neutral color for a class day without notes, and the class color when there are
        // notes.
        GlobalVar mGlobalVars = (GlobalVar) getApplicationContext();

        // The 18 palette colors are joined into one comma string so the stored index per class can
        // pick one by position.
        String COLOR_STR = ContextCompat.getColor(this, R.color.c1primary) + "," +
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

        // Each class stores an index into the color palette
        String[] classColorInt = preferences.getString("classColorInt", "7,11,0,3,13,1,12,2,17,8,6,4,16,14,15,15,15,15,15,15").split(",");
        String[] colorValues = COLOR_STR.split(",");
        for (int j = 0; j < classNumMax; j++) {
            // Each class id stores a palette index; the default gives class id 0 index 7, which is
            // the eighth palette entry.
            classColor[j] = Integer.parseInt(colorValues[Integer.parseInt(classColorInt[j])]);
        }

        for (int i = 0; i < classNumMax; i++) {
            className[i].getBackground().setColorFilter(classColor[classNum[i]], PorterDuff.Mode.MULTIPLY);
            ClassScheduleHelper i_SH = new ClassScheduleHelper();
            // A week-2 week in a two-week schedule uses classDays2; every other case uses
            // classDays in the branch below.
            if (dualWeekSchedule && weekInt[currentWeekOfYear] == 1) {
                for (int j = 0; j < 7; j++) {
                    // The drawable is set again on every call so the color filter applies to the
                    // fresh background.
                    cellContainers[i][j].setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    int dOY = i_SH.getDayOfYearOffset(calendarGregorian[j]);
                    cellTextView[i][j].setGravity(Gravity.TOP | Gravity.START);
                    if (holidayFlags[dOY]) {
                        dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                        cellTextView[i][j].setGravity(Gravity.CENTER);
                        // Formatting with "#%06X" drops the alpha byte, so parseColor returns the
                        // opaque color.
                        String grey = String.format("#%06X", 0xFFFFFF & Color.rgb(150, 150, 150));
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(grey), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    } else if (cellNotes[classNum[i]][j].equals("") && !classDays2[classNum[i]][j]) {
                        // No class on this day and no notes
                        dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                        int dayDisabledColor = ContextCompat.getColor(this, R.color.colorDayDisabled);
                        String hexDayDisabledColor = String.format("#%06X", 0xFFFFFF & dayDisabledColor);
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(hexDayDisabledColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    } else if (cellNotes[classNum[i]][j].equals("")) {
                        // Class day without notes
                        if (!mGlobalVars.loggedIn && !mGlobalVars.ready && classNum[i] != 0) {
                            dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                        } else {
                            dayMoreButtons[i][j].setVisibility(View.VISIBLE);
                        }
                        dayMoreButtons[i][j].setVisibility(View.VISIBLE);
                        dayMoreButtons[i][j].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
                        // In light mode
                        if ((getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_NO) {
                            cellContainers[i][j].setElevation(5);
                        }
                    } else {
                        dayMoreButtons[i][j].setVisibility(View.VISIBLE);
                        dayMoreButtons[i][j].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        String hexColor = String.format("#%06X", 0xFFFFFF & classColor[classNum[i]]);
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    }
                    // Without a subscription, the more-buttons of every display row after the
                    // first are hidden in week-2 weeks.
                    if ((!paid) && i > 0) dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    int dOY = i_SH.getDayOfYearOffset(calendarGregorian[j]);
                    cellTextView[i][j].setGravity(Gravity.TOP | Gravity.START);
                    cellContainers[i][j].setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (holidayFlags[dOY]) {
                        dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                        cellTextView[i][j].setGravity(Gravity.CENTER);
                        String grey = String.format("#%06X", 0xFFFFFF & Color.rgb(150, 150, 150));
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(grey), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    } else if (cellNotes[classNum[i]][j].equals("") && !classDays[classNum[i]][j]) {
                        // No class on this day and no notes
                        cellContainers[i][j].setElevation(5);
                        dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                        int backgroundSecondaryColor = ContextCompat.getColor(this, R.color.colorBackgroundSecondary);
                        String hexSBackgroundSecondaryColor = String.format("#%06X", 0xFFFFFF & backgroundSecondaryColor);
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(hexSBackgroundSecondaryColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    } else if (cellNotes[classNum[i]][j].equals("")) {
                        // Class day without notes
                        dayMoreButtons[i][j].setVisibility(View.VISIBLE);
                        dayMoreButtons[i][j].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
                        // In light mode
                        if ((getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK)
                                == Configuration.UI_MODE_NIGHT_NO) {
                            cellContainers[i][j].setElevation(5);
                        }
                    } else {
                        dayMoreButtons[i][j].setVisibility(View.VISIBLE);
                        dayMoreButtons[i][j].setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        String hexColor = String.format("#%06X", 0xFFFFFF & classColor[classNum[i]]);
                        cellContainers[i][j].getBackground().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.MULTIPLY);
                        cellContainers[i][j].setElevation(0);
                    }

                    // Unless loggedIn or ready is set, more-buttons are hidden for every class id
                    // other than 0.
                    if (!mGlobalVars.loggedIn && !mGlobalVars.ready && classNum[i] != 0) dayMoreButtons[i][j].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Tints the per-class icons with the class color, sets their visibility from the subscription
     * state and fills the time line under each class name.
     */
    public void updateClasses() {
        GlobalVar MyGlobalVars = (GlobalVar) getApplicationContext();
        // With ready cleared just above, the tests below depend only on loggedIn, plus the class
        // id for the settings icons.
        MyGlobalVars.ready = false;
        for (int i = 0; i < 20; i++) {
            if (!MyGlobalVars.loggedIn && !MyGlobalVars.ready && classNum[i] != 0) {
                settingIcons[i].setVisibility(View.INVISIBLE);
            } else {
                settingIcons[i].setVisibility(View.VISIBLE);
            }

            if (!MyGlobalVars.loggedIn && !MyGlobalVars.ready) {
                infoIcons[i].setVisibility(View.INVISIBLE);
            } else {
                infoIcons[i].setVisibility(View.VISIBLE);
            }
            settingIcons[i].setColorFilter(classColor[classNum[i]], PorterDuff.Mode.MULTIPLY);
            infoIcons[i].setColorFilter(classColor[classNum[i]], PorterDuff.Mode.MULTIPLY);
        }
        // Type-1 weeks read "classStartTime2-" and "classEndTime2-" + id; other weeks read the keys
        // without the 2. Each holds eight comma-separated minute values. Only index 7 is used
        // here, and -1 means unset.
        if (dualWeekSchedule && weekInt[currentWeekOfYear] != 0) {
            for (int i = 0; i < 20; i++) {
                // The eighth day flag, index 7, gates the time line; without it the text is
                // cleared.
                if (classDays2[classNum[i]][7]) {
                    String startTimeString = preferences.getString("classStartTime2-" + classNum[i], "-1,-1,-1,-1,-1,-1,-1,-1");
                    String endTimeString = preferences.getString("classEndTime2-" + classNum[i], "-1,-1,-1,-1,-1,-1,-1,-1");
                    String[] startTimeArray = startTimeString.split(",");
                    String[] endTimeArray = endTimeString.split(",");
                    int startTime = Integer.parseInt(startTimeArray[7]);
                    int stopTime = Integer.parseInt(endTimeArray[7]);
                    if (startTime != -1 && stopTime != -1) {
                        classTime[i].setText(formatTimeRange(startTime, stopTime));
                    } else {
                        classTime[i].setText("");
                    }
                } else {
                    classTime[i].setText("");
                }
            }
        } else {
            for (int i = 0; i < 20; i++) {
                if (classDays[classNum[i]][7]) {
                    String startTimeString = preferences.getString("classStartTime" + classNum[i], "-1,-1,-1,-1,-1,-1,-1,-1");
                    String endTimeString = preferences.getString("classEndTime" + classNum[i], "-1,-1,-1,-1,-1,-1,-1,-1");
                    String[] startTimeArray = startTimeString.split(",");
                    String[] endTimeArray = endTimeString.split(",");
                    int startTime = Integer.parseInt(startTimeArray[7]);
                    int stopTime = Integer.parseInt(endTimeArray[7]);
                    if (startTime != -1 && stopTime != -1) {
                        classTime[i].setText(formatTimeRange(startTime, stopTime));
                    } else {
                        classTime[i].setText("");
                    }
                } else {
                    classTime[i].setText("");
                }
            }
        }
    }

    // Highlights today's date in the header
    public void updateViews() {
        for (int i = 0; i < 7; i++) {
            // Both the day of year and the year must match today, so the same date in another year
            // is not highlighted.
            if (calendarGregorian[i].get(Calendar.DAY_OF_YEAR) == todayDoY && calendarGregorian[i].get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                dayOfWeekTextView[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                dayTextView[i].setTextColor(Color.WHITE);

                // A square bitmap of 8 padding units is filled with the toolbar color and drawn as
                // a circle behind today's number.
                Bitmap bitmap = Bitmap.createBitmap(paddingUnit * 8, paddingUnit * 8, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                Resources res = getResources();

                RoundedBitmapDrawable roundBMD = RoundedBitmapDrawableFactory.create(res, bitmap);
                roundBMD.setCircular(true);
                dayTextView[i].setBackground(roundBMD);
            } else {
                dayTextView[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                dayOfWeekTextView[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                dayTextView[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Lets the user set the shown week to week 1 or 2; every later week then alternates from that
     * choice, and the whole list is saved in the format refreshCalendar reads.
     */
    public void weekTypePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(0, 0, 0, getString(R.string.Week) + " 1");
        popup.getMenu().add(0, 1, 0, getString(R.string.Week) + " 2");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                weekInt[currentWeekOfYear] = item.getItemId();
                if (item.getItemId() == 0) {
                    weekText.setText(getString(R.string.Week) + " 1");
                } else weekText.setText(getString(R.string.Week) + " 2");
                int other;
                if (item.getItemId() == 0) {
                    other = 1;
                } else other = 0;

                // Following weeks alternate from the chosen week
                for (int i = 0; i < maxWeeks - currentWeekOfYear - 1; i++) {
                    if (i % 2 == 0) {
                        weekInt[currentWeekOfYear + i + 1] = other;
                    } else weekInt[currentWeekOfYear + i + 1] = item.getItemId();
                }

                // The saved string starts with " ," and ends with " ", so week i is at index i + 1
                // when refreshCalendar splits it.
                String weekIntText = " ,";
                for (int i = 0; i < maxWeeks; i++) {
                    weekIntText = weekIntText + weekInt[i] + ",";
                }
                prefsEd.putString("twoWeekIntString", weekIntText + " ");
                prefsEd.commit();
                updateCellColors();
                updateClasses();
                return true;
            }
        });
        popup.show();
    }

    public interface WeekDateListener {
    }

    /**
     * Copies the day's auto-backup to Drive: finds or creates a "ClassPlanner" folder in the root
     * and an "AutoBackup" folder inside it, deletes any file of the same name there, then uploads
     * the local file; an IOException ends the task without further action.
     */
    public class DriveBackupTask extends AsyncTask<String, Void, String> {

        public boolean folderFound = false;
        public boolean autoBackupFolderFound = false;
        public String ClassPlannerFolderID = "";
        public String autoBackupFolderID = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                String pageToken = null;
                // Results are paged, so the loop repeats until no next-page token is returned.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    // When several folders match, the last one listed is used.
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        ClassPlannerFolderID = file1.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                com.google.api.services.drive.model.File fileMetadata2;
                // The folder is created only when no matching folder was found on any page.
                if (!folderFound) {
                    fileMetadata2 = new com.google.api.services.drive.model.File();
                    fileMetadata2.setParents(Collections.singletonList("root"));
                    fileMetadata2.setName("ClassPlanner");
                    fileMetadata2.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file1 = driveService.files().create(fileMetadata2)
                            .setFields("id")
                            .execute();
                    ClassPlannerFolderID = file1.getId();
                }

                String pageToken2 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='AutoBackup' and '" + ClassPlannerFolderID + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        autoBackupFolderID = file1.getId();
                        autoBackupFolderFound = true;
                    }
                    pageToken2 = result.getNextPageToken();
                } while (pageToken2 != null);

                if (!autoBackupFolderFound) {
                    fileMetadata2 = new com.google.api.services.drive.model.File();
                    fileMetadata2.setParents(Collections.singletonList(ClassPlannerFolderID));
                    fileMetadata2.setName("AutoBackup");
                    fileMetadata2.setMimeType("application/vnd.google-apps.folder");

                    com.google.api.services.drive.model.File file1 = driveService.files().create(fileMetadata2)
                            .setFields("id")
                            .execute();
                    autoBackupFolderID = file1.getId();
                }

                boolean fileExists = false;
                String fileExistsID = "";

                String pageToken3 = null;
                do { // Checks if file exists already
                    FileList result = driveService.files().list()
                            .setQ("name='" + backupFileName + "' and '" + autoBackupFolderID + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken3)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileExistsID = file1.getId();
                        fileExists = true;
                    }
                    pageToken3 = result.getNextPageToken();
                } while (pageToken3 != null);

                // Uploads the file onPause wrote to the AutoBackup folder under the same name.
                File filePath = new File(getExternalFilesDir(null) + "/AutoBackup/" + backupFileName);
                FileContent mediaContent = new FileContent("text/plain", filePath);
                com.google.api.services.drive.model.File uploadedFile = new com.google.api.services.drive.model.File();
                uploadedFile.setName(backupFileName);
                uploadedFile.setParents(Collections.singletonList(autoBackupFolderID));
                // The old copy is deleted before uploading, so the folder keeps one file per
                // backup name.
                if (fileExists) {
                    driveService.files().delete(fileExistsID).execute();
                    driveService.files()
                            .create(uploadedFile, mediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    driveService.files()
                            .create(uploadedFile, mediaContent)
                            .setFields("id")
                            .execute();
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Uploads the day's auto-backup to "/AutoBackup/" in Dropbox, replacing a file of the same
     * name; when the upload fails, the credential is refreshed, saved and used for one more try.
     */
    public class DropboxBackupTask extends AsyncTask<String, Void, String> {
        public File backupFile;

        @Override
        protected String doInBackground(String... params) {
            String path = ClassCalendar.this.getExternalFilesDir(null) + "/AutoBackup/";
            backupFile = new File(path, backupFileName);
            try (InputStream in = new FileInputStream(backupFile)) {
                dropboxClient.files().uploadBuilder("/AutoBackup/" + backupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException e) {
                // Refresh the credential and retry once
                try {
                    DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
                    dropboxCredential.refresh(config);
                    // The refreshed credential is saved under the key onResume reads, so later
                    // launches use it.
                    prefsEd.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEd.commit();
                    dropboxClient = new DbxClientV2(config, dropboxCredential);

                    try (InputStream in = new FileInputStream(backupFile)) {
                        dropboxClient.files().uploadBuilder("/AutoBackup/" + backupFileName)
                                .withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(in);
                    } catch (DbxException | IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (DbxException d) {
                    d.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
