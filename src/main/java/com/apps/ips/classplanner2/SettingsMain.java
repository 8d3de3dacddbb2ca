/*
 * Builds the settings hub screen entirely in code, with a toolbar on top and a scrollable, centred
 * column of tappable rows below it. Each row shows a circular coloured icon, a title and a grey
 * description, and each row starts another activity. onCreate reads the display scale and device
 * type from the launching intent and derives every pixel size from that scale. It then builds the
 * rows one after another and adds them to a container whose width depends on the screen width in
 * dp. The Classroom row is added only when Play services report success, and the multi-platform
 * row only when the store name matches the string compared against.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Its public fields hold the sizing values computed once in onCreate, which the row builders and
 * click listeners inside that method then read.
 */
public class SettingsMain extends AppCompatActivity{

    /**
     * Display density factor read from the "scale" intent extra. Every pixel size below is a dp
     * count multiplied by it, and it is forwarded unchanged to each child activity. If the extra
     * is absent, getFloat yields 0f and every derived size becomes 0.
     */
    public float scale;
    /**
     * Read from the intent and forwarded as-is to most child screens; nothing in this class
     * branches on it.
     */
    public String deviceType;
    /**
     * basePadding is 5 dp in pixels and is multiplied to build most paddings. baseTextSize is in
     * sp, so titles are 16 and details 14. screenWidth is in pixels, and screenWidthDp is that
     * width divided by scale.
     */
    public int basePadding, screenWidth, screenWidthDp, baseTextSize;
    /**
     * Taken from the application object; it must be non-null, because onCreate calls equals on it
     * to decide whether the sign-in row is shown.
     */
    public String storeName;
    /**
     * Vertical root that holds the toolbar above the scroll view; it becomes the content view at
     * the end of onCreate.
     */
    public LinearLayout rootLayout;

