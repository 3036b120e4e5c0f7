/*
 * Keeps a second AdMob interstitial loaded for callers that first check whether it is ready and
 * then show it. init resets the ready flag, sets a listener and starts the first load. The flag
 * becomes true on load and false on close; a close starts the next load, and a failed load is
 * retried after 2.5 seconds. showTriggeredAds posts TriggeredShowRunnable, which shows the ad only
 * if it is loaded.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobTriggeredAdsWrapper extends Activity {
    private static Activity activity;

    static InterstitialAd mInterstitialAd;

    /**
     * Written by the listener callbacks; it is public and also read through isTriggeredAdsReady(),
     * a method that shares its name, which Java allows.
     */
    public static boolean isTriggeredAdsReady = false;

    private static boolean isDirectedForKids = false;

    public static void init(final Activity act, String key, boolean directedForKids)
    {
        activity = act;
        isTriggeredAdsReady = false;
        isDirectedForKids = directedForKids;

        mInterstitialAd = new InterstitialAd(act);
        mInterstitialAd.setAdUnitId(key);
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
                // Cleared before the new load, so callers do not try to show the ad that was just
                // closed.
                isTriggeredAdsReady=false;
                requestNewInterstitial();
            }

            public void onAdLoaded()
            {
                super.onAdLoaded();
                isTriggeredAdsReady = true;
            }

            public void onAdFailedToLoad(int errorCode)
            {
                // Retried after 2.5 seconds, so an offline device keeps trying without a tight loop.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        requestNewInterstitial();
                    }
                }, 2500);
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds a new request on each call and loads it on the UI thread; the Timer retry calls this
     * from a background thread.
     */
    private static void requestNewInterstitial()
    {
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

    public static void showTriggeredAds() {
        activity.runOnUiThread(new TriggeredShowRunnable());
    }

    /**
     * Returns the cached flag without touching the ad object, so the call does not need the UI
     * thread.
     */
    public static boolean isTriggeredAdsReady()
    {
        return isTriggeredAdsReady;
    }
}
