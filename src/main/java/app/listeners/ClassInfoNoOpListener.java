/*
 * Dialog click listener that does nothing on any click; its ClassInfo argument is neither stored
 * nor used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.apps.ips.classplanner2.ClassInfo;

public class ClassInfoNoOpListener implements DialogInterface.OnClickListener {

    public ClassInfoNoOpListener(ClassInfo classInfo) {
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {}
}
