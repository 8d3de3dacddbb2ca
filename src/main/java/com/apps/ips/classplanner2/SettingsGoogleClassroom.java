/*
 * Lets the user link a Google account for Classroom access and then runs a course listing with it.
 * The OAuth credential is built in onCreate from the saved preference "classRoomAccountName".
 * Tapping the account row checks Play Services, then calls chooseAccount, which either asks for
 * the accounts permission on older Android, reuses the saved name or opens the account picker.
 * onActivityResult stores the picked name, builds the Classroom service and starts
 * CourseFetchTask, which lists courses off the main thread and sends consent requests back through
 * request code 1001. A long press clears the saved name, the credential and the service, all of
 * which these paths share.
 */
package com.apps.ips.classplanner2;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.listeners.ClassroomAccountRunnable;
import app.listeners.GooglePlayErrorRunnable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsGoogleClassroom extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks
{
    public float scale;
    public String deviceType;
    public int screenWidth, screenHeight;
    /**
     * Padding step used across the layout: unit = 5 * scale, truncated, so a scale of 2.0 gives 10
     * px.
     */
    public int unit;
    public TextView accountNameView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;



    /**
     * Every credential built here requests these scopes, both in onCreate and in the long-press
     * reset, so changing the array changes which consent the user is asked for.
     */
    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.announcements",
            "https://www.googleapis.com/auth/classroom.coursework.me",
            "https://www.googleapis.com/auth/classroom.coursework.students"
    };

    /**
     * Replaced by a new object on long press, so anything still holding the old reference keeps
     * the old account.
     */
    public GoogleAccountCredential credential;
    /**
     * The transport and the JSON factory are reused by every Classroom service this activity
     * builds.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Null until an account name is known (set in onStart or after the picker) and reset to null
     * on long press; CourseFetchTask requires it to be non-null.
     */
    public Classroom classroomService;


    /**
     * EasyPermissions calls this method again once request 1003 is granted, so the flow resumes
     * here after the permission dialog. The GET_ACCOUNTS check applies only up to API 25 (N_MR1);
     * newer versions go straight to the account logic.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.N_MR1 &&
                !EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.AppNeedsGoogleAccess),
                    1003,
                    Manifest.permission.GET_ACCOUNTS);
        } else {
            // Reads the same "UserDB" file as prefs. A saved name is applied silently, so no
            // picker result arrives and no course fetch starts from this branch.
            SharedPreferences settings = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
            String accountName = settings.getString("classRoomAccountName", null);
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        }
    }

    //startActivityForResult Callback - this is how we receive the selected account
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code: 1000 is the account picker and 1001 is the consent
        // screen from CourseFetchTask. Other codes are ignored.
        switch (requestCode) {
            case 1000:
                // A cancelled picker or missing extras leaves the credential unchanged.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);

                        // commit writes synchronously, so onStart and later launches see the name.
                        prefsEditor.putString("classRoomAccountName", accountName).commit();

                        // The service is rebuilt so that it carries the newly selected account.
                        classroomService = new Classroom.Builder(
                                httpTransport, jsonFactory, credential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();

                        accountNameView.setText(" " + accountName);
                        accountNameView.setTextColor(ContextCompat.getColor(this, R.color.colorRed));

                        // The params array is handed to doInBackground, which does not read it.
                        new CourseFetchTask().execute(new String[]{"hi", null, null});
                    }
                }
                break;
            case 1001:
                // The consent screen the course fetch opened; once granted, the fetch runs again.
                if (resultCode == RESULT_OK) {
                    new CourseFetchTask().execute(new String[]{"hi", null, null});
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolves the theme's selectableItemBackground so the account row shows the platform's
        // touch feedback.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Initialize credentials and service object
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("classRoomAccountName", null));

        // The launching intent must carry "scale" and "deviceType". Without a bundle or a
        // deviceType, the calls below throw NullPointerException.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        unit = (int)(5*scale);

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        this.screenWidth = screenSize.x; this.screenHeight = screenSize.y;

        // Phones are locked to portrait; only "ltablet" and "mtablet" may rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        { this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /* Views *********************************************************************************/
            LinearLayout masterLayout= new LinearLayout(this);
            masterLayout.setOrientation(LinearLayout.VERTICAL);
            masterLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

            LinearLayout subLayout = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            // Tablet side padding is width/10 in portrait and width/4 in landscape. For example, a
            // 1600 px landscape width gives 400 px on each side, leaving 800 px for content.
            if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
                if (screenWidth < screenHeight) {
                    subLayout.setPadding(screenWidth/10, 0, screenWidth/10, 0);
                }
                else
                { subLayout.setPadding(screenWidth/4, unit, screenWidth/4, unit);
            }  }

            Toolbar tb = new Toolbar(this);
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
            // The toolbar must be installed as the support action bar before getSupportActionBar()
            // returns non-null.
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.GoogleClassroomSettings));
            masterLayout.addView(tb);                                                      //ClassPlanner toolbar
            // Dark status-bar icons are requested only in day mode, so they stay readable against
            // the background.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
            { getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
            TextView generalNote = new TextView(this);
            generalNote.setTextSize(16);
            generalNote.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            generalNote.setText(getString(R.string.GoogleClassroomGeneralExplanation));
            generalNote.setPadding(2*unit, 4*unit, unit, unit);

            LinearLayout firstLayout = new LinearLayout(this);
            firstLayout.setOrientation(LinearLayout.HORIZONTAL);
            firstLayout.setGravity(Gravity.CENTER_VERTICAL);
            firstLayout.setPadding(3*unit, 2*unit, unit, 3*unit);

            LinearLayout secondLayout = new LinearLayout(this);
            secondLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout accountLayout = new LinearLayout(this);
            accountLayout.setOrientation(LinearLayout.VERTICAL);
            accountLayout.setGravity(Gravity.CENTER_VERTICAL);
            accountLayout.setPadding(3*unit, 2*unit, unit, 2*unit);
            accountLayout.setClickable(true);
            accountLayout.setBackgroundResource(typedValue.resourceId);
            accountLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // With no account, Play Services is checked first. On a user-recoverable error
                    // the dialog runnable is posted, and because playServicesAvailable stays
                    // false, the toast shows as well.
                    if (credential.getSelectedAccountName() == null) {
                        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingsGoogleClassroom.this);
                        boolean playServicesAvailable = false;
                        if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                            runOnUiThread(new GooglePlayErrorRunnable(SettingsGoogleClassroom.this, statusCode));
                        } else if (statusCode == ConnectionResult.SUCCESS) {
                            playServicesAvailable = true;
                        }
                        if (playServicesAvailable) {
                            chooseAccount();
                        } else {
                            showToast(SettingsGoogleClassroom.this,
                                    "Google Play Services required: after installing, close and relaunch this app.");
                        }
                    }
                    else
                    {showToast(SettingsGoogleClassroom.this,getString(R.string.LongPressToResetAccount));
                }   }
            });
            // Returning true consumes the long press, so the click handler does not also run.
            accountLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                public boolean onLongClick(View v)
                {
                    accountNameView.setText(getString(R.string.NotSet));
                    prefsEditor.remove("classRoomAccountName").commit();
                    accountNameView.setTextColor(Color.RED);
                    // The fresh credential has no account name, so the next tap goes down the
                    // chooser path again.
                    credential = GoogleAccountCredential.usingOAuth2(
                            getApplicationContext(), Arrays.asList(SCOPES))
                            .setBackOff(new ExponentialBackOff());
                    classroomService = null;
                    showToast(SettingsGoogleClassroom.this,"Account has been removed.");
                    return true;
                }
            });

            TextView accountTitleView = new TextView(this);
            accountTitleView.setText(getString(R.string.ClassroomAccount));
            accountTitleView.setTextSize(20);
            accountTitleView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

            // The listeners above refer to this field, but they run only after the layout is
            // shown, by which time it is set.
            accountNameView = new TextView(this);
            accountNameView.setText(getString(R.string.NotSet));
            accountNameView.setTextSize(18);
            accountNameView.setTextColor(Color.rgb(120,120,120));
            /*****************************************************************************************/

        accountLayout.addView(accountTitleView);
        accountLayout.addView(accountNameView);
        subLayout.addView(generalNote);
        subLayout.addView(accountLayout);

        masterLayout.addView(subLayout);

        setContentView(masterLayout);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs after onCreate and on every return to the screen. With an account already
        // selected, it shows the saved name in red and rebuilds the service so classroomService is
        // ready.
        if (credential.getSelectedAccountName()!=null) {
            accountNameView.setText(" "+prefs.getString("classRoomAccountName", null));
            accountNameView.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            classroomService = new Classroom.Builder(
                    httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
    }   }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which dispatches to the callbacks below and to
        // the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty: a grant is handled through the annotation on chooseAccount, and a denial simply
     * leaves the account unset.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {}

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}


    /**
     * Shows a non-cancelable spinner on the main thread, runs the course list call in the
     * background and dismisses the spinner in onPostExecute. An AsyncTask executes only once, so
     * each fetch creates a new instance.
     */
    public class CourseFetchTask extends AsyncTask {
        public ProgressDialog progressDialog;

        CourseFetchTask() {
            progressDialog = new ProgressDialog(SettingsGoogleClassroom.this);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override

        public Object doInBackground(Object[] objects)
        {
            try {
                ListCoursesResponse response = classroomService.courses().list()
                        .setPageSize(0)
                        .execute();
                List<Course> courses = response.getCourses();

                // Layout of the list: a count, then name and id pairs. Two courses give ["2",
                // nameA, idA, nameB, idB].
                List<String> courseInfo = new ArrayList<String>();

                if (courses != null)
                {
                    courseInfo.add(""+courses.size());
                    for(Course course : courses)
                    {
                        courseInfo.add(course.getName());
                        courseInfo.add(course.getId());
                    }
                }
                // Both success and failure return null, so onPostExecute only dismisses the
                // spinner.
                return null;
            } catch (final GooglePlayServicesAvailabilityIOException availabilityException)
            {
                // The Play Services error is reported through a runnable posted to the UI thread.
                runOnUiThread(new GooglePlayErrorRunnable(SettingsGoogleClassroom.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException)                   //Try to get authorization
            {
                // The consent intent is launched with code 1001, so onActivityResult repeats the
                // fetch when the user approves.
                startActivityForResult(
                        userRecoverableException.getIntent(),
                        1001);
            } catch (Exception e)
            {
                // Any other failure is shown with its message through a runnable on the UI thread.
                runOnUiThread(new ClassroomAccountRunnable(SettingsGoogleClassroom.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;
        }
        @Override
        public void onPostExecute(Object output) {
            // Checking for null and then clearing the field means the dialog is dismissed at most
            // once.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public static void showToast(SettingsGoogleClassroom activity, final String message)
    { Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives code outside this class a way to reach the private chooseAccount flow.
     */
    public static void launchAccountChooser(SettingsGoogleClassroom activity)
    { activity.chooseAccount();
    }

    //Menu options
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates a blank menu, so the toolbar shows only the Up button.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up finishes the activity; the superclass still receives the item afterwards.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
