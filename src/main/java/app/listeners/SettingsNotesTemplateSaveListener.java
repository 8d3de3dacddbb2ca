/*
 * Saves the text typed into the notes template dialog for the selected template slot. It escapes
 * the text, shows the raw text in the preview, stores and commits the escaped form in preferences,
 * then hides the keyboard.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.classplanner2.SettingsNotesTemplate;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsNotesTemplateSaveListener implements DialogInterface.OnClickListener {
    public final SettingsNotesTemplate template;
    public final TextInputEditText input;

    public SettingsNotesTemplateSaveListener(SettingsNotesTemplate template, TextInputEditText input) {
        this.template = template;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        template.templateData = input.getText().toString();
        // Commas become *! and line breaks become #!, so the input a,b on one line and c on the
        // next is stored as a*!b#!c.
        template.templateData = template.templateData.replace(",", "*!");
        template.templateData = template.templateData.replace("\n", "#!");
        // The preview shows the unescaped input, not templateData, so the user sees the markers
        // replaced by real commas and line breaks.
        template.previewView.setText(input.getText().toString());
        template.prefsEditor.putString("lTemplateData" + template.selected, template.templateData);
        // Saved under lTemplateData of the selected slot and committed at once.
        template.prefsEditor.commit();
        InputMethodManager imm = (InputMethodManager) template.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
