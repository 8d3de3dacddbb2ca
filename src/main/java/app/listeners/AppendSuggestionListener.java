/*
 * Appends one suggestion to the entry's standards field when tapped, then dismisses the bottom
 * sheet it was shown from.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.DataEntry;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AppendSuggestionListener implements View.OnClickListener {
    public final DataEntry entry;
    public final String[] suggestions;
    public final BottomSheetDialog dialog;
    public final int index;


    public AppendSuggestionListener(DataEntry entry, String[] suggestions, int index, BottomSheetDialog dialog) {
        this.entry = entry;
        this.suggestions = suggestions;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String currentString = entry.standardsField.getText().toString();
        if (!currentString.equals("")) {
            // Reads suggestions[index + 1], not [index], so index must be at most length - 2; each
            // "#!" becomes a newline, and a blank line separates the suggestion from existing
            // text.
            entry.standardsField.setText(currentString + "\n\n" + suggestions[index + 1].replace("#!", "\n"));
        } else {
            entry.standardsField.setText(suggestions[index + 1].replace("#!", "\n"));
        }
        dialog.dismiss();
    }
}
