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
        // Turns the index picked in the swatch grid into a color from paletteColors.
        info.classColors[info.classIndex] = info.paletteColors[info.classColorIndex[info.classIndex]];
        Drawable background = info.colorCircle.getBackground();
        // MULTIPLY tints the circle's existing background rather than replacing it.
        background.setColorFilter(info.classColors[info.classIndex], PorterDuff.Mode.MULTIPLY);
        info.saveClasses();
        // highlightSelected runs only when screenWidthDp is above 650.
        if (info.screenWidthDp > 650) {
            info.highlightSelected();
        }
    }
}
