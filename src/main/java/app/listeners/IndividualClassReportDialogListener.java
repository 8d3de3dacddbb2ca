/*
 * Confirms the class report dialog. If the chosen start comes before the end, it copies four
 * checkbox states into the view's include flags, saves three of them plus the range as this
 * class's semester, and builds the PDF; otherwise it shows a warning.
 */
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
        // The comparison is strict, so equal start and end values are refused; only a start
        // strictly earlier than the end proceeds.
        if (view.rangeStart < view.rangeEnd) {
            // The boxs order is fixed: standard, lesson notes, homework, then one class per page.
            if (boxs[0].isChecked()) {
                view.includeStandard = true;
            } else {
                view.includeStandard = false;
            }
            if (boxs[1].isChecked()) {
                view.includeLessonNotes = true;
            } else {
                view.includeLessonNotes = false;
            }
            if (boxs[2].isChecked()) {
                view.includeHomework = true;
            } else {
                view.includeHomework = false;
            }
            if (boxs[3].isChecked()) {
                view.includeOneClassPerPage = true;
            } else {
                view.includeOneClassPerPage = false;
            }
            // Only three flags are written here; includeOneClassPerPage is set on the view but
            // gets no preference key in this method.
            view.prefsEditor.putBoolean("reportIncludeStandard", view.includeStandard);
            view.prefsEditor.putBoolean("reportIncludeLessonNotes", view.includeLessonNotes);
            view.prefsEditor.putBoolean("reportIncludeHomework", view.includeHomework);
            view.semesterStart = view.rangeStart;
            view.semesterEnd = view.rangeEnd;
            // The semester keys end with the selected class, so for example class 3 uses
            // semesterStart3, and each class keeps its own range.
            view.prefsEditor.putLong("semesterStart" + view.selectedClass, view.semesterStart);
            view.prefsEditor.putLong("semesterEnd" + view.selectedClass, view.semesterEnd);
            view.prefsEditor.commit();
            // Runs after the commit, using the include flags and semester range just set on the
            // view.
            view.generatePdf("all");
        } else {
            view.showMessageDialog(view.getString(R.string.Alert), view.getString(R.string.StartDateEarlyWarning));
        }
    }
}
