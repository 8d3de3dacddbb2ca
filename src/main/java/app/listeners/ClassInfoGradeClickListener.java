/*
 * Records the swatch the user tapped as the current class's color index, then redraws all 18
 * swatch cells so only the chosen one shows a white X.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.ips.classplanner2.ClassInfo;

public class ClassInfoGradeClickListener implements View.OnClickListener {
    public final ClassInfo info;
    public final LinearLayout[] layouts;

    public ClassInfoGradeClickListener(ClassInfo info, LinearLayout[] layouts) {
        this.info = info;
        this.layouts = layouts;
    }

    @Override
    public void onClick(View v) {
        // Each swatch view carries its palette index as an Integer tag; for example, tag 5 selects
        // the sixth cell, layouts[5].
        int colorNum = (int) v.getTag();
        info.classColorIndex[info.classIndex] = colorNum;
        // Every cell is emptied first so the previous X disappears; layouts must hold at least 18
        // entries for this loop.
        for (int i = 0; i < 18; i++) {
            layouts[i].removeAllViews();
            if (i == info.classColorIndex[info.classIndex]) {
                TextView sub = new TextView(info);
                sub.setText("X");
                sub.setTextSize(16);
                sub.setPadding(0, 0, 0, 0);
                sub.setTextColor(Color.WHITE);
                layouts[i].addView(sub);
            }
        }
    }
}
