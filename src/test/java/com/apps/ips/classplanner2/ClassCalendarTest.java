package com.apps.ips.classplanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintingWebViewShadow.class)
public class ClassCalendarTest {

    @Test
    public void weeklySummaryPdfHoldsTheWeeksNotesAndOpensInAViewer() {
        TestSupport.returningUser();
        ClassCalendar calendar = TestSupport.startCalendar();
        int monday = new app.listeners.ClassScheduleHelper().getDayOfYearOffset(calendar.calendarGregorian[1]);
        TestSupport.prefs().edit().putString("d" + monday, " ,Read chapter 4,,,,,,,,,,,,,,,,,,,, ").commit();

        calendar.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        WebView webView = PrintingWebViewShadow.lastLoaded;
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Read chapter 4"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        File pdf = new File(calendar.getExternalFilesDir(null), "PDF/Weekly_Summary.pdf");
        assertTrue(pdf.length() > 0);
        Intent view = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
