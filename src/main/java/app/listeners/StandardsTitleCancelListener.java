/*
 * Pairs a SettingsStandardsView activity with an EditText so a dialog button can close the
 * keyboard opened for that field: the activity supplies the input method service and the field
 * supplies the window token.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.classplanner2.SettingsStandardsView;

/**
 * Hides the soft keyboard that was open for input when a dialog button is pressed.
 */
public class StandardsTitleCancelListener implements DialogInterface.OnClickListener {
    /**
     * Kept only to reach the input method service; the dialog's own state is never touched.
     */
    public final SettingsStandardsView view;
    public final EditText input;

    public StandardsTitleCancelListener(SettingsStandardsView view, EditText input) {
        this.view = view;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The token comes from input, so the field must still be attached to a window. Flag 0
        // hides the keyboard even if it was shown explicitly.
        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
