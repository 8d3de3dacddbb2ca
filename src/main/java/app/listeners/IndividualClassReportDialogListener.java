package app.listeners;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.apps.ips.classplanner2.IndividualClassView;
import com.apps.ips.classplanner2.R;

public class IndividualClassReportDialogListener implements DialogInterface.OnClickListener {
    public final IndividualClassView view;
    public final CheckBox[] boxs;

    public IndividualClassReportDialogListener(IndividualClassView view, CheckBox[] boxs) {
        this.view = view;
        this.boxs = boxs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Start must be strictly before end; equal dates are rejected with a warning and nothing
        // is saved.
        if (view.startDateMillis < view.endDateMillis) {
            // Boxes 0 to 3 map to standard, lesson, homework and other, so the array needs at
            // least four.
            if (boxs[0].isChecked()) {
                view.reportStandard = true;
            } else {
                view.reportStandard = false;
            }
            if (boxs[1].isChecked()) {
                view.reportLesson = true;
            } else {
                view.reportLesson = false;
            }
            if (boxs[2].isChecked()) {
                view.reportHW = true;
            } else {
                view.reportHW = false;
            }
            if (boxs[3].isChecked()) {
                view.reportOther = true;
            } else {
                view.reportOther = false;
            }
            view.editor.putBoolean("reportIncludeStandard", view.reportStandard);
            view.editor.putBoolean("reportIncludeLessonNotes", view.reportLesson);
            view.editor.putBoolean("reportIncludeHomework", view.reportHW);
            view.savedStart = view.startDateMillis;
            view.savedEnd = view.endDateMillis;
            // The range is stored per class, e.g. "semesterStart2" for class 2, and the schedule
            // is redrawn only after the commit.
            view.editor.putLong("semesterStart" + view.classNum, view.savedStart);
            view.editor.putLong("semesterEnd" + view.classNum, view.savedEnd);
            view.editor.commit();
            view.refreshSchedule("all");
        } else {
            view.showAlert(view.getString(R.string.Alert), view.getString(R.string.StartDateEarlyWarning));
        }
    }
}
