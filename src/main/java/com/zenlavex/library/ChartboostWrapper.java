/*
 * Starts the Chartboost SDK with the given app id and signature, turns on auto-caching and caches
 * an interstitial at the "Default" location. Each show method checks for a cached interstitial and
 * shows it if present, or otherwise asks for one to be cached. showInterstitial also reports to
 * native code before showing and falls back to the offline interstitial. showInterstitialEN tries
 * only on every fourth call, and showCrossInterstitial always shows the offline interstitial.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class ChartboostWrapper {

    private static Activity activity;

    private static String APP_ID_KEY = "";
    private static String APP_SIGNATURE_KEY = "";

    /**
     * The offline image id and package name are stored before createAds, for later use by
     * showOfflineInterstitial.
     */
    public static void initWithKey(final Activity act, String APPID, String APPSIGNATURE, int InterstitialOfflineId, final String offlinePackageName)
    {
        activity = act;
        APP_ID_KEY = APPID;
        APP_SIGNATURE_KEY = APPSIGNATURE;
        INTERSTITIAL_OFFLINE=InterstitialOfflineId;
        PACKAGE_NAME=offlinePackageName;

        createAds();
    }

    public static int INTERSTITIAL_OFFLINE;
    public static String PACKAGE_NAME;

    private static final String AD_TYPE = "adtype";
    private static final String LOCATION_KEY = "location";
    private static final String LOCATION_DEFAULT = "Default";

    /**
     * Counts showInterstitialEN calls; it is reset to 0 once it passes 3.
     */
    private static int counter = 0;


    private static void createAds()
    {
        Chartboost.startWithAppId(activity, APP_ID_KEY, APP_SIGNATURE_KEY);
        Chartboost.onCreate(activity);

        Chartboost.setAutoCacheAds(true);

        // Tells Chartboost to request interstitials already in the first session
        Chartboost.setShouldRequestInterstitialsInFirstSession(true);

        Chartboost.cacheInterstitial(LOCATION_DEFAULT);
    }

    public static native void onInterstitialShown();
    public static native void onInterstitialDismissed();

    /**
     * Reports onInterstitialShown before showing. On a cache miss, it requests caching and shows
     * the offline interstitial straight away.
     */
    private static void showInterstitial()
    {
        if (Chartboost.hasInterstitial(LOCATION_DEFAULT))
        {
            onInterstitialShown();
            Chartboost.showInterstitial(LOCATION_DEFAULT);
        }
        else
        {
            Chartboost.cacheInterstitial(LOCATION_DEFAULT);
            showOfflineInterstitial();
        }
    }

    public static void showInterstitialID() {

        if (Chartboost.hasInterstitial(LOCATION_DEFAULT))
            Chartboost.showInterstitial(LOCATION_DEFAULT);
        else
            Chartboost.cacheInterstitial(LOCATION_DEFAULT);
    }

    public static void showInterstitialEN() {

        // For example, calls one to three only count up; the fourth call sets counter back to 0
        // and then shows or caches.
        counter++;

        if (counter > 3)
        {
            counter = 0;

            if (Chartboost.hasInterstitial(LOCATION_DEFAULT))
                Chartboost.showInterstitial(LOCATION_DEFAULT);
            else
                Chartboost.cacheInterstitial(LOCATION_DEFAULT);
        }
    }

    public static void showOfflineInterstitial() {
        activity.runOnUiThread(new OfflineInterstitialRunnable(activity, INTERSTITIAL_OFFLINE, PACKAGE_NAME));
    }

    public static void showCrossInterstitial() {
        showOfflineInterstitial();
    }

}
