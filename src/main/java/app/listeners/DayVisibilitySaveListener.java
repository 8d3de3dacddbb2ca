package app.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import com.apps.ips.classplanner2.R;
import com.apps.ips.classplanner2.SettingsGeneral;

/**
 * Saves which of the seven weekdays are shown; at least one must stay checked.
 */
public class DayVisibilitySaveListener implements DialogInterface.OnClickListener {

    private final SettingsGeneral settings;

    private final CheckBox[] checkBoxes;

    public DayVisibilitySaveListener(SettingsGeneral settings, CheckBox[] checkBoxes) {
        this.settings = settings;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //looping through to set day visible to selected checkboxes
        boolean atLeastOne = false;

        // checkBoxes needs seven entries; if the save below is refused, dayVisible is read back
        // from the stored flags.
        for(int i = 0; i < 7; i++) {
            if(checkBoxes[i].isChecked()) {
                atLeastOne = true;

                settings.dayVisible[i] = true;
            }
            else {
                settings.dayVisible[i] = false;
            }
        }

        //only saving if at least one day is visible
        if(atLeastOne) {
            //setting to string
            String visibilityString = "";

            // Stored as seven flags, each followed by a comma, e.g.
            // "true,true,false,true,true,true,false,".
            for(int i = 0; i < 7; i++) {
                visibilityString += settings.dayVisible[i] + ",";
            }

            settings.prefsEditor.putString("dayStatus", visibilityString);

            //saving the changes
            settings.prefsEditor.commit();

            settings.refreshDaysSummary();
        }
        //Tell the user that they can't do that. Must have at least one day visible.
        else {
            String[] saved = settings.prefs.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
            for (int i = 0; i < 7; i++) {
                settings.dayVisible[i] = saved[i].equals("true");
            }
            Toast.makeText(settings, settings.getString(R.string.AllDaysHidden),
                    Toast.LENGTH_LONG).show();
        }
    }
}
