package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.classplanner2.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsPDFHeaderSaveListener implements DialogInterface.OnClickListener {
    public final SettingsPDFHeader header;
    public final TextInputEditText input;

    public SettingsPDFHeaderSaveListener(SettingsPDFHeader header, TextInputEditText input) {
        this.header = header;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        header.headerText = input.getText().toString();
        // Same escaping as the notes template: commas become "*!" and line breaks "#!". The
        // escaped text is kept in headerText, which Back and Up write to the preferences.
        header.headerText = header.headerText.replace(",", "*!");
        header.headerText = header.headerText.replace("\n", "#!");
        header.headerTextView.setText(input.getText().toString());
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
