/*
 * Dialog confirm handler that copies the typed note into the standards screen's title, shows it,
 * saves it through saveStandard and then hides the soft keyboard for the input field.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.classplanner2.SettingsStandardsView;

public class NoteInputListener implements DialogInterface.OnClickListener {

    final public SettingsStandardsView view;
    final public EditText input;

    public NoteInputListener(SettingsStandardsView view, EditText input) {
        this.view = view;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Order matters: "\r\n" pairs go first, so only a lone "\r" becomes "#!"; e.g. "a\r\nb\rc"
        // becomes "ab#!c".
        view.titleText = input.getText().toString()
                .replace("\r\n", "")
                .replace("\n", "")
                .replace("\r", "#!");
        view.titleView.setText(view.titleText);
        view.saveStandard();
        InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

}
