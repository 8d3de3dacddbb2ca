/*
 * Robolectric test that seeds the UserDB preferences with three visible classes and five active
 * days. It resolves the launcher activity from the package manager and follows the intent it
 * starts to ClassCalendar. The calendar is built, made visible and checked for one row per visible
 * class and one header cell per active day. Its decor view is then drawn into a bitmap and written
 * as a PNG.
 */
package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does: the manifest's launcher activity, then the screen it opens. The
 * picture of that screen is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensWeekGridOfVisibleClassesAndDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // dayStatus has five true entries, giving the five header cells, and the first three
        // visibility entries match Math, Science and History.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit()
                .putInt("firstRunInt", 50)
                .putString("classNames", " ,Math,Science,History,,,,,,,,,,,,,,,,,, ")
                .putString("classVisibility", "true,true,true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false")
                .putString("dayStatus", "false,true,true,true,true,true,false,")
                .commit();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is looked up by name, so the test follows whatever the manifest
        // declares.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        android.app.Activity splash = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ClassCalendar.class.getName(), next.getComponent().getClassName());

        // visible() attaches and lays out the window, which gives the decor view the nonzero size
        // that Bitmap.createBitmap needs.
        ClassCalendar calendar = Robolectric.buildActivity(ClassCalendar.class, next).setup().visible().get();
        assertEquals(3, calendar.sortedClassSchedule.getChildCount());
        assertEquals(5, calendar.headerRow.getChildCount());
        // Rows count from 0, so className[1] is the second class, Science.
        assertEquals("Science", calendar.className[1].getText().toString());

        View root = calendar.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist in the
        // working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
