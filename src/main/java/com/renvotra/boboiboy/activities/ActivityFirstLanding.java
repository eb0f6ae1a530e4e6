/*
 * Landing screen that settles the user's country, loads the rotating banner row and sends taps to
 * the app's sections. On first run a country picker stores the choice; otherwise the stored
 * country is used. Either way, fetchBanners puts the cached banners in place, requests fresh ones
 * for that country and then shows whichever list results. onResume registers a local receiver for
 * push-registration results and posts a version check whose reply may open an update dialog;
 * onPause unregisters the receiver, so the two calls stay paired. The registration service starts
 * only when hasPlayServices confirms Play Services.
 */
package com.renvotra.boboiboy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.c.c;
import com.c.d;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.adapters.BannerPagerAdapter;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Banner;
import com.renvotra.boboiboy.network.ApiListener;
import com.renvotra.boboiboy.services.RegistrationIntentService;
import com.renvotra.boboiboy.storage.AppHelper;
import com.renvotra.boboiboy.subs.DrawerActivity;
import com.renvotra.boboiboy.subs.SubApplication;
import com.renvotra.boboiboy.subs.SubViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFirstLanding extends DrawerActivity {

    /**
     * Created in onCreate and registered only between onResume and onPause; it logs whether the
     * push token was sent, read from the PREF_TOKEN_SENT default preference.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    //Banner rotating row views for other sections
    public SubViewPager bannerPager;
    public CirclePageIndicator bannerIndicator;

    private Button wallpapersButton;
    private Button ringtonesButton;
    private Button videosButton;
    private ImageButton comicsButton;
    private ImageButton freeButton;
    private ImageButton faqButton;

    /**
     * Held as a field so the selection callback can dismiss the picker it belongs to.
     */
    c countryPicker;

    private static boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // initViews must run before the listeners below are attached, since they dereference the
        // button and pager fields.
        initViews();
        initAnalytics();

        // Resets the shared exit flag each time the landing screen is created.
        getSubApplication().exitRequested = false;
        initialized = true;

        // A null result means no country was ever saved, which sends this launch through the
        // picker instead of the else branch.
        Object countryCode = new AppHelper().loadObject(getBaseContext(), AppSettings.PREF_COUNTRY, false);
        // First run: MY is set as the working country before the dialog shows, so a picker closed
        // without a choice falls back to it.
        if (countryCode == null) {
            //Default country is MY
            getSubApplication().country = "MY";

            //Show the country picker
            countryPicker = c.b("Select Country");

            //Show dialog and set the listeners
            countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            countryPicker.a(new d() {
                @Override
                public void a(String name, String code) {

                    // Only MY and ID are kept; any other picked code, e.g. SG, becomes MY and
                    // turns ads on, with that flag stored under PREF_COUNTRY_CODE_OVERRIDE.
                    if (!code.equalsIgnoreCase("MY") && !code.equalsIgnoreCase("ID")) {
                        code = "MY";

                        //Outside the supported countries, set and persist the flag
                        getSubApplication().adsEnabled = true;
                        new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_COUNTRY_CODE_OVERRIDE, getSubApplication().adsEnabled, false, false, false);
                    }
                    final String finalCode = code;
                    countryPicker.dismiss();

                    // Saving the code makes later launches take the else branch and skip the
                    // picker; the in-memory country must be set before fetchBanners because
                    // requestBanners reads it for the request.
                    new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_COUNTRY, finalCode, false, true, false);

                    getSubApplication().country = finalCode;

                    fetchBanners();
                }

                @Override
                public void a() {
                    // Closed without a selection: the default MY set above is stored, so the
                    // picker is not shown again, and banners load for that country.
                    new AppHelper().saveObject(getBaseContext(), AppSettings.PREF_COUNTRY, getSubApplication().country, false, true, false);

                    fetchBanners();
                }
            });
        } else {
            getSubApplication().country = countryCode.toString();
            fetchBanners();
        }

        // Told by RegistrationIntentService when registration has ended.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing key reads as false and is logged as a failed registration.
                boolean sent = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppSettings.PREF_TOKEN_SENT, false);
                Log.i("ActivityFirst", sent ? "Push registration complete." : "Push registration failed.");
            }
        };

        //Start the registration service
        if (hasPlayServices()) {
            // Runs only when hasPlayServices returns true; otherwise that method has already shown
            // a dialog or finished the activity.
            startService(new Intent(this, RegistrationIntentService.class));
        }

        // Comics and free taps are forwarded to the drawer fragment's own buttons, so both routes
        // share the drawer's navigation.
        comicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the comics
                navigationDrawerFragment.comicsButton.performClick();
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityFirstLanding.this, ActivityFAQ.class));
            }
        });

        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the free section
                navigationDrawerFragment.freeButton.performClick();
            }
        });

        wallpapersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityFirstLanding.this, ActivityWallpapers.class));
            }
        });

        ringtonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityFirstLanding.this, ActivityRingtones.class));
            }
        });

        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityFirstLanding.this, ActivityVideos.class));
            }
        });
    }

    private void initViews() {
        bannerPager = (SubViewPager) findViewById(R.id.vpBannersRow);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.vpIndicatorRow);

        wallpapersButton = (Button) findViewById(R.id.bWallpapers);
        ringtonesButton = (Button) findViewById(R.id.bRingtones);
        videosButton = (Button) findViewById(R.id.bVideos);
        comicsButton = (ImageButton) findViewById(R.id.bComics);
        freeButton = (ImageButton) findViewById(R.id.bFree);
        faqButton = (ImageButton) findViewById(R.id.bSoalanLazim);
    }

    /**
     * Starts AppsFlyer tracking with the device identifiers, then reports the AppsFlyer UID to the
     * analytics tracker and to the log.
     */
    private void initAnalytics() {
        //AppsFlyer Analytics
        AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_PROJECT_NUMBER");
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), AppSettings.ENC_SECRET_B);
        AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Reading the device id through TelephonyManager can throw, e.g. without the phone-state
        // permission; the catch logs it and also skips the UID event and log line below.
        try {
            AppsFlyerLib.getInstance().setImeiData(((TelephonyManager) getSystemService
                    (Context.TELEPHONY_SERVICE)).getDeviceId());

            // The device's hardware ids and Android ID go to AppsFlyer above only: neither the
            // event label nor the log carries them.
            SubApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("Devices Info")
                    .setAction("appsFlyerCode()")
                    .setLabel("AppsFlyerID: " + AppsFlyerLib.getInstance().getAppsFlyerUID(this)).build());

            Log.i("Rafi, ", "AppsFlyerID: " + AppsFlyerLib.getInstance().getAppsFlyerUID(this));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Rafi, ", "rafi, " + e.getMessage());
        }
    }

    /**
     * Cached banners from PREF_BANNERS fill the shared list first, so a failed or unparseable
     * request still leaves something to show.
     */
    private synchronized void fetchBanners() {
        Object dataObject = new AppHelper().loadObject(this, AppSettings.PREF_BANNERS, false);
        if (dataObject != null) {
            getSubApplication().banners = (ArrayList<Banner>) dataObject;
        }

        requestBanners();
    }

    private void requestBanners() {
        final JsonObject params = new JsonObject();
        params.addProperty("appsName", AppSettings.APP_NAME);
        params.addProperty("platform", "android");
        params.addProperty("country", getSubApplication().country);

        // Passes 2 where the version check in onResume passes 0.
        new AppHelper().fetchJsonWithRetry(ActivityFirstLanding.this, AppSettings.AD_BANNER_URL, params, false, 2, new ApiListener() {
            @Override
            public void onData(Object data) {
                String response = (String) data;
                try {
                    JSONObject json = new JSONObject(response);
                    // optJSONArray returns null when appBanner is missing; toString on it then
                    // throws, and the catch leaves the previous banners in place.
                    JSONArray responseArray = json.optJSONArray("appBanner");

                    //Parse data into class
                    Type listType = new com.google.gson.reflect.TypeToken<ArrayList<Banner>>() {
                    }.getType();

                    getSubApplication().banners = new Gson().fromJson(responseArray.toString(), listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //store the latest banners and show it to the user
                new AppHelper().saveObject(ActivityFirstLanding.this, AppSettings.PREF_BANNERS, getSubApplication().banners, false, true, false);
                showBanners();
            }

            @Override
            public void onFailure(String errorCode, String message) {

                // A failed request closes a progress dialog and shows the stored banners.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showBanners();
            }
        });
    }

    private void showBanners() {
        // With neither a cache nor a parsed response the list stays null and the pager is left
        // without an adapter.
        if (getSubApplication().banners != null) {
            // Apply the adapter
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(this);
            // The adapter is set before the indicator is bound, so the indicator attaches to a
            // pager that already has its pages.
            bannerPager.setAdapter(bannerPagerAdapter);

            //Bind the indicator with the scroller
            bannerIndicator.setViewPager(bannerPager);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(AppSettings.REGISTRATION_COMPLETE));

        //Check the installed version against the live version on the server
        final JsonObject params = new JsonObject();
        try {
            params.addProperty("appsName", AppSettings.APP_NAME);
            params.addProperty("platform", "android");
            // versionName is cut to its first three characters, e.g. 1.2.5 becomes 1.2; a name
            // shorter than three characters throws, and the catch sends the request without
            // versionNumber.
            String versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            params.addProperty("versionNumber", versionCode.substring(0, 3));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server's reply is handled in onFailure below, and onData is left empty; this request
        // passes 0 where the banner request passes 2.
        new AppHelper().fetchJsonWithRetry(ActivityFirstLanding.this, AppSettings.VERSION_NUMBER_URL, params, false, 0, new ApiListener() {
            @Override
            public void onData(Object data) {
            }

            @Override
            public void onFailure(String errorCode, String message) {

                try {

                    // Double quotes are stripped and the rest parsed as an integer, e.g. "0"
                    // becomes 0 and opens showUpdateDialog, while 1 opens the optional dialog; any
                    // other number does nothing, and a non-number is caught.
                    String responseRaw = message.replaceAll("\"", "");
                    Integer response = Integer.parseInt(responseRaw);

                    if (response == 0) {
                        new AppHelper().showUpdateDialog(ActivityFirstLanding.this);
                    } else if (response == 1) {
                        new AppHelper().showOptionalUpdateDialog(ActivityFirstLanding.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume so the receiver
        // is not left attached while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean hasPlayServices() {
        // Both failing branches return false: a recoverable error shows the Play Services
        // resolution dialog, and an unsupported device closes this screen.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("ActivityFirst iab", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
