/*
 * Keeps one AdMob interstitial loaded and shows it on request, or a local offline interstitial
 * when none is loaded. init stores the settings, sets a listener and starts the first load;
 * closing an ad starts the next load and reports the dismissal through the native
 * onInterstitialDismissed. showIntersititialAds posts InterstitialShowRunnable, which either shows
 * the loaded ad or requests a new one and shows the offline fallback built from
 * INTERSTITIAL_OFFLINE and PACKAGE_NAME.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAdsWrapper {

    static InterstitialAd mInterstitialAd;
    private static Activity activity;
    public static int INTERSTITIAL_OFFLINE;
    public static String PACKAGE_NAME;
    private static boolean isDirectedForKids = false;

    public static void init(final Activity act, String key, int InterstitialOfflineId, String OfflinePackageName,
                            boolean directedForKids)
    {
        activity = act;
        isDirectedForKids = directedForKids;
        INTERSTITIAL_OFFLINE=InterstitialOfflineId;
        PACKAGE_NAME=OfflinePackageName;

        mInterstitialAd = new InterstitialAd(act);
        mInterstitialAd.setAdUnitId(key);
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
                // The next ad is requested before the dismissal is reported to native code.
                requestNewInterstitial();
                onInterstitialDismissed();
            }

            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
        });
        requestNewInterstitial();
    }

    static void requestNewInterstitial()
    {
        // Posted to the UI thread, so calls from the listener or from InterstitialShowRunnable all
        // reach the ad object there.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AdRequest adRequest;

                if(isDirectedForKids)
                {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                            .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                            .tagForChildDirectedTreatment(true)
                            .build();
                }
                else
                {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                            .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                            .build();
                }
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Implemented in native code through JNI; InterstitialShowRunnable calls onInterstitialShown
     * just before show, and the listener calls onInterstitialDismissed after a close.
     */
    public static native void onInterstitialShown();
    public static native void onInterstitialDismissed();

    public static void showIntersititialAds()
    {
        activity.runOnUiThread(new InterstitialShowRunnable());
    }

    public static void showOfflineInterstitial() {
        activity.runOnUiThread(new OfflineInterstitialRunnable(activity, INTERSTITIAL_OFFLINE, PACKAGE_NAME));
    }
}
