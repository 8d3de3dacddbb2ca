/*
 * Shows a settings screen where the user turns a two-week schedule on or off, picks which weekdays
 * show, and picks which of twenty classes show and in what order. onCreate reads the application's
 * GlobalVar state and the launch extras, loads stored values from the "UserDB" preferences into
 * the day and class arrays, and builds the whole view tree in code. onStart then rechecks the
 * subscription state, reloads the settings and fills the two summary texts. The day and class
 * dialogs pass their results to listener classes that receive this activity. selectMorePopup
 * reorders rows inside the open class dialog through the editOrder and editVisible working copies.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import app.listeners.ClassVisibilitySaveListener;
import app.listeners.DayVisibilitySaveListener;
import app.listeners.OpenSubscriptionFromSettingsListener;
import app.listeners.SelectMorePopupListener;
import app.listeners.SettingsGeneralCloseListener;
import app.listeners.SettingsGeneralDismissListener;
import app.listeners.SettingsGeneralNoOpListener;
import app.listeners.ValueHelper;

import java.text.DateFormatSymbols;

/**
 * The fields are public, and the activity itself is handed to each listener class. Some arrays are
 * indexed by class id (classNames, classVisible); others are indexed by row position in the class
 * dialog (classSortOrder, editOrder, editVisible, classCheckBoxes, classLabels).
 */
