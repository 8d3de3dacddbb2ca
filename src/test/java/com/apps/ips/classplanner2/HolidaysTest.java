/*
 * Checks the holidays screen through its dialogs and menus, reading back the holidays preference
 * after each action. The string has a blank pad at each end and name and value pairs in between,
 * one pair per day. So a three-day range stores three pairs under one name, while the list shows
 * the range as a single row. openHolidays reaches the screen through the settings list, and
 * pickDate drives the date fields.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {

    static SettingsHolidays openHolidays() {
        return SettingsTest.openRow(SettingsTest.openSettings(), R.string.Holidays, SettingsHolidays.class);
    }

    /** Taps a date field and picks the date in the date dialog it opens, as a user does. */
    static void pickDate(TextView dateField, int year, int month, int day) {
        dateField.performClick();
        // Idling shows the date dialog so it can be fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String holidays() {
        return TestSupport.prefs().getString("holidays", "");
    }

    @Test
    public void addOneDayAndARangeThenDeleteTheRange() {
        SettingsHolidays holidays = openHolidays();

        holidays.addButton.performClick();
        holidays.addButton.performClick();
        AlertDialog oneDay = SettingsTest.latestDialog();
        pickDate(holidays.startDateView, 2021, 10, 11);
        TestSupport.view(oneDay.getWindow().getDecorView(), EditText.class).setText("Veterans Day");
        SettingsTest.press(oneDay, AlertDialog.BUTTON_POSITIVE);
        // Months count from zero, so month 10 is November and this is 11 November 2021, saved as
        // one name and value pair between the pads.
        assertEquals(" ,Veterans Day,1411, ", holidays());

        holidays.addButton.performClick();
        holidays.multiDayRow.performClick();
        AlertDialog range = SettingsTest.latestDialog();
        pickDate(holidays.startDateView, 2021, 11, 20);
        pickDate(holidays.endDateView, 2021, 11, 22);
        TestSupport.view(range.getWindow().getDecorView(), EditText.class).setText("Winter break");
        SettingsTest.press(range, AlertDialog.BUTTON_POSITIVE);
        // The range 20 to 22 December is saved as three consecutive pairs, 1450 to 1452, each
        // named Winter break.
        assertEquals(" ,Veterans Day,1411,Winter break,1450,Winter break,1451,Winter break,1452, ", holidays());
        assertEquals(3, holidays.holidayListLayout.getChildCount());

        LinearLayout rangeRow = (LinearLayout) holidays.holidayListLayout.getChildAt(1);
        // The second row is the range. Its second child opens the row's menu, and item 0 removes
        // all three of the range's days at once.
        rangeRow.getChildAt(1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(0));
        assertEquals(" ,Veterans Day,1411, ", holidays());
        assertEquals(2, holidays.holidayListLayout.getChildCount());
    }

    @Test
    public void loadPresetListsFromTheMenu() {
        SettingsHolidays holidays = openHolidays();
        shadowOf(Looper.getMainLooper()).idle();
        holidays.onOptionsItemSelected(holidays.toolbar.getMenu().findItem(R.id.USHolidays2021));
        String us = holidays();
        // Pairs are counted as (pieces - 2) / 2, which leaves out the two pads. For " ,Veterans
        // Day,1411, " the split gives 4 pieces, and (4 - 2) / 2 = 1.
        assertEquals(10, (us.split(",").length - 2) / 2);
        // Thanksgiving's two days share one row.
        assertEquals(9 + 1, holidays.holidayListLayout.getChildCount());

        // Loading a second preset replaces the list rather than adding to it: the string now
        // starts with the French entries and holds 20 pairs, not 30.
        holidays.onOptionsItemSelected(holidays.toolbar.getMenu().findItem(R.id.FranceHolidays2020));
        assertEquals(" ,Lundi de Pâques,834,", holidays().substring(0, 22));
        assertEquals(20, (holidays().split(",").length - 2) / 2);
    }
}
