/*
 * Handles Cancel in the notes template dialog by only hiding the soft keyboard tied to its input
 * field. The typed text is discarded, and templateData and the preferences stay unchanged.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.classplanner2.SettingsNotesTemplate;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsNotesTemplateCancelListener implements DialogInterface.OnClickListener {
    public final SettingsNotesTemplate template;
    public final TextInputEditText input;

    public SettingsNotesTemplateCancelListener(SettingsNotesTemplate template, TextInputEditText input) {
        this.template = template;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The input's window token tells the input method service which window's keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) template.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
