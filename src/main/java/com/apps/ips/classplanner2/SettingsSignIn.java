/*
 * Signs the user in to or out of Dropbox and shows the account email. The sign-in button checks
 * savedCredentialJson: when it is null it starts the PKCE OAuth flow, and otherwise it runs
 * SignOutTask. onResume completes sign-in: it reloads the stored credential from the
 * "dropboxCredential" preference or, if there is none, takes the one just returned by the auth
 * flow, then builds dropboxClient and starts a background task to fetch the email. The tasks
 * change the shared fields and preferences from their worker thread and update the views in
 * onPostExecute. When the store value is "Google", the Dropbox account ID also sets the Purchases
 * user.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.revenuecat.purchases.Purchases;

/**
 * Dropbox Sign-In Activity
 */
public class SettingsSignIn extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Taken from the intent's "scale" extra and used to multiply every pixel size here.
     */
    public float scale;
    public int basePadding;


    public LinearLayout rootLayout;
    public TextView signInButton;
    public TextView emailView;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    /**
     * JSON of the stored credential, or null when signed out. It decides whether a button tap
     * signs in or signs out.
     */
    public String savedCredentialJson;
    /**
     * Parsed stored credential. It keeps its value across resumes and is cleared only by
     * SignOutTask.
     */
    public DbxCredential credential;

    /**
     * Built in onResume from a credential and used by all three tasks.
     */
    public DbxClientV2 dropboxClient;

    /**
     * Store value from GlobalVar; only "Google" leads to the Purchases calls.
     */
    public String accountType;
    public final static int defaultValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefs.edit();
        accountType = ((GlobalVar) this.getApplicationContext()).store;


        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        scale = getIntent().getExtras().getFloat("scale");
        basePadding = (int) (scale * 5);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
        setSupportActionBar(toolbar);
        // Empty title, so the toolbar shows only the Up arrow.
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout.addView(toolbar);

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

        TextView loginDescription = new TextView(this);
        loginDescription.setPadding(2 * basePadding, basePadding, 2 * basePadding, 3 * basePadding);
        loginDescription.setText(getString(R.string.SignInDescription));
        loginDescription.setTextSize(16f);
        loginDescription.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

        signInButton = new TextView(this);
        signInButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        signInButton.setText(getString(R.string.LogInToDropbox));
        signInButton.setTextSize(18f);
        signInButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reflects the state left by the last onResume or SignOutTask.
                if (savedCredentialJson == null){
                    DbxRequestConfig config = DbxRequestConfig.newBuilder("ClassPlanner2").build();
                    // The OAuth result arrives when this activity resumes, and onResume picks it
                    // up there.
                    Auth.startOAuth2PKCE(SettingsSignIn.this, "YOUR_DROPBOX_APP_KEY", config);
                } else {
                    // doInBackground ignores the arguments.
                    new SignOutTask().execute("hi", null, null);
                }
            }
        });

        emailView = new TextView(this);
        emailView.setPadding(3 * basePadding, basePadding, basePadding, basePadding);
        emailView.setTextSize(16f);
        emailView.setText("");
        emailView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

        LinearLayout signInLayout = new LinearLayout(this);
        signInLayout.setOrientation(LinearLayout.VERTICAL);
        signInLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // A column 200 times scale wide that holds the button and the email below it.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(200 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
        signInLayout.setLayoutParams(llp);

        signInLayout.addView(signInButton);
        signInLayout.addView(emailView);
        rootLayout.addView(loginDescription);
        rootLayout.addView(signInLayout);

        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on first start and again after the OAuth screen returns. It settles the button text
     * and, when signed in, the client and the email task.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read fresh from preferences on every resume.
        savedCredentialJson = prefs.getString("dropboxCredential", null);
        if (savedCredentialJson != null) {
            try {
                // If parsing fails, credential keeps its previous value, which is null on a fresh
                // start, and the stored string counts as no sign-in, so a tap starts OAuth.
                credential = DbxCredential.Reader.readFully(savedCredentialJson);
            } catch (JsonReadException e) {
                e.printStackTrace();
                savedCredentialJson = null;
            }
        }

        // credential is null on a first visit, after a sign-out, or after a parse failure on a
        // fresh start. Only then is a new OAuth result checked.
        if (credential == null) {
            // Credential returned by a just finished sign-in, if any
            DbxCredential newCredential = Auth.getDbxCredential();
            if (newCredential != null) {
                // Stored as a string that DbxCredential.Reader.readFully reads back on the next
                // resume. Held here too, so a tap before then signs out.
                savedCredentialJson = newCredential.toString();
                editor.putString("dropboxCredential", savedCredentialJson);
                editor.commit();

                DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
                dropboxClient = new DbxClientV2(config, newCredential);

                signInButton.setText(getString(R.string.SignOut));

                // A new sign-in also restores purchases; an existing one only loads the email.
                new AccountRestoreTask().execute("hi", null, null);
            } else {
                signInButton.setText(getString(R.string.LogInToDropbox));
            }
        } else {
            DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
            dropboxClient = new DbxClientV2(config, credential);

            new EmailLoadTask().execute("hi", null, null);

            signInButton.setText(getString(R.string.SignOut));
        }
    }

    /**
     * Loads the account email and logs in to purchases with the Dropbox account ID
     */
    public class AccountRestoreTask extends AsyncTask {
        public SettingsSignIn outer = SettingsSignIn.this;

        public String email = "";

        public void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * If getting the email throws a DbxException, email stays empty and the Purchases calls
         * after it are skipped.
         */
        @Override
        public String doInBackground(Object[] objects) {

            try {
                email = dropboxClient.users().getCurrentAccount().getEmail();
                if (accountType.equals("Google")) {
                    // The Dropbox account ID is used as the purchases app user ID

                    String accountId = dropboxClient.users().getCurrentAccount().getAccountId();
                    // logIn is called only when the current Purchases user differs from the
                    // account ID. restorePurchases runs either way and reports to
                    // SignInPremiumListener.
                    if (!Purchases.getSharedInstance().getAppUserID().equals(accountId)) {
                        Purchases.getSharedInstance().logIn(accountId);
                    }
                    Purchases.getSharedInstance().restorePurchases(new SignInPremiumListener(this));
                }
            } catch (DbxException e) {
            }

            return null;
        }

        /**
         * Runs on the UI thread, so the view is set here and not in doInBackground.
         */
        public void onPostExecute(Object result) {
            emailView.setText(email);
        }
    }

    /* Loads the account email, refreshing the credential once if the request fails */
    public class EmailLoadTask extends AsyncTask {

        public String email = "";

        public void onPreExecute(){
            super.onPreExecute();

        }

        /**
         * Tries once with the current client. On failure it refreshes the credential, stores the
         * new string, rebuilds the client and tries once more. If the refresh fails, or the retry
         * fails, email stays the empty string set in the catch.
         */
        @Override
        public String doInBackground(Object[] objects) {
            try {
                email = dropboxClient.users().getCurrentAccount().getEmail();
            } catch (DbxException e) {
                email = "";
                try {
                    DbxRequestConfig config = new DbxRequestConfig("ClassPlanner2");
                    // credential is non-null here because this task starts only from the branch of
                    // onResume where it was set.
                    credential.refresh(config);
                    editor.putString("dropboxCredential", credential.toString());
                    editor.commit();
                    dropboxClient = new DbxClientV2(config, credential);
                } catch (DbxException e1) {
                    e1.printStackTrace();
                    return null;
                }
                try {
                    email = dropboxClient.users().getCurrentAccount().getEmail();
                } catch (DbxException e2) {
                }
            }
            return null;
        }

        public void onPostExecute(Object result){
            emailView.setText(email);
        }
    }

    /**
     * Signs out both locally and on the server, then onPostExecute resets the button and the
     * email.
     */
    public class SignOutTask extends AsyncTask {
        public SettingsSignIn outer = SettingsSignIn.this;

        public void onPreExecute(){
            super.onPreExecute();

        }

        @Override
        public String doInBackground(Object[] objects) {

            try {
                // Local state, the stored credential, the held auth result and the purchases user
                // are reset before the network revoke. If tokenRevoke throws, the app is still
                // signed out locally.
                savedCredentialJson = null;
                credential = null;
                editor.remove("dropboxCredential");
                editor.commit();

                // Clears the auth result held by the Dropbox library, so onResume does not pick up
                // the old sign-in again.
                AuthActivity.result = null;

                if (accountType.equals("Google")) {
                    // Resets the Purchases user and restores purchases, reporting to
                    // SignInStatusListener.
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().restorePurchases(new SignInStatusListener(this));
                }

                // Revokes the token on the server. dropboxClient is set to null only if this
                // succeeds.
                dropboxClient.auth().tokenRevoke();
                dropboxClient = null;
            } catch (Exception e){
                // Any failure is only logged; onPostExecute still resets the views.
                Log.e("CC2", e.toString());
            }

            return null;
        }

        public void onPostExecute(Object result){
            signInButton.setText(getString(R.string.LogInToDropbox));
            emailView.setText("");
        }
    }
}
