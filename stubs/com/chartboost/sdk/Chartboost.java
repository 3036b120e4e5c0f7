/*
 * Stand-in for the Chartboost SDK, which no registry serves: interstitials cached per location. A
 * cache fills on the main thread while the device reports a connected network; showing uses the
 * cached ad up, and with auto-caching on the location is cached again. Nothing caches before
 * startWithAppId.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {

    private static final String TAG = "Chartboost";
    private static final Set<String> cached = new HashSet<String>();
    private static Activity host;
    private static boolean autoCache;
    /** Every run of the stand-in is a first session. */
    private static boolean requestInFirstSession = true;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "Started with app id " + appId);
        host = activity;
        cached.clear();
    }

    public static void onCreate(Activity activity) {
        host = activity;
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
        autoCache = autoCacheAds;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        requestInFirstSession = shouldRequest;
    }

    public static void cacheInterstitial(final String location) {
        if (host == null || !requestInFirstSession)
            return;
        NetworkInfo network = ((ConnectivityManager) host
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean filled = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (filled)
                    cached.add(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!cached.remove(location))
            return;
        Log.i(TAG, "Showing interstitial at " + location);
        if (autoCache)
            cacheInterstitial(location);
    }
}