public class SettingsGeneral
		extends AppCompatActivity {
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Index 0 is Sunday and index 6 is Saturday, matching weekdayNames as it is filled in
	 * onCreate.
	 */
	public boolean[] dayVisible = new boolean[7];
	public int classCount = 20;
	/**
	 * classSortOrder[position] is the class id shown at that position. For example, if
	 * classSortOrder starts {2, 0, 1}, class 2 is listed first and its name is classNames[2].
	 */
	public String[] classNames = new String[20];
	public int[] classSortOrder = new int[20];
	public boolean[] classVisible = new boolean[20];
	public String[] weekdayNames = new String[7];
	public boolean appLicensed = false, subscribed = false;
	/**
	 * These row arrays are rebuilt each time the class dialog opens, and selectMorePopup reads and
	 * rewrites them while that dialog is showing.
	 */
	public CheckBox[] classCheckBoxes = new CheckBox[classCount];
	public TextView[] classLabels = new TextView[classCount];
	/**
	 * These are working copies by position, so moving rows in the dialog leaves classSortOrder and
	 * classVisible untouched.
	 */
	public int[] editOrder = new int[classCount];
	public boolean[] editVisible = new boolean[classCount];
	public TextView classesSummaryView, daysSummaryView;
	/**
	 * Holds the theme's selectableItemBackground, resolved in onCreate; its resourceId gives the
	 * tappable views their touch feedback.
	 */
	public TypedValue typedValue;
	public float scale;
	public int baseTextSize, padding;
	public SwitchCompat twoWeekSwitch;
	public boolean useTwoWeeks;
	public String deviceType;
	public String store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The licence and subscription flags come from the application object first; onStart
		// refreshes them each time the screen becomes visible.
		final GlobalVar app = (GlobalVar) getApplicationContext();
		appLicensed = app.ready;
		subscribed = app.loggedIn;
		store = app.store;
		prefs = this.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		typedValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
		String[] weekdays;
		// getShortWeekdays returns an array whose index 0 is empty and whose indexes 1 to 7 run
		// from Sunday to Saturday, so the loop below shifts by one to make weekdayNames[0] Sunday.
		weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = 0; i < 7; i++) weekdayNames[i] = weekdays[i + 1];
		// The launching intent must carry extras with "scale" and "deviceType"; if it has no
		// extras at all, b is null and the next line throws.
		Bundle b = getIntent().getExtras();
		scale = b.getFloat("scale");
		deviceType = b.getString("deviceType");
		baseTextSize = 14;
		// Padding is five density-scaled units, so scale 2.0 gives 10 pixels; most spacing below
		// is a multiple of it.
		padding = (int) (5 * scale);
		useTwoWeeks = prefs.getBoolean("useTwoWeeks", false);
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		// The dialogs built below read classNames, classSortOrder, classVisible and dayVisible, so
		// these must be loaded first; onStart loads them again.
		loadSettings();

		/////////////////////////////////View Creation//////////////////////////////////////////

		/** ROOT **/
		LinearLayout root_LL = new LinearLayout(this);
		root_LL.setOrientation(LinearLayout.VERTICAL);

		/** TOOLBAR **/
		root_LL.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
		Toolbar toolbar = new Toolbar(this);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));
		getDelegate().setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		root_LL.addView(toolbar);
		//dark status bar icons in light mode
		int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		// Dark status-bar icons are requested only in day mode, so in night mode the icons stay
		// light on the dark bar.
		if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
			int flags = getWindow().getDecorView().getSystemUiVisibility();
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBackgroundPrimary));

		/** MAIN-CONTAINER **/
		LinearLayout mainLL = new LinearLayout(this);
		mainLL.setOrientation(LinearLayout.VERTICAL);
		mainLL.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));
		mainLL.setBackgroundResource(R.drawable.white_rectangle_with_corners);
		// MULTIPLY tints the white rounded rectangle with colorElevated, so the corners keep their
		// shape while the colour follows the theme.
		mainLL.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorElevated), PorterDuff.Mode.MULTIPLY);
		// The elevation shadow is added only in light mode.
		if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO){
			mainLL.setElevation(10);
		}

		/** DAY-VISIBILITY-VIEW-CONTAINER**/
		new DateFormatSymbols().getWeekdays();
		LinearLayout days_LL = new LinearLayout(this);
		days_LL.setOrientation(LinearLayout.VERTICAL);
		days_LL.setPadding(padding, padding, padding, padding);
		TextView dv_tv = new TextView(this);
		dv_tv.setText(getString(R.string.VisibleDays));
		dv_tv.setPadding(padding, padding * 2, padding, 0);
		dv_tv.setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));
		dv_tv.setTextSize(baseTextSize + 4);

		daysSummaryView = new TextView(this);
		daysSummaryView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		daysSummaryView.setPadding(padding * 3, padding, padding, padding);
		daysSummaryView.setTextSize(baseTextSize + 2);
		daysSummaryView.setBackgroundResource(typedValue.resourceId);
		// Each tap builds a fresh dialog of seven checkboxes ticked from dayVisible; dayVisible
		// itself does not change here.
		daysSummaryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LinearLayout days_ll = new LinearLayout(SettingsGeneral.this);
				days_ll.setOrientation(LinearLayout.VERTICAL);
				days_ll.setPadding(padding * 2, padding * 2, padding * 2, padding);
				days_ll.setGravity(Gravity.CENTER);

				//build scrollview
				ScrollView outerScrollView = new ScrollView(SettingsGeneral.this);
				outerScrollView.addView(days_ll);
				CheckBox[] day_CB = new CheckBox[7];
				TextView[] daycb_TV = new TextView[7];
				LinearLayout[] daycb_LL = new LinearLayout[7];
				for (int i = 0; i < 7; i++) {
					daycb_LL[i] = new LinearLayout(SettingsGeneral.this);
					day_CB[i] = new CheckBox(SettingsGeneral.this);
					daycb_TV[i] = new TextView(SettingsGeneral.this);
					daycb_TV[i].setTextSize(baseTextSize + 4);
					daycb_TV[i].setText(weekdayNames[i]);
					daycb_LL[i].addView(day_CB[i]);
					daycb_LL[i].addView(daycb_TV[i]);
					days_ll.addView(daycb_LL[i]);
				}
				for (int i = 0; i < 7; i++) {
					if (dayVisible[i]) {
						day_CB[i].setChecked(true);
					} else {
						day_CB[i].setChecked(false);
					}
				}
				AlertDialog.Builder alertDialogBuilder =
						new AlertDialog.Builder(SettingsGeneral.this);
				//alert dialog builder
				alertDialogBuilder.setView(outerScrollView);
				// Save receives the checkbox array so it can read the ticks, while Cancel uses a
				// separate close listener.
				alertDialogBuilder.setTitle(getString(R.string.DayVisibilityHeader)).setCancelable(true)
						.setPositiveButton(getString(R.string.Save), new DayVisibilitySaveListener(SettingsGeneral.this, day_CB))
						.setNegativeButton(getString(R.string.Cancel), new SettingsGeneralCloseListener(SettingsGeneral.this));
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});
		days_LL.addView(dv_tv);
		days_LL.addView(daysSummaryView);

		/** CLASS-VISIBILITY-VIEW-CONTAINER**/
		LinearLayout classVisibilityLL = new LinearLayout(this);
		classVisibilityLL.setOrientation(LinearLayout.VERTICAL);
		classVisibilityLL.setPadding(padding, padding, padding, padding);
		TextView cv_tv = new TextView(this);
		cv_tv.setText(getString(R.string.VisibleClasses));
		cv_tv.setPadding(padding, padding * 2, padding, 0);
		cv_tv.setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));
		cv_tv.setTextSize(baseTextSize + 4);

		classesSummaryView = new TextView(this);
		classesSummaryView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
		classesSummaryView.setPadding(padding * 3, padding, padding, padding);
		classesSummaryView.setTextSize(baseTextSize + 2);
		classesSummaryView.setBackgroundResource(typedValue.resourceId);
		classesSummaryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The class dialog opens only when the user is subscribed or the app is licensed;
				// otherwise an alert offers the subscription screen. subscribed may already have
				// been updated by the asynchronous check started in onStart.
				if (subscribed == false && !appLicensed) {
					String message = getString(R.string.ActiveSubscriptionNeededForMoreClassesMessage);
					AlertDialog.Builder alertDialogBuilder =
							new AlertDialog.Builder(SettingsGeneral.this);
					//alert dialog builder
					alertDialogBuilder.setTitle(getString(R.string.Alert)).setMessage(message).setCancelable(true)
							.setPositiveButton("Subscription Screen", new OpenSubscriptionFromSettingsListener(SettingsGeneral.this))
							.setNegativeButton(getString(R.string.Dismiss), new SettingsGeneralNoOpListener(SettingsGeneral.this));
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					//define scroll view for classes
					ScrollView outerSV = new ScrollView(SettingsGeneral.this);
					outerSV.setScrollbarFadingEnabled(false);
					//define cv_classes_ll
					LinearLayout cv_classes_ll = new LinearLayout(SettingsGeneral.this);
					cv_classes_ll.setOrientation(LinearLayout.VERTICAL);
					cv_classes_ll.setPadding(padding * 2, padding * 2, padding * 2, padding);
					cv_classes_ll.setGravity(Gravity.START);
					//define vertical linearLayouts cvLL1, cvLL2
					LinearLayout cvLL1 = new LinearLayout(SettingsGeneral.this);
					cvLL1.setOrientation(LinearLayout.VERTICAL);
					LinearLayout cvLL2 = new LinearLayout(SettingsGeneral.this);
					cvLL2.setOrientation(LinearLayout.VERTICAL);
					// A minimum label width of 200 scaled units keeps the more-buttons in one
					// column; at scale 2.0 that is 400 pixels.
					final int pixels = (int) (200 * scale);
					final LinearLayout[] classNameLL = new LinearLayout[classCount];
					final ImageView[] selectMore = new ImageView[20];
					// Row i shows class classSortOrder[i]. For example, if classSortOrder[0] is 5,
					// the first row shows classNames[5] and is ticked from classVisible[5].
					for (int i = 0; i < classCount; i++) {
						// editOrder and editVisible are copied position for position.
						editOrder[i] = classSortOrder[i];
						editVisible[i] = classVisible[classSortOrder[i]];
						classNameLL[i] = new LinearLayout(SettingsGeneral.this);
						classNameLL[i].setOrientation(LinearLayout.HORIZONTAL);
						classLabels[i] = new TextView(SettingsGeneral.this);
						classLabels[i].setTextSize(baseTextSize + 2);
						classLabels[i].setMinWidth(pixels);
						// Names are kept in a comma-separated preference, so "*!" stands for a
						// comma inside a name and is turned back into a comma for display.
						classLabels[i].setText(classNames[classSortOrder[i]].replace("*!", ","));
						classCheckBoxes[i] = new CheckBox(SettingsGeneral.this);
						// A new CheckBox starts unchecked, so only the visible case needs setting.
						if (classVisible[classSortOrder[i]]) {
							classCheckBoxes[i].setChecked(true);
						}
						selectMore[i] = new ImageView(SettingsGeneral.this);
						selectMore[i].setImageResource(R.drawable.vector_more_dots_h);
						selectMore[i].setPadding(padding, padding, padding, padding);
						selectMore[i].setBackgroundResource(typedValue.resourceId);
						// The tag carries the row position, which selectMorePopup reads back as
						// the row to move.
						selectMore[i].setTag(i);
						selectMore[i].setColorFilter(ContextCompat.getColor(SettingsGeneral.this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
						selectMore[i].setOnClickListener(new SelectMorePopupListener(SettingsGeneral.this, selectMore, i));
						classNameLL[i].addView(classCheckBoxes[i]);
						classNameLL[i].addView(classLabels[i]);
						classNameLL[i].addView(selectMore[i]);
						cv_classes_ll.addView(classNameLL[i]);
					}
					//put together
					outerSV.addView(cv_classes_ll);
					// Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder alertDialogBuilder =
							new AlertDialog.Builder(SettingsGeneral.this);
					alertDialogBuilder.setView(outerSV);
					// The dialog cannot be cancelled by tapping outside it, so it closes only
					// through Save or Cancel; until then, moves exist only in editOrder,
					// editVisible and the row views.
					alertDialogBuilder.setTitle(getString(R.string.LongSelectTopButtonsHeading)).setCancelable(false)
							.setPositiveButton(getString(R.string.Save), new ClassVisibilitySaveListener(SettingsGeneral.this))
							.setNegativeButton(getString(R.string.Cancel), new SettingsGeneralDismissListener(SettingsGeneral.this));
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
		classVisibilityLL.addView(cv_tv);
		classVisibilityLL.addView(classesSummaryView);

		/** TWO-WEEK SWITCH CONTAINER **/
		LinearLayout twoWeekContainer = new LinearLayout(this);
		twoWeekContainer.setGravity(Gravity.CENTER_VERTICAL);
		twoWeekContainer.setPadding(padding, padding, padding, padding);
		TextView twoWeekTextView = new TextView(this);
		twoWeekTextView.setText(getString(R.string.TwoWeekSchedule));
		twoWeekTextView.setTextSize(18);
		twoWeekTextView.setTextColor(ContextCompat.getColor(this,R.color.colorTextPrimary));
		twoWeekTextView.setPadding(padding, padding * 2, padding * 2, padding);
		twoWeekSwitch = new SwitchCompat(this);
		twoWeekSwitch.setPadding(padding, padding, padding, padding);
		twoWeekSwitch.setChecked(useTwoWeeks);
		// Each toggle is committed straight away and synchronously, so the stored value follows
		// the switch even if the screen is left without saving.
		twoWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					useTwoWeeks = true;
				} else {
					useTwoWeeks = false;
				}
				prefsEditor.putBoolean("useTwoWeeks", useTwoWeeks);
				prefsEditor.commit();
			}
		});
		ImageView infoIV = new ImageView(this);
		infoIV.setImageResource(R.drawable.vector_info);
		infoIV.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
		infoIV.setPadding(padding * 2, padding, padding * 2, padding);
		// The info icon opens an external web page through an ACTION_VIEW intent.
		infoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.youtube.com/watch?v=JSickvwg_gM")));
			}
		});
		twoWeekContainer.addView(twoWeekTextView);
		twoWeekContainer.addView(twoWeekSwitch);
		twoWeekContainer.addView(infoIV);

		/** BUILD SETTINGS-MENU **/
		mainLL.addView(twoWeekContainer);
		mainLL.addView(days_LL);
		mainLL.addView(classVisibilityLL);

		/** NO_CUT LAYOUT CONTAINER **/
		LinearLayout no_cut_container = new LinearLayout(this);
		no_cut_container.setOrientation(LinearLayout.VERTICAL);
		no_cut_container.setGravity(Gravity.CENTER_HORIZONTAL);
		// Turning off clip-to-padding and adding the extra bottom padding leaves room around
		// mainLL, so its elevation shadow is drawn and not cut off.
		no_cut_container.setClipToPadding(false);
		no_cut_container.setPadding(padding, padding, padding, padding * 3);
		no_cut_container.addView(mainLL);

		/** SCROLLVIEW **/
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		));
		// fillViewport stretches the content to the screen height when it is shorter than the
		// screen.
		scrollView.setFillViewport(true);
		scrollView.addView(no_cut_container);

		root_LL.addView(scrollView);

		// Set the content of the activity to rootLL:
		setContentView(root_LL);
	}

	/**
	 * Each stored list is split on commas. The names and sort lists start with a placeholder
	 * element, hence index i + 1; the visibility and day lists have none, so their index is i.
	 */
	public void loadSettings() {
		// The default names list holds empty entries, and each empty entry is replaced below by
		// the ClassText string plus a number.
		String[] classNamesImported = prefs.getString("classNames", " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
		String[] classSortString = prefs.getString("classSortInt", " ,0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19, ").split(",");
		// The default day list marks indexes 1 to 5, Monday to Friday, as visible. This loop only
		// sets entries to true.
		String[] daysImported = prefs.getString("dayStatus", "false,true,true,true,true,true,false,").split(",");
		for (int i = 0; i < 7; i++) {
			if (daysImported[i].equals("true")) {
				dayVisible[i] = true;
			}
		}
		String[] classStatusImported = prefs.getString("classVisibility", "true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false").split(",");
		for (int i = 0; i < classCount; i++) {
			// For example, an empty entry at index 3 gives classNames[2] = ClassText + " 3".
			if (classNamesImported[i + 1].equals("")) {
				classNames[i] = getString(R.string.ClassText) + " " + (i + 1);
			} else {
				classNames[i] = classNamesImported[i + 1];
			}
			// The default sort list gives classSortOrder[i] = i. A non-numeric entry makes
			// parseInt throw a NumberFormatException.
			classSortOrder[i] = (Integer.parseInt(classSortString[i + 1]));
			if (classStatusImported[i].equals("true")) {
				classVisible[i] = true;
			} else {
				classVisible[i] = false;
			}
		}
	}

	/**
	 * Runs after onCreate and again each time the screen comes back, so the summary views already
	 * exist when they are refreshed at the end.
	 */
	@Override
	public void onStart() {
		super.onStart();
		final GlobalVar app = (GlobalVar) getApplicationContext();
		appLicensed = app.ready;
		subscribed = app.loggedIn;

		//check from server whether active subscription exist 
		if(store.equals("Google")) {
			// For the "Google" store, RevenueCat answers asynchronously, and subscribed becomes
			// true only when a "Premium" entitlement exists and is active. onError leaves the
			// value taken from app.loggedIn. The answer may arrive after the summaries are drawn,
			// but only the class dialog reads the flag.
			com.revenuecat.purchases.Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
				@Override
				public void onReceived(PurchaserInfo purchaserInfo) {
					if (purchaserInfo.getEntitlements().get("Premium") != null) {
						if (purchaserInfo.getEntitlements().get("Premium").isActive() == true) {
							subscribed = true;
						} else {
							subscribed = false;
						}
					} else {
						subscribed = false;
					}
				}
				@Override
				public void onError(PurchasesError error) {

				}
			});
		}else {
			// Otherwise a stored day number is compared with today's day count since the epoch, at
			// 86,400,000 ms per day.
			int licenseCheckInDays = prefs.getInt("nextLicenseCheckInDays",-1000);
			int today = (int) (System.currentTimeMillis()/86400000);
			int daysUntilCheckIn = licenseCheckInDays - today;
			// For example, a stored 19010 against a today of 19000 gives 10, so the user counts as
			// subscribed; a stored value equal to today gives 0, so they do not. The default of
			// -1000 always gives false.
			if (daysUntilCheckIn<=0){
				subscribed = false;
			}else{
				subscribed = true;
			}
		}
		loadSettings();
		refreshClassesSummary();
		refreshDaysSummary();
	}

	/**
	 * Lists the visible class names in display order, one per line, each followed by a newline.
	 * For example, with the order {2, 0, 1, …} and classes 0 and 2 visible, the result is class
	 * 2's name, then class 0's name.
	 */
	public void refreshClassesSummary() {
		String summary = "";
		for (int i = 0; i < 20; i++) {
			if (classVisible[classSortOrder[i]] == true) {
				StringBuilder sb = new StringBuilder(summary);
				summary = sb.append(classNames[classSortOrder[i]].replace("*!", ",")).append("\n").toString();
			}
		}
		classesSummaryView.setText(summary);
	}

	/**
	 * Joins the visible weekday names in Sunday-first order through ValueHelper.appendTwoStrings,
	 * using ", " as the separator argument.
	 */
	public void refreshDaysSummary() {
		String summary = "";
		for (int i = 0; i < 7; i++) {
			if (dayVisible[i]) {
				summary = ValueHelper.appendTwoStrings(new StringBuilder(summary), weekdayNames[i], ", ");
			}
		}
		daysSummaryView.setText(summary);
	}

	/**
	 * menu_blank supplies the action bar menu; the up arrow is handled separately in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the row position from the view's tag. Row 0 offers only Move Down and row 19 only Move
	 * Up, so a - 1 and a + 1 stay within 0 to 19. Item id 0 means up and id 1 means down.
	 */
	public void selectMorePopup(View v) {
		final int a = (int) v.getTag();
		PopupMenu popup = new PopupMenu(SettingsGeneral.this, v);
		if (a == 0) {
			popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.MoveDown));
		} else if (a == 19) {
			popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.MoveUp));
		} else {
			popup.getMenu().add(Menu.NONE, 0, Menu.NONE, getString(R.string.MoveUp));
			popup.getMenu().add(Menu.NONE, 1, Menu.NONE, getString(R.string.MoveDown));
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 0) {
					// Moving up swaps row a with row a - 1. For example, with a = 3, editOrder[2]
					// = 7 and editOrder[3] = 4, row 2 then shows class 4 and row 3 shows class 7.
					// Only editOrder, editVisible and the row views change.
					int temp = editOrder[a];
					editOrder[a] = editOrder[a - 1];
					editOrder[a - 1] = temp;
					// Visibility is swapped together with the order, so each checkbox stays with
					// its class, as currently ticked.
					boolean wasChecked = classCheckBoxes[a].isChecked();
					editVisible[a] = classCheckBoxes[a - 1].isChecked();
					editVisible[a - 1] = wasChecked;
					classLabels[a].setText(classNames[editOrder[a]].replace("*!", ","));
					classLabels[a - 1].setText(classNames[editOrder[a - 1]].replace("*!", ","));
					classCheckBoxes[a].setChecked(editVisible[a]);
					classCheckBoxes[a - 1].setChecked(editVisible[a - 1]);
				}
				if (item.getItemId() == 1) {
					// This is the same swap toward row a + 1. The ticks are read from the live
					// checkboxes, so an unsaved tick change moves with its class.
					int temp = editOrder[a];
					editOrder[a] = editOrder[a + 1];
					editOrder[a + 1] = temp;
					boolean wasChecked = classCheckBoxes[a].isChecked();
					editVisible[a] = classCheckBoxes[a + 1].isChecked();
					editVisible[a + 1] = wasChecked;
					classLabels[a].setText(classNames[editOrder[a]].replace("*!", ","));
					classLabels[a + 1].setText(classNames[editOrder[a + 1]].replace("*!", ","));
					classCheckBoxes[a].setChecked(editVisible[a]);
					classCheckBoxes[a + 1].setChecked(editVisible[a + 1]);
				}
				return true;
			}
		});
		popup.show();
	}

}
