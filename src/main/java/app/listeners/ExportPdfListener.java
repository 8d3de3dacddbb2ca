package app.listeners;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.apps.ips.classplanner2.DataEntry;
import com.apps.ips.classplanner2.ReportPdfWebViewClient;

import java.io.File;

/**
 * Builds an off-screen WebView from the entry's HTML, and a client writes the PDF once the page
 * finishes loading.
 */
public class ExportPdfListener implements DialogInterface.OnClickListener {

    private final DataEntry entry;

    private final CheckBox[] checkBoxes;

    public ExportPdfListener(DataEntry entry, CheckBox[] checkBoxes) {
        this.entry = entry;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        //rendering and saving pdf we just generated

        //determine if user checked to include section 1
        if(checkBoxes[0].isChecked()) {
            entry.standardsChecked = true;
        }
        //if not included, clearing the flag
        else {
            entry.standardsChecked = false;
        }

        //determine if user checked to include section 2
        if(checkBoxes[1].isChecked()) {
            entry.notesChecked = true;
        }
        //if not included, clearing the flag
        else {
            entry.notesChecked = false;
        }

        //determine if user checked to include section 3
        if(checkBoxes[2].isChecked()) {
            entry.homeworkChecked = true;
        }
        //if not included, clearing the flag
        else {
            entry.homeworkChecked = false;
        }

        //get title of class
        //replace illegal characters because they mess up creating the file
        String title = entry.className.replaceAll("[\\\\/?:\"*><|]", "-");

        //get name of output file, add to name
        File pdfFile = new File(entry.getExternalFilesDir(null) + "/PDF/" + title + " - " + entry.dateText + ".pdf");

        //create webview that we are going to save to pdf
        WebView webView = new WebView(entry);

        //enable javascript for webview
        webView.getSettings().setJavaScriptEnabled(true);

        //setting padding of webview
        int padding = entry.spacing * 2;
        // Padding is twice entry.spacing on every side.
        webView.setPadding(padding, padding, padding, padding);

        //set the webview layout manually since doesn't have layout in xml file
        webView.layout(0, 0, 1000, 1400);

        //set that zooms out all the way out
        webView.getSettings().setLoadWithOverviewMode(true);

        //set that doesn't go to single column form with initial scale just setup
        webView.getSettings().setUseWideViewPort(true);

        //converting webview text into links
        Spannable spannable = new SpannableString(Html.fromHtml(entry.buildReportHtml()));
        Linkify.addLinks(spannable, Linkify.ALL);

        //load pdfWebview with our info
        webView.loadDataWithBaseURL(null, entry.buildReportHtml(),"text/HTML", "UTF-8", null);

        //wait until finished rendering to save
        //set web client so when finishes rendering get notified
        webView.setWebViewClient(new ReportPdfWebViewClient(entry, webView, title, pdfFile));
    }
}
