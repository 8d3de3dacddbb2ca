/*
 * On a dialog button click, hides the soft keyboard by getting the input method service from the
 * schedule screen and asking it to close the keyboard for the window of the given text field.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.classplanner2.EditClassSchedule;

public class HideKeyboardListener implements DialogInterface.OnClickListener {

    private final EditClassSchedule schedule;

    private final EditText input;

    public HideKeyboardListener(EditClassSchedule schedule, EditText input) {
        this.schedule = schedule;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //manually hiding keyboard
        InputMethodManager imm = (InputMethodManager) schedule.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The 0 flag asks for a plain hide with no extra conditions.
        imm.hideSoftInputFromWindow(input.getWindowToken(),0);
    }
}
