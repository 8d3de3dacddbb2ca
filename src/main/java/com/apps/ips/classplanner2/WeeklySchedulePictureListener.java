/*
 * Turns the rendered weekly schedule page into a PDF and opens it. After the WebView reports a
 * full load, a page taller than 1000 is scaled down once and redrawn. The next full-load picture,
 * or the first one for a shorter page, removes the listener, writes Weekly_Schedule.pdf into the
 * PDF folder of the external files directory and starts a viewer through a FileProvider URI.
 */
package com.apps.ips.classplanner2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class WeeklySchedulePictureListener implements WebView.PictureListener {

    public final ViewClassSchedule schedule;
    public final WebView webView;
    /**
     * Becomes true after the single rescale, so the redraw that follows leads to PDF creation even
     * if the height is still over 1000.
     */
    public boolean scaled;

    public WeeklySchedulePictureListener(ViewClassSchedule schedule, WebView webView) {
        this.schedule = schedule;
        this.webView = webView;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100) {
            if (view.getContentHeight() > 0) {
                if (view.getContentHeight() > 1000 && !scaled) {
                    // A content height of 3500 gives 140000 / 3500 = 40, so the initial scale
                    // becomes 39 percent; overview mode and the wide viewport are turned off
                    // before invalidate asks for the redraw.
                    int percent = 140000 / view.getContentHeight();
                    view.setInitialScale(percent - 1);
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    scaled = true;
                } else {
                    // Removed before export so further pictures cannot trigger another PDF.
                    view.setPictureListener(null);
                    // The file name is fixed here, unlike the standards export, which takes its
                    // name from the screen title.
                    PdfCreator.createPdf(schedule, webView, schedule.getExternalFilesDir(null), "/PDF/Weekly_Schedule.pdf", false, new PdfCreator.Callback() {
                        @Override
                        public void onSuccess(String path) {
                            File pdfFile = new File(schedule.getExternalFilesDir(null) + "/PDF/Weekly_Schedule.pdf");
                            // The FileProvider authority is the package name plus .provider and
                            // must match the provider declared for the app.
                            Uri pdfUri = FileProvider.getUriForFile(schedule, schedule.getApplicationContext().getPackageName() + ".provider", pdfFile);
                            schedule.hasDriveApp = false;
                            try {
                                // Throws when the package is missing, which leaves hasDriveApp
                                // false.
                                schedule.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                schedule.hasDriveApp = true;
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {

                            }
                            Intent objPDFIntent = new Intent(Intent.ACTION_VIEW);
                            objPDFIntent.setDataAndType(pdfUri, "application/pdf");
                            // When the probe succeeded the intent is limited to one fixed viewer
                            // package; otherwise any PDF handler may open it, and an unmatched
                            // intent ends in the toast below.
                            if (schedule.hasDriveApp) {
                                objPDFIntent.setPackage("com.google.android.apps.pdfviewer");
                            }
                            // Grants the chosen viewer temporary read access to the content URI.
                            objPDFIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                schedule.startActivity(objPDFIntent);
                            } catch (ActivityNotFoundException e) {
                                // No app that shows PDF files is installed.
                                Toast.makeText(schedule, schedule.getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        }
    }
}
