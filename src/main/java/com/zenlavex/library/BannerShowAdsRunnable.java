/*
 * Posted to the UI thread by showBanner to start a banner load through
 * AdMobBannerWrapper.showBannerAds.
 */
package com.zenlavex.library;

final class BannerShowAdsRunnable implements Runnable
{
    @Override
    public void run() {
        AdMobBannerWrapper.showBannerAds();
    }
}
