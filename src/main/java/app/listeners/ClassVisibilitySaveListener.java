package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.apps.ips.classplanner2.R;
import com.apps.ips.classplanner2.SettingsGeneral;

public class ClassVisibilitySaveListener implements DialogInterface.OnClickListener {

    private final SettingsGeneral settings;

    public ClassVisibilitySaveListener(SettingsGeneral settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //looping through to set classes visible to selected checkboxes
        boolean atLeastOne= false;
        // Visibility is stored by class index, not by checkbox position, so box i sets slot
        // editOrder[i], the class shown at that position.
        for(int i = 0; i < settings.classCount; i++) {
            if(settings.classCheckBoxes[i].isChecked()) {
                atLeastOne = true;

                //getting pos of class that is no longer hidden
                int sortValue = settings.editOrder[i];

                settings.editVisible[sortValue] = true;
            }
            else {
                //getting pos of class that is now hidden
                int sortValue = settings.editOrder[i];

                settings.editVisible[sortValue] = false;
            }
        }

        //only saving if at least one class is visible
        if(atLeastOne) {
            //setting to default false
            String visibilityString = "";

            //looping through to create string that will determine class visibility
            //visibility is saved in the order given by the sort values
            for(int i = 0; i < 20; i++) {
                for(int j = 0; j < 20; j++) {
                    //if we find a class that should be at this spot, we add it to the string
                    if(settings.editOrder[j] == i) {
                        visibilityString += settings.editVisible[i] + ",";
                    }
                }
            }

            settings.prefsEditor.putString("classVisibility", visibilityString);

            //need to do to make sure sort value doesn't get messed up due to hiding class
            String sortValueString = " ,";
            for(int i = 0; i < 20; i++) {
                sortValueString += settings.editOrder[i] + ",";
            }

            //add space to end so know last integer is saved even though it is a 1 not comma
            sortValueString += " ";

            settings.prefsEditor.putString("classSortInt", sortValueString);

            //saving the changes
            settings.prefsEditor.commit();

            //copying the new visibility and sort values to the current ones
            for(int i = 0; i < 20; i++) {
                settings.classVisible[i] = settings.editVisible[i];
                settings.classSortOrder[i] = settings.editOrder[i];
            }

            settings.refreshClassesSummary();
        }
        //Tell the user that they can't do that. Must have at least one class visible.
        else {
            Toast.makeText(settings, settings.getString(R.string.AllClassesHidden),
                    Toast.LENGTH_LONG).show();
        }
    }
}
