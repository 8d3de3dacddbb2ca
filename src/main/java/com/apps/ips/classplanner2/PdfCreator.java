/*
 * Turns a loaded WebView page into a PDF by calling the page's print adapter directly, first
 * onLayout and then, from its layout callback, onWrite into a descriptor opened on the target
 * file. Control passes only through these nested callbacks, so createPdf returns before the result
 * is known. The caller's Callback gets at most one call: onSuccess with the absolute path, or
 * onFailure when the adapter is missing, the directory cannot be made, the file cannot be opened,
 * or layout or write fails.
 */
package com.apps.ips.classplanner2;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Writes the page loaded in a WebView as a PDF file at dir + path through the WebView's print
 * adapter, on US Letter paper (landscape when asked), and reports the written file's path or a
 * failure to the callback.
 */
public class PdfCreator {

    public interface Callback {
        void onSuccess(String path);

        void onFailure();
    }

    public static void createPdf(Activity activity, WebView webView, File dir, String path, boolean landscape, final Callback callback) {
        // The path doubles as the print document's name; with no adapter there is nothing to lay
        // out, so failure is reported at once.
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(path);
        final File file = new File(dir, path);
        // ParcelFileDescriptor.open can create the file but not missing directories, so the parent
        // is made first; an existing parent skips mkdirs.
        if (adapter == null || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            callback.onFailure();
            return;
        }
        PrintAttributes.MediaSize size = PrintAttributes.MediaSize.NA_LETTER;
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(landscape ? size.asLandscape() : size.asPortrait())
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    // MODE_TRUNCATE drops old bytes, so writing over a longer earlier PDF leaves
                    // no trailing remains.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    callback.onFailure();
                    return;
                }
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                // Closing before onSuccess means the caller only hears of the file
                                // once the descriptor is released.
                                close(descriptor);
                                callback.onSuccess(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                callback.onFailure();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure();
            }
        }, null);
    }

    /**
     * A close error is swallowed, so the outcome already chosen by the write callback still
     * stands.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
