/*
 * Builds a scrollable screen in code that shows cards for other apps, each with an icon, a title
 * and a description; tapping a card opens that app's page through a link scheme picked from the
 * store string kept on the GlobalVar application object. onCreate reads the store and the screen
 * size first, because the card width, how many cards appear and whether they sit in one column or
 * two all depend on them. A loop makes the card views, then click handlers, images and text are
 * attached by index, and the cards are placed into the layout last. The toolbar's home arrow
 * closes the activity.
 */
package com.apps.ips.classplanner2;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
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

//lists other apps with links to their pages in the store the app was installed from
public class OtherApps extends AppCompatActivity {
    /**
     * density is pixels per dp and spacing is 5dp in pixels; screenWidth is in pixels and
     * screenWidthDp is the same width in dp; store is copied from GlobalVar in onCreate.
     */
    public float density; public int spacing, screenWidth, screenWidthDp; public String store;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handlers and the layout choice below both switch on this store value, so it
        // must be read before they run.
        store = ((GlobalVar) getApplicationContext()).store;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's borderless selectable background attribute to a resource id, which
        // each clickable card row uses as its background to show the theme's touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        final int selectableItemBackgroundBorderlessRes = typedValue.resourceId;
        Bundle bundle = getIntent().getExtras();      density = getResources().getDisplayMetrics().density;  bundle.getString("deviceType");
        spacing = (int)(density*5);  // 5dp

        Point size = new Point();
        // Width in dp drives the layout. For example, 1080px at density 2.625 gives 411dp, which
        // means one column of 300dp cards.
        getWindowManager().getDefaultDisplay().getSize(size);   screenWidth = size.x;  screenWidthDp = (int)(screenWidth / density);

