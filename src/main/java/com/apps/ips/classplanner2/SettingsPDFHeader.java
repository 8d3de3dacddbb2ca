/*
 * Lets the user edit the PDF header text and pick or delete a logo image, and keeps both in app
 * storage. onCreate reads the encoded header text from the "UserDB" preferences and builds the
 * screen in code. Tapping the text opens a dialog whose Save and Cancel buttons are handled by
 * listener objects given this activity and the edit field. The logo exists only as Logo.png in the
 * app's external files directory: showMoreMenu starts the image picker with request code 2, and
 * onActivityResult decodes, shrinks and writes that file, then loads it into logoView. Back and
 * the toolbar Up button both commit headerText to preferences before finishing.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.listeners.SettingsPDFHeaderSaveListener;
import app.listeners.SettingsPDFHeaderCancelListener;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity for Editing the Header Text of PDFs
 */
public class SettingsPDFHeader extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Padding unit equal to 5 times scale, set in onCreate; every padding on this screen is a
     * multiple of it.
     */
    public int basePadding;
    /**
     * Taken from the launching intent's "scale" float extra and used to multiply every pixel size
     * on this screen.
     */
    public float scale;

    public TextView headerTextView;
    public ImageView logoView;

    /**
     * Kept in its stored, encoded form and decoded only for display; onBackPressed and Up write it
     * back under "pdfHeaderText" as it stands.
     */
    public String headerText = "";

    public SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused for every write; commit writes synchronously,
     * so the value is stored before finish runs.
     */
    public SharedPreferences.Editor editor;

    /**
     * Returns a new bitmap rotated by degrees. createBitmap with the matrix sizes the result to
     * the rotated bounds, so 90 or 270 swaps the sides: a 400x300 input gives 300x400. The true
     * flag filters pixels while transforming.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Reads the stream twice. The first pass only fills outWidth and outHeight, with no pixel
     * memory. The second decodes with the power-of-two sample size found between them. Each pass
     * opens (and closes) its own stream because the first one is used up.
     */
    public final Bitmap decodeSampledBitmap(Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException, an IOException, when the URI can't be
        // opened, and that reaches the caller's catch.
        try (InputStream boundsStream = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(boundsStream, null, options);
        }

        // Smallest side, in pixels, that the sampled decode tries to keep at or above.
        final int REQUIRED_SIZE=300;

        // Halve the sample size while both sides stay at least REQUIRED_SIZE
        int width_tmp=options.outWidth, height_tmp=options.outHeight;
        int sampleSize=1;
        // With 2000x1500, the loop gives 1000x750 at 2 and 500x375 at 4. The next halving would
        // give 375 < 300, so inSampleSize is 4 and about 500x375 is decoded. Any side under 600
        // leaves sampleSize at 1, so small images decode at full size.
        while(true){
            if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            sampleSize*=2;
        }

        // A fresh Options object, so inJustDecodeBounds is off and this pass really decodes
        // pixels.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=sampleSize;
        try (InputStream pixelStream = getContentResolver().openInputStream(selectedImage)) {
            // With inSampleSize 4, one pixel is kept in every 4 in each direction, so memory use
            // falls to about a sixteenth.
            return BitmapFactory.decodeStream(pixelStream, null, o2);
        }
    }

    /**
     * Acts only on request code 2, the picker started by showMoreMenu. The picked image is sampled
     * down, scaled to 500 pixels high and written as PNG to Logo.png. For one manufacturer value
     * it is then read back, rotated from its EXIF orientation and written over the same file.
     * Finally the file is loaded again at the preview size into logoView. Any exception in the
     * block, including one from a null data Intent, is swallowed. logoView is set only on the last
     * line, so an earlier failure leaves it as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            try {
                Uri selectedImage = data.getData();
                String selectedImagePath = data.getData().toString();
                Bitmap decodableImage;
                // URIs with this prefix are parsed again from their string form. Both branches
                // decode the same address.
                if (selectedImagePath.startsWith("content://com.google.android.apps.photos.content")) {
                    decodableImage = decodeSampledBitmap(Uri.parse(selectedImagePath));
                } else {
                    decodableImage = decodeSampledBitmap(selectedImage);
                }

                // Target height, in pixels, of the saved logo.
                final int REQUIRED_SIZE = 500;
                int width = decodableImage.getWidth();
                int height = decodableImage.getHeight();

                // Keeps the aspect ratio in integer math. A 500x375 decode gives 500*500/375 =
                // 666, so the saved image is 666x500. Images shorter than 500 are scaled up to
                // that height too.
                int rWidth = REQUIRED_SIZE * width / height;
                int rHeight = REQUIRED_SIZE;
                Bitmap reducedBitmap = Bitmap.createScaledBitmap(decodableImage, rWidth, rHeight, true);
                // This is the same path that onCreate and showMoreMenu use, so writing here
                // replaces any earlier logo.
                File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");

                try {
                    OutputStream fOut = new FileOutputStream(logoFile);
                    // PNG is lossless, so the quality value of 90 has no effect.
                    reducedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only when this manufacturer string matches is the orientation read from EXIF and
                // applied; on other devices the image stays as it was decoded.
                if (Build.MANUFACTURER.equals("samsung")) {
                    String picturePath = "";
                    // Looks up the file path in the DATA column, because the ExifInterface here is
                    // built from a path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    picturePath = cursor.getString(columnIndex);

                    ExifInterface exif = new ExifInterface(picturePath);

                    Resources res = getResources();
                    String strLogoPath = getExternalFilesDir(null) + "/Logo.png";
                    // Reloads the saved PNG from disk, so the rotation is applied to the 500-high
                    // copy rather than to the sampled decode.
                    BitmapDrawable bd = new BitmapDrawable(res, strLogoPath);

                    Bitmap bitmap = bd.getBitmap();
                    // EXIF orientation 6 is turned by 90 degrees, 8 by 270 and 3 by 180. Any other
                    // value leaves the bitmap unrotated.
                    if (exif.getAttribute("Orientation").equalsIgnoreCase("6")) {
                        bitmap = rotateBitmap(bitmap, 90);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("8")) {
                        bitmap = rotateBitmap(bitmap, 270);
                    } else if (exif.getAttribute("Orientation").equalsIgnoreCase("3")) {
                        bitmap = rotateBitmap(bitmap, 180);
                    }

                    try {
                        OutputStream fOut = new FileOutputStream(logoFile);
                        // Overwrites Logo.png with JPEG-encoded data of the rotated bitmap at
                        // quality 90.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Preview height of 100 times scale, the same as the logoView layout height set in
                // onCreate.
                height = (int) (100f * scale);

                // Scale Bitmap (Properly)
                Resources res = getResources();
                String strLogoPath = getExternalFilesDir(null) + "/Logo.png";
                BitmapDrawable bd = new BitmapDrawable(res, strLogoPath);

                // Takes the width from the file's aspect ratio at that height. A 666x500 file with
                // scale 2 gives height 200 and width 666*200/500 = 266.
                width = bd.getBitmap().getWidth() * height / bd.getBitmap().getHeight();

                // extractThumbnail scales and center-crops to exactly width x height. Because the
                // ratio already matches, little or nothing is cropped.
                Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), width, height);
                logoView.setImageBitmap(resizedBitmap);
            } catch (Exception e){
            }
        }
    }

    /**
     * Commits headerText before finishing, as the Up button does in onOptionsItemSelected. The
     * logo needs no saving because it is already on disk.
     */
    @Override
    public void onBackPressed() {
        editor.putString("pdfHeaderText", headerText);
        editor.commit();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The same "UserDB" preferences file is opened by SettingsSignIn.
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // getExtras() is dereferenced directly, so this screen must be started with a "scale"
        // extra.
        scale = getIntent().getExtras().getFloat("scale");
        headerText = prefs.getString("pdfHeaderText", "");

        basePadding = (int) (scale * 5);

        // Linearlayout is the Outer Layout
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        layout.setClipToPadding(false);


        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layout.addView(toolbar);

        // Keeps only the night bits of uiMode. Only the day case changes the status bar; the other
        // cases leave it alone.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                // Dark status bar icons on the light background
                getWindow().getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                break;
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Add Title Text between Toolbar and Header Text
        TextView chooseLogoText = new TextView(this);
        chooseLogoText.setGravity(Gravity.CENTER_HORIZONTAL);
        chooseLogoText.setText(getString(R.string.PDFHeaderTitle));
        chooseLogoText.setTextSize(16f);
        chooseLogoText.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        chooseLogoText.setPadding(2 * basePadding, basePadding, 2 * basePadding, 2 * basePadding);
        layout.addView(chooseLogoText);

        // Linearlayout containing Header Text (PDF Header Text)
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Stored text encodes commas as "*!" and line breaks as "#!"
        headerTextView = new TextView(this);
        // Shows the decoded form; headerText itself stays encoded.
        headerTextView.setText(headerText.replace("*!", ",").replace("#!", "\n"));
        // The box is a fixed 250 by 100 times scale, whatever the text length.
        headerTextView.setHeight((int) (scale * 100));
        headerTextView.setWidth((int) (scale * 250));
        headerTextView.setPadding(basePadding, basePadding, basePadding, basePadding);
        headerTextView.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        headerTextView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));

        // Opens a text dialog. Save is handled by SettingsPDFHeaderSaveListener with the edit
        // field, Cancel by SettingsPDFHeaderCancelListener.
        headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(SettingsPDFHeader.this);

                final LinearLayout innerLayout = new LinearLayout(SettingsPDFHeader.this);
                innerLayout.setOrientation(LinearLayout.VERTICAL);
                innerLayout.setPadding(basePadding, 2 * basePadding, basePadding, basePadding);

                final TextInputLayout inputLayout = new TextInputLayout(SettingsPDFHeader.this);
                inputLayout.setHint(getString(R.string.PDFHeaderText));
                inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

                final TextInputEditText inputEditText = new TextInputEditText(SettingsPDFHeader.this);
                // Sentences are capitalized and suggestions are off. setSingleLine(false) below
                // allows several lines, with up to 6 shown.
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                inputEditText.setTextSize(16f);
                inputEditText.setSingleLine(false);
                inputEditText.setMaxLines(6);
                inputEditText.setText(headerText.replace("*!", ",").replace("#!", "\n"));

                inputLayout.addView(inputEditText);

                // The autofill flag exists only from API 26, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    inputEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                }

                innerLayout.addView(inputLayout);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the dialog's field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                alert.setTitle(getString(R.string.EnterText));
                alert.setView(innerLayout);

                // Both listeners receive this activity and the edit field, so they can read the
                // typed text and act on this screen.
                alert.setPositiveButton(getString(R.string.Save), new SettingsPDFHeaderSaveListener(SettingsPDFHeader.this, inputEditText));

                alert.setNegativeButton(getString(R.string.Cancel), new SettingsPDFHeaderCancelListener(SettingsPDFHeader.this, inputEditText));
                alert.show();
                // Focus is requested after show, so the typing from the forced keyboard goes into
                // the field.
                inputEditText.requestFocus();
            }
        });

        textLayout.addView(headerTextView);
        layout.addView(textLayout);

        LinearLayout logoRow = new LinearLayout(this);
        logoRow.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
        logoRow.setOrientation(LinearLayout.HORIZONTAL);
        logoRow.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView logoText = new TextView(this);
        logoText.setText(getString(R.string.Logo));
        logoText.setTextSize(16f);
        logoText.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        logoText.setPadding(2 * basePadding, basePadding, 2 * basePadding, 2 * basePadding);

        final ImageView menuView = new ImageView(this);
        menuView.setImageResource(R.drawable.vector_more_dots_h);
        menuView.setPadding(basePadding,basePadding, basePadding,basePadding);
        // MULTIPLY tints the dots icon with ToolBarColor.
        menuView.setColorFilter(ContextCompat.getColor(SettingsPDFHeader.this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        menuView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showMoreMenu(menuView);
            }
        });

        // Reserves a 300 by 100 times scale area for logoView. The loaded bitmap gets the same
        // height and a width from its own ratio.
        int width = (int) (scale * 300);
        int height = (int) (100f * scale);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);

        logoView = new ImageView(this);
        logoView.setLayoutParams(llp);
        // With no saved logo the view stays empty but keeps its reserved size.
        File file = new File(getExternalFilesDir(null) + "/Logo.png");
        if (file.exists()) {

            // Scale Bitmap (Properly)
            Resources res = getResources();
            String strLogoPath = getExternalFilesDir(null) + "/Logo.png";
            BitmapDrawable bd = new BitmapDrawable(res, strLogoPath);

            // Same sizing as at the end of onActivityResult: file width times preview height,
            // divided by file height.
            width = bd.getBitmap().getWidth() * height / bd.getBitmap().getHeight();

            Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), width, height);
            logoView.setImageBitmap(resizedBitmap);
        }

        logoRow.addView(logoText);
        logoRow.addView(menuView);

        layout.addView(logoRow);
        // logoView goes below the row that holds the label and the menu dots.
        layout.addView(logoView);

        setContentView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up saves headerText as onBackPressed does; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            editor.putString("pdfHeaderText", headerText);
            editor.commit();
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a Pop-Up Menu for allowing user to make action selection
     * @param view  "Show more Context Menu" Image View
     */
    public void showMoreMenu(final View view) {
        PopupMenu menu = new PopupMenu(this, view);
        // Item id 0 opens the picker. Id 1, Delete, is offered only when Logo.png exists at the
        // moment the menu is built.
        menu.getMenu().add(0, 0, 0, getString(R.string.SelectPhoto));

        File file = new File(getExternalFilesDir(null) + "/Logo.png");
        if (file.exists()) {
            menu.getMenu().add(0, 1, 0, getString(R.string.Delete));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    final Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        // Uses request code 2, the one onActivityResult handles. If starting the
                        // chooser throws, the exception is swallowed and nothing happens.
                        startActivityForResult(Intent.createChooser(imageIntent, getString(R.string.SelectPhoto)), 2);
                    } catch (Exception e){

                    }
                }

                if (item.getItemId() == 1){
                    // The file is checked again at click time. Deleting it and clearing logoView
                    // leaves the screen with no logo, and onCreate will find none next time.
                    File file = new File(getExternalFilesDir(null) + "/Logo.png");
                    if (file.exists()) {
                        file.delete();
                        logoView.setImageBitmap(null);
                    }
                }

                // Returning true marks every click as handled.
                return true;
            }
        });
        menu.show();
    }
}
