/*
 * Builds the backup settings screen in code and runs its backup, restore, delete and sync actions
 * against folders under the app's external files directory, Dropbox, or Google Drive. Buttons and
 * switches open dialogs. A choice either acts at once or starts one of the inner AsyncTasks, which
 * do network and file work in doInBackground, then dismiss a spinner, import data or show a
 * message on the UI thread. The tasks pass state through the activity's fields: the Drive service,
 * the Dropbox client, file-name arrays with their counts, the selected index or Drive file id,
 * backupType and userBackupFileName. So a listing task has to finish before the matching download
 * task reads those fields. Sign-in state is kept in the "UserDB" preferences under
 * driveAccountName and dropboxCredential, and onStart and onResume reload it.
 */
package com.apps.ips.classplanner2;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.revenuecat.purchases.Purchases;

import app.listeners.BackupTargetListener;
import app.listeners.BackupTypeListener;
import app.listeners.PlannerBackup;
import app.listeners.SettingsBackupCloseListener;
import app.listeners.SettingsBackupNoOpListener;
import app.listeners.ValueHelper;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements EasyPermissions.PermissionCallbacks so that EasyPermissions can report the
 * GET_ACCOUNTS request result back to this activity; onRequestPermissionsResult forwards the raw
 * result to it.
 */
