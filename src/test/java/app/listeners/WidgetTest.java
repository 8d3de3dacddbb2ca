/*
 * Robolectric test that makes a widget instance with the shadow AppWidgetManager and seeds the
 * UserDB preferences with two visible classes and today's notes. It then sends the update
 * broadcast and reads the views the widget provider set. Next it changes today's note and taps the
 * date to check that the widget reads preferences again. Finally it taps the main area and checks
 * that the calendar activity is started.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.classplanner2.ClassCalendar;
import com.apps.ips.classplanner2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * The home-screen widget (ClassCalendarWidget), placed on the home screen and updated by the
 * APPWIDGET_UPDATE broadcast its manifest receiver takes.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent from the layout.
     */
    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsTodaysClassesByTimeAndTheTapsOpenTheAppAndRefresh() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(ClassCalendarWidget.class, R.layout.current_day_appwidget);
        // Day notes are stored under "d" plus the day offset ClassScheduleHelper computes for now,
        // so this key is today's record.
        String today = "d" + new ClassScheduleHelper().getDayOfYearOffset(Calendar.getInstance());
        // Visibility entry 0 is Math and entry 1 is Science (classNames index 1 and 2). Times are
        // minutes past midnight: Science starts at 545, that is 9:05, before Math at 600, that is
        // 10:00, so Science fills the first row, and 1439 (23:59) shows as 11:59. In the note,
        // "*!" becomes ", " and "#!" starts a new line.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString("classNames", " ,Math,Science,,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("dayStatus", "true,true,true,true,true,true,true,")
                .putString("classDays0", "true,true,true,true,true,true,true,true")
                .putString("classDays1", "true,true,true,true,true,true,true,true")
                .putString("classStartTime0", "-1,-1,-1,-1,-1,-1,-1,600")
                .putString("classEndTime0", "-1,-1,-1,-1,-1,-1,-1,1439")
                .putString("classStartTime1", "-1,-1,-1,-1,-1,-1,-1,545")
                .putString("classEndTime1", "-1,-1,-1,-1,-1,-1,-1,1439")
                .putString(today, " ,Fractions,Cells*! part 2#!Quiz,,,,,,,,,,,,,,,,,, ")
                .commit();

        Intent update = new Intent(context, ClassCalendarWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        context.sendBroadcast(update);
        ShadowLooper.idleMainLooper();
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Science", text(widget, R.id.tvClass1Title));
        assertEquals("(9:05 - 11:59)", text(widget, R.id.tvClass1Time));
        assertEquals("Cells, part 2\nQuiz", text(widget, R.id.tvClass1Notes));
        assertEquals("Math", text(widget, R.id.tvClass2Title));
        // Only two classes are shown, so the third row is hidden.
        assertEquals(View.GONE, widget.findViewById(R.id.llClass3Main).getVisibility());

        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putString(today, " ,Fractions,Atoms,,,,,,,,,,,,,,,,,, ").commit();
        // The date tap makes the widget update again, reading the new note from preferences.
        widget.findViewById(R.id.tvDate).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Atoms", text(shadowOf(manager).getViewFor(id), R.id.tvClass1Notes));

        shadowOf(manager).getViewFor(id).findViewById(R.id.llmain).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassCalendar.class.getName(), open.getComponent().getClassName());
    }
}
