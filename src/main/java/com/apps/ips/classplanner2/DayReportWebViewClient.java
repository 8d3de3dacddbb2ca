/*
 * Turns the day report loaded in a WebView into a PDF and opens it. When the page finishes
 * loading, PdfCreator writes the PDF under PDF in the view's external files folder, named from
 * dateLabel. On success the file is shared through a FileProvider URI to a PDF viewer, and the
 * Google Drive app is preferred when it is installed. On failure nothing is shown.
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
import app.listeners.ValueHelper;

import java.io.File;

public class DayReportWebViewClient extends WebViewClient {
    public final IndividualDayView view;
    public final WebView webView;

    public DayReportWebViewClient(IndividualDayView externalClass, WebView externalWebView){
        view = externalClass;
        webView = externalWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView loadingView, WebResourceRequest request) {
        // Returning false lets the WebView load every link itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView loadedView, String url) {
        PdfCreator.createPdf(
                this.view,
                webView,
                this.view.getExternalFilesDir(null),
                ValueHelper.appendTwoStrings(new StringBuilder("/PDF/"), this.view.dateLabel, "_Report.pdf"),
                false,
                new PdfCreator.Callback() {
                    @Override
                    public void onSuccess(String createdPdfPath) {
                        // Must be built from the same parts as the createPdf path above, using
                        // dateLabel and "_Report.pdf". The returned path argument is not used.
                        File file = new File(ValueHelper.appendTwoStrings(new StringBuilder()
                                .append(view.getExternalFilesDir(null))
                                .append("/PDF/"), view.dateLabel, "_Report.pdf"));
                        Uri pdfPath = FileProvider.getUriForFile(
                                view,
                                view.getApplicationContext().getPackageName() + ".provider", file);
                        // hasDriveApp is reset on each success so it reflects the apps installed
                        // now; getApplicationInfo throws NameNotFoundException when the package is
                        // absent, which leaves it false.
                        view.hasDriveApp = false;
                        try {
                            view.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            view.hasDriveApp = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            //Do nothing
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdfPath, "application/pdf");
                        if(view.hasDriveApp) {
                            // Without setPackage the system picks any app that handles
                            // application/pdf.
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // This flag lets the viewer read the FileProvider URI, which it could not
                        // open otherwise.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // If the Drive package is set but none of its activities accept the
                            // intent, or no viewer exists at all, ActivityNotFoundException leads
                            // to the toast.
                            view.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app that shows PDF files is installed.
                            Toast.makeText(view, view.getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }
}
