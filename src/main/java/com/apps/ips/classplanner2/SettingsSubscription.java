/*
 * Builds a subscription settings screen in code and connects it to one of three billing back ends,
 * chosen by the store name held in the application object: RevenueCat for "Google", the Amazon
 * in-app purchasing SDK for "Amazon", and the Samsung IAP helper for "SS". onCreate registers with
 * or queries the chosen store, builds the view tree and keeps the price, status, subscribe and
 * refresh views in fields for later callbacks. onStart paints the starting state from the app-wide
 * logged-in flag, and onResume asks Amazon for prices each time the screen returns. A confirmed
 * purchase stores a day number under "nextLicenseCheckInDays" in the "UserDB" preferences and
 * raises the application's logged-in flag, which is the state this screen shares with the rest of
 * the app.
 */
package com.apps.ips.classplanner2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.revenuecat.purchases.BillingFeature;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.samsung.android.sdk.iap.lib.activity.CheckPackageActivity;
import com.samsung.android.sdk.iap.lib.activity.PaymentActivity;

import iaphelper.PackageChecker;
import iaphelper.SamsungIapHelper;
import iaplistener.OwnedListListener;
import iaplistener.PaymentListener;
import iaplistener.ProductsDetailsListener;
import iaptask.ProductsDetailsTask;
import iapvo.BaseProduct;
import iapvo.IapResult;
import iapvo.OwnedProduct;
import iapvo.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsSubscription extends AppCompatActivity implements PurchasingListener, OwnedListListener, PaymentListener, ProductsDetailsListener {

    /**
     * Pixels-per-dp factor read from the launching intent; every spacing and the dp width are
     * derived from it, e.g. scale 2.625 gives spacingUnit (int)13.125 = 13 px.
     */
    public float scale;

    /**
     * Amazon SKU that handleReceipt accepts as proof of an active subscription; onResume requests
     * it together with monthlySku.
     */
    public String premiumSku = "com.apps.ips.classplannner2.premiumfeatures";
    /**
     * Amazon SKU whose price fills priceText and which the subscribe button buys on Amazon.
     */
    public String monthlySku = "classplanner2.premiumfeatures.monthly1";

    /**
     * Store selector copied from the application object in onCreate; only "Google", "Amazon" and
     * "SS" are branched on, and the equals calls throughout assume it is not null.
     */
    public String storeName;
    /**
     * Days added to today's day number whenever a purchase is confirmed, so the stored license day
     * lies this far ahead; e.g. day 19000 stores 19005.
     */
    public int trialDays = 5;

    /**
     * Built in onCreate and changed later by store callbacks and onStart, which rely on onCreate
     * having created them.
     */
    public TextView subscribeButton,priceText,statusText,refreshButton;

    public int spacingUnit,baseTextSize;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int screenWidth, screenWidthDp;

    /**
     * Mirror of the application's loggedIn flag, refreshed in onCreate and onStart and set true by
     * onPurchasesLoaded.
     */
    public boolean subscribed = false;

    /**
     * Free-trial badge; it is added only for Amazon and SS, and onStart and handleReceipt hide it.
     */
    public LinearLayout trialLayout;

    /**
     * First package of RevenueCat's current offering, filled in asynchronously by the offerings
     * callback in onCreate and handed to purchasePackage by the subscribe button.
     */
    public com.revenuecat.purchases.Package selectedPackage;

    /**
     * Created only for the "SS" store, but the subscribe and refresh buttons use it for every
     * store that is neither Google nor Amazon.
     */
    public SamsungIapHelper samsungIap = null;
    /**
     * An owned Samsung item counts when its id equals activeSku or samsungItemId and its
     * pass-through value equals passThroughParam; payment and the details query use samsungItemId
     * alone.
     */
    public String activeSku = "classplanner2.premiumfeatures.monthly1", samsungItemId = "classplanner2.premiumfeatures.monthly2",passThroughParam="CPlanner_PT_Parameter";

    // Marks the subscription active when an owned item matches one of our SKUs and the pass-through parameter.
    @Override
    public void onPurchasesLoaded(IapResult iapResult, ArrayList<OwnedProduct> ownedProducts) {
        // Each matching item repeats the same updates, so several matches end the same as one; an
        // empty list changes nothing and leaves the status that onStart set.
        for (OwnedProduct item : ownedProducts) {
            if(item.itemId.equals(activeSku)||item.itemId.equals(samsungItemId)) {
                if(item.passThroughParam.equals(passThroughParam)) {
                    // Whole days since the epoch plus trialDays, since 86400000 is the number of
                    // milliseconds in a day; e.g. a time on day 19000 stores 19005, which the
                    // Amazon refresh later compares with the current day.
                    int nextLicenseCheck = (int)(System.currentTimeMillis() / 86400000L + trialDays);
                    statusText.setText(getString(R.string.ActiveText));
                    statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorGreen));
                    subscribeButton.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                    refreshButton.setVisibility(View.INVISIBLE);
                    // commit writes synchronously, so the day is on disk before the app-wide
                    // logged-in flag is raised.
                    prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheck);
                    prefsEditor.commit();
                    ((GlobalVar) getApplicationContext()).setLoggedIn(true);
                    subscribed = true;
                }
            }
        }
    }

    /**
     * Callback for a purchase request; successful and already purchased receipts are handled.
     *
     * @param response the PurchaseResponse
     */
    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("ClassCalendarAmazon", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
        final Receipt receipt = response.getReceipt();

        // Only SUCCESSFUL and ALREADY_PURCHASED reach handleReceipt, through the same path, so
        // buying an already owned subscription restores the active state just like a new purchase;
        // any other status is only logged above.
        switch (status) {
            case SUCCESSFUL:{
                response.getRequestId().toString();
                handleReceipt(receipt,response.getUserData());
            }
            break;
            case ALREADY_PURCHASED:{
                response.getRequestId().toString();
                handleReceipt(receipt,response.getUserData());
            }break;
        }
    }

    /**
     * Callback with the data for the in-app items; shows the monthly price.
     *
     * @param response Details related to the status of the requested data.
     */
    @Override
    public void onProductDataResponse(ProductDataResponse response) {

        Log.e("ClassCalendarAmazon", "onProductDataResponse:" + response.getRequestStatus());

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:

                final Map<String, Product> products = response.getProductData();

                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.e("ClassCalendarAmazon", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                // Only the monthly SKU's price is shown, as the store's price string followed by
                // "/" and the localized month word; if that SKU is missing from the response,
                // priceText stays as it was.
                if(products.containsKey(monthlySku)){
                    priceText.setText(products.get(monthlySku).getPrice()+"/"+getString(R.string.Month));
                }

                break;
            // Failures are only logged; no retry is scheduled here, but onResume requests the data
            // again each time the screen comes back.
            case FAILED:
            case NOT_SUPPORTED:
                Log.e("ClassCalendarAmazon", "onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    /**
     * True only when an active network exists and is connected; both buttons check it before any
     * store call and show an alert instead when offline.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Fills priceText from a Samsung product details result; an errorCode of 0 is the only case
     * treated as success, and any other result or a null result leaves the price unchanged.
     */
    public void showPrice(IapResult iapResult, ArrayList<ProductDetails> products)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsSubscription.this);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        if (iapResult != null && iapResult.errorCode == 0) {
            // Each product overwrites the text, so with several products the last one wins;
            // onCreate queries the single samsungItemId.
            for (BaseProduct item : products) {
                priceText.setText(item.priceString+"/"+getString(R.string.Month));
            }
        }
    }


    /**
     * Shows a one-button dialog; the empty click handler is enough because an AlertDialog button
     * closes the dialog after its listener runs.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Flag and store are read first because the store branches below and onStart depend on
        // them.
        subscribed = ((GlobalVar) getApplicationContext()).loggedIn;
        storeName = ((GlobalVar) getApplicationContext()).store;

        TypedValue outValue = new TypedValue();
        // Resolves the borderless ripple drawable that becomes the background of the manage and
        // refresh text buttons.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        // Same preferences file that onPurchasesLoaded and handleReceipt write and the Amazon
        // refresh reads.
        prefs =  getSharedPreferences("UserDB",0);
        prefsEditor = prefs.edit();

        Bundle b = getIntent().getExtras();

            // The launching intent must carry extras with a "scale" float; without extras b is
            // null, and a missing key reads as 0, which zeroes every spacing.
            scale= b.getFloat("scale");
        b.getString("deviceType");

        spacingUnit = (int)(scale*5);

        baseTextSize= 16;

        // priceText is created before the store branch because the Google offerings callback and
        // the Samsung details result write to it.
        priceText = new TextView(this);
        priceText.setPadding(spacingUnit*4,0,spacingUnit*2,spacingUnit);
        priceText.setTextSize(14);
        priceText.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorTextSecondary));

        if(storeName.equals("Google")){
            // Asynchronous: the listener takes the first available package of the current offering
            // and shows its currency code followed directly by its price; without a current
            // offering, or on error, priceText stays empty and selectedPackage stays null.
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
                @Override
                public void onReceived(Offerings offerings) {
                    if (offerings.getCurrent() != null) {

                        List<com.revenuecat.purchases.Package> availablePackages= offerings.getCurrent().getAvailablePackages();

                        selectedPackage=availablePackages.get(0);
                        String price=selectedPackage.getProduct().getPriceCurrencyCode()+selectedPackage.getProduct().getPrice();
                        String priceText=price+"/"+getString(R.string.Month);
                        // The local string priceText shadows the field, so the view has to be
                        // reached through the outer instance.
                        SettingsSubscription.this.priceText.setText(priceText);
                    }
                }

                @Override
                public void onError(PurchasesError error) {

                }
            });
        }
        else if(storeName.equals("Amazon"))
        {
            // Registers this activity for every Amazon callback; it has to come before
            // getProductData in onResume and before any purchase call, and the lifecycle order
            // onCreate then onResume ensures the first.
            PurchasingService.registerListener(this, this);
        }
        else if(storeName.equals("SS")){
            samsungIap=SamsungIapHelper.getInstance(this);
            // The mode stored here is later passed to PaymentActivity as "OperationMode".
            samsungIap.setOperationMode(2);
            // Queue the product details request; the IAP service is bound only once the package check passes
            try {
                ProductsDetailsTask task = new ProductsDetailsTask(SamsungIapHelper.instance, samsungIap.context, SettingsSubscription.this);
                ProductsDetailsTask.itemIds = samsungItemId;
                samsungIap.serviceQueue.add(task);
                samsungIap.beginOperation();
                // A result of 0 binds the IAP service right away; any other value is passed to
                // CheckPackageActivity as "DialogType".
                int dialogType = PackageChecker.checkPackage(samsungIap.context);
                if (dialogType == 0) {
                    samsungIap.bindIapService();
                } else {
                    Intent intent = new Intent(samsungIap.context, CheckPackageActivity.class);
                    intent.putExtra("DialogType", dialogType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    samsungIap.context.startActivity(intent);
                }
            } catch (SamsungIapHelper.InProgressException ex) {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // The width in dp picks one of three layouts below: above 900, above 600, or narrow.
        screenWidthDp = (int) (screenWidth/scale);

        LinearLayout cl = new LinearLayout(this);
        cl.setOrientation(LinearLayout.VERTICAL);
        cl.setBackgroundColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorBackgroundPrimary));

        LinearLayout linearLayout =  new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClipToPadding(false);

        // E.g. 1080 px at scale 2.625 is 411 dp and takes the narrow branch with spacingUnit
        // padding; a 2560 px screen at scale 2 is 1280 dp and gets 640 px of padding on each side.
        if(screenWidthDp>900)
        {
            linearLayout.setPadding(screenWidth/4,spacingUnit*2, screenWidth/4, spacingUnit);
        }
        else if(screenWidthDp>600){
            linearLayout.setPadding(screenWidth/10,0, screenWidth/10, 0);
        }
        else {
            linearLayout.setPadding(spacingUnit, 0, spacingUnit, 0);
        }

        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorBackgroundPrimary));

        // The toolbar becomes the action bar so its up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        getDelegate().setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.Subscription));

        cl.addView(toolbar);

        // Use dark status bar icons in day mode
        if ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        getWindow().setStatusBarColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorBackgroundPrimary));


        TextView header = new TextView(this);
        header.setTextSize(baseTextSize+1);
        header.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorTextSecondary));
        // Any other store name leaves the header text empty.
        if(storeName.equals("Google")||storeName.equals("SS")) {
            header.setText(getString(R.string.SubscriptionExplanation));
        }
        else if(storeName.equals("Amazon")) {
            header.setText(getString(R.string.SubscriptionExplanationAmazon));
        }

        header.setPadding(spacingUnit*3,spacingUnit*2,spacingUnit*3,spacingUnit*2);

        trialLayout = new LinearLayout(this);
        trialLayout.setOrientation(LinearLayout.HORIZONTAL);
        trialLayout.setGravity(Gravity.CENTER);

        TextView trialTV = new TextView(this);
        trialTV.setText(new StringBuilder().append("   ").append(getString(R.string.FreeTrial)).append("   ").toString());
        trialTV.setTextColor(Color.WHITE);
        trialTV.setTextSize(baseTextSize-1);
        trialTV.setBackgroundResource(R.drawable.background_with_corners);

        // Masking keeps only the RGB bits so parseColor gets a six-digit hex string, e.g.
        // 0xFF123456 becomes "#123456"; MULTIPLY then tints the rounded drawable with that color.
        String colorString= String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(SettingsSubscription.this,R.color.ToolBarColor)));
        trialTV.getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
        ContextCompat.getColor(SettingsSubscription.this,R.color.ToolBarColor);

        trialLayout.addView(trialTV);


        // Width left for the action row after padding; e.g. a narrow 1080 px screen with
        // spacingUnit 13 gives 1080 - 52 = 1028, and the subscribe column below takes half of it,
        // 514 px.
        int margin=screenWidth-spacingUnit*4;
        if(screenWidthDp>900)
        {
            // Half the width matches the screenWidth/4 padding on each side; the 8/10 case below
            // matches the screenWidth/10 padding.
            margin=(screenWidth/2)-spacingUnit*4;
        }
        else if(screenWidthDp>600)
        {
            margin=(screenWidth*8/10)-spacingUnit*4;
        }

            LinearLayout actionLayout = new LinearLayout(this);
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.setGravity(Gravity.CENTER);

            LinearLayout priceStatusLayout = new LinearLayout(this);
            priceStatusLayout.setOrientation(LinearLayout.VERTICAL);
            priceStatusLayout.setGravity(Gravity.CENTER_VERTICAL);
            priceStatusLayout.setPadding(spacingUnit*3,spacingUnit*2,spacingUnit,spacingUnit);

            statusText = new TextView(this);
            statusText.setTextSize(baseTextSize+2);

            statusText.setTextColor(Color.rgb(120,120,120));


            // Order inside the column is price, status, and then subButtonLayout, which is added
            // further down.
            priceStatusLayout.addView(priceText);
            priceStatusLayout.addView(statusText);

        LinearLayout subscribeLayout = new LinearLayout(this);
        subscribeLayout.setOrientation(LinearLayout.HORIZONTAL);
        subscribeLayout.setGravity(Gravity.CENTER);
        subscribeLayout.setLayoutParams(new LinearLayout.LayoutParams(margin/2, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout subButtonLayout = new LinearLayout(this);
        subButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        subButtonLayout.setPadding(spacingUnit,spacingUnit*2,spacingUnit,spacingUnit*2);

            subscribeButton = new TextView(this);
            subscribeButton.setText(new StringBuilder().append("  ").append(getString(R.string.Subscribe)).append("  ").toString());
            subscribeButton.setTextSize(17);
            subscribeButton.setTextColor(Color.WHITE);
            subscribeButton.setPadding(spacingUnit*2,spacingUnit*2,spacingUnit*2,spacingUnit*2);
            subscribeButton.setBackgroundResource(R.drawable.background_with_corners);

            String colorString0= String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(SettingsSubscription.this,R.color.colorGreen)));
            subscribeButton.getBackground().setColorFilter(Color.parseColor(colorString0), PorterDuff.Mode.MULTIPLY);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isOnline()) {

                        // Google: RevenueCat first confirms subscriptions are supported, then buys
                        // selectedPackage, and SubscriptionPurchaseListener receives the outcome;
                        // an unsupported device gets an alert instead.
                        if (storeName.equals("Google")) {
                            Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS),
                                    new Callback<Boolean>() {
                                        @Override
                                        public void onReceived(Boolean canMakePayments) {
                                            if (canMakePayments) {
                                                Purchases.getSharedInstance().purchasePackage(SettingsSubscription.this,selectedPackage,new SubscriptionPurchaseListener(SettingsSubscription.this));

                                            } else {
                                                showAlert(getString(R.string.Alert), getString(R.string.InAppNotSupported));
                                                }
                                        }


                                    }
                            );

                        } else if (storeName.equals("Amazon")) {
                            // Amazon reports the outcome through onPurchaseResponse, which needs
                            // the listener registered in onCreate.
                            PurchasingService.purchase(monthlySku);
                        }

                        else {
                            // Every store other than Google or Amazon takes this path, which
                            // starts PaymentActivity with the item id and the Base64-encoded
                            // pass-through value.
                            try {
                                SamsungIapHelper tempHelper=samsungIap;
                                String tempId=samsungItemId;
                                String passThroughParam5 =passThroughParam;
                                    // The pass-through value may be at most 255 bytes; a longer
                                    // one throws before any operation begins and is only printed
                                    // by the catch below.
                                    if (passThroughParam5 != null && passThroughParam5.getBytes().length > 255) {
                                        throw new Exception("PassThroughParam length exceeded (MAX 255)");
                                    }
                                    samsungIap.beginOperation();
                                    // The listener is set before PaymentActivity starts so the
                                    // payment result is delivered to this activity.
                                    samsungIap.paymentHolder.listener =SettingsSubscription.this;
                                    Intent intent = new Intent(tempHelper.context, PaymentActivity.class);
                                    intent.putExtra("ItemId", tempId);
                                    intent.putExtra("PassThroughParam", passThroughParam5 != null ? Base64.encodeToString(passThroughParam5.getBytes(), 0) : "");
                                    intent.putExtra("ShowSuccessDialog", true);
                                    intent.putExtra("ShowErrorDialog", true);
                                    intent.putExtra("OperationMode", tempHelper.operationMode);
                                    Log.d("d", "startPayment: " + tempHelper.operationMode);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    tempHelper.context.startActivity(intent);

                            } catch (SamsungIapHelper.InProgressException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }

                    }
                    else{
                        showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                    }
                }
            });
            subscribeLayout.addView(subscribeButton);

            actionLayout.addView(priceStatusLayout);
            actionLayout.addView(subscribeLayout);


        TextView manage = new TextView(this);
        manage.setText(getString(R.string.Manage).toUpperCase(Locale.getDefault()));
        manage.setTextSize(17);
        manage.setTypeface(null, Typeface.BOLD);
        manage.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.ToolBarColor));
        manage.setPadding(spacingUnit*3,spacingUnit*2,spacingUnit*3,spacingUnit*2);
        manage.setBackgroundResource(outValue.resourceId);

        manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store's subscription management page; this view is only added to
                    // the layout for Google.
                    if(storeName.equals("Google")) {
                        // Open the store's subscription management page
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/account/subscriptions?package=com.apps.ips.classplanner2"));
                        startActivity(intent);
                    }
                    if(storeName.equals("Amazon")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("amzn://apps/library/subscriptions"));
                        startActivity(intent);
                    }
                }
            });


        LinearLayout refreshLayout = new LinearLayout(this);
        refreshLayout.setOrientation(LinearLayout.HORIZONTAL);
        refreshLayout.setGravity(Gravity.CENTER);
        refreshLayout.setPadding(spacingUnit*4,spacingUnit,spacingUnit,spacingUnit);

        refreshButton = new TextView(this);
        refreshButton.setText(getString(R.string.Refresh));
        refreshButton.setTextSize(17);
        refreshButton.setTypeface(null, Typeface.BOLD);
        refreshButton.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.ToolBarColor));
        refreshButton.setPadding(spacingUnit*3,spacingUnit*2,spacingUnit*3,spacingUnit*2);
        refreshButton.setBackgroundResource(outValue.resourceId);

        refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnline()) {

                        if (storeName.equals("Google")) {
                            Purchases.canMakePayments(SettingsSubscription.this, Collections.singletonList(BillingFeature.SUBSCRIPTIONS),
                                    new Callback<Boolean>() {
                                        @Override
                                        public void onReceived(Boolean canMakePayments) {
                                            if (canMakePayments) {
                                                Purchases.getSharedInstance().restorePurchases(new SubscriptionRestoreListener(SettingsSubscription.this));

                                            } else {
                                                showAlert(getString(R.string.Alert), getString(R.string.InAppNotSupported));
                                            }
                                        }


                                    }
                            );

                        } else if (storeName.equals("Amazon")) {
                            // true asks for the full purchase history rather than only recent
                            // changes; receipts arrive in onPurchaseUpdatesResponse, which passes
                            // them to handleReceipt and stores the day.
                            PurchasingService.getPurchaseUpdates(true);

                            // Give the purchase updates time to arrive, then re-check the stored license day
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // -1000 marks a day that was never stored; otherwise daysLeft
                                    // is the stored day minus today, e.g. 19005 on day 19003 gives
                                    // 2 and shows the active state, while 0 or less changes
                                    // nothing.
                                    int nextLicensecheck = prefs.getInt("nextLicenseCheckInDays", -1000);
                                    if (nextLicensecheck != -1000) {
                                        int daysLeft = nextLicensecheck - (int) (System.currentTimeMillis() / 86400000L);

                                        if (daysLeft > 0) {
                                            statusText.setText(getString(R.string.ActiveText));
                                            statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this, R.color.colorGreen));
                                            subscribeButton.setVisibility(View.INVISIBLE);
                                            priceText.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }, 500);
                        } else {
                            // The owned list is answered through onPurchasesLoaded, which this
                            // activity implements.
                            samsungIap.getOwnedList("all", SettingsSubscription.this);
                        }

                    }
                        else{
                            showAlert(getString(R.string.Alert), getString(R.string.DeviceNeedsInternet));
                        }

                    }
            });

        TextView refreshInfo = new TextView(this);
        refreshInfo.setText(getString(R.string.RestoreSubscriptionExplanation));
        refreshInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        refreshInfo.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorTextPrimary));
        refreshInfo.setPadding(spacingUnit*3,spacingUnit*2,spacingUnit*3,spacingUnit*4);

        // The manage button is added only for Google; the refresh button is added for every store.
        if(storeName.equals("Google"))
        {
            refreshLayout.addView(manage);
        }
        refreshLayout.addView(refreshButton);

        priceStatusLayout.addView(subButtonLayout);


        LinearLayout statusCard = new LinearLayout(this);
        statusCard.setOrientation(LinearLayout.VERTICAL);
        statusCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        statusCard.getBackground().setColorFilter(ContextCompat.getColor(SettingsSubscription.this,R.color.colorElevated), PorterDuff.Mode.MULTIPLY);

        // The Amazon card gets a lower elevation (3) than the other stores (10).
        if(storeName.equals("Amazon")) {
            statusCard.setElevation(3);
        }
        else {
            statusCard.setElevation(10);
        }

        statusCard.addView(actionLayout);
        statusCard.addView(refreshLayout);

        TextView spaceView = new TextView(this);
        spaceView.setText(" ");
        spaceView.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);

            linearLayout.addView(header);
        // The trial badge appears only for Amazon and SS; onStart then makes it INVISIBLE, which
        // still keeps its space in the column.
        if(storeName.equals("Amazon")||storeName.equals("SS")) {
            linearLayout.addView(trialLayout);
        }

            linearLayout.addView(spaceView);
            linearLayout.addView(statusCard);
            linearLayout.addView(refreshInfo);

            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(linearLayout);

            cl.addView(scrollView);


        setContentView(cl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the Amazon price is requested again each time;
        // the answer arrives in onProductDataResponse.
        if(storeName.equals("Amazon")) {
            final Set<String> productSkus = new HashSet<String>();
            productSkus.add(premiumSku);
            productSkus.add(monthlySku);
            Log.e("ClassCalendarAmazon","Validating SKUs with Amazon");
            PurchasingService.getProductData(productSkus);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.e("CC2","onstart");
        // onStart follows onCreate, so the views exist; the state is rebuilt from the app-wide
        // flag each time the screen becomes visible, so a purchase recorded elsewhere shows here.
        subscribed = ((GlobalVar) getApplicationContext()).loggedIn;
        // The trial badge is always hidden here, whatever the subscription state.
        trialLayout.setVisibility(View.INVISIBLE);
        if( subscribed ){
            statusText.setText(getString(R.string.ActiveText));
            statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorGreen));
            subscribeButton.setVisibility(View.INVISIBLE);
            priceText.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
        }
        else{
            statusText.setText(getString(R.string.NotSubscribed));
            statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorRed));
        }
    }



    /**
     * Callback from Amazon for PurchasingService.getUserData(); the result is not used.
     *
     * @param response The output from the getUserData API.
     */
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        // Every status ends in break, so this callback never changes anything.
        switch (status) {
            case SUCCESSFUL:
            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }



    /**
     * Callback from Amazon for PurchasingService.getPurchaseUpdates(); every receipt is handled
     * and further pages are requested while more are available.
     *
     * @param response The output from the PurchasingService.getPurchaseUpdates API.
     */
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();


        switch (status) {
            case SUCCESSFUL: {
                Log.d("ClassCalendarAmazon", "successful purchase updates");
                // Every receipt on this page goes through handleReceipt; hasMore then asks for the
                // next page with false, which continues rather than starting over, and that page
                // comes back through this same method.
                for (final Receipt receipt : response.getReceipts()) {
                    response.getRequestId().toString();
                    handleReceipt(receipt,response.getUserData());
                }
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            }
            case FAILED:
            case NOT_SUPPORTED: {
                Log.d("ClassCalendarAmazon", "not supported purchase updates");
            }
            break;
        }
    }


    public void handleReceipt(Receipt receipt, UserData data){
        // Shared by purchase responses and purchase updates; only non-canceled SUBSCRIPTION
        // receipts whose SKU equals premiumSku change anything, and every other product type is
        // ignored.
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                Log.d("ClassCalendarAmazon","handle subscription receipt: ");
                try {
                    if(receipt.isCanceled()){
                        // A canceled receipt is only logged; it does not clear the stored day or
                        // the logged-in flag, so state set by an earlier receipt stays.
                        Log.d("ClassCalendarAmazon","receipt is cancelled"+receipt.getCancelDate());
                    }
                    else {
                        String sku = receipt.getSku();
                        Log.d("ClassCalendarAmazon","SKU: "+sku+" "+premiumSku);

                        if (sku.equals(premiumSku)) {
                            // Same day arithmetic as in onPurchasesLoaded: today's day number plus
                            // trialDays, e.g. 19000 becomes 19005.
                            int nextLicenseCheck = (int)(System.currentTimeMillis() / 86400000L + trialDays);
                            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheck);
                            prefsEditor.commit();

                            Log.d("ClassCalendarAmazon", "Subscription is valid");
                            // Fulfillment is reported to Amazon only after the day has been
                            // committed to preferences.
                            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                            statusText.setText(getString(R.string.ActiveText));
                            statusText.setTextColor(ContextCompat.getColor(SettingsSubscription.this,R.color.colorGreen));
                            subscribeButton.setVisibility(View.INVISIBLE);
                            priceText.setVisibility(View.INVISIBLE);
                            trialLayout.setVisibility(View.INVISIBLE);
                            ((GlobalVar) getApplicationContext()).setLoggedIn(true);
                        }
                    }
                } catch (Throwable t) {

                }
                break;
            default:
                break;
        }

    }

}
