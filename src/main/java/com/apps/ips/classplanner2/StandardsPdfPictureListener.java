/*
 * Turns the rendered standards page into a PDF and opens it. The WebView calls back on each new
 * picture, and work starts only once loading reaches 100 percent. A tall page is shrunk once and
 * left to redraw. The next callback, or the first one for a short page, detaches the listener,
 * writes a PDF named after the screen title into the PDF folder and launches a viewer through a
 * FileProvider URI.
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

public class StandardsPdfPictureListener implements WebView.PictureListener {

    public final SettingsStandardsView standardsView;
    public final WebView webView;
    /**
     * Set after the one-time shrink so a page still taller than 1000 afterwards goes on to PDF
     * creation instead of being rescaled again.
     */
    public boolean scaled;

    public StandardsPdfPictureListener(SettingsStandardsView standardsView, WebView webView) {
        this.standardsView = standardsView;
        this.webView = webView;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures drawn before the load finishes, or with no height yet, are skipped and the
        // listener stays attached.
        if (view.getProgress() == 100) {
            if (view.getContentHeight() > 0) {
                if (view.getContentHeight() > 1000 && !scaled) {
                    // Integer scale aimed at about 1400 units of height: a 2000-high page gives
                    // 140000 / 2000 = 70, set as 69 percent; heights over 1000 always give a value
                    // under 140.
                    int percent = 140000 / view.getContentHeight();
                    view.setInitialScale(percent - 1);
                    view.getSettings().setLoadWithOverviewMode(false);
                    view.getSettings().setUseWideViewPort(false);
                    view.invalidate();
                    scaled = true;
                } else {
                    // Detached first so later pictures cannot start a second PDF export.
                    view.setPictureListener(null);
                    // Characters not allowed in file names become dashes, so the title decides the
                    // PDF name.
                    final String fileName = standardsView.titleView.getText().toString().replaceAll("[\\\\/?:\"*><|]", "-");
                    PdfCreator.createPdf(standardsView, webView, standardsView.getExternalFilesDir(null), "/PDF/" + fileName + ".pdf", false, new PdfCreator.Callback() {
                        @Override
                        public void onSuccess(String path) {
                            File pdfFile = new File(standardsView.getExternalFilesDir(null) + "/PDF/" + fileName + ".pdf");
                            // The authority is the package name plus .provider and has to match
                            // the FileProvider declared for the app, or getUriForFile throws.
                            Uri pdfUri = FileProvider.getUriForFile(standardsView, standardsView.getApplicationContext().getPackageName() + ".provider", pdfFile);
                            standardsView.hasDocsApp = false;
                            try {
                                // Throws NameNotFoundException when the package is absent, leaving
                                // hasDocsApp false.
                                standardsView.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                standardsView.hasDocsApp = true;
                            } catch (PackageManager.NameNotFoundException nameNotFoundException) {

                            }
                            Intent objPDFIntent = new Intent(Intent.ACTION_VIEW);
                            objPDFIntent.setDataAndType(pdfUri, "application/pdf");
                            // When the probe succeeded the intent is limited to one fixed viewer
                            // package; otherwise any app handling application/pdf can take it, and
                            // a failure in either case ends in the toast below.
                            if (standardsView.hasDocsApp) {
                                objPDFIntent.setPackage("com.google.android.apps.pdfviewer");
                            }
                            // Lets the receiving app read the content URI without file access of
                            // its own.
                            objPDFIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                standardsView.startActivity(objPDFIntent);
                            } catch (ActivityNotFoundException e) {
                                // No app that shows PDF files is installed.
                                Toast.makeText(standardsView, standardsView.getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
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
