/*
 * Applies the pick from a standards list dialog to the current class: row 0 shows the select
 * prompt and clears the choice, while any other row shows its name and stores a shifted index.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassInfo;
import com.apps.ips.classplanner2.R;

public class ClassInfoStandardDialogListener implements DialogInterface.OnClickListener {
    public final ClassInfo info;
    public final String[] names;

    public ClassInfoStandardDialogListener(ClassInfo info, String[] names) {
        this.info = info;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            info.standardView.setText(info.getString(R.string.SelectAStandard));
            info.classStandards[info.classIndex] = -1;
        }
        else {
            info.standardView.setText(names[which]);
            // names[0] is the prompt row, so stored indices are one lower: picking row 3 stores 2,
            // and -1 means no standard.
            info.classStandards[info.classIndex] = which - 1;
        }
    }
}
