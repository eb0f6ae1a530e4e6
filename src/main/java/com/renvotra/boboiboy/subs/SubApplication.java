/*
 * Holds state shared by the whole process and sets it up once when the process starts. onCreate
 * starts crash reporting and analytics, restores a stored ads setting, builds the fixed character
 * bio list, creates empty caches, and prepares the icon font and menu counter. Activities and
 * services read and write its public fields directly. The push service sets the exclusive-screen
 * fields, BaseActivity and the push service share exitRequested, DrawerActivity uses
 * selectedMenuId, and RegistrationIntentService reads country.
 */
package com.renvotra.boboiboy.subs;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.renvotra.boboiboy.R;
import com.renvotra.boboiboy.config.AppSettings;
import com.renvotra.boboiboy.data.Banner;
import com.renvotra.boboiboy.data.CharacterBio;
import com.renvotra.boboiboy.data.Content;
import com.renvotra.boboiboy.data.Issue;
import com.renvotra.boboiboy.data.Ringtone;
import com.renvotra.boboiboy.data.Video;
import com.renvotra.boboiboy.data.Wallpaper;
import com.renvotra.boboiboy.storage.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import io.fabric.sdk.android.Fabric;
import mobi.pocketmedia.nativeadslib.NativeAdUnit;

/**
 * Process-wide state shared by activities and services. nativeAds, the content lists, country,
 * lastUpdated and subscriptionDate are not set in onCreate and stay null until they are assigned.
 */
public class SubApplication extends Application {

    /**
     * Static, so one analytics instance and one tracker serve the process; both are assigned in
     * onCreate.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public boolean adsEnabled;
    public String country;
    public ArrayList<CharacterBio> characterBios;
    public List<NativeAdUnit> nativeAds;
    public Calendar lastUpdated;
    public ArrayList<Banner> banners;
    public ArrayList<Wallpaper> wallpapers;
    public ArrayList<Ringtone> ringtones;
    public ArrayList<Video> videos;
    public ArrayList<Issue> issues;
    public ArrayList<Content> contents;
    public Map<String, String> stringCache;
    public Map<String, String> titleCache;
    public Map<String, String> urlCache;
    public Map<String, String> bodyCache;
    public Map<String, String> imageCache;
    public Map<String, String> downloadInfo;
    public Map<String, String> ringtoneFiles;
    public Map<String, String> videoPaths;
    public Map<String, String> issuePaths;
    public boolean isSubscribed;
    public Calendar subscriptionDate;
    public boolean isRefreshing;
    public boolean showSplash;
    public boolean isAdLoaded;
    /**
     * 0 means no drawer item is selected; DrawerActivity then highlights home and writes 0 back on
     * Back.
     */
    public AtomicInteger selectedMenuId;
    /**
     * Set together with openingExclusive by the push service, to the wallpapers, videos or
     * ringtones screen.
     */
    public Class targetActivity;
    public boolean openingExclusive;
    /**
     * Set by Back on the landing screen and cleared by the push service; while it is true,
     * BaseActivity.onResume finishes every resumed screen.
     */
    public boolean exitRequested;
    public String selectedTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started first, before the rest of the setup.
        Fabric.with(this, new Crashlytics());

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so 30 * 60 sends queued hits every 1800 seconds,
        // which is 30 minutes.
        analytics.setLocalDispatchPeriod(30 * 60);

        // adsEnabled is read from the value stored under PREF_COUNTRY_CODE_OVERRIDE; when nothing
        // is stored it keeps its default of false.
        Object adsEnabledOverride = new AppHelper().loadObject(this, AppSettings.PREF_COUNTRY_CODE_OVERRIDE, false);
        if (adsEnabledOverride != null) {
            adsEnabled = ((Boolean) adsEnabledOverride);
        }

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);

        characterBios = new ArrayList<>();
        // Each entry pairs a full image with title and body string resources; the list is built
        // once and keeps this order.
        characterBios.add(new CharacterBio(R.drawable.bio_full_bbb, R.string.bio_title_bbb, R.string.bio_body_bbb));
        characterBios.add(new CharacterBio(R.drawable.bio_full_fang, R.string.bio_title_fang, R.string.bio_body_fang));
        characterBios.add(new CharacterBio(R.drawable.bio_full_gopal, R.string.bio_title_gopal, R.string.bio_body_gopal));
        characterBios.add(new CharacterBio(R.drawable.bio_full_yaya, R.string.bio_title_yaya, R.string.bio_body_yaya));
        characterBios.add(new CharacterBio(R.drawable.bio_full_ying, R.string.bio_title_ying, R.string.bio_body_ying));
        characterBios.add(new CharacterBio(R.drawable.bio_full_tokaba, R.string.bio_title_tok, R.string.bio_body_tok));
        characterBios.add(new CharacterBio(R.drawable.bio_full_adudu, R.string.bio_title_adu, R.string.bio_body_adu));
        characterBios.add(new CharacterBio(R.drawable.bio_full_borara, R.string.bio_title_borara, R.string.bio_body_borara));
        characterBios.add(new CharacterBio(R.drawable.bio_full_ciciko, R.string.bio_title_ciciko, R.string.bio_body_ciciko));
        characterBios.add(new CharacterBio(R.drawable.bio_full_gaganaz, R.string.bio_title_gaganaz, R.string.bio_body_gaganaz));
        characterBios.add(new CharacterBio(R.drawable.bio_full_kelamkabot, R.string.bio_title_kelamakabot, R.string.bio_body_kelamakabot));
        characterBios.add(new CharacterBio(R.drawable.bio_full_kikita, R.string.bio_title_kikita, R.string.bio_body_kikita));
        characterBios.add(new CharacterBio(R.drawable.bio_full_octobot, R.string.bio_title_octobot, R.string.bio_body_octobot));
        characterBios.add(new CharacterBio(R.drawable.bio_full_papazola, R.string.bio_title_papazola, R.string.bio_body_papazola));
        characterBios.add(new CharacterBio(R.drawable.bio_full_yoyoon, R.string.bio_title_yoyoo, R.string.bio_body_yoyoo));

        stringCache = new HashMap<>();
        titleCache = new HashMap<>();
        urlCache = new HashMap<>();
        bodyCache = new HashMap<>();
        imageCache = new HashMap<>();
        // One URL-to-file map per content type (free items use imageCache); the screens load the
        // stored maps over these.
        downloadInfo = new HashMap<>();
        ringtoneFiles = new HashMap<>();
        videoPaths = new HashMap<>();
        issuePaths = new HashMap<>();

        Iconify.with(new MaterialCommunityModule());
        // Starts at 0, the no-selection value.
        selectedMenuId = new AtomicInteger(0);
    }

    /**
     * Returns two ads chosen independently, so both can be the same unit. nativeAds must be
     * assigned and non-empty first: it is null after onCreate, and nextInt(0) throws.
     */
    public List<NativeAdUnit> getRandomAds() {
        List<NativeAdUnit> result = new ArrayList<>();
        result.add(nativeAds.get(new Random().nextInt(nativeAds.size())));
        result.add(nativeAds.get(new Random().nextInt(nativeAds.size())));
        return result;
    }
}
