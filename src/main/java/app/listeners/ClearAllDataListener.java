/*
 * Dialog click listener that empties every saved standard, lesson and hw field of one class on a
 * ClassInfo screen, commits once and then shows a confirmation alert.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassInfo;
import com.apps.ips.classplanner2.R;

public class ClearAllDataListener implements DialogInterface.OnClickListener {

    /**
     * Supplies dayCount, classIndex, the prefs editor and the alert that onClick uses.
     */
    public final ClassInfo classInfo;

    public ClearAllDataListener(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * Clears standard, lesson and hw for day indexes 0 to dayCount - 1 of the class at
     * classIndex.
     */
    @Override
    public void onClick(DialogInterface dialog, int position) {
        // remove saved data
        ClassScheduleHelper writeHelper = new ClassScheduleHelper();
        // The day index runs from 0 to dayCount - 1 for classInfo.classIndex only. Other classes
        // keep their data.
        for (int i = 0; i < classInfo.dayCount; i++) {
            // check that data field is not already empty
            if (!writeHelper.getSavedField(classInfo, i, classInfo.classIndex,
                    "standard").equals("")) {
                writeHelper.saveField(classInfo, i, classInfo.classIndex,
                        "", "standard", classInfo.prefsEditor);
            }
            if (!writeHelper.getSavedField(classInfo, i, classInfo.classIndex,
                    "lesson").equals("")) {
                writeHelper.saveField(classInfo, i, classInfo.classIndex,
                        "", "lesson", classInfo.prefsEditor);
            }
            if (!writeHelper.getSavedField(classInfo, i, classInfo.classIndex,
                    "hw").equals("")) {
                writeHelper.saveField(classInfo, i, classInfo.classIndex,
                        "", "hw", classInfo.prefsEditor);
            }
        }
        // The commit follows the loop, so every clear is written in one batch before the alert
        // says the data is gone.
        classInfo.prefsEditor.commit();
        classInfo.showAlert(classInfo.getString(R.string.Alert),
                classInfo.getString(R.string.AllDataDeleted));
    }
}
