/*
 * Shows the triggered interstitial only when it is loaded; otherwise does nothing and starts no
 * load.
 */
package com.zenlavex.library;

final class TriggeredShowRunnable implements Runnable
{
    @Override
    public void run() {
        if (AdMobTriggeredAdsWrapper.mInterstitialAd.isLoaded())
        {
            AdMobTriggeredAdsWrapper.mInterstitialAd.show();
        }
    }
}