public class SettingsBackup extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /** OAuth 2.0 scope for access to the user's Google Drive */
    public static final String[] SCOPES = new String[] { DriveScopes.DRIVE };

    /**
     * Shared by each Drive.Builder call in chooseAccount, onActivityResult and onStart, so every
     * rebuilt Drive service uses the same HTTP transport and Gson JSON factory.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * Null until an account name is known. It is built in chooseAccount, onActivityResult and
     * onStart, and set back to null when the Drive switch is turned off. Every Drive task
     * dereferences it in doInBackground and catches only IOException, so a Drive task must not be
     * started while it is null.
     */
    public Drive driveService;
    /**
     * The restore, sync and onStart checks read its selected account to decide whether Drive is
     * on. Its selected name is kept in step with the driveAccountName preference when an account
     * is picked or the switch is turned off.
     */
    public GoogleAccountCredential driveCredential;

    public Switch driveSwitch;
    public TextView driveAccountView;
    public TextView syncToView;
    public TextView syncFromView;

    public int padding;
    public float density;

    /**
     * Id of the Drive backup file chosen for restore. DriveBackupDownloadTask downloads exactly
     * this id, so it has to be set before that task is executed.
     */
    public String driveFileId;
    /**
     * Number of leading entries in driveFileNames and driveFileIds that hold the current Drive
     * listing. Slots past this count can still contain names from an earlier listing and must not
     * be shown.
     */
    public int driveFileCount;
    /**
     * Filled together with driveFileIds at the same index, so driveFileNames[i] and
     * driveFileIds[i] always describe the same Drive file. The fixed capacity is 1000 slots.
     */
    public String[] driveFileNames = new String[1000];
    public String[] driveFileIds = new String[1000];

    /**
     * Backed by the private "UserDB" file. The keys used on this screen are driveAccountName and
     * dropboxCredential. The editor below is created once and reused, and each change is written
     * with commit(), which writes synchronously before returning.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Name of the file in the local UserBackup folder that both backup upload tasks send and that
     * their share intent attaches. It must be set before either task is executed.
     */
    public String userBackupFileName;

    /**
     * Set to "userBackup" or "autoBackup" by showBackupLocationDialog just before
     * DriveBackupListTask starts. Any other value, including this initial empty string, makes that
     * task use the UserBackup folder.
     */
    public String backupType = "";

    /**
     * Parsed from the saved JSON in onResume and updated in place by DropboxCredentialRefreshTask;
     * DropboxLogoutTask sets it back to null.
     */
    public DbxCredential dropboxCredential;
    /**
     * Built from a credential in onResume or after a refresh. It is null before sign-in and after
     * DropboxLogoutTask, and the Drive switch listener uses its non-null value to decide whether
     * to sign out of Dropbox.
     */
    public DbxClientV2 dropboxClient;
    public TextView dropboxStatusView;
    public SwitchCompat dropboxSwitch;

    /**
     * Filled together by the two Dropbox list tasks, with the first dropboxFileCount entries
     * valid. Names are shown in the dialog, and the lower-case paths at the same index are what
     * DropboxBackupDownloadTask downloads. Each array has 1000 slots.
     */
    public String[] dropboxFileNames = new String[1000];
    public String[] dropboxFilePaths = new String[1000];
    public int dropboxFileCount;
    /**
     * Position picked in showDropboxFileDialog. DropboxBackupDownloadTask uses it as an index into
     * dropboxFilePaths, so it is only meaningful against the listing that produced the dialog.
     */
    public int selectedFileIndex;

    /**
     * When true, both backup upload tasks open a share intent for the local file instead of
     * showing the saved message. The Backup button resets it to false each time it is pressed.
     */
    public boolean shareAfterBackup = false;

    /**
     * Raw JSON of the saved Dropbox credential, reloaded from preferences in every onResume. The
     * restore and sync buttons treat a non-null value as Dropbox being on.
     */
    public String dropboxToken;

    /**
     * This comes from GlobalVar.store. The Drive row and the Purchases login and logout apply
     * only when the value is "Google". It must not be null, because it is compared with equals().
     */
    public String cloudProvider;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme's selectableItemBackground once, so the text views used as buttons
        // below can share its resource id as their pressed-state background.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Mode 0 is Context.MODE_PRIVATE. The same preferences and editor are used by the UI
        // callbacks and by the Dropbox tasks in their background threads.
        prefs = getSharedPreferences("UserDB", 0);
        prefsEditor = prefs.edit();

        GlobalVar global = ((GlobalVar) getApplicationContext());
        cloudProvider = global.store;

        // Requests the full Drive scope with exponential back-off on retries. The account name
        // restored from preferences can be null; in that case no account is selected and onStart
        // leaves the Drive switch off.
        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(prefs.getString("driveAccountName", null));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Requires the launching intent to carry extras, because getExtras() is dereferenced
        // directly.
        String deviceType = extras.getString("deviceType");

        density  = getResources().getDisplayMetrics().density;
        // Padding is five density-independent pixels converted to screen pixels, and it is the
        // base unit for the spacing below. For example, a density of 2.0 gives padding 10 px and a
        // buttonWidth of 120 * 2.0 = 240 px.
        padding = (int)(5 * density);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout1.setBackgroundColor(getColor(R.color.colorBackgroundPrimary));

        //Create toolbar
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(getColor(R.color.colorBackgroundPrimary));
        // The toolbar is built in code rather than inflated, so it is installed as the action bar
        // here. The Up arrow that this enables is handled in onOptionsItemSelected.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        linearLayout1.addView(toolbar);

        // Use dark status bar icons when not in night mode
        if ((getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_NO) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(getColor(R.color.colorBackgroundPrimary));

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout2.setLayoutParams(layoutParams1);
        linearLayout2.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        linearLayout2.setPadding(padding,padding,padding,padding);
        // MULTIPLY tints the rounded white drawable with colorElevated and keeps its shape and
        // corners.
        linearLayout2.getBackground().setColorFilter(getColor(R.color.colorElevated), PorterDuff.Mode.MULTIPLY);

        int buttonWidth = (int)(120 * density);
        TextView backupButton = new TextView(this);
        // Upper-cased with the default locale so that case rules match the user's language.
        backupButton.setText(getString(R.string.Backup).toUpperCase(Locale.getDefault()));
        backupButton.setTextSize(17);
        backupButton.setWidth(buttonWidth);
        backupButton.setTextColor(getColor(R.color.ToolBarColor));
        backupButton.setPadding(padding, padding * 3, padding, padding * 3);
        backupButton.setGravity(Gravity.CENTER);
        backupButton.setClickable(true);
        backupButton.setBackgroundResource(outValue.resourceId);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reset shareAfterBackup
                shareAfterBackup = false;

                String[] fileNames;
                // Lists the local UserBackup folder under the app's external files directory.
                // Entries keep the order listFiles returns; unlike the restore and delete dialogs,
                // they are not sorted by date.
                File file = new File(ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/UserBackup"));
                File[] list = file.listFiles();
                // One extra slot: position 0 is the New File choice and local file k sits at k+1.
                // With files a.txt and b.txt, the dialog shows New File, a.txt, b.txt.
                fileNames = new String[list.length + 1];
                fileNames[0] = getString(R.string.NewFile);
                for( int i=0; i<list.length; i++) {
                    fileNames[i+1] = list[i].getName();
                }

                AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsBackup.this);
                builder1.setTitle(getString(R.string.NewOrExistingFile));
                // The listener is given the same array the dialog shows, so a clicked position
                // maps straight to a label in fileNames, with position 0 meaning a new file.
                builder1.setItems(fileNames, new BackupFileClickListener(SettingsBackup.this, fileNames));
                AlertDialog alert = builder1.create();
                alert.show();
            }
        });

        TextView restoreButton = new TextView(this);
        restoreButton.setText(getString(R.string.Restore).toUpperCase(Locale.getDefault()));
        restoreButton.setTextSize(17);
        restoreButton.setWidth(buttonWidth);
        restoreButton.setTextColor(getColor(R.color.ToolBarColor));
        restoreButton.setPadding(padding, padding * 3, padding, padding * 3);
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setClickable(true);
        restoreButton.setBackgroundResource(outValue.resourceId);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] restoreLocations;
                // Drive is offered ahead of Dropbox. If a Drive account is selected, Dropbox is
                // not listed even when a Dropbox token is saved. Device is first in all three
                // branches.
                if (driveCredential.getSelectedAccount() != null) {
                    restoreLocations = new String[]{getString(R.string.Device), getString(R.string.Drive)};
                } else if (dropboxToken != null) {
                    restoreLocations = new String[]{getString(R.string.Device), getString(R.string.Dropbox)};
                } else {
                    restoreLocations = new String[]{getString(R.string.Device)};
                }

                AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsBackup.this);
                builder2.setTitle(getString(R.string.SelectRestoreLocation));
                // The listener is given the shown array, whose length is one or two depending on
                // which branch above ran.
                builder2.setItems(restoreLocations, new BackupTargetListener(SettingsBackup.this, restoreLocations));
                AlertDialog alert = builder2.create();
                alert.show();
            }
        });

        TextView deleteButton = new TextView(this);
        deleteButton.setText(getString(R.string.Delete).toUpperCase(Locale.getDefault()));
        deleteButton.setTextSize(17);
        deleteButton.setWidth(buttonWidth);
        deleteButton.setTextColor(getColor(R.color.ToolBarColor));
        deleteButton.setPadding(padding, padding * 3, padding, padding * 3);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setClickable(true);
        deleteButton.setBackgroundResource(outValue.resourceId);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two choices name the device's user and automatic backup folders. This button
                // offers no cloud entry.
                String [] backupTypes = new String[]{getString(R.string.DeviceUserBackup),getString(R.string.DeviceAutoBackup)};
                AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsBackup.this);
                builder2.setTitle(getString(R.string.SelectDeleteLocation));
                builder2.setItems(backupTypes, new BackupTypeListener(SettingsBackup.this));
                AlertDialog alert = builder2.create();
                alert.show();
            }
        });

        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setPadding(padding, padding, padding, padding);
        linearLayout3.setGravity(Gravity.CENTER);
        linearLayout3.addView(backupButton);
        linearLayout3.addView(restoreButton);
        linearLayout3.addView(deleteButton);

        // Shared width of 180 dp for the Dropbox and Drive labels, so the two switches line up in
        // one column.
        int dropboxWidth = (int)(180 * density);
        TextView cloudServices = new TextView(this);
        cloudServices.setText(getString(R.string.CloudBackup));
        cloudServices.setTextSize(18);
        cloudServices.setTextColor(getColor(R.color.colorTextPrimary));
        cloudServices.setPadding(padding * 2, padding, padding, padding);

        LinearLayout dropboxLayout1 = new LinearLayout(this);
        dropboxLayout1.setOrientation(LinearLayout.HORIZONTAL);
        dropboxLayout1.setGravity((Gravity.START));
        dropboxLayout1.setPadding(padding * 4, 0, padding, 0);

        LinearLayout dropboxLinearLayout = new LinearLayout(this);
        dropboxLinearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView dropboxTitleView = new TextView(this);
        dropboxTitleView.setText(getString(R.string.Dropbox));
        dropboxTitleView.setWidth(dropboxWidth);
        dropboxTitleView.setPadding(padding * 2, 0, padding * 2, 0);
        dropboxTitleView.setTextSize(16);
        dropboxTitleView.setTextColor(getColor(R.color.colorTextPrimary));

        dropboxStatusView = new TextView(this);
        dropboxStatusView.setTextSize(14);
        dropboxStatusView.setTextColor(getColor(R.color.colorTextSecondary));

        dropboxSwitch = new SwitchCompat(this);
        dropboxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check while a token is already loaded does nothing; this happens when onResume
                // restores the switch for a saved credential.
                if (isChecked) {
                    // Checked with no saved token means a new sign-in. Turning Drive off first
                    // fires the Drive switch listener, which clears the Drive account, so only one
                    // provider stays active.
                    if (dropboxToken == null) {
                        driveSwitch.setChecked(false);
                        DbxRequestConfig requestConfig = DbxRequestConfig
                                .newBuilder("ClassPlanner2")
                                .build();
                        // Starts the PKCE OAuth flow in another activity and saves nothing yet.
                        // When the user comes back, onResume sees the switch checked with no
                        // credential and collects the result through Auth.getDbxCredential.
                        Auth.startOAuth2PKCE(SettingsBackup.this, "YOUR_DROPBOX_APP_KEY", requestConfig);
                        return;
                    }
                }
                if (!isChecked) {
                    if (dropboxToken != null) {
                        // Sign-out needs both a token and a client. Revoking needs the network, so
                        // it runs in DropboxLogoutTask off the UI thread.
                        if (dropboxClient != null) {
                            //Need to sign out of Dropbox and Purchases
                            new SettingsBackup.DropboxLogoutTask().execute("hi", null, null);
                        }
                    }
                }
            }
        });

        dropboxLayout1.addView(dropboxTitleView);
        dropboxLayout1.addView(dropboxSwitch);
        dropboxLinearLayout.addView(dropboxLayout1);
        dropboxLinearLayout.addView(dropboxStatusView);

        // Google Drive
        LinearLayout driveLayout = new LinearLayout(this);
        driveLayout.setOrientation(LinearLayout.HORIZONTAL);
        driveLayout.setPadding(padding * 4, 0, padding, 0);

        TextView switchNameView = new TextView(this);
        switchNameView.setText(getString(R.string.UseDrive));
        switchNameView.setWidth(dropboxWidth);
        switchNameView.setTextColor(getColor(R.color.colorTextPrimary));
        switchNameView.setTextSize(16);
        switchNameView.setPadding(padding * 2,0,padding * 2,0);

        driveAccountView = new TextView(this);
        driveAccountView.setTextSize(14);
        driveAccountView.setSingleLine(true);
        driveAccountView.setTextColor(getColor(R.color.colorTextSecondary));
        driveAccountView.setPadding(padding * 6, padding ,padding * 4, padding);

        LinearLayout cloudLayout = new LinearLayout(this);
        cloudLayout.setOrientation(LinearLayout.VERTICAL);

        // Created even when the Drive row is not added to the layout, because the Dropbox switch
        // listener and onStart call it.
        driveSwitch = new Switch(this);
        driveSwitch.setTextSize(18);
        driveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //If there is an active dropbox session, stop it.
                    if (dropboxClient != null) {
                        // Turning Drive on signs out of Dropbox first. DropboxLogoutTask runs
                        // asynchronously, so the account chooser below can open before the revoke
                        // has finished.
                        new SettingsBackup.DropboxLogoutTask().execute("hi", null, null);
                        // With no account selected, chooseAccount either picks up the name saved
                        // in preferences or opens the account picker. When a name is already
                        // selected, the switch needs nothing more.
                        if (driveCredential.getSelectedAccountName() == null) {
                            SettingsBackup.startAccountChooser(SettingsBackup.this);
                        }
                    } else {
                        if (driveCredential.getSelectedAccountName() == null) {
                            SettingsBackup.startAccountChooser(SettingsBackup.this);
                        }
                    }
                } else {
                    // Turning Drive off forgets the account both in memory and in preferences. The
                    // next onStart then leaves the switch off, and restore and sync no longer
                    // offer Drive.
                    driveCredential.setSelectedAccountName(null);
                    driveService = null;
                    driveAccountView.setText("");
                    prefsEditor.remove("driveAccountName");
                    prefsEditor.commit();
                }
            }
        });

        driveLayout.addView(switchNameView);
        driveLayout.addView(driveSwitch);
        if (cloudProvider.equals("Google")) {
            cloudLayout.addView(driveLayout);
            cloudLayout.addView(driveAccountView);
        }

        // One LayoutParams instance is shared by the sync row views. Weight 1 with MATCH_PARENT
        // splits the row equally between Sync To and Sync From.
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayout.gravity = Gravity.CENTER;
        buttonLayout.weight = 1;

        TextView useMultipleDevicesView = new TextView(this);
        useMultipleDevicesView.setText(getString(R.string.UseMultipleDevices));
        useMultipleDevicesView.setTextSize(18);
        useMultipleDevicesView.setTextColor(getColor(R.color.colorTextPrimary));
        useMultipleDevicesView.setPadding(padding * 3, padding * 2 ,padding,padding);

        LinearLayout syncButtonLayout = new LinearLayout(this);
        syncButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView deviceNumberView = new TextView(this);
        deviceNumberView.setText("");
        deviceNumberView.setTextSize(18);
        deviceNumberView.setGravity(Gravity.CENTER);
        deviceNumberView.setLayoutParams(buttonLayout);
        deviceNumberView.setPadding(padding,padding,padding,padding);

        syncToView = new TextView(this);
        syncToView.setText(getString(R.string.SyncTo));
        syncToView.setTextSize(18);
        syncToView.setGravity(Gravity.CENTER);
        syncToView.setLayoutParams(buttonLayout);
        syncToView.setPadding(padding,padding,padding,padding);
        syncToView.setBackgroundResource(outValue.resourceId);
        syncToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    //No cloud option set up, need to make sure a cloud option is switched on.
                    showMessage(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
                    // When both providers are set up, Dropbox wins here, which is the reverse of
                    // the priority in the restore list.
                    if (dropboxToken != null) {
                        builder.setTitle(getString(R.string.SyncToDropbox));
                        builder.setMessage(getString(R.string.DataAndSettingsSavedToDropboxSync));
                    } else {
                        builder.setTitle(getString(R.string.SyncToDrive));
                        builder.setMessage(getString(R.string.DataAndSettingsSavedToDriveSync));
                    }
                    // CloudBackupClickListener gets the activity, so it can reach the Dropbox
                    // client or Drive service held in its fields.
                    builder.setPositiveButton(getString(R.string.Sync), new CloudBackupClickListener(SettingsBackup.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new SettingsBackupNoOpListener(SettingsBackup.this));
                    builder.show();
                }
            }
        });

        syncFromView = new TextView(this);
        syncFromView.setText(getString(R.string.SyncFrom));
        syncFromView.setTextSize(18);
        syncFromView.setGravity(Gravity.CENTER);
        syncFromView.setLayoutParams(buttonLayout);
        syncFromView.setPadding(padding,padding,padding,padding);
        syncFromView.setBackgroundResource(outValue.resourceId);
        syncFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same precondition as Sync To: at least one provider must be on, otherwise only
                // the alert is shown.
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    showMessage(getString(R.string.Alert), getString(R.string.EnableCloudOptionFirst));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
                    if (dropboxToken != null) {
                        builder.setTitle(getString(R.string.SyncFromDropbox));
                        builder.setMessage(getString(R.string.DataAndSettingsWillBeReplacedSync));
                    } else {
                        builder.setTitle(getString(R.string.SyncFromDrive));
                        builder.setMessage(getString(R.string.DataAndSettingsWillBeReplacedSync));
                    }
                    builder.setPositiveButton("Sync", new CloudSyncClickListener(SettingsBackup.this));
                    builder.setNegativeButton(getString(R.string.Cancel), new SettingsBackupCloseListener(SettingsBackup.this));
                    builder.show();
                }
            }
        });

        syncButtonLayout.addView(syncToView);
        syncButtonLayout.addView(syncFromView);
        syncToView.setTextColor(getResources().getColor(R.color.colorRed));
        syncFromView.setTextColor(getResources().getColor(R.color.colorYellow));

        // Card content from top to bottom: the three action buttons, the cloud heading, the
        // Dropbox row with its status, the Drive row with its account (Google store only), the
        // multi-device heading and the sync row.
        linearLayout2.addView(linearLayout3);
        linearLayout2.addView(cloudServices);
        linearLayout2.addView(dropboxLinearLayout);
        linearLayout2.addView(cloudLayout);

        linearLayout2.addView(useMultipleDevicesView);
        linearLayout2.addView(syncButtonLayout);
        linearLayout1.addView(linearLayout2);

        setContentView(linearLayout1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Returning true lets the blank menu be displayed, which keeps the action bar set up for
        // the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen when the Home/Up button is pressed.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up closes this screen instead of navigating to a declared parent activity.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attempts to choose an account, requesting get accounts permission if required.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // Only API 25 and lower ask for GET_ACCOUNTS before showing the account picker. Request
        // code 1003 matches @AfterPermissionGranted, so this method runs again after the permission is
        // granted.
        if (Build.VERSION.SDK_INT <= 25) {
            if (EasyPermissions.hasPermissions(this, android.Manifest.permission.GET_ACCOUNTS)) {
                // A name saved earlier is reused directly and the Drive service is built without
                // showing the picker.
                String accountName = prefs.getString("driveAccountName", null);
                if (accountName != null) {
                    driveCredential.setSelectedAccountName(accountName);
                    driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                            .setApplicationName(getString(R.string.app_name))
                            .build();
                } else {

                    // Request code 1000 is the case onActivityResult handles to store the picked
                    // account and build the service.
                    startActivityForResult(driveCredential.newChooseAccountIntent(), 1000);
                }
            } else {
                // EasyPermissions shows this rationale when needed and requests GET_ACCOUNTS with
                // code 1003. The grant comes back through onRequestPermissionsResult.
                EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).", 1003, android.Manifest.permission.GET_ACCOUNTS);
            }
        } else {
            // Same two branches as above, without the permission check.
            String accountName = prefs.getString("driveAccountName", null);
            if (accountName != null) {
                driveCredential.setSelectedAccountName(accountName);
                driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            } else {
                startActivityForResult(driveCredential.newChooseAccountIntent(), 1000);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sends the result on to the annotated method or to the callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SettingsBackup.this);
    }

    /**
     * target is compared with the literals "Device" and "Dropbox", and any other value is treated
     * as Drive. Device choices list local files directly, while Dropbox and Drive choices start a
     * listing task whose onPostExecute shows the file dialog.
     */
    public void showBackupLocationDialog(final String target){
        final String [] backupLocations = new String[]{getString(R.string.UserBackup),getString(R.string.AutoBackup)};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(SettingsBackup.this);
        builder1.setTitle(getString(R.string.SelectFolder));
        builder1.setItems(backupLocations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choices are matched by their label text rather than position, using the same
                // string resources that built backupLocations.
                if (backupLocations[i].equals(getString(R.string.UserBackup))) {
                    if (target.equals("Device")) {
                        showRestoreFileDialog("UserBackup");
                    } else if (target.equals("Dropbox")) {
                        new SettingsBackup.DropboxUserBackupListTask().execute("hi", null, null);
                    } else {
                        // Set before the task starts because DriveBackupListTask reads it in
                        // doInBackground. For example, Drive plus AutoBackup sets "autoBackup",
                        // which the task maps to the AutoBackup folder.
                        backupType = "userBackup";
                        new SettingsBackup.DriveBackupListTask().execute("hi", null, null);
                    }
                }
                if (backupLocations[i].equals(getString(R.string.AutoBackup))) {
                    if (target.equals("Device")) {
                        showRestoreFileDialog("AutoBackup");
                    } else if (target.equals("Dropbox")) {
                        new SettingsBackup.DropboxAutoBackupListTask().execute("hi", null, null);
                    } else {
                        backupType = "autoBackup";
                        new SettingsBackup.DriveBackupListTask().execute("hi", null, null);
                    }
                }
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * General alert with a Dismiss button whose handler does nothing, so the press only closes the
     * dialog. Many of the tasks report their outcome through it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        AlertDialog alert1 = dialog.create();
        alert1.show();
    }

    public void showDeleteFileDialog(String backupFolder) {
        // Create ordered and labelled list of backup files and display.
        String[] fileNames;
        // backupFolder is a folder name under the external files directory; "UserBackup" gives
        // <external files dir>/UserBackup.
        File file = new File(getExternalFilesDir(null) + "/" + backupFolder);
        final File [] list = file.listFiles();
        // An empty folder shows NoFilesPresent instead of an empty list.
        if (list.length > 0) {
            fileNames = new String[list.length ];
            Long[] dt = new Long[list.length]; //New array for storing date modified values
            //Add the file names to the list for the dialogue box and transfer the date modified values to a new array
            for( int i=0; i<list.length; i++) {
                fileNames[i] = list[i].getName();
                dt[i] = list[i].lastModified();
            }
            //Sort the input arrays to order files on date modified.
            boolean swapped = true;
            // Bubble sort, newest first: it swaps neighbours while the earlier one is older, and
            // repeats until a pass makes no swap. Names, dates and File objects swap together, so
            // dialog position i still refers to list[i]. For dates [5, 9, 7], the first pass gives
            // [9, 5, 7] and then [9, 7, 5]; the second pass swaps nothing and ends the loop.
            while (swapped) {
                swapped = false;
                for (int j = 0; j < fileNames.length - 1; j++) {
                    // The Long values are unboxed by <, so times are compared rather than
                    // references. The strict comparison keeps files with equal dates in their
                    // listed order.
                    if (dt[j] < dt[j + 1]) {
                        String swapName = fileNames[j];
                        fileNames[j] = fileNames[j+1];
                        fileNames[j+1] = swapName;
                        Long swapDate = dt[j];
                        dt[j] = dt[j+1];
                        dt[j+1] = swapDate;
                        File swapFile = list[j];
                        list[j] = list[j+1];
                        list[j+1] = swapFile;
                        swapped = true;
                    }
                }
            }
            // Display file choice dialogue box
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
            builder.setTitle(getString(R.string.SelectFileToDelete));
            builder.setItems(fileNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deletes as soon as the item is tapped, with no confirmation step and no
                    // message afterwards.
                    File fileToDelete = list[i];
                    fileToDelete.delete();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            showMessage(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    public void showRestoreFileDialog(String backupFolder){
        // Create ordered and labelled list of backup files and display.
        String[] fileNames;
        // Same listing and newest-first ordering as showDeleteFileDialog, so position i in the
        // dialog again refers to list[i].
        File file = new File(getExternalFilesDir(null) + "/" + backupFolder);
        final File [] list = file.listFiles();
        if (list.length > 0) {
            fileNames = new String[list.length ];
            Long[] dt = new Long[list.length]; //New array for storing date modified values
            //Add the file names to the list for the dialogue box and transfer the date modified values to a new array
            for( int i=0; i<list.length; i++) {
                fileNames[i] = list[i].getName();
                dt[i] = list[i].lastModified();
            }
            //Sort the input arrays to order files on date modified.
            boolean swapped = true;
            while (swapped) {
                swapped = false;
                for (int j = 0; j < fileNames.length - 1; j++) {
                    if (dt[j] < dt[j + 1]) {
                        String swapName = fileNames[j];
                        fileNames[j] = fileNames[j+1];
                        fileNames[j+1] = swapName;
                        Long swapDate = dt[j];
                        dt[j] = dt[j+1];
                        dt[j+1] = swapDate;
                        File swapFile = list[j];
                        list[j] = list[j+1];
                        list[j+1] = swapFile;
                        swapped = true;
                    }
                }
            }
            // Display file choice dialogue box
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
            builder.setTitle(getString(R.string.SelectFileToRestore));
            builder.setItems(fileNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // importBackup reads the chosen local file by its full path. The restored
                    // message is shown as soon as the call returns.
                    new PlannerBackup().importBackup(SettingsBackup.this, list[i].getPath());
                    showMessage(getString(R.string.Alert), getString(R.string.BackupFileRestored));
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            showMessage(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Runs the lookup for restore from Drive. It finds or creates ClassPlanner at the root, then
     * finds or creates the chosen backup folder inside it, then lists that folder into the shared
     * arrays for the choice dialog.
     */
    public class DriveBackupListTask extends AsyncTask<String, String, String> {
        // Get a list of files in the selected ClassPlanner backup folder
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);
        /**
         * A task object can be executed only once, so these per-instance flags and ids start fresh
         * for each new DriveBackupListTask.
         */
        public boolean isCPFound = false; //Set to true if the class planner folder has been found.
        public boolean isBackupFound = false; //Set to true if the backup folder has been found
        /**
         * Empty until the search or create below fills it. The backup folder query is scoped by
         * this id.
         */
        public String cloudParentFolderId = ""; //Folder Id of the ClassPlanner folder stored on Drive
        public String cloudBackupFolderId = ""; //Folder Id of the backup folder stored on Drive

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
            dialog.show();
        }

        // Show the list of files found so the user can choose one to restore
        protected void onPostExecute(String item) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // A count of zero gives the NoFilesPresent message instead of a dialog.
            if (driveFileCount > 0){
                String[] fileNames = new String[driveFileCount];
                // The copy trims the 1000-slot array to the entries filled, so the dialog does not
                // list empty slots or names left from an earlier listing.
                for (int i = 0; i < driveFileCount; i++) { //Add the file names for the dialogue box
                    fileNames[i] = driveFileNames[i];
                }
                //Display dialog box for user to choose file to restore.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
                builder.setTitle(getString(R.string.SelectFileToRestore));
                // Dialog position i corresponds to driveFileNames[i] and driveFileIds[i].
                builder.setItems(fileNames, new BackupChoiceClickListener(SettingsBackup.this));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                showMessage(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

        protected String doInBackground(String... params) {
            String chosenBackupDir;
            // Only the exact value "autoBackup" selects the AutoBackup folder; any other value
            // selects UserBackup.
            if (backupType.equals("autoBackup")){
                chosenBackupDir = "AutoBackup";
            } else {
                chosenBackupDir = "UserBackup";
            }
            try {
                //Find the CLASSPLANNER folder, create it if necessary
                String pageToken = null;
                // Pages through all non-trashed folders named ClassPlanner anywhere in the user's
                // Drive. The loop overwrites the id on each match, so if several exist, the one
                // seen last is used.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudParentFolderId = file.getId();
                        isCPFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // None was found, so the folder is created at the root and its new id is used for
                // the next step.
                if (!isCPFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList("root"));
                    folderMetadata.setName("ClassPlanner");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudParentFolderId = file.getId();
                }
                //Find the backup folder in ClassPlanner, create it if necessary
                String pageToken2 = null;
                // Same find-or-create step one level down. The query is limited to folders whose
                // parent is the ClassPlanner id found above.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name = '" + chosenBackupDir + "' and '" + cloudParentFolderId + "' in parents and mimeType = 'application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudBackupFolderId = file.getId();
                        isBackupFound = true;
                    }
                    pageToken2 = result.getNextPageToken();
                } while (pageToken2 != null);
                if (!isBackupFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList(cloudParentFolderId));
                    folderMetadata.setName(chosenBackupDir);
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudBackupFolderId = file.getId();
                }
                // List files in the backup folder
                driveFileCount = 0;
                // The count is reset just before listing, and this query returns the files whose
                // parent is the backup folder.
                FileList fileList = driveService.files().list()
                        .setSpaces("drive")
                        .setQ("'" + cloudBackupFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                // Each name and id go into the same slot, and the count advances after both are
                // written, so the arrays stay aligned.
                for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                    driveFileNames[driveFileCount]= file.getName();
                    driveFileIds[driveFileCount]= file.getId();
                    driveFileCount ++;
                }

            } catch (IOException iE) {
                // Unable to create/find file, handle accordingly.
                iE.toString();
                // An auth error the user can fix launches its consent screen with request code
                // 1001. onActivityResult has no case for 1001, so after consent the user has to
                // start the action again.
                if (iE instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) iE).getIntent(), 1001);
                }
            }
            return null;
        }
    }

    /**
     * Builds the list from the first dropboxFileCount names written by a Dropbox list task, and is
     * called from both list tasks' onPostExecute. A count of zero gives a dialog with a title and
     * no items.
     */
    public void showDropboxFileDialog(){
        String[] fileNames = new String[dropboxFileCount];
        for( int i = 0; i< dropboxFileCount; i++) {
            fileNames[i] = dropboxFileNames[i];
        }
        // Display file choice dialogue box
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsBackup.this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(fileNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Download the file then import.
                selectedFileIndex = i;
                // The index is kept in a field because the download task reads it in
                // doInBackground rather than receiving it as a parameter.
                new SettingsBackup.DropboxBackupDownloadTask().execute("hi", null, null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the account picker result (code 1000) is handled. The Drive consent result (code
        // 1001) matches no case, so it causes no action here.
        switch (requestCode) {
            case 1000:
                // Receiving a result from the AccountPicker
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String driveAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (driveAccountName != null) {
                        // The name is saved before the service is built, so the next onCreate
                        // restores it into driveCredential and onStart turns the switch on.
                        prefsEditor.putString("driveAccountName", driveAccountName);
                        prefsEditor.commit();
                        driveCredential.setSelectedAccountName(driveAccountName);
                        driveService = new Drive.Builder(
                                httpTransport, jsonFactory, driveCredential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        driveAccountView.setText(driveCredential.getSelectedAccountName());
                        new SettingsBackup.DriveFolderCheckTask().execute("hi", null, null); //Need to make sure a ClassPlanner exists on drive. If not, create one.
                    } else {
                        // A result without a name turns the switch off, which runs its listener
                        // and clears the selected account and the saved preference.
                        driveAccountView.setText("");
                        driveSwitch.setChecked(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * A denial leaves no account selected and driveService unbuilt, with no message to the user.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    //BEGIN FILE UPLOAD CODE
    public class DropboxBackupUploadTask extends AsyncTask<String, String, String> {
        /**
         * Local file sent to Dropbox: UserBackup/<userBackupFileName> under the external files
         * directory, set in doInBackground.
         */
        public File fileToUpload;
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SavingToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Wait for upload to be performed and then display confirmation
        protected void onPostExecute(String item) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Shares the same local backup file that was just uploaded.
            if (shareAfterBackup) {
                // Generate file Uri so user can choose appropriate app to share data if required
                File backupPath = new File(getExternalFilesDir(null) + "/UserBackup/" + userBackupFileName);
                // The authority is this package name plus ".provider" and must match the
                // FileProvider declared for the app, otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri backupUri = FileProvider.getUriForFile(SettingsBackup.this, getApplicationContext().getPackageName() + ".provider", backupPath);
                // Create the intent in order to share the content URI
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, backupUri);
                shareIntent.setType("text/plain");
                // Gives the receiving app read access to the content URI passed in EXTRA_STREAM.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } else {
                showMessage(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            }
        }

        protected String doInBackground(String... params) {
            String userBackupDir = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/UserBackup/");
            fileToUpload = new File(userBackupDir, userBackupFileName);

            // try-with-resources closes the stream whether or not the upload succeeds. OVERWRITE
            // replaces a Dropbox file of the same name in /UserBackup. Errors are caught here, so
            // onPostExecute runs the same way after a failure.
            try (InputStream in = new FileInputStream(fileToUpload)) {
                dropboxClient.files().uploadBuilder("/UserBackup/" + userBackupFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException dI) {
            }
            return null;
        }
    }

    /**
     * Uploads the local UserBackup/<userBackupFileName> to ClassPlanner/UserBackup on Drive. It
     * finds or creates each folder first, then replaces any file with the same name.
     */
    public class DriveBackupUploadTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);
        public boolean isCPFound = false; //Set to true if the class planner folder has been found.
        public boolean isBackupFound = false; //Set to true if the backup folder has been found
        public String cloudParentFolderId = ""; //Folder Id of the ClassPlanner folder stored on Drive
        public String cloudBackupFolderId = ""; //Folder Id of the backup folder stored on Drive

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SavingToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Wait for upload to be performed and then display confirmation
        protected void onPostExecute(String item) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Shares the local copy, not the Drive file, through the same FileProvider authority
            // as the Dropbox upload.
            if (shareAfterBackup) {
                // Generate file Uri so user can choose appropriate app to share data if required
                File backupPath = new File(getExternalFilesDir(null) + "/UserBackup/" + userBackupFileName);
                Uri backupUri = FileProvider.getUriForFile(SettingsBackup.this, getApplicationContext().getPackageName() + ".provider", backupPath);
                // Create the intent in order to share the content URI
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.BackupFileEmailSubject));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.BackupFileEmailMessage));
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, backupUri);
                shareIntent.setType("text/plain");
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } else {
                showMessage(getString(R.string.Alert), getString(R.string.FileSavedToDeviceAndDropbox));
            }
        }

        /**
         * Path relative to the external files directory. The leading slash is joined after another
         * "/" further down, which java.io.File accepts.
         */
        protected String doInBackground(String... params) {
            String driveFilePathToUpload = "/UserBackup/" + userBackupFileName;
            java.io.File fileToUpload;
            try {
                //Find the ClassPlanner folder. If not present, create it
                String pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudParentFolderId = file.getId();
                        isCPFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!isCPFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList("root"));
                    folderMetadata.setName("ClassPlanner");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudParentFolderId = file.getId();
                }
                // Find the UserBackup folder. If not present, create it
                String pageToken2 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='UserBackup' and '" + cloudParentFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudBackupFolderId = file.getId();
                        isBackupFound = true;
                    }
                    pageToken2 = result.getNextPageToken();
                } while (pageToken2 != null);
                if (!isBackupFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList(cloudParentFolderId));
                    folderMetadata.setName("UserBackup");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudBackupFolderId = file.getId();
                }
                //Search for existing file on Drive, get fileId if present
                String fileId = "";
                boolean fileExists = false;
                String pageToken3 = null;
                // Drive allows several files with one name in a folder, so the existing copy is
                // looked up by name and replaced rather than duplicated. If several match, the id
                // seen last is the one deleted.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + userBackupFileName + "' and '" + cloudBackupFolderId + "' in parents and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken3)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        fileId = file.getId();
                        fileExists = true;
                    }
                    pageToken3 = result.getNextPageToken();
                } while (pageToken3 != null);
                //Upload the local backup file, need local path
                fileToUpload = new java.io.File(getExternalFilesDir(null) + "/" + driveFilePathToUpload);
                // Sent as text/plain under the same name, with UserBackup as its only parent.
                FileContent mediaContent = new FileContent("text/plain", fileToUpload);
                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                body.setName(userBackupFileName);
                body.setParents(Collections.singletonList(cloudBackupFolderId));
                // Replacing is done as delete and then create, so the uploaded file gets a new
                // Drive id each time.
                if (fileExists) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(body, mediaContent)
                            .setFields("id")
                            .execute();
                } else {
                    driveService.files().create(body, mediaContent).setFields("id")
                            .execute();
                }
            } catch (IOException iE) {
                // Unable to create/find file, handle accordingly.
                iE.toString();
                // Same recoverable-auth handling as the other Drive tasks: consent opens with code
                // 1001 and the upload is not retried here.
                if (iE instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) iE).getIntent(), 1001);
                }
            }
            return null;
        }
    }
    //END FILE UPLOAD CODE

    //BEGIN FILE IMPORT CODE
    public class DropboxBackupDownloadTask extends AsyncTask<String, String, String> {
        /**
         * The download target DropboxBackupDownload.txt is deleted in onPreExecute and written in
         * doInBackground. onPostExecute then imports it.
         */
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            // Removes a DropboxBackupDownload.txt left by an earlier run before this download
            // starts.
            String filePath = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/DropboxBackupDownload.txt");
            File backupFile = new File(filePath);
            if (backupFile.exists()) {
                backupFile.delete();
            }
            dialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Import the downloaded backup file
        protected void onPostExecute(String item) {
            String filePath = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/DropboxBackupDownload.txt");
            // Imports whatever the file holds once doInBackground returns. The spinner is
            // dismissed only after the import call completes.
            new PlannerBackup().importBackup(SettingsBackup.this, filePath);
            dialog.dismiss();
        }

        protected String doInBackground(String... params) {
            // Download target under getExternalFilesDir(null). The path built with ValueHelper in
            // the other two steps must resolve to this same file.
            File fileToDownload = new File(getExternalFilesDir(null), "DropboxBackupDownload.txt");

            try (OutputStream outputStream = new FileOutputStream(fileToDownload)){
                // Uses the lower-case path saved by the list task at the index picked in the
                // dialog.
                dropboxClient.files().download(dropboxFilePaths[selectedFileIndex])
                        .download(outputStream);
            } catch (DbxException | IOException dI){
            }
            return null;
        }
    }

    /**
     * Downloads the Drive file whose id is in driveFileId into DriveBackupFile.txt, then imports
     * it on the UI thread.
     */
    public class DriveBackupDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.LoadingDriveBackupFile));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Import the downloaded backup file
        protected void onPostExecute(String item) {
            if (dialog != null) {
                dialog.dismiss();
            }
            String filePath = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/DriveBackupFile.txt");
            new PlannerBackup().importBackup(SettingsBackup.this, filePath);
        }

        protected String doInBackground(String... params) {
            // Written under getExternalFilesDir(null). onPostExecute imports from the path built
            // with ValueHelper, and both must name the same file.
            File fileToDownload = new File(getExternalFilesDir(null), "DriveBackupFile.txt");
            try {
                FileOutputStream outputStream = new FileOutputStream(fileToDownload);
                // driveFileId must be set before execute. executeMediaAndDownloadTo streams the
                // file content, not its metadata, into the output stream.
                driveService.files().get(driveFileId).executeMediaAndDownloadTo(outputStream);
            } catch (IOException iE) {
            }
            return null;
        }
    }
    //END FILE IMPORT CODE


    @Override
    public void onResume() {
        // Also runs right after the Dropbox sign-in activity returns, which is where the OAuth
        // result started by the switch listener is collected.
        super.onResume();

        // Check if Dropbox is still logged in
        dropboxToken = prefs.getString("dropboxCredential", null);
        // The token is re-read on every resume, so a sign-out saved by DropboxLogoutTask is
        // reflected here as null.
        if (dropboxToken != null) {
            try {
                // A stored value that fails to parse leaves dropboxCredential as it was.
                dropboxCredential = DbxCredential.Reader.readFully(dropboxToken);
            } catch (JsonReadException e) {
                e.printStackTrace();
            }
        }
        // A null credential with the switch on means the user has just come back from the OAuth
        // flow started by the switch listener.
        if (dropboxCredential == null && dropboxSwitch.isChecked()) {
            // Returns the credential the flow produced, or null if the flow was cancelled or
            // failed.
            DbxCredential credential = Auth.getDbxCredential();
            if (credential != null) {
                // stash the token somewhere
                prefsEditor.putString("dropboxCredential", credential.toString());
                prefsEditor.commit();

                DbxRequestConfig requestConfig = new DbxRequestConfig("ClassPlanner2");
                dropboxClient = new DbxClientV2(requestConfig, credential);

                //Get user purchases
                new PurchasesLoginTask().execute("hi", null, null);

            } else {
                // Sign-in was cancelled or failed, so the switch goes back off. Its listener does
                // nothing because no token is saved.
                dropboxSwitch.setChecked(false);
            }
        } else if (dropboxCredential != null) {
            //Indicate logged in.
            dropboxSwitch.setChecked(true);
            //Reset dropboxClient
            DbxRequestConfig requestConfig = new DbxRequestConfig("RandomStudent3");
            // Rebuilds the client from the saved credential on each resume, and the refresh task
            // then tests it with a live call. The switch set checked just before fires its
            // listener, which does nothing while dropboxToken is set.
            dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
            // Do a test to see if credential has expired?
            new SettingsBackup.DropboxCredentialRefreshTask().execute("hi", null, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume. A saved Drive account turns the switch on and rebuilds the
        // service. The listener this triggers opens no chooser because a name is already selected.
        if (driveCredential.getSelectedAccountName() != null) {
            driveSwitch.setChecked(true);
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            driveAccountView.setText(driveCredential.getSelectedAccountName());
        } else {
            driveAccountView.setText("");
        }
    }

    /**
     * Runs after a new Dropbox sign-in to match the Purchases user to the Dropbox account.
     */
    public class PurchasesLoginTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(String item) {
        }
        protected String doInBackground(String... params) {
            try {
                String userAccountEmail = dropboxClient.users().getCurrentAccount().getEmail();
                // Only for the "Google" store value. The Dropbox account id becomes the Purchases
                // app user id.
                if (cloudProvider.equals("Google")) {
                    String userAccountID = dropboxClient.users().getCurrentAccount().getAccountId();
                    String purchasesID = Purchases.getSharedInstance().getAppUserID();
                    // logIn is called only when the ids differ. A current id X with Dropbox id Y
                    // gives logIn(Y), while Y against Y skips the call. A DbxException leaves the
                    // Purchases user unchanged.
                    if (!purchasesID.equals(userAccountID)) {
                        Purchases.getSharedInstance().logIn(userAccountID);
                    }
                }
            } catch (DbxException dI){
            }
            return null;
        }
    }

    /**
     * Lists the Dropbox /UserBackup folder into the shared name and path arrays, then shows the
     * restore choice dialog.
     */
    public class DropboxUserBackupListTask extends AsyncTask<String, String, String> {
        // Get a list of files in the selected ClassPlanner backup folder
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Show the list of files found
        protected void onPostExecute(String item) {
            // The dialog is built before the spinner is dismissed. When the listing throws, the
            // count is still zero and the dialog has no items.
            showDropboxFileDialog();
            dialog.dismiss();
        }

        protected String doInBackground(String... params) {

            // Reset before the call, so a failed listFolder leaves zero entries rather than the
            // count from a previous listing.
            dropboxFileCount = 0;
            try {
                // Only the entries in this single ListFolderResult are read.
                ListFolderResult result = dropboxClient.files().listFolder("/UserBackup");
                // Each entry is copied into the same index of both arrays: the name for display
                // and the lower-case path for download.
                dropboxFileCount = result.getEntries().size();
                for( int i = 0; i< dropboxFileCount; i++) {
                    dropboxFileNames[i] = result.getEntries().get(i).getName();
                    dropboxFilePaths[i] = result.getEntries().get(i).getPathLower();
                }
            } catch (DbxException dI){
            }
            return null;
        }
    }

    /**
     * Same flow as DropboxUserBackupListTask, but it lists /AutoBackup.
     */
    public class DropboxAutoBackupListTask extends AsyncTask<String, String, String> {
        // Get a list of files in the selected ClassPlanner backup folder
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Show the list of files found
        protected void onPostExecute(String item) {
            showDropboxFileDialog();
            dialog.dismiss();
        }

        protected String doInBackground(String... params) {

            dropboxFileCount = 0;
            try {
                // Reads the /AutoBackup folder into the same shared arrays the user backup listing
                // uses, replacing whatever they held.
                ListFolderResult result = dropboxClient.files().listFolder("/AutoBackup");
                dropboxFileCount = result.getEntries().size();
                for( int i = 0; i< dropboxFileCount; i++) {
                    dropboxFileNames[i] = result.getEntries().get(i).getName();
                    dropboxFilePaths[i] = result.getEntries().get(i).getPathLower();
                }
            } catch (DbxException dI){
            }
            return null;
        }
    }

    /**
     * Signs out of Dropbox off the UI thread. When the store value is "Google", it also logs out
     * of Purchases.
     */
    public class DropboxLogoutTask extends AsyncTask<String, String, String> {
        public SettingsBackup outer = SettingsBackup.this;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String item) {
            // Runs on the UI thread after sign-out. The switch listener it triggers does nothing
            // because dropboxToken is already null.
            dropboxSwitch.setChecked(false);
        }

        protected String doInBackground(String... params) {
            try {
                // Local state and the saved credential are cleared first, so the token checks in
                // the restore and sync buttons see Dropbox as off even if the revoke call below
                // throws.
                dropboxToken = null;
                dropboxCredential = null;
                prefsEditor.remove("dropboxCredential");
                prefsEditor.commit();
                // Revoke the token and clear the stored auth result.
                dropboxClient.auth().tokenRevoke();
                dropboxClient = null;
                // Clears the stored auth result that Auth.getDbxCredential returns, so a later
                // onResume with the switch checked does not pick up the old sign-in.
                AuthActivity.result = null;

                // Want to log out of Purchases as well
                if (cloudProvider.equals("Google")) {
                    // restorePurchases is given a BackupPremiumListener built with this task.
                    Purchases.getSharedInstance().logOut();
                    Purchases.getSharedInstance().restorePurchases(new BackupPremiumListener(this));
                }

            } catch (Exception e) {
                // Any failure in the steps above, including the revoke, ends here with only a log
                // line, and the steps after the failing one are skipped.
                Log.e("CC2", e.toString());
            }
            return null;
        }
    }

    /**
     * Checks the Dropbox client with a live call. If the call fails, it refreshes the credential,
     * saves it and builds a new client.
     */
    public class DropboxCredentialRefreshTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected void onPostExecute(String item) {
        }
        protected String doInBackground(String... params) {
            boolean authOK = true;
            try {
                // A light authenticated call used as a probe. Any DbxException counts as an
                // expired or unusable credential.
                String userAccountEmail = dropboxClient.users().getCurrentAccount().getEmail();
            } catch (DbxException dI){
                authOK = false;
            }
            if (!authOK) {
                try {
                    DbxRequestConfig requestConfig = new DbxRequestConfig("ClassPlanner2");
                    // refresh uses the credential's refresh token to get a new access token in
                    // place. The updated credential is then saved as JSON and a new client is
                    // built from it.
                    dropboxCredential.refresh(requestConfig);
                    //Resave dropbox credential
                    prefsEditor.putString("dropboxCredential", dropboxCredential.toString());
                    prefsEditor.commit();
                    dropboxClient = new DbxClientV2(requestConfig, dropboxCredential);
                } catch (DbxException dI){
                    dI.printStackTrace();
                    // If the refresh fails, the task stops and keeps the existing client.
                    return null;
                }
                try {
                    // Second probe with the new client. Its outcome is only recorded in authOK.
                    String userAccountEmail = dropboxClient.users().getCurrentAccount().getEmail();
                } catch (DbxException dI){
                    authOK = false;
                }

            }
            return null;
        }
    }

    /**
     * Downloads the data and the logo that DropboxUploadSyncTask placed in the Dropbox /Sync
     * folder, then imports the data.
     */
    public class DropboxDownloadSyncTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);
        /**
         * Needed because the FileOutputStream creates the local file before the download starts,
         * so the file can exist even when the download failed.
         */
        public boolean syncFileDownloaded = true; //Set to false if the sync file could not be downloaded

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SyncingDataFromDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(String item) {
            //Import the data and delete the downloaded file.
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/DataFromDropboxSync.txt");
            File downloadedFile = new File(pathName);
            // Imports only when the download succeeded, then deletes the local copy so the next
            // sync starts without it.
            if (downloadedFile.exists() && syncFileDownloaded) {
                new PlannerBackup().importBackup(SettingsBackup.this, pathName);
                downloadedFile.delete();
                showMessage(getString(R.string.Alert), getString(R.string.DataAndSettingsUpdatedFromDropbox));
            } else {
                showMessage(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        protected String doInBackground(String... params) {
            //Download SyncToDropbox.txt from the Sync folder
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/DataFromDropboxSync.txt");
            File downloadedFile = new File(pathName);
            try {
                FileOutputStream outputStream = new FileOutputStream(downloadedFile);
                // Fixed Dropbox path, the same one DropboxUploadSyncTask writes.
                dropboxClient.files().download("/Sync/SyncToDropbox.txt")
                        .download(outputStream);
            } catch (DbxException | IOException dI) {
                syncFileDownloaded = false;
            }
            //Download the logo from the Sync folder
            String logoPathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/Logo.png");
            File logoFile = new File(logoPathName);
            // The logo goes into Logo.png in the external files directory. A failed logo download
            // does not affect whether the data is imported.
            try (OutputStream outputStream = new FileOutputStream(logoFile)) {
                dropboxClient.files().download("/Sync/Logo.png")
                        .download(outputStream);
            } catch (DbxException | IOException dI) {
            }
            return null;
        }
    }

    /**
     * Uploads the local sync data file, and the logo if present, to the Dropbox /Sync folder,
     * overwriting earlier copies.
     */
    public class DropboxUploadSyncTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SyncingDataToDropbox));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(String item) {
            showMessage(getString(R.string.Alert),getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            // Lastly need to delete the sync backup file
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/CloudBackup/");
            // Deletes the local BackupDataForCloudSync.txt after the upload attempt, so the next
            // sync starts without the old file.
            File fileToDelete = new File(pathName + "BackupDataForCloudSync.txt");
            fileToDelete.delete();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        protected String doInBackground(String... params) {
            //Find the cloud backup text file on the local device. The name is BackupDataForCloudSync.txt
            //The local file is in a subfolder called CloudBackup.
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/CloudBackup/");
            // This file must already exist in the CloudBackup folder when the task starts. If it
            // is missing, the FileInputStream throws and the catch below skips the upload.
            File fileToUpload = new File(pathName + "BackupDataForCloudSync.txt");
            //Upload to the Sync folder and call it SyncToDropbox.txt
            try (InputStream in = new FileInputStream(fileToUpload)) {
                // OVERWRITE keeps a single SyncToDropbox.txt in /Sync, the fixed path that
                // DropboxDownloadSyncTask reads.
                dropboxClient.files().uploadBuilder("/Sync/SyncToDropbox.txt")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
            } catch (DbxException | IOException dI) {
            }
            //Check to see if there is a logo upload it to the Sync folder
            pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/");
            fileToUpload = new File(pathName,"Logo.png");
            // The logo is sent only when a local Logo.png exists, and any Dropbox copy is
            // otherwise left as it is.
            if (fileToUpload.exists()) {
                // Upload to the dropbox Sync Folder
                try (InputStream in = new FileInputStream(fileToUpload)) {
                    dropboxClient.files().uploadBuilder("/Sync/Logo.png")
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(in);
                } catch (DbxException | IOException dI) {
                }
            }
            return null;
        }
    }

    /**
     * Reads the Drive copy named SyncToDrive.txt, which DriveUploadSyncTask writes, so Drive and
     * Dropbox sync data stay in separate files.
     */
    public class DriveDownloadSyncTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);
        // Downloads the sync file and the logo from the Sync folder on Drive, creating the folders if necessary.
        boolean syncFolderFound = false; //Set to true if the Sync folder has been found.
        String syncFolderId = ""; //Folder Id of the Sync folder stored on Drive
        boolean classplannerFolderFound = false; //Set to true if the class planner folder has been found
        String cloudParentFolderId = ""; //Folder Id of the ClassPlanner folder stored on Drive

        public boolean syncFileFound = false; //Set to true if the sync file has been found
        public boolean logoFileFound = false; //Set to true if the logo has been found



        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SyncingDataFromDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(String item) {
            //Import the data and delete the downloaded file.
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/CloudBackup/DataFromDriveSync.txt");
            File downloadedFile = new File(pathName);
            // The local file is opened only when SyncToDrive.txt was found, so its existence tells
            // whether there is data to import.
            if (downloadedFile.exists()) {
                new PlannerBackup().importBackup(SettingsBackup.this, pathName);
                downloadedFile.delete();
                showMessage(getString(R.string.Alert), getString(R.string.DataAndSettingsUpdatedFromDrive));
            } else {
                showMessage(getString(R.string.Alert), getString(R.string.NoSyncFilesPresent));
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        protected String doInBackground(String... params) {

            try {
                //Find the ClassPlanner folder. If not present, create it
                String pageToken = null;
                // Same ClassPlanner find-or-create as the other Drive tasks. If several folders
                // match, the last one listed is used.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudParentFolderId = file.getId();
                        classplannerFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!classplannerFolderFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList("root"));
                    folderMetadata.setName("ClassPlanner");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudParentFolderId = file.getId();
                }

                //Find the Sync folder, create it if not present
                String pageToken2 = null;
                // Looks for Sync only inside the ClassPlanner folder found above, and creates it
                // there if missing.
                do {
                    FileList result2 = driveService.files().list()
                            .setQ("name='Sync' and '" + cloudParentFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result2.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken2 = result2.getNextPageToken();
                } while (pageToken2 != null);
                if (!syncFolderFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList(cloudParentFolderId));
                    folderMetadata.setName("Sync");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    syncFolderId = file.getId();
                }

                //Now that we have a Sync folder, we need to find the SyncToDrive file
                String pathName = getExternalFilesDir(null) + "/CloudBackup/";
                // The downloaded data lands in CloudBackup/DataFromDriveSync.txt, the path
                // onPostExecute imports and then deletes.
                File downloadedFile = new File(pathName + "DataFromDriveSync.txt");

                String cloudBackupFileId = ""; //File Id stored on Drive
                String pageToken3 = null;
                // If several files match, the id seen last is downloaded.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken3)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudBackupFileId = file.getId();
                        syncFileFound = true;
                    }
                    pageToken3 = result.getNextPageToken();
                } while (pageToken3 != null);
                // Only when the sync file exists is the output stream opened and the content
                // downloaded.
                if (syncFileFound){
                    FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                    driveService.files().get(cloudBackupFileId)
                            .executeMediaAndDownloadTo(fileOutputStream);
                }

                //Check for Logo
                File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");

                String logoFileId = ""; //File Id stored on Drive
                String pageToken4 = null;
                // The logo is downloaded into the same local Logo.png that DriveUploadSyncTask
                // uploads from.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Logo.png' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken4)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        logoFileId = file.getId();
                        logoFileFound = true;
                    }
                    pageToken4 = result.getNextPageToken();
                } while (pageToken4 != null);

                if (logoFileFound){
                    FileOutputStream fileOutputStream = new FileOutputStream(logoFile);
                    driveService.files().get(logoFileId)
                            .executeMediaAndDownloadTo(fileOutputStream);
                }

            } catch (IOException iE) {
                // Consent opens with request code 1001, and onPostExecute still runs afterwards,
                // finding no file and showing NoSyncFilesPresent.
                if (iE instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) iE).getIntent(), 1001);
                }
            }
            return null;
        }
    }

    /**
     * Writes the local CloudBackup data file to Drive as SyncToDrive.txt, replacing an earlier
     * copy, and then does the same for the logo.
     */
    public class DriveUploadSyncTask extends AsyncTask<String, String, String> {
        public ProgressDialog dialog = new ProgressDialog(SettingsBackup.this);
        // Uploads the sync file and the logo to the Sync folder on Drive, creating the folders if necessary.
        boolean isCPFound = false; //Set to true if the class planner folder has been found.
        String cloudParentFolderId = ""; //Folder Id of the ClassPlanner folder stored on Drive
        boolean isSyncFound = false; //Set to true if the Sync folder has been found
        String cloudSyncFolderId = ""; //Folder Id of the Sync folder stored on Drive

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(getString(R.string.SyncingDataToDrive));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected void onPostExecute(String item) {
            showMessage(getString(R.string.Alert), getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            // Lastly need to delete the sync backup file
            String pathName = ValueHelper.appendExternalDir(SettingsBackup.this, null, new StringBuilder(), "/");
            File fileToDelete = new File(pathName + "BackupDataForDriveSync.txt");
            fileToDelete.delete();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        protected String doInBackground(String... params) {

            try {
                //Find the ClassPlanner folder. If not present, create it
                String pageToken = null;
                // Same ClassPlanner find-or-create as the other Drive tasks, repeated here because
                // each task resolves its own folder ids.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudParentFolderId = file.getId();
                        isCPFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!isCPFound) {
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList("root"));
                    folderMetadata.setName("ClassPlanner");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudParentFolderId = file.getId();
                }

                //Find the Sync folder, create it if not present
                String pageToken2 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Sync' and '" + cloudParentFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken2)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudSyncFolderId = file.getId();
                        isSyncFound = true;
                    }
                    pageToken2 = result.getNextPageToken();
                } while (pageToken2 != null);
                if (!isSyncFound) {
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList(cloudParentFolderId));
                    folderMetadata.setName("Sync");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    cloudSyncFolderId = file.getId();
                }

                //Get the local sync backup file
                String pathName = getExternalFilesDir(null) + "/CloudBackup/";
                // Same local CloudBackup/BackupDataForCloudSync.txt that the Dropbox sync upload
                // sends. On Drive it is stored as SyncToDrive.txt in ClassPlanner/Sync.
                File syncFile = new File(pathName + "BackupDataForCloudSync.txt");

                String cloudBackupFileId = ""; //File Id stored on Drive
                boolean cloudBackupFileFound = false; //Set to true if the sync file has been found
                String pageToken3 = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + cloudSyncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken3)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        cloudBackupFileId = file.getId();
                        cloudBackupFileFound = true;
                    }
                    pageToken3 = result.getNextPageToken();
                } while (pageToken3 != null);

                // Sent as text/plain with Sync as its only parent, so DriveDownloadSyncTask finds
                // it with its name-and-parent query.
                FileContent mediaContent = new FileContent("text/plain", syncFile);
                com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
                body.setName("SyncToDrive.txt");
                body.setParents(Collections.singletonList(cloudSyncFolderId));

                if (cloudBackupFileFound) { //Checks if the file is already saved in cloud. If so, replace file
                    driveService.files().delete(cloudBackupFileId).execute();
                    driveService.files().create(body, mediaContent)
                            .setFields("id")
                            .execute();
                } else { // If not saved in cloud, create the file
                    driveService.files().create(body, mediaContent).setFields("id")
                            .execute();
                }

                //Check for Logo
                File logoFile = new File(getExternalFilesDir(null) + "/Logo.png");
                Log.e("CP2", "Check before logo");
                // The logo step runs only when a local Logo.png exists; otherwise the Drive copy
                // is left as it is.
                if (logoFile.exists()) {
                    Log.e("CP2", "Logo exists");

                    boolean logoFileFound = false; //Set to true if the logo has been found
                    String logoFileId = ""; //File Id stored on Drive
                    String pageToken4 = null;
                    do {
                        FileList result = driveService.files().list()
                                .setQ("name='Logo.png' and '" + cloudSyncFolderId + "' in parents")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageToken(pageToken4)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            logoFileId = file.getId();
                            logoFileFound = true;
                        }
                        pageToken4 = result.getNextPageToken();
                    } while (pageToken4 != null);

                    // Sent as image/png. As with the data file, an existing copy is deleted before
                    // the new one is created.
                    FileContent mediaContent2 = new FileContent("image/png", logoFile);
                    com.google.api.services.drive.model.File body2 = new com.google.api.services.drive.model.File();
                    body2.setName("Logo.png");
                    body2.setParents(Collections.singletonList(cloudSyncFolderId));

                    if (logoFileFound) { //Checks if the file is already saved in cloud. If so, replace file
                        Log.e("CP2", "Replace existing logo");

                        driveService.files().delete(logoFileId).execute();
                        driveService.files().create(body2, mediaContent2)
                                .setFields("id")
                                .execute();
                    } else { // If not saved in cloud, create the file
                        Log.e("CP2", "Create new logo");

                        driveService.files().create(body2, mediaContent2).setFields("id")
                                .execute();
                    }

                }

            } catch (IOException iE) {
                if (iE instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) iE).getIntent(), 1001);
                }
            }
            return null;
        }
    }

    /**
     * Started from onActivityResult once an account is picked, so the ClassPlanner folder exists
     * on Drive before it is first used.
     */
    public class DriveFolderCheckTask extends AsyncTask<String, String, String> {
        // Make sure the ClassPlanner folder exists on Drive
        public boolean isCPFound = false; //Set to true if the class planner folder has been found.

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String item) {
        }

        protected String doInBackground(String... params) {
            try {
                //Find the CLASSPLANNER folder, create it if necessary
                String pageToken = null;
                // Only makes sure the folder exists. The id found or created is not kept, because
                // the other Drive tasks look the folder up again themselves.
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='ClassPlanner' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        file.getId();
                        isCPFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!isCPFound){
                    com.google.api.services.drive.model.File folderMetadata = new com.google.api.services.drive.model.File();
                    folderMetadata.setParents(Collections.singletonList("root"));
                    folderMetadata.setName("ClassPlanner");
                    folderMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(folderMetadata)
                            .setFields("id")
                            .execute();
                    file.getId();
                }
            } catch (IOException e) {
                e.toString();
                // Consent for the new account opens with request code 1001, and the folder check
                // is not retried afterwards.
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }
    }

    /**
     * Static entry point that the Drive switch listener uses to reach the private chooseAccount on
     * the given activity.
     */
    public final static void startAccountChooser(SettingsBackup activity) {
        activity.chooseAccount();
    }
}
