/*
 * Handles Cancel in the add holiday dialog by only hiding the soft keyboard tied to its text
 * field; no holiday data or pending dates are changed.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.classplanner2.SettingsHolidays;

public class SettingsHolidaysCancelDialogListener implements DialogInterface.OnClickListener {
    public final SettingsHolidays holidays;
    public final EditText input;

    public SettingsHolidaysCancelDialogListener(SettingsHolidays holidays, EditText input) {
        this.holidays = holidays;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input's window token tells the input method service which window's keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) holidays.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
