/*
 * Exports the weekly summary page from a WebView to PDF and opens it. Once the page has loaded,
 * PdfCreator writes it to the fixed path PDF/Weekly_Summary.pdf in the calendar's external files
 * folder. On success that same path is shared through a FileProvider URI, to the Google Drive app
 * if it is installed, otherwise to any PDF viewer.
 */
package com.apps.ips.classplanner2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class WeeklySummaryWebViewClient extends WebViewClient{
    public final ClassCalendar calendar;
    public final WebView webView;
    public WeeklySummaryWebViewClient(ClassCalendar externalClass, WebView externalWebView){
        calendar = externalClass;
        webView = externalWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // false lets the WebView load links in place.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PdfCreator.createPdf(
                calendar,
                webView,
                calendar.getExternalFilesDir(null),
                "/PDF/Weekly_Summary.pdf",
                true,
                new PdfCreator.Callback() {
                    @Override
                    public void onSuccess(String createdPdfPath) {
                        // Must match the path passed to createPdf above; every summary uses this
                        // one name.
                        File file = new File(calendar.getExternalFilesDir(null) + "/PDF/Weekly_Summary.pdf");
                        Uri pdfPath = FileProvider.getUriForFile(
                                calendar,
                                calendar.getApplicationContext().getPackageName() + ".provider", file);
                        // Cleared before the check so it reflects the apps installed now;
                        // getApplicationInfo throws when the Drive package is missing.
                        calendar.hasDriveApp = false;
                        try {
                            calendar.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            calendar.hasDriveApp = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            //Do nothing
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdfPath, "application/pdf");
                        if(calendar.hasDriveApp) {
                            // Without a package the system chooses among all apps that take
                            // application/pdf.
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // Lets the chosen app read the content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // If no viewer accepts the intent, the user gets a toast rather than a
                            // crash.
                            calendar.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app that shows PDF files is installed.
                            Toast.makeText(calendar, calendar.getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }
}
