/*
 * A dialog button handler for a ClassInfo screen with an empty click method; pressing it changes
 * no data and only lets the dialog close.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassInfo;

public class ClassInfoEmptyDialogListener implements DialogInterface.OnClickListener {
    public ClassInfoEmptyDialogListener(ClassInfo info) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing, do nothing
    }
}
