/*
 * Stores the WebView that loaded a page last, and the picture listener set last, in static fields
 * so tests can reach views the app creates itself. Every page reports itself fully loaded and 800
 * px tall. The print adapter lays out one page and writes a minimal PDF header and end marker to
 * the descriptor it is given, so the app's PDF code can finish and open the file.
 */
package com.apps.ips.classplanner2;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the renderer's part in the PDF jobs: a loaded page reports itself fully loaded and 800 px
 * tall, and the WebView's print adapter lays out one page and writes a minimal PDF into the file it
 * is given. Use with {@code @Config(shadows = ...)}. {@link #lastLoaded} is the WebView that loaded
 * a page last, as the app builds its own; {@link #pictureListener} the picture listener set last.
 */
@Implements(WebView.class)
public class PrintingWebViewShadow extends ShadowWebView {

    public static WebView lastLoaded;
    public static WebView.PictureListener pictureListener;

    @RealObject
    private WebView realView;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // The parent keeps the loaded data, so tests can read it back with
        // getLastLoadDataWithBaseURL.
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        lastLoaded = realView;
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        lastLoaded = realView;
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        // The listener is stored but never called, so the test decides when the page counts as
        // rendered by calling onNewPicture itself.
        pictureListener = listener;
    }

    @Implementation
    protected int getProgress() {
        // A finished load and a nonzero height, as a rendered page would report.
        return 100;
    }

    @Implementation
    protected int getContentHeight() {
        return 800;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                 LayoutResultCallback callback, Bundle extras) {
                // Reports one page and true for a changed layout, so the caller goes on to
                // onWrite.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                WriteResultCallback callback) {
                try {
                    FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    // Writes only the PDF header and end-of-file marker; the tests check that the
                    // file is opened, not what its pages contain.
                    out.write("%PDF-1.4\n%%EOF\n".getBytes());
                    out.flush();
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    // An IO failure goes to the callback's failure path with the exception's
                    // message.
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }
}
