/*
 * Builds an HTML day report from an IndividualDayView when the dialog button is pressed. It copies
 * four checkboxes into the view's report flags, saves three of them to preferences, deletes any
 * earlier PDF for the same date, then assembles a header (logo image plus header text, or text
 * alone), a style block, an optional watermark and one table per visible class. The HTML is loaded
 * into a WebView built here and never added to a layout, and a DayReportWebViewClient holding the
 * view and that WebView is attached to it; this method itself writes no file.
 */
package app.listeners;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.apps.ips.classplanner2.IndividualDayView;
import com.apps.ips.classplanner2.R;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ReportDialogListener implements DialogInterface.OnClickListener {
    public final IndividualDayView dayView;
    /**
     * Checkbox order is fixed: 0 standard, 1 lesson notes, 2 homework, 3 one class per page, so
     * the array needs at least four entries.
     */
    public final CheckBox[] checkBoxes;

    public ReportDialogListener(IndividualDayView dayView, CheckBox[] checkBoxes) {
        this.dayView = dayView;
        this.checkBoxes = checkBoxes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkBoxes[0].isChecked()) {
            this.dayView.reportIncludeStandard = true;
        } else {
            this.dayView.reportIncludeStandard = false;
        }
        if (checkBoxes[1].isChecked()) {
            this.dayView.reportIncludeLessonNotes = true;
        } else {
            this.dayView.reportIncludeLessonNotes = false;
        }
        if (checkBoxes[2].isChecked()) {
            this.dayView.reportIncludeHomework = true;
        } else {
            this.dayView.reportIncludeHomework = false;
        }
        if (checkBoxes[3].isChecked()) {
            this.dayView.oneClassPerPage = true;
        } else {
            this.dayView.oneClassPerPage = false;
        }
        // oneClassPerPage is set on the view but not put into preferences here, so only the three
        // content flags are saved.
        dayView.prefsEditor.putBoolean("reportIncludeStandard", dayView.reportIncludeStandard);
        dayView.prefsEditor.putBoolean("reportIncludeLessonNotes", dayView.reportIncludeLessonNotes);
        dayView.prefsEditor.putBoolean("reportIncludeHomework", dayView.reportIncludeHomework);
        // commit writes synchronously, so the saved flags are on disk before the report is built.
        dayView.prefsEditor.commit();

        // The report file is named by dateLabel, so running it again for the same day removes the
        // earlier file first.
        File PDFFile = new File(dayView.getExternalFilesDir(null) + "/PDF/" + dayView.dateLabel + "_Report.pdf");
        if (PDFFile.exists()) {
            PDFFile.delete();
        }
        // The activity serves as the WebView's context; layout(0, 0, 1000, 1400) gives it a fixed
        // 1000 by 1400 pixel size, since it is never measured by a parent layout.
        WebView reportWebView = new WebView(dayView);
        reportWebView.setPadding(dayView.paddingUnit * 2, dayView.paddingUnit * 2, dayView.paddingUnit * 2, dayView.paddingUnit * 2);
        reportWebView.layout(0, 0, 1000, 1400);
        reportWebView.getSettings().setLoadWithOverviewMode(true);
        reportWebView.getSettings().setUseWideViewPort(true);

        // Whether Logo.png exists in the app's external files directory decides which of the two
        // header forms below is built.
        File Logo = new File(dayView.getExternalFilesDir(null) + "/Logo.png");


        final String tableStart = "<TABLE BORDER=\"0\"><TR>";
        final String headerCellStart = "<TD><I><FONT SIZE=1>";
        final String doubleBreak = "<BR><BR>";

        String header = "";
        // Header text is one stored string with "#!" between lines and "*!" in place of commas; a
        // missing key yields an empty string.
        String headerText = dayView.prefs.getString("pdfHeaderText", "");

        if (Logo.exists()) {

            String image = tableStart;

            try {
                BitmapDrawable logoDrawable = new BitmapDrawable(dayView.getResources(), dayView.getExternalFilesDir(null) + "/Logo.png");


                Bitmap bitmap = logoDrawable.getBitmap();

                // Width scaled to a 50-pixel height keeping the aspect ratio, e.g. a 300x150 logo
                // gives 300*50/150 = 100; integer division truncates, and a zero-height bitmap
                // throws into the empty catch.
                int adjustedImageWidth = (bitmap.getWidth() * 50) / bitmap.getHeight();

                // The bitmap is rendered at four times its display size (400x200 in that example)
                // while the img tag keeps width 100 and height 50, so the printed logo is sharper.
                bitmap = Bitmap.createScaledBitmap(bitmap, adjustedImageWidth * 4, 200, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();


                // The PNG bytes are inlined as a base64 data URI, so the page shows the logo
                // without any file access.
                image = "<TABLE BORDER=\"0\"><TR><TD><img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" width=\"" + adjustedImageWidth + "\" height=\"50\"></TD>";

            } catch (Exception e) {
            }

            // If loading or scaling failed, image is still the bare table start and the header is
            // built without a logo cell.
            String headerHtml = image + headerCellStart;


            // Each "#!"-separated piece becomes its own line in the small italic cell, e.g. "Room
            // 5#!Term 2" gives "Room 5<BR>Term 2<BR>".
            for (int i = 0; i < headerText.split("#!").length; i++) {
                headerHtml = headerHtml + headerText.split("#!")[i] + "<BR>";
            }

            String headerInfo = headerHtml + "</I></TD></TR></TABLE>" + doubleBreak;
            // The "*!" to comma swap runs over the whole header HTML once the lines are joined.
            header = headerInfo.replace("*!", ",");


        } else {

            // With no logo and no header text, no header block is added at all; otherwise each
            // line ends in <BR> and the block is followed by extra breaks.
            if (headerText.equals("")) {
                header = "";
            } else {
                for (int i = 0; i < headerText.split("#!").length; i++) {
                    header = header + headerText.split("#!")[i].replace("*!", ",") + "<BR>";
                }
                header = header + "<BR><BR>";
            }
        }

        StringBuilder b = new StringBuilder();

        b.append("<body style='margin:20;'>");

        b.append("<html><head><style type=\"text/css\">\ntable { page-break-inside:avoid }" +
                "</style><style>\n.zui-table {\n    border: solid 1px #DDEEEE;\n    border-collapse: collapse;" +
                "\n    border-spacing: 0;\n    font: normal 13px Arial, sans-serif;\n}\n.zui-table thead th {" +
                "\n    background-color: #DDEFEF;\n    color: #336B6B;\n    padding: 10px;\n    text-align: left;" +
                "\n}\n.zui-table tbody td {\n    border: solid 1px #DDEEEE;" +
                "\n    color: #333;\n    padding: 10px;\n    text-shadow: 1px 1px 1px #fff;\n}" +
                "\n.zui-table-rounded {\n    border: none;\n}\n.zui-table-rounded thead th {" +
                "\n    background-color: #0F73C6 !important;\n" +
                "    border: none;\n    color: #FFFFFF\n}\n.zui-table-rounded thead th:first-child {" +
                "\n    border-radius: 10px 0 0 0;\n}\n.zui-table-rounded thead th:last-child {" +
                "\n    border-radius: 0 10px 0 0;\n}\n.zui-table-rounded tbody td {\n    border: none;" +
                "\n    border-top: solid 1px #3C3C3C;\n    background-color: #EBEBEB !important;\n}" +
                "\n.zui-table-rounded tbody tr:last-child td:first-child {\n    border-radius: 0 0 0 10px;" +
                "\n}\n.zui-table-rounded tbody tr:last-child td:last-child {\n    border-radius: 0 0 10px 0;" +
                "\n}\ntd.orange {background-color: #ff9933;}\nth.roundRight {border-radius: 0 10px 0 0;" +
                "\n    color: #FFFFFF}\nth.roundLeft {border-radius: 10px 0 0 0;" +
                "\ncolor: #FFFFFF}\nth.roundLR {border-radius: 10px 10px 0 0;" +
                "\n    color: #FFFFFF}\nth.roundBottomRight {border-radius: 0 0 10px 0}" +
                "\nth.roundBottomLeft {text-align: left; border-radius: 0 0 0 10px}" +
                "\nth.roundBottomBoth {text-align: left; border-radius: 0 0 10px 10px}" +
                "\n.watermark {\n    position: fixed;\n    color: #929292;\n    opacity: 0.25;" +
                "\n    transform: rotate(-15deg);\n    font-size: 130;" +
                "\n    width: 100%;\n    top: 10%;    " +
                "\n    text-align: center;\n    background-repeat: repeat-y;\n    z-index: 0;\n}" +
                "</style>\n\n</head>");

        // The watermark is added only when the view is neither premium nor in an active trial.
        if (!dayView.isPremium && !dayView.isTrialActive) {
            b.append("<div class = \"watermark\"><I><br>" + dayView.getString(R.string.WaterMarkText) + "</I></div>");
        }

        // Without one class per page the header appears once at the top; otherwise the loop
        // repeats it before every class.
        if (!dayView.oneClassPerPage) {
            b.append(header);
        }

        // selectedOrder names the last included section, the only one that gets the rounded
        // closing row: 0 standard, 1 lesson notes, 2 homework. Later checks override earlier ones,
        // so with homework on it is 2 whatever the others are.
        int selectedOrder = 0;

        if (dayView.reportIncludeLessonNotes) {
            selectedOrder = 1;
        }
        if (dayView.reportIncludeHomework) {
            selectedOrder = 2;
        }

        // Classes are reported in display order; visibleClassIndices maps each position to the
        // class's slot in the color and text arrays.
        for (int i = 0; i < dayView.visibleCount; i++) {

            if (!dayView.oneClassPerPage) {
                if (i > 0) {
                    b.append("<br>");
                }
            } else {
                b.append(header);
            }

            // onRowN counts the sections written so far for this class and drives the alternating
            // row shading.
            int onRowN = 0;

            // Masking drops the alpha byte, so 0xFF3366CC becomes #3366CC. The color and text come
            // through visibleClassIndices[i], but the label uses i directly.
            String tableHeader = "<tr><th class=\"roundLR\" bgcolor=\"" + String.format("#%06X", (0xFFFFFF & dayView.classBgColors[dayView.visibleClassIndices[i]])) + "\"><FONT SIZE=2>" + dayView.classNameViews[i].getText().toString() + "<br><FONT SIZE=1>" + dayView.dateLabel + "</th></tr>";

            // Stored text uses "*!" for commas and "#!" for line breaks; both are restored before
            // the text is parsed as HTML.
            String standardsText = dayView.standardTexts[dayView.visibleClassIndices[i]].replace("*!", ",").replace("#!", "<br>");
            String notesText = dayView.lessonNotesTexts[dayView.visibleClassIndices[i]].replace("*!", ",").replace("#!", "<br>");
            String hwText = dayView.homeworkTexts[dayView.visibleClassIndices[i]].replace("*!", ",").replace("#!", "<br>");

            // Shading starts light (#F5F5F5) for the first section and alternates with #EBEBEB for
            // each section after it.
            String rowToken = "BGCOLOR=\"#F5F5F5\"";

            b.append("<table width=\"100%\" border=\"0\" cellspacing = \"0\" cellpadding = \"4\">");
            b.append(tableHeader);

            if (dayView.reportIncludeStandard) {
                // Html.fromHtml turns the markup into styled text so Linkify can mark web
                // addresses, emails, phone numbers and map addresses; Html.toHtml writes it back
                // out with those links as anchors.
                SpannableString text = new SpannableString(Html.fromHtml(standardsText));
                Linkify.addLinks(text, Linkify.ALL);

                // As the last section the standard gets a closing row with the roundBottomBoth
                // class; otherwise its content row takes extra bottom padding instead.
                if (selectedOrder == 0) {
                    b.append("<tbody><tr " + rowToken + "><td valign=\"top\"><Font size=2><B>&nbsp" + dayView.getString(R.string.Standard) + "</B></td></tr>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px\"><Font size=2><I>" + Html.toHtml(text) + "</I></td></tr>");
                    b.append("<tr " + rowToken + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                } else {
                    b.append("<tbody><tr " + rowToken + "><td valign=\"top\"><Font size=2><B>&nbsp" + dayView.getString(R.string.Standard) + "</B></td>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2><I>" + Html.toHtml(text) + "</I></td></tr>");
                }

                onRowN++;
                // After the standard section onRowN is always 1, so the next row is set to the
                // darker shade directly.
                rowToken = "BGCOLOR=\"#EBEBEB\"";
            }
            if (dayView.reportIncludeLessonNotes) {
                SpannableString text = new SpannableString(Html.fromHtml(notesText));
                Linkify.addLinks(text, Linkify.ALL);
                if (selectedOrder == 1) {
                    b.append("<tr " + rowToken + "><td valign=\"top\"><Font size = 2><B>&nbsp" + dayView.getString(R.string.LessonNotes) + "</B></td></tr>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(text) + "</td></tr>");
                    b.append("<tr " + rowToken + "><th class=\"roundBottomBoth\"><Font size = 2>&nbsp</th></tr>");
                } else {
                    b.append("<tr " + rowToken + "><td valign=\"top\"><Font size=2><B>&nbsp" + dayView.getString(R.string.LessonNotes) + "</B></td>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(text) + "</td></tr>");
                }

                // After lesson notes, onRowN is 1 without the standard (next row #EBEBEB) or 2
                // with it (next row back to #F5F5F5).
                onRowN++;
                if ((onRowN) % 2 == 0) {
                    rowToken = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    rowToken = "BGCOLOR=\"#EBEBEB\"";
                }

            }
            if (dayView.reportIncludeHomework) {
                SpannableString text = new SpannableString(Html.fromHtml(hwText));
                Linkify.addLinks(text, Linkify.ALL);
                if (selectedOrder == 2) {
                    b.append("<tr " + rowToken + "><td valign=\"top\"><Font size = 2><B>&nbsp" + dayView.getString(R.string.Homework) + "</B></td></tr>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px\"><Font size = 2>" + Html.toHtml(text) + "</td></tr>");
                    b.append("<tr " + rowToken + "><th class=\"roundBottomBoth\">&nbsp</th></tr>");
                } else {
                    b.append("<tr " + rowToken + "><td valign=\"top\"><Font size=2><B>&nbsp" + dayView.getString(R.string.Homework) + "</B></td></tr>");
                    b.append("<tr " + rowToken + "><td style=\"padding-left:20px; padding-bottom:5px\"><Font size=2>" + Html.toHtml(text) + "</td></tr>");
                }
            }
            b.append("</tbody></table>");

            // A page break goes between classes only, so nothing follows the last table.
            if (dayView.oneClassPerPage && i < dayView.visibleCount - 1) {
                b.append("<P style=\"page-break-before: always\">");
            }
        }

        // With a null base URL no relative paths can resolve, which is why the logo is inlined as
        // data rather than linked as a file.
        reportWebView.loadDataWithBaseURL(null, b.toString(), "text/HTML", "UTF-8", null);
        // The client is given both the day view and the WebView, so its callbacks can reach the
        // activity and the rendered page.
        reportWebView.setWebViewClient(new com.apps.ips.classplanner2.DayReportWebViewClient(dayView, reportWebView));
    }
}
