/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: a full-screen
 * ad that loads by the stand-in's network rule; showing it reports opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = Fill.load(context, adUnitId, request);
        Fill.post(new Runnable() {
            public void run() {
                loaded = filled;
                if (filled)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad once; does nothing when none is loaded.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Fill.post(new Runnable() {
            public void run() {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
