package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.DataEntry;

/**
 * Sets the entry's notes field to the string given at construction, whichever button was
 * pressed.
 */
public class SetTextListener implements DialogInterface.OnClickListener {
    public final DataEntry entry;
    public final String text;

    public SetTextListener(DataEntry entry, String text) {
        this.entry = entry;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        entry.notesField.setText(text);
    }
}
