package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.classplanner2.ClassInfo;
import com.apps.ips.classplanner2.DataEntry;

public class OpenClassInfoListener implements DialogInterface.OnClickListener {

    final public DataEntry entry;

    public OpenClassInfoListener(DataEntry e) {
        entry = e;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // commit writes the class index synchronously, so it is stored before ClassInfo starts;
        // classId, scale and deviceType travel as extras.
        entry.editor.putInt("themeInt", entry.classIndex);
        entry.editor.commit();
        Intent classInfo = new Intent(entry, ClassInfo.class);
        classInfo.putExtra("classId",entry.classIndex);
        classInfo.putExtra("scale",entry.density);
        classInfo.putExtra("deviceType",entry.deviceType);
        entry.startActivity(classInfo);
    }

}
