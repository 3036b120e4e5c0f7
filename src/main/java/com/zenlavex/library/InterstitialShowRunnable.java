/*
 * Shows the loaded AdMob interstitial after telling native code it is about to appear; if none is
 * loaded, requests a new one and shows the offline interstitial instead.
 */
package com.zenlavex.library;

final class InterstitialShowRunnable implements Runnable
{
    @Override
    public void run() {
        if (AdMobInterstitialAdsWrapper.mInterstitialAd.isLoaded())
        {
            AdMobInterstitialAdsWrapper.onInterstitialShown();
            AdMobInterstitialAdsWrapper.mInterstitialAd.show();
        }
        else
        {
            AdMobInterstitialAdsWrapper.requestNewInterstitial();
            AdMobInterstitialAdsWrapper.showOfflineInterstitial();
        }
    }
}
