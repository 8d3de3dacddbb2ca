/*
 * Edits five numbered lesson-note templates stored in the "UserDB" preferences, each as a title
 * under "lTemplateTitle<n>" and a body under "lTemplateData<n>". The field selected names the
 * active slot and templateData holds its body. Switching slots, pressing Up or Back and saving
 * instance state all write the current slot with saveTemplate before moving on. The body is edited
 * in a dialog opened from the preview box, whose Save and Cancel listeners receive this activity
 * and the input field. The slot row appears only when the user is subscribed or a trial is active;
 * otherwise the subscription note appears in its place.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.listeners.SettingsNotesTemplateCancelListener;
import app.listeners.SettingsNotesTemplateSaveListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SettingsNotesTemplate extends AppCompatActivity
{
    /**
     * Read once in onCreate from the application's loggedIn and ready fields. They decide only
     * which of the slot row and the subscription note is visible.
     */
    public boolean subscribed, trialActive;
    public float scale;
    public int screenWidthDp;
    public int unit;
    /**
     * Body of the selected slot in stored form. loadTemplate and the dialog show "*!" as a comma
     * and "#!" as a newline.
     */
    public String templateData = "";
    /**
     * These three arrays run in parallel and are indexed by slot number 0 to 4.
     */
    public LinearLayout[] templateButtons;
    public TextView[] templateNumberLabels;
	public TextView[] templatePreviews;
    public TextView subscriptionNoteView;
    public EditText titleEdit;
    public TextView previewView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Index of the active slot, appended to the preference keys. Slot 2 reads and writes
     * "lTemplateTitle2" and "lTemplateData2".
     */
    public int selected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GlobalVar globalVar = ((GlobalVar)this.getApplicationContext());
        subscribed = globalVar.loggedIn;
        trialActive = globalVar.ready;

        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);


        // The arrays are fixed at 5 and every loop walks the literal {0,1,2,3,4}, so changing the
        // slot count means changing both.
        templatePreviews = new TextView[5];
        templateButtons = new LinearLayout[5];
        templateNumberLabels = new TextView[5];

        prefs = this.getSharedPreferences("UserDB", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        extras.getString("deviceType");
        unit = (int)(5*scale);

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Screen width in dp. A width of 1080 px at scale 2.75 gives 392 dp, under 500, so the
        // layout stays full width; wider screens get a 400 dp column centred by masterLayout's
        // gravity.
        screenWidthDp = (int) (screenSize.x/scale);

        /* Views *********************************************************************************/
            LinearLayout masterLayout = new LinearLayout(this);
            masterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            masterLayout.setOrientation(LinearLayout.VERTICAL);
            masterLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

                Toolbar tb = new Toolbar(this);
                tb.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
                setSupportActionBar(tb);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                {
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
                }
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
            masterLayout.addView(tb);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(2*unit, unit, 2*unit, unit);
            if (screenWidthDp>500){ layout.setLayoutParams(new LinearLayout.LayoutParams((int)(400*scale), LinearLayout.LayoutParams.MATCH_PARENT )); }

                TextView descriptionOneView = new TextView(this);
                descriptionOneView.setGravity(Gravity.CENTER_HORIZONTAL);
                descriptionOneView.setText(getString(R.string.TemplateDescription));
                descriptionOneView.setTextSize(16);
                descriptionOneView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                descriptionOneView.setPadding(2*unit, unit, 2*unit, 2*unit);
            layout.addView(descriptionOneView);

                subscriptionNoteView = new TextView(this);
                subscriptionNoteView.setGravity(Gravity.CENTER_HORIZONTAL);
                subscriptionNoteView.setText(getString(R.string.SubscriptionNeedForTemplates));
                subscriptionNoteView.setTextSize(16);
                subscriptionNoteView.setTypeface(null, Typeface.ITALIC);
                subscriptionNoteView.setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
                subscriptionNoteView.setPadding(2*unit, unit, 2*unit, 2*unit);
            layout.addView(subscriptionNoteView);

                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                // The loop variable is final so that each click listener captures its own slot
                // index.
                for (final int slot : new int[]{0,1,2,3,4})
                {
                    templateButtons[slot] = new LinearLayout(this);
                    templateButtons[slot].setOrientation(LinearLayout.VERTICAL);
                    templateButtons[slot].setGravity(Gravity.CENTER_HORIZONTAL);
                    templateButtons[slot].setBackgroundResource(typedValue.resourceId);
                    templateButtons[slot].setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        { saveTemplate();
                          // Order matters: the saveTemplate call just before this still sees the
                          // old selected value, so the old slot's title and body are written
                          // before the switch. loadTemplate then replaces titleEdit and
                          // templateData.
                          selected = slot;
                          refreshTemplateSelection();
                          loadTemplate();
                        }
                    });

                        templateNumberLabels[slot] = new TextView(this);
                        templateNumberLabels[slot].setText("" + (slot + 1));
                        templateNumberLabels[slot].setGravity(Gravity.CENTER_HORIZONTAL);
                        templateNumberLabels[slot].setTextSize(20);
                        templateNumberLabels[slot].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));

                        templatePreviews[slot] = new TextView(this);
                        // A bar 10 units wide and 1 unit tall, coloured only for the selected
                        // slot.
                        templatePreviews[slot].setWidth(10*unit);
                        templatePreviews[slot].setHeight(unit);

                    templateButtons[slot].addView(templateNumberLabels[slot]);
                    templateButtons[slot].addView(templatePreviews[slot]);
                linearLayout.addView(templateButtons[slot]);
                }
            layout.addView(linearLayout);

                // Touches all five labels and previews, so it must run after the loop has created
                // them.
                refreshTemplateSelection();
            float dp = scale;

                LinearLayout masterLinearLayout = new LinearLayout(this);
                masterLinearLayout.setPadding(2*unit, unit, 2*unit, unit);
                masterLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    previewView = new TextView(this);
                    // The preview box is 280 x 160 dp; tapping it opens the body editor.
                    previewView.setHeight((int)(160*dp));
                    previewView.setWidth((int)(280*dp));
                    previewView.setPadding(unit, unit, unit, unit);
                    previewView.setTextColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
                    previewView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundSecondary));
                    previewView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsNotesTemplate.this);
                            LinearLayout layout = new LinearLayout(SettingsNotesTemplate.this);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setPadding(unit, 2*unit, unit, unit);

                            TextInputLayout textInputLayout = new TextInputLayout(SettingsNotesTemplate.this);
                            textInputLayout.setHint(getString(R.string.LessonNotesTemplate));
                            textInputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

                            final TextInputEditText input = new TextInputEditText(SettingsNotesTemplate.this);
                            input.setInputType(InputType.TYPE_CLASS_TEXT    |
                                               InputType.TYPE_TEXT_FLAG_CAP_SENTENCES   |
                                               InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                            input.setTextSize(16);
                            input.setMinHeight(12 * unit);
                            input.setSingleLine(false);
                            input.setMaxLines(6);
                            // Turns the stored markers back into commas and newlines for editing.
                            input.setText(templateData.replace("*!",",").replace("#!","\n"));            //set text

                            textInputLayout.addView(input);
                                // Autofill is turned off on API 26 and above, where
                                // setImportantForAutofill exists.
                                if (Build.VERSION.SDK_INT>=26)
                                { input.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                                }
                            layout.addView(textInputLayout);


                            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                            builder.setTitle(getString(R.string.EnterText));
                            builder.setView(layout);
                            builder.setPositiveButton(getString(R.string.Save), new SettingsNotesTemplateSaveListener(SettingsNotesTemplate.this, input));
                            builder.setNegativeButton(getString(R.string.Cancel), new SettingsNotesTemplateCancelListener(SettingsNotesTemplate.this, input));
                            builder.show();
                            // Focus goes to the body field once the dialog is shown.
                            input.requestFocus();
                        }
                    });
                masterLinearLayout.addView(previewView);

                    titleEdit = new EditText(this);
                    titleEdit.setWidth((int)(200*scale));
                    titleEdit.setPadding(3*unit, 3*unit, 3*unit, 3*unit);
                    titleEdit.setHint(getString(R.string.Title));
                    titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    titleEdit.setSingleLine(true);
                layout.addView(titleEdit);

                layout.addView(masterLinearLayout);
            /*****************************************************************************************/
    loadTemplate();
    // loadTemplate, just above, needs both titleEdit and previewView, so it runs only after they
    // are built. When neither flag is set, the slot row is hidden and slot 0 is the only one
    // reachable.
    if (!subscribed && !trialActive){
        linearLayout.setVisibility(View.GONE);
    }
    else{
        subscriptionNoteView.setVisibility(View.GONE);
    }

    masterLayout.addView(layout);

    setContentView(masterLayout);
    }

    public void saveTemplate(){
        // Commas and newlines in the title become spaces, so "Week 1, Day 2" is stored as "Week 1
        // Day 2".
        String title = titleEdit.getText().toString().replace(",", " ").replace("\n", " ");
        prefsEditor.putString("lTemplateTitle"+selected, title);
        // Both puts go through the same editor, so this one commit writes them together.
        prefsEditor.putString("lTemplateData"+selected, templateData).commit();
    }


    public void loadTemplate(){

        // A missing key reads as an empty string.
        String titleString = prefs.getString("lTemplateTitle"+selected, "");
        templateData = prefs.getString("lTemplateData"+selected, "");

        // The default text is used only for slot 0, and only while neither key exists. Once slot 0
        // has been saved, even as empty, the default is not restored.
        if (selected==0 &&
            !prefs.contains("lTemplateTitle"+selected) &&
            !prefs.contains("lTemplateData"+selected)){
            titleString = getString(R.string.Template);
            templateData = getString(R.string.DefaultTemplateData);
        }
        titleEdit.setText(titleString);
        previewView.setText(templateData.replace("*!", ",").replace("#!", "\n"));
    }

    public void refreshTemplateSelection(){
        // Resets all five slots, then highlights the selected one in ToolBarColor.
        for (int i : new int[]{0,1,2,3,4}){
            templateNumberLabels[i].setTextColor(ContextCompat.getColor(this, R.color.colorTextPrimary));
            templatePreviews[i].setBackgroundColor(Color.TRANSPARENT);
        }
        templateNumberLabels[selected].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        templatePreviews[selected].setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The slot contents go to preferences; the bundle carries only the index.
        saveTemplate();
        savedInstanceState.putInt("templateInt", selected);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Check whether we're recreating a previously destroyed instance
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            selected = savedInstanceState.getInt("templateInt");
            // Reloads the title and body from preferences, which saveTemplate wrote during
            // onSaveInstanceState.
            loadTemplate();
            refreshTemplateSelection();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up saves the current slot before finishing.
                saveTemplate();
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
		// Back saves and finishes without calling super.onBackPressed.
		saveTemplate();
        this.finish();
    }
}