        ScrollView OverallScrollView=new ScrollView(this); OverallScrollView.setScrollbarFadingEnabled(false);
        LinearLayout OverallLayout=new LinearLayout(this); OverallLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); OverallLayout.setOrientation(LinearLayout.VERTICAL); OverallLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout ThisLayout = new LinearLayout(this); ThisLayout.setOrientation(LinearLayout.VERTICAL); ThisLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        Toolbar myChildToolbar = new Toolbar(this); myChildToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        // The toolbar is installed as the action bar before getSupportActionBar is used, so the
        // title and up arrow set here land on it; taps on that arrow are handled in
        // onOptionsItemSelected.
        getDelegate().setSupportActionBar(myChildToolbar); getSupportActionBar().setDisplayShowTitleEnabled(true); getSupportActionBar().setDisplayHomeAsUpEnabled(true);  getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));
        ThisLayout.addView(myChildToolbar);
        // In light mode the light-status-bar flag is OR-ed into the existing flags so other flags
        // stay set and the status bar icons draw dark on the light background; the bar color is
        // set in both modes.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility(); flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;    getWindow().getDecorView().setSystemUiVisibility(flags);
        } getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        // The view tree is ThisLayout (toolbar above scroll view), then the scroll view, then
        // OverallLayout, which receives the cards at the end of onCreate.
        ThisLayout.addView(OverallScrollView);    OverallScrollView.addView(OverallLayout);

        // The arrays have six slots, but the loop below fills only indexes 0 to 4.
        final LinearLayout[] AppLayout=new LinearLayout[6];    LinearLayout[] AppSubLayout=new LinearLayout[6];     LinearLayout[] AppTextLayout=new LinearLayout[6];
        TextView[] AppTitle=new TextView[6];  TextView[] AppDescription=new TextView[6];   ImageView[] AppIcon=new ImageView[6];  TextView[] spaceView=new TextView[6];
        // Cards are 300dp wide, or 400dp once the screen is wider than 500dp; inner padding is
        // 10dp.
        int AppLayoutPadding=(int)(10*density); int AppLayoutWidth=(int)(300*density);
        if(screenWidthDp > 500) AppLayoutWidth = (int) (400 * density);

        // Each pass builds one card: an outer rounded background tinted by multiplying it with
        // colorElevated, a clickable horizontal row with the touch background, the icon on the
        // left and a vertical title and description column on the right. spaceView is a blank line
        // of text used as a vertical gap between cards.
        for (int c=0; c<5; c++) {
            AppLayout[c]=new LinearLayout(this); AppLayout[c].setBackgroundResource(R.drawable.white_rectangle_with_corners); AppLayout[c].getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
            AppLayout[c].setGravity(Gravity.CENTER_VERTICAL); AppLayout[c].setLayoutParams(new LinearLayout.LayoutParams(AppLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            AppLayout[c].setElevation(5);  //turn this off to eliminate downward shadow
                AppSubLayout[c]=new LinearLayout(this);  AppSubLayout[c].setOrientation(LinearLayout.HORIZONTAL);  AppSubLayout[c].setGravity(Gravity.CENTER_VERTICAL);  AppSubLayout[c].setLayoutParams(new LinearLayout.LayoutParams(AppLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT));  AppSubLayout[c].setClickable(true); AppSubLayout[c].setBackgroundResource(selectableItemBackgroundBorderlessRes);
                AppTextLayout[c] = new LinearLayout(this); AppTextLayout[c].setOrientation(LinearLayout.VERTICAL); AppTextLayout[c].setGravity(Gravity.CENTER_VERTICAL);
                spaceView[c]=new TextView(this);  spaceView[c].setText(" ");  spaceView[c].setTextSize(14);
                AppTitle[c] = new TextView(this);  AppTitle[c].setTextSize(20);  AppTitle[c].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                AppDescription[c] = new TextView(this);  AppDescription[c].setTextSize(16);  AppDescription[c].setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));  AppDescription[c].setPadding(AppLayoutPadding, AppLayoutPadding, AppLayoutPadding, AppLayoutPadding);
                AppIcon[c]=new ImageView(this);  AppIcon[c].setPadding(AppLayoutPadding, AppLayoutPadding, AppLayoutPadding, AppLayoutPadding);
                AppSubLayout[c].addView(AppIcon[c]);  AppSubLayout[c].addView(AppTextLayout[c]);
                AppTextLayout[c].addView(AppTitle[c]); AppTextLayout[c].addView(AppDescription[c]);
                AppLayout[c].addView(AppSubLayout[c]);
        }

        AppSubLayout[0].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            String app_pkg_name = "", url ="";
            switch (store) {
                case "Google": app_pkg_name = "com.apps.ips.teacheraidepro3"; url = "market://details?id=" + app_pkg_name; break;
                case "Amazon": app_pkg_name = "com.apps.ips.teacheraidepro3"; url = "amzn://apps/android?p=" + app_pkg_name; break;
                case "SS": app_pkg_name = "com.apps.ips.teacheraidepro3"; url = "samsungapps://ProductDetail/" + app_pkg_name; break;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } });

        // Same pattern as card 0, except the package name is fixed before the switch, so only the
        // scheme changes with the store.
        AppSubLayout[1].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            String app_pkg_name = "com.apps.ips.rubricscorer2", url ="";
            switch (store) {
                case "Google": url = "market://details?id=" + app_pkg_name; break;
                case "Amazon": url = "amzn://apps/android?p=" + app_pkg_name; break;
                case "SS": url = "samsungapps://ProductDetail/" + app_pkg_name; break;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } });

        AppSubLayout[2].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            String app_pkg_name = "com.apps.ips.randomstudent3", url ="";
            switch (store) {
                case "Google": url = "market://details?id=" + app_pkg_name; break;
                case "Amazon": url = "amzn://apps/android?p=" + app_pkg_name; break;
                case "SS": url = "samsungapps://ProductDetail/" + app_pkg_name; break;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } });

        AppSubLayout[3].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            String app_pkg_name = "com.apps.ips.teachernotes3", url ="";
            switch (store) {
                case "Google": url = "market://details?id=" + app_pkg_name; break;
                case "Amazon": url = "amzn://apps/android?p=" + app_pkg_name; break;
                case "SS": url = "samsungapps://ProductDetail/" + app_pkg_name; break;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } });

        // In the Google case the package name set above is replaced before the link is built, so
        // Google opens a different package than Amazon and SS do.
        AppSubLayout[4].setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            String app_pkg_name = "com.apps.ips.NameLearnerDemo2", url ="";
            switch (store) {
                case "Google": app_pkg_name = "com.apps.ips.dailytasktracker3"; url = "market://details?id=" + app_pkg_name; break;
                case "Amazon": url = "amzn://apps/android?p=" + app_pkg_name; break;
                case "SS": url = "samsungapps://ProductDetail/" + app_pkg_name; break;
            }
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } });

        // The index on each line must match the handler above with the same index, since the
        // handler decides which package the card opens. The two leading spaces in each title set
        // it apart from the icon.
        AppIcon[0].setImageResource(R.drawable.icon_teacheraide); AppTitle[0].setText("  "+getString(R.string.TeacherAide)); AppDescription[0].setText(getString(R.string.TAdescription));
        AppIcon[1].setImageResource(R.drawable.icon_rubricscorer); AppTitle[1].setText("  "+getString(R.string.RubricScorer)); AppDescription[1].setText(getString(R.string.RSdescription));
        AppIcon[2].setImageResource(R.drawable.icon_randomstudent2); AppTitle[2].setText("  "+getString(R.string.RandomStudent)); AppDescription[2].setText(getString(R.string.RS2description));
        AppIcon[3].setImageResource(R.drawable.icon_teachernotes3); AppTitle[3].setText("  "+getString(R.string.TeacherNotes)); AppDescription[3].setText(getString(R.string.SLdescription));
        AppIcon[4].setImageResource(R.drawable.icon_dailytasktracker2); AppTitle[4].setText("  "+getString(R.string.MenuDailyTaskTracker2)); AppDescription[4].setText(getString(R.string.DTTdescription));

        // l_side and r_side each take half the screen width in pixels. Turning off clipToPadding
        // lets the cards' elevation shadows draw into the padding. r_side has double left padding
        // to leave a gap between the columns.
        final int spacePadding=(int) (10*density);
        LinearLayout l_side = new LinearLayout(this); l_side.setOrientation(LinearLayout.VERTICAL); l_side.setGravity(Gravity.CENTER_HORIZONTAL); l_side.setPadding(spacePadding,spacePadding,spacePadding,spacePadding); l_side.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT)); l_side.setClipToPadding(false);
        LinearLayout r_side = new LinearLayout(this); r_side.setOrientation(LinearLayout.VERTICAL); r_side.setGravity(Gravity.CENTER_HORIZONTAL); r_side.setPadding(spacePadding*2,spacePadding,spacePadding,spacePadding*2); r_side.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT)); r_side.setClipToPadding(false);

        LinearLayout both_sides = new LinearLayout(this); both_sides.setOrientation(LinearLayout.HORIZONTAL); both_sides.setGravity(Gravity.CENTER_HORIZONTAL); both_sides.setPadding(spacing, spacing, spacing, spacing); both_sides.addView(l_side); both_sides.addView(r_side);
        // At 900dp or narrower the cards stack in one column, and the fifth card is added only on
        // API 26 or later with store "Google"; otherwise four cards show. Above 900dp, cards 0 and
        // 1 go on the left and cards 2 and 3 on the right, and the fifth card is added on the
        // right under the same condition. For example, a 1280dp tablet with store "Google" on API
        // 30 shows two cards on the left and three on the right.
        if(android.os.Build.VERSION.SDK_INT>=26 && store.equals("Google") && screenWidthDp <=900)
        { OverallLayout.addView(spaceView[0]);  OverallLayout.addView(AppLayout[0]); OverallLayout.addView(spaceView[1]);  OverallLayout.addView(AppLayout[1]);
            OverallLayout.addView(spaceView[2]);  OverallLayout.addView(AppLayout[2]); OverallLayout.addView(spaceView[3]);  OverallLayout.addView(AppLayout[3]); OverallLayout.addView(spaceView[4]);  OverallLayout.addView(AppLayout[4]);}
        else if(screenWidthDp <=900)
        { OverallLayout.addView(spaceView[0]);  OverallLayout.addView(AppLayout[0]); OverallLayout.addView(spaceView[1]);  OverallLayout.addView(AppLayout[1]);
            OverallLayout.addView(spaceView[2]);  OverallLayout.addView(AppLayout[2]); OverallLayout.addView(spaceView[3]);  OverallLayout.addView(AppLayout[3]); }
        else{
            // In the wide layout only the first gap goes straight into OverallLayout, above both
            // columns; the rest of the cards go into the two side columns, which are added
            // together as both_sides.
            OverallLayout.addView(spaceView[0]); l_side.addView(AppLayout[0]); l_side.addView(spaceView[1]);  l_side.addView(AppLayout[1]);
            r_side.addView(spaceView[2]);  r_side.addView(AppLayout[2]); r_side.addView(AppLayout[3]);
            if(android.os.Build.VERSION.SDK_INT>=26 && store.equals("Google")) { r_side.addView(spaceView[3]); r_side.addView(AppLayout[4]); }
            OverallLayout.addView(both_sides);
        }

        // The finished tree becomes the content only after every card has been placed.
        setContentView(ThisLayout);
    }

    /**
     * Inflates the menu_blank menu resource; returning true lets the options menu be shown.
     */
    @Override  public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu); return true;
    }

    @Override //closes the activity when the toolbar home arrow is tapped
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case calls finish and then still falls through to the superclass call, whose
        // result is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home: finish(); break;       }
        return super.onOptionsItemSelected(item);
    }
}
