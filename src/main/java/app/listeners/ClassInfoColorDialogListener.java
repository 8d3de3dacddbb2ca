package app.listeners;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.apps.ips.classplanner2.ClassInfo;

public class ClassInfoColorDialogListener implements DialogInterface.OnClickListener {
    public final ClassInfo info;

    public ClassInfoColorDialogListener(ClassInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Turns the index picked in the swatch grid into a color from colorArray.
        info.classColors[info.classNum] = info.colorArray[info.classColorIndex[info.classNum]];
        Drawable unwrappedDrawable = info.colorCircle.getBackground();
        Drawable wrappedDrawable = unwrappedDrawable;
        // MULTIPLY tints the circle's existing background rather than replacing it.
        wrappedDrawable.setColorFilter(info.classColors[info.classNum], PorterDuff.Mode.MULTIPLY);
        info.saveClasses();
        // highlightSelected runs only when screenWidthDP is above 650.
        if (info.screenWidthDP > 650) {
            info.highlightSelected();
        }
    }
}
