/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: the callbacks an
 * ad reports on the main thread. Subclasses override the ones they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
