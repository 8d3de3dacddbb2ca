/*
 * Makes a PDF from the report page in a WebView and opens it in a viewer. The PDF is named from
 * fileName and entry.dateText and written under PDF in the entry's external files folder. The File
 * passed in is what gets shared, through a FileProvider URI, to the Google Drive app when it is
 * installed or else to any PDF viewer. A failed PDF shows nothing.
 */
package com.apps.ips.classplanner2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import app.listeners.ValueHelper;

import java.io.File;

public class ReportPdfWebViewClient extends WebViewClient {

    public final DataEntry entry;
    public final WebView webView;
    public final String fileName;
    public final File file;
    /**
     * externalFile must point at the PDF that onPageFinished will write, or the viewer is sent a
     * different or absent file.
     */
    public ReportPdfWebViewClient(DataEntry externalClass, WebView externalWebView, String name, File externalFile){
        entry = externalClass;
        webView = externalWebView;
        fileName = name;
        file = externalFile;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This older overload takes a URL string; false lets the WebView load links itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PdfCreator.createPdf(
                entry,
                webView,
                entry.getExternalFilesDir(null),
                ValueHelper.appendTwoStrings(new StringBuilder("/PDF/").append(fileName).append(" - "), entry.dateText, ".pdf"),
                false,
                new PdfCreator.Callback() {
                    @Override
                    public void onSuccess(String createdPdfPath) {
                        // The shared file comes from the constructor. It must be the same file
                        // that createPdf writes from fileName and entry.dateText above.
                        Uri pdfPath = FileProvider.getUriForFile(
                                entry,
                                entry.getApplicationContext().getPackageName() + ".provider", file);
                        // Reset on each success; the lookup throws NameNotFoundException when the
                        // Drive package is absent, so the flag stays false.
                        entry.hasDriveApp = false;
                        try {
                            entry.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                            entry.hasDriveApp = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            //Do nothing
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdfPath, "application/pdf");
                        if(entry.hasDriveApp) {
                            intent.setPackage("com.google.android.apps.docs");
                        }
                        // Grants the viewer read access to the content URI for this intent.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // Also reached when the Drive package is set but none of its
                            // activities accept the intent.
                            entry.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app that shows PDF files is installed.
                            Toast.makeText(entry, entry.getString(R.string.NoPdfViewer), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }
}
