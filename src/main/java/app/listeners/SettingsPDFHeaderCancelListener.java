/*
 * Dialog click listener that hides the soft keyboard left open for a PDF header text field, using
 * the header activity's input method service.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.classplanner2.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Dialog button listener that closes the soft keyboard opened for the PDF header text field.
 */
public class SettingsPDFHeaderCancelListener implements DialogInterface.OnClickListener {

    /**
     * The activity that supplies the input method service; it is only read inside onClick.
     */
    public final SettingsPDFHeader header;
    public final TextInputEditText textField;

    public SettingsPDFHeaderCancelListener(SettingsPDFHeader header, TextInputEditText textField) {
        this.header = header;
        this.textField = textField;
    }

    /**
     * Both dialog and which are ignored, so every button given this listener does the same thing,
     * and the listener itself never dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The header activity supplies the service, and the field's window token tells it which
        // window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }
}
