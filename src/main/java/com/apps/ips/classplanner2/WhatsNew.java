/*
 * Builds a what's-new screen in code: a toolbar with a back arrow over up to six bulleted lines
 * taken from string resources. Side padding grows with the screen width in dp, and the status bar
 * uses dark icons in light mode. Tapping home closes the screen.
 */
package com.apps.ips.classplanner2;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

public class WhatsNew extends AppCompatActivity {

    /**
     * lineCount must stay declared before lineViews, which is sized from it when the activity is
     * constructed.
     */
    public int lineCount = 6, displayWidth, widthDp, paddingUnit;
    public float density;

    public TextView[] lineViews = new TextView[lineCount];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get density of screen to get correct spacing
        density = getResources().getDisplayMetrics().density;

        //Get the width of the display
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        // Converts pixels to dp; a 1080-pixel display at density 2.625 gives 411 dp.
        widthDp = (int)(displayWidth/density);

        //Set up a unit of displacement based on the density of the screen
        paddingUnit = (int)(5*density);

        //Create an overall linear layout
        LinearLayout overallLayout = new LinearLayout(this);
        overallLayout.setOrientation(LinearLayout.VERTICAL);
        overallLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        // The toolbar must be set as the action bar first, or getSupportActionBar below would
        // return null.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitle(getString(R.string.WhatsNewHeader));

        //Add toolbar to the layout
        overallLayout.addView(toolbar);

        //If device is in light mode, use dark status bar icons
        if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO){
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            // OR-ing keeps the flags already set on the decor view.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // The status bar takes the same background color as the layout and toolbar.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        //Set layout margins for various screen widths
        LinearLayout layoutMarginSize = new LinearLayout(this);
        layoutMarginSize.setOrientation(LinearLayout.VERTICAL);
        // Screens under 450 dp get 2 units on every side. Under 800 dp each side takes an eighth
        // of the width, such as 150 pixels of a 1200-pixel screen. Wider screens take a fifth on
        // each side.
        if(widthDp<450) {
            layoutMarginSize.setPadding(2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit, 2 * paddingUnit);
        }
        else if(widthDp<800){
            layoutMarginSize.setPadding(displayWidth/8, 2 * paddingUnit, displayWidth/8, 2 * paddingUnit);
        }
        else{
            layoutMarginSize.setPadding(displayWidth/5, 2 * paddingUnit, displayWidth/5, 2 * paddingUnit);
        }
        overallLayout.addView(layoutMarginSize);

        //Create a text view for each line
        for(int i=0; i<lineCount; i++) {
            // Each line is created even when its text is empty, so an empty resource leaves a
            // TextView with no text in the layout.
            lineViews[i] = new TextView(this);
            lineViews[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            lineViews[i].setTextSize(17);
            layoutMarginSize.addView(lineViews[i]);
        }

        // Empty strings are skipped so no lone bullet shows; the trailing newline leaves a gap
        // under each item.
        if(!(getString(R.string.WhatsNewLine1).equals(""))) {
            lineViews[0].setText(" \u2022 " + getString(R.string.WhatsNewLine1)
                    + "\n");
        }

        if(!(getString(R.string.WhatsNewLine2).equals(""))) {
            lineViews[1].setText(" \u2022 " + getString(R.string.WhatsNewLine2)
                    + "\n");
        }

        if(!(getString(R.string.WhatsNewLine3).equals(""))) {
            lineViews[2].setText(" \u2022 " + getString(R.string.WhatsNewLine3)
                    + "\n");
        }

        if(!(getString(R.string.WhatsNewLine4).equals(""))) {
            lineViews[3].setText(" \u2022 " + getString(R.string.WhatsNewLine4)
                    + "\n");
        }

        if(!(getString(R.string.WhatsNewLine5).equals(""))) {
            lineViews[4].setText(" \u2022 " + getString(R.string.WhatsNewLine5)
                    + "\n");
        }

        if(!(getString(R.string.WhatsNewLine6).equals(""))) {
            lineViews[5].setText(" \u2022 " + getString(R.string.WhatsNewLine6)
                    + "\n");
        }

        //Show the fully-defined layout
        setContentView(overallLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Returning true shows the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            // Ends this activity when the toolbar's back arrow is tapped; super still runs
            // afterwards for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
