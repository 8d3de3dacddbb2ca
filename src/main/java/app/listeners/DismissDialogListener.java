/*
 * Closes the bottom sheet dialog given at construction whenever the view this listener is attached
 * to is clicked.
 */
package app.listeners;

import android.view.View;

import com.apps.ips.classplanner2.DataEntry;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissDialogListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public DismissDialogListener(DataEntry entry, BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