    /**
     * Builds the whole screen in one pass. Every view is created, configured and attached before
     * setContentView, and the order of the addView calls, not the order of creation, decides where
     * each row appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // The cast requires the application class to be GlobalVar; with any other application
        // class this line throws ClassCastException.
        storeName = ((GlobalVar) this.getApplicationContext()).store;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background with resolveRefs set to true, so
        // outValue.resourceId holds a drawable id. Each row later passes that id to
        // setBackgroundResource to get the theme's press feedback.
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // getExtras returns null when the intent carries no extras. The launching intent must
        // therefore supply a bundle, or the getFloat and getString calls below throw.
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");

        //Start Draw

        baseTextSize = 12;
        // Truncated to an int: at scale 2.0 this is 10 px, and at 2.625 it is 13 px (13.125
        // truncated).
        basePadding = (int) (5*scale);

        Point size = new Point();
        // Fills size with the default display's width and height in pixels; only the width is used
        // afterwards.
        this.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // For example, 1440 px at scale 3.5 gives 411 dp, which falls into the narrowest width
        // tier chosen further down.
        screenWidthDp = (int)(screenWidth/scale);

        //Prepare Views

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called, or the calls that follow would get null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Enabling home-as-up shows the back arrow, and tapping it reaches onOptionsItemSelected
        // with android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(getString(R.string.Settings));
        rootLayout.addView(toolbar);

        // Masks the UI mode down to its night bits. Only in day mode is the light-status-bar flag
        // ORed into the existing flags, so the status icons draw dark over the light background.
        // In night mode the flags are left as they were.
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
            this.getWindow().getDecorView().setSystemUiVisibility(this.getWindow().getDecorView().getSystemUiVisibility()|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Gives the status bar the same background colour as the toolbar and root layout, so the
        // top of the screen is a single colour.
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // Both values are dp sizes converted to pixels: at scale 2.0, rowHeight is 120 px and each
        // icon bitmap is 70 by 70 px.
        int rowHeight = (int) (60*scale);
        int iconDimen = (int) (35*scale);

        //Add Tab Rows

        LinearLayout rowSubscription = new LinearLayout(this);
        // Every row follows the same pattern. It is a horizontal, clickable LinearLayout of fixed
        // height with the themed press background, and a listener that starts one activity. It
        // holds an icon ImageView, then a vertical holder with a title above a details line.
        rowSubscription.setOrientation(LinearLayout.HORIZONTAL);
        rowSubscription.setGravity(Gravity.CENTER_VERTICAL);
        rowSubscription.setClickable(true);
        rowSubscription.setBackgroundResource(outValue.resourceId);
        // Height is fixed at rowHeight rather than wrapping its content, so every row has the same
        // height whatever its text.
        rowSubscription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        // Starts SettingsSubscription and passes both values under the same keys this activity
        // read them from, so the child gets the same sizing input.
        rowSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsSubscription.class);
                activity.putExtra("scale", scale);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        Drawable subVector = getDrawable(R.drawable.vector_money);
        subVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        // Each icon is a solid colour square with the glyph drawn on top. It is then handed to
        // RoundedBitmapDrawableFactory with setCircular(true).
        Bitmap subBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        Canvas subCanvas = new Canvas(subBitmap);
        // The square is filled with an opaque blue before the glyph is drawn over it, so after
        // circular clipping the icon is a blue disc with the glyph inside.
        subCanvas.drawColor(Color.rgb(30, 128, 240));
        // Insets the glyph by basePadding on every side: at scale 2.0 with a 70 px bitmap, the
        // glyph spans 10 to 60, a 50 px square. The other icons use a 1.5 times inset, so this
        // glyph is drawn larger than theirs.
        subVector.setBounds(basePadding, basePadding, iconDimen-basePadding, iconDimen-basePadding);
        subVector.draw(subCanvas);
        RoundedBitmapDrawable subDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), subBitmap);
        subDrawable.setCircular(true);
        ImageView subImage = new ImageView(this);
        subImage.setImageDrawable(subDrawable);
        // A left padding of 6 times basePadding (60 px at scale 2.0) indents the icon from the
        // edge. The ImageView has no fixed size, so it measures as the bitmap plus this padding.
        subImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        LinearLayout subTextHolder = new LinearLayout(this);
        subTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        subTextHolder.setOrientation(LinearLayout.VERTICAL);
        // The text holder fills the remaining width and the full row height, and its vertical
        // centering keeps the two text lines centred against the icon.
        subTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView subTitle = new TextView(this);
        subTitle.setPadding(basePadding*2, 0, basePadding, 0);
        // setTextSize with a plain number is in sp, so the title is 16 sp and the grey details
        // line below it is 14 sp.
        subTitle.setTextSize(baseTextSize+4);
        subTitle.setText(getString(R.string.Subscription));

        TextView subDetails = new TextView(this);
        subDetails.setPadding(basePadding*2, 0, basePadding, 0);
        subDetails.setTextColor(Color.rgb(120,120,120));
        subDetails.setTextSize(baseTextSize+2);
        subDetails.setText(getString(R.string.SettingsSubscriptionDetails));

        // The title is added first, so it sits above the details; its colour is assigned later, in
        // the colour block.
        subTextHolder.addView(subTitle);
        subTextHolder.addView(subDetails);

        rowSubscription.addView(subImage);
        rowSubscription.addView(subTextHolder);

        //Backup

        LinearLayout rowBackup = new LinearLayout(this);
        rowBackup.setOrientation(LinearLayout.HORIZONTAL);
        rowBackup.setGravity(Gravity.CENTER_VERTICAL);
        rowBackup.setClickable(true);
        rowBackup.setBackgroundResource(outValue.resourceId);
        rowBackup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // Backup row: opens SettingsBackup with the same two extras as the subscription row.
        rowBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsBackup.class);
                activity.putExtra("scale", scale);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        Drawable backupVector = getDrawable(R.drawable.vector_storage);
        backupVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap backupBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        // The canvas variable is reassigned for every later icon. Each Canvas draws only into the
        // bitmap it was built on, so one icon's drawing must finish before the next reassignment.
        Canvas canvas = new Canvas(backupBitmap);
        canvas.drawColor(Color.rgb(97, 173, 15));
        // 1.5 times basePadding, truncated: at scale 2.0 it is 15 px, so the glyph covers 15 to 55
        // of the 70 px bitmap, 40 px across. At scale 2.625, basePadding is 13 and this inset is
        // 19 px.
        int padding = (int)(basePadding*1.5f);
        backupVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        backupVector.draw(canvas);
        RoundedBitmapDrawable backupDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), backupBitmap);
        backupDrawable.setCircular(true);
        ImageView backupImage = new ImageView(this);
        backupImage.setImageDrawable(backupDrawable);
        backupImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        LinearLayout backupTextHolder = new LinearLayout(this);
        backupTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        backupTextHolder.setOrientation(LinearLayout.VERTICAL);
        backupTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView backupTitle = new TextView(this);
        backupTitle.setPadding(basePadding*2, 0, basePadding, 0);
        backupTitle.setTextSize(baseTextSize+4);
        backupTitle.setText(getString(R.string.BackupRestore));

        TextView backupDetails = new TextView(this);
        backupDetails.setPadding(basePadding*2, 0, basePadding, 0);
        backupDetails.setTextColor(Color.rgb(120,120,120));
        backupDetails.setTextSize(baseTextSize+2);
        backupDetails.setText(getString(R.string.SettingsBackupDetails));

        backupTextHolder.addView(backupTitle);
        backupTextHolder.addView(backupDetails);

        rowBackup.addView(backupImage);
        rowBackup.addView(backupTextHolder);

        //Preferences

        LinearLayout rowPreferences = new LinearLayout(this);
        rowPreferences.setOrientation(LinearLayout.HORIZONTAL);
        rowPreferences.setGravity(Gravity.CENTER_VERTICAL);
        rowPreferences.setClickable(true);
        rowPreferences.setBackgroundResource(outValue.resourceId);
        rowPreferences.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // General settings row: opens SettingsGeneral, forwarding scale and deviceType.
        rowPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsGeneral.class);
                activity.putExtra("scale", scale);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        LinearLayout preferencesTextHolder = new LinearLayout(this);
        preferencesTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        preferencesTextHolder.setOrientation(LinearLayout.VERTICAL);
        preferencesTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Here the text holder is created before the icon. That has no visible effect: only the
        // addView calls further down put the icon to the left of the text.
        Drawable preferencesVector = getDrawable(R.drawable.l_action_display);
        preferencesVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap preferencesBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(preferencesBitmap);
        canvas.drawColor(Color.rgb(21, 163, 159));
        padding = (int)(basePadding*1.5f);
        preferencesVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        preferencesVector.draw(canvas);
        RoundedBitmapDrawable preferencesDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), preferencesBitmap);
        preferencesDrawable.setCircular(true);
        ImageView preferencesImage = new ImageView(this);
        preferencesImage.setImageDrawable(preferencesDrawable);
        preferencesImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        TextView preferencesTitle = new TextView(this);
        preferencesTitle.setPadding(basePadding*2, 0, basePadding, 0);
        preferencesTitle.setTextSize(baseTextSize+4);
        preferencesTitle.setText(getString(R.string.GeneralSettings));

        TextView preferencesDetails = new TextView(this);
        preferencesDetails.setPadding(basePadding*2, 0, basePadding, 0);
        preferencesDetails.setTextColor(Color.rgb(120,120,120));
        preferencesDetails.setTextSize(baseTextSize+2);
        preferencesDetails.setText(getString(R.string.SettingsDisplayDetails));

        preferencesTextHolder.addView(preferencesTitle);
        preferencesTextHolder.addView(preferencesDetails);

        rowPreferences.addView(preferencesImage);
        rowPreferences.addView(preferencesTextHolder);

        //Holidays

        LinearLayout rowHolidays = new LinearLayout(this);
        rowHolidays.setOrientation(LinearLayout.HORIZONTAL);
        rowHolidays.setGravity(Gravity.CENTER_VERTICAL);
        rowHolidays.setClickable(true);
        rowHolidays.setBackgroundResource(outValue.resourceId);
        rowHolidays.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // Holidays row: opens SettingsHolidays with scale and deviceType.
        rowHolidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsHolidays.class);
                activity.putExtra("scale", scale);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        LinearLayout holidaysTextHolder = new LinearLayout(this);
        holidaysTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        holidaysTextHolder.setOrientation(LinearLayout.VERTICAL);
        holidaysTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable holidaysVector = getDrawable(R.drawable.vector_calendar);
        holidaysVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap holidaysBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(holidaysBitmap);
        canvas.drawColor(Color.rgb(253, 150, 31));
        padding = (int)(basePadding*1.5f);
        holidaysVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        holidaysVector.draw(canvas);
        RoundedBitmapDrawable holidaysDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), holidaysBitmap);
        holidaysDrawable.setCircular(true);
        ImageView holidaysImage = new ImageView(this);
        holidaysImage.setImageDrawable(holidaysDrawable);
        holidaysImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        TextView holidaysTitle = new TextView(this);
        holidaysTitle.setPadding(basePadding*2, 0, basePadding, 0);
        holidaysTitle.setTextSize(baseTextSize+4);
        holidaysTitle.setText(getString(R.string.Holidays));

        TextView holidaysDetails = new TextView(this);
        holidaysDetails.setPadding(basePadding*2, 0, basePadding, 0);
        holidaysDetails.setTextColor(Color.rgb(120,120,120));
        holidaysDetails.setTextSize(baseTextSize+2);
        holidaysDetails.setText(getString(R.string.SettingsHolidayDetails));

        holidaysTextHolder.addView(holidaysTitle);
        holidaysTextHolder.addView(holidaysDetails);

        rowHolidays.addView(holidaysImage);
        rowHolidays.addView(holidaysTextHolder);

        //Standards

        LinearLayout rowStandards = new LinearLayout(this);
        rowStandards.setOrientation(LinearLayout.HORIZONTAL);
        rowStandards.setGravity(Gravity.CENTER_VERTICAL);
        rowStandards.setClickable(true);
        rowStandards.setBackgroundResource(outValue.resourceId);
        rowStandards.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        rowStandards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsStandardsView.class);
                activity.putExtra("scale", scale);
                // The standards screen gets a third extra, standardsInt, fixed at 0, alongside
                // scale and deviceType.
                activity.putExtra("standardsInt", 0);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        LinearLayout standardsTextHolder = new LinearLayout(this);
        standardsTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        standardsTextHolder.setOrientation(LinearLayout.VERTICAL);
        standardsTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable standardsVector = getDrawable(R.drawable.vector_list);
        standardsVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap standardsBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(standardsBitmap);
        canvas.drawColor(Color.rgb(117, 42, 224));
        padding = (int)(basePadding*1.5f);
        standardsVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        standardsVector.draw(canvas);
        RoundedBitmapDrawable standardsDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), standardsBitmap);
        standardsDrawable.setCircular(true);
        ImageView standardsImage = new ImageView(this);
        standardsImage.setImageDrawable(standardsDrawable);
        standardsImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        TextView standardsTitle = new TextView(this);
        standardsTitle.setPadding(basePadding*2, 0, basePadding, 0);
        standardsTitle.setTextSize(baseTextSize+4);
        standardsTitle.setText(getString(R.string.Standards));

        TextView standardsDetails = new TextView(this);
        standardsDetails.setPadding(basePadding*2, 0, basePadding, 0);
        standardsDetails.setTextColor(Color.rgb(120,120,120));
        standardsDetails.setTextSize(baseTextSize+2);
        standardsDetails.setText(getString(R.string.SettingsStandardsDetails));

        standardsTextHolder.addView(standardsTitle);
        standardsTextHolder.addView(standardsDetails);

        rowStandards.addView(standardsImage);
        rowStandards.addView(standardsTextHolder);

        //PDF Header

        LinearLayout rowPDF = new LinearLayout(this);
        rowPDF.setOrientation(LinearLayout.HORIZONTAL);
        rowPDF.setGravity(Gravity.CENTER_VERTICAL);
        rowPDF.setClickable(true);
        rowPDF.setBackgroundResource(outValue.resourceId);
        // Unlike the other rows, this row carries the 6 times basePadding left indent itself,
        // because its icon is a plain LinearLayout with no padding of its own. Its text padding of
        // 4 times basePadding equals the other rows' icon right padding plus title left padding (2
        // plus 2), so the text columns line up.
        rowPDF.setPadding(basePadding*6, 0, 0, 0);
        rowPDF.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        Drawable pdfVector = ContextCompat.getDrawable(this, R.drawable.l_action_pdf);
        Bitmap pdfBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(pdfBitmap);
        canvas.drawColor(Color.rgb(117, 42, 224));
        padding = (int)(basePadding*1.5f);
        pdfVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        pdfVector.draw(canvas);
        RoundedBitmapDrawable pdfDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), pdfBitmap);
        pdfDrawable.setCircular(true);
        pdfDrawable.setTint(Color.WHITE);
        LinearLayout pdfImage = new LinearLayout(this);
        // The icon is a fixed 36 dp circle (72 px at scale 2.0), 1 dp larger than iconDimen, and
        // it is drawn from the background_circle resource rather than a bitmap.
        pdfImage.setLayoutParams(new LinearLayout.LayoutParams((int)(36*scale), (int)(36*scale)));
        pdfImage.setBackgroundResource(R.drawable.background_circle);
        pdfImage.setGravity(Gravity.CENTER);
        // Tints the circle background with MULTIPLY using the same purple that fills the standards
        // icon.
        pdfImage.getBackground().setColorFilter(Color.rgb(117, 42, 224), PorterDuff.Mode.MULTIPLY);
        ImageView innerImage = new ImageView(this);
        innerImage.setImageResource(R.drawable.l_action_pdf);
        innerImage.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        // The inner glyph is inset by basePadding inside the circle and centred by the holder's
        // CENTER gravity.
        innerImage.setPadding(basePadding, basePadding, basePadding, basePadding);
        pdfImage.addView(innerImage);

        LinearLayout pdfTextHolder = new LinearLayout(this);
        pdfTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        pdfTextHolder.setOrientation(LinearLayout.VERTICAL);
        pdfTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView pdfTitle = new TextView(this);
        pdfTitle.setPadding(basePadding*4, 0, basePadding, 0);
        // This grey is replaced by colorTextPrimary in the colour block further down.
        pdfTitle.setTextColor(Color.rgb(60,60,60));
        pdfTitle.setTextSize(baseTextSize+2);
        pdfTitle.setText(getString(R.string.PDFHeader));

        TextView pdfDetails = new TextView(this);
        pdfDetails.setPadding(basePadding*4, 0, basePadding, 0);
        pdfDetails.setTextColor(Color.rgb(120,120,120));
        pdfDetails.setTextSize(baseTextSize+2);
        pdfDetails.setText(getString(R.string.SettingsPDFHeaderDetails));

        // The PDF header screen receives only the scale extra.
        rowPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(SettingsMain.this, SettingsPDFHeader.class);
                newIntent.putExtra("scale", scale);
                startActivity(newIntent);
            }
        });

        pdfTextHolder.addView(pdfTitle);
        pdfTextHolder.addView(pdfDetails);

        rowPDF.addView(pdfImage);
        rowPDF.addView(pdfTextHolder);

        // Classroom

        LinearLayout rowClassroom = new LinearLayout(this);
        rowClassroom.setOrientation(LinearLayout.HORIZONTAL);
        rowClassroom.setGravity(Gravity.CENTER_VERTICAL);
        rowClassroom.setClickable(true);
        rowClassroom.setBackgroundResource(outValue.resourceId);
        rowClassroom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        // The Classroom row and its listener are always built, but the row is attached to the
        // screen only when the Play services check further down passes.
        rowClassroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, SettingsGoogleClassroom.class);
                activity.putExtra("scale", scale);
                activity.putExtra("deviceType", deviceType);
                startActivity(activity);
            }
        });

        LinearLayout classroomTextHolder = new LinearLayout(this);
        classroomTextHolder.setGravity(Gravity.CENTER_VERTICAL);
        classroomTextHolder.setOrientation(LinearLayout.VERTICAL);
        classroomTextHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView classroomTitle = new TextView(this);
        classroomTitle.setPadding(basePadding*2, 0, basePadding, 0);
        classroomTitle.setTextSize(baseTextSize+4);
        // The title is a literal string rather than a resource, so it reads the same in every
        // locale.
        classroomTitle.setText("Google Classroom");

        TextView classroomDetails = new TextView(this);
        classroomDetails.setPadding(basePadding*2, 0, basePadding, 0);
        classroomDetails.setTextSize(baseTextSize+2);
        classroomDetails.setText(getString(R.string.SettingsClassroomDetails));
        classroomDetails.setTextColor(Color.rgb(120,120,120));

        Drawable classroomVector = getDrawable(R.drawable.vector_classroom);
        classroomVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap classroomBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(classroomBitmap);
        canvas.drawColor(Color.rgb(26, 193, 66));
        padding = (int)(basePadding*1.5f);
        classroomVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        classroomVector.draw(canvas);
        RoundedBitmapDrawable classroomDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), classroomBitmap);
        classroomDrawable.setCircular(true);
        ImageView classroomImage = new ImageView(this);
        classroomImage.setImageDrawable(classroomDrawable);
        classroomImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        // The icon is attached before the text holder is filled; as the icon is still added to the
        // row first, it sits to the left of the text.
        rowClassroom.addView(classroomImage);

        classroomTextHolder.addView(classroomTitle);
        classroomTextHolder.addView(classroomDetails);

        rowClassroom.addView(classroomTextHolder);

        //Add Other Apps

        LinearLayout rowOtherApps = new LinearLayout(this);
        rowOtherApps.setOrientation(LinearLayout.HORIZONTAL);
        rowOtherApps.setGravity(Gravity.CENTER_VERTICAL);
        rowOtherApps.setClickable(true);
        rowOtherApps.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        rowOtherApps.setBackgroundResource(outValue.resourceId);

        Drawable otherAppsVector = getDrawable(R.drawable.vector_apps);
        otherAppsVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap otherAppsBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(otherAppsBitmap);
        canvas.drawColor(Color.rgb(177, 42, 224));
        padding = (int)(basePadding*1.5f);
        otherAppsVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        otherAppsVector.draw(canvas);
        RoundedBitmapDrawable otherAppsDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), otherAppsBitmap);
        otherAppsDrawable.setCircular(true);
        ImageView otherAppsImage = new ImageView(this);
        otherAppsImage.setImageDrawable(otherAppsDrawable);
        otherAppsImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        LinearLayout infoRow = new LinearLayout(this);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        infoRow.setOrientation(LinearLayout.VERTICAL);
        infoRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView otherAppsTitle = new TextView(this);
        otherAppsTitle.setPadding(basePadding*2, 0, basePadding, 0);
        otherAppsTitle.setTextSize(baseTextSize+4);
        otherAppsTitle.setText(getString(R.string.MenuOtherApps));

        TextView otherAppsDetails = new TextView(this);
        otherAppsDetails.setPadding(basePadding*2, 0, basePadding, 0);
        otherAppsDetails.setTextColor(Color.rgb(120,120,120));
        otherAppsDetails.setTextSize(baseTextSize+2);
        otherAppsDetails.setText(getString(R.string.SettingsAppsDetails));

        // OtherApps receives deviceType and scale, the same two extras as the settings screens.
        rowOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activity = new Intent(SettingsMain.this, OtherApps.class);
                activity.putExtra("deviceType", deviceType);
                activity.putExtra("scale", scale);
                startActivity(activity);
            }
        });

        infoRow.addView(otherAppsTitle);
        infoRow.addView(otherAppsDetails);

        rowOtherApps.addView(otherAppsImage);
        rowOtherApps.addView(infoRow);

        //Add Multi-Platform Support

        LinearLayout rowSignIn = new LinearLayout(this);
        rowSignIn.setOrientation(LinearLayout.HORIZONTAL);
        rowSignIn.setGravity(Gravity.CENTER_VERTICAL);
        rowSignIn.setClickable(true);
        rowSignIn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        rowSignIn.setBackgroundResource(outValue.resourceId);

        // The sign-in row uses the same apps glyph and the same purple as the Other Apps row, so
        // their two icons look alike.
        Drawable signInVector = getDrawable(R.drawable.vector_apps);
        signInVector.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        Bitmap signInBitmap = Bitmap.createBitmap(iconDimen, iconDimen, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(signInBitmap);
        canvas.drawColor(Color.rgb(177, 42, 224));
        padding = (int)(basePadding*1.5f);
        signInVector.setBounds(padding, padding, iconDimen-padding, iconDimen-padding);
        signInVector.draw(canvas);
        RoundedBitmapDrawable signInDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), signInBitmap);
        signInDrawable.setCircular(true);
        ImageView signInImage = new ImageView(this);
        signInImage.setImageDrawable(signInDrawable);
        signInImage.setPadding(basePadding*6, basePadding, basePadding*2, basePadding);

        // infoRow is reassigned to a new layout. The earlier instance stays a child of
        // rowOtherApps, because addView already holds it, so only this new one receives the
        // sign-in texts.
        infoRow = new LinearLayout(this);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);
        infoRow.setOrientation(LinearLayout.VERTICAL);
        infoRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView signInTitle = new TextView(this);
        signInTitle.setPadding(basePadding*2, 0, basePadding, 0);
        signInTitle.setTextSize(baseTextSize+4);
        signInTitle.setText(getString(R.string.SupportMultiplePlatforms));

        TextView signInDetails = new TextView(this);
        signInDetails.setPadding(basePadding*2, 0, basePadding, 0);
        signInDetails.setTextColor(Color.rgb(120,120,120));
        signInDetails.setTextSize(baseTextSize+2);
        signInDetails.setText(getString(R.string.SettingsPlatformDetails));

        rowSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingsSignIn receives only the scale extra.
                Intent activity = new Intent(SettingsMain.this, SettingsSignIn.class);
                activity.putExtra("scale", scale);
                startActivity(activity);
            }
        });

        infoRow.addView(signInTitle);
        infoRow.addView(signInDetails);

        rowSignIn.addView(signInImage);
        rowSignIn.addView(infoRow);

        //Set Colors

        subTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        backupTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        preferencesTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        holidaysTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        pdfTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        standardsTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        classroomTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        otherAppsTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
        signInTitle.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

        //Add views to container

        LinearLayout settingsContainer = new LinearLayout(this);
        // Card-like container holding the rows; its width is chosen below from the screen width in
        // dp.
        settingsContainer.setOrientation(LinearLayout.VERTICAL);
        settingsContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        settingsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        settingsContainer.setClipToPadding(false);
        TextView theText = new TextView(this);
        theText.setText("");
        // Width tiers by dp: above 1000 dp the list takes half the screen, above 720 dp two
        // thirds, otherwise the full width. For example, 2400 px at scale 2.0 is 1200 dp, giving
        // 1200 px; 1600 px at 2.0 is 800 dp, giving 1066 px (3200 / 3 with integer division). Only
        // the two wider tiers get an elevation of 10 px.
        if(screenWidthDp>1000){
            settingsContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT));
            settingsContainer.setElevation(10);
        }
        else if(screenWidthDp>720){
            settingsContainer.setLayoutParams(new LinearLayout.LayoutParams((screenWidth*2)/3, ViewGroup.LayoutParams.WRAP_CONTENT));
            settingsContainer.setElevation(10);
        }
        else{
            settingsContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Rows appear in the order they are added here; the rows from subscription through PDF are
        // always present.
        settingsContainer.addView(rowSubscription);
        settingsContainer.addView(rowBackup);
        settingsContainer.addView(rowPreferences);
        settingsContainer.addView(rowHolidays);
        settingsContainer.addView(rowStandards);
        settingsContainer.addView(rowPDF);

        // Returns a ConnectionResult status code describing Play services on this device.
        int result  = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Counts as available only when the status is SUCCESS and is not a user-recoverable error;
        // any other status hides the Classroom row.
        boolean has_google_services =
                !GooglePlayServicesUtil.isUserRecoverableError(result) && result == ConnectionResult.SUCCESS;

        if(has_google_services) {
            settingsContainer.addView(rowClassroom);
        }

        // Other Apps is always added, after the optional Classroom row.
        settingsContainer.addView(rowOtherApps);

        // An exact, case-sensitive comparison; it throws NullPointerException if storeName is
        // null.
        if(storeName.equals("Google")){
            settingsContainer.addView(rowSignIn);
        }

        LinearLayout alignmentLayout = new LinearLayout(this);
        // Centres the container when it is narrower than the screen. The padding leaves room
        // around it, and with clipToPadding off the container may draw into that padding.
        alignmentLayout.setGravity(Gravity.CENTER);
        alignmentLayout.setPadding(basePadding, basePadding*2, basePadding, basePadding*3);
        alignmentLayout.setClipToPadding(false);
        alignmentLayout.addView(settingsContainer);

        ScrollView sv = new ScrollView(this);
        sv.setClipToPadding(false);
        sv.addView(alignmentLayout);
        // fillViewport stretches alignmentLayout to at least the viewport height, so its CENTER
        // gravity also centres a short list vertically; a longer list scrolls instead.
        sv.setFillViewport(true);

        rootLayout.addView(sv);
        // The content view is set only after every view is attached, so the first layout pass sees
        // the complete tree.
        setContentView(rootLayout);
    }

    /**
     * Inflates the menu_blank resource into the toolbar's menu; returning true lets that menu be
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The home arrow enabled in onCreate finishes this activity and returns to whatever started
     * it. Every item, whether handled here or not, is then passed to the superclass, and its
     * return value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
