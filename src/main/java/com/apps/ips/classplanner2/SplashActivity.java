/*
 * Opens ClassCalendar at once and finishes, so this screen is not kept on the back stack.
 */
package com.apps.ips.classplanner2;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(SplashActivity.this, ClassCalendar.class);
        startActivity(i);
        finish();
    }
}
