/*
 * Shows the offline banner image, sized to a fixed share of screen height, with the backdrop
 * behind it, and then loads the online banner again. It runs on the UI thread from
 * AdMobBannerWrapper.showOfflineBannerAds and reads and writes the wrapper's static views and
 * flags.
 */
package com.zenlavex.library;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

final class BannerLoadAdRunnable implements Runnable
{
    @Override
    public void run() {
        // Cleared so a later showBanner can start a new online load while the offline image is up.
        AdMobBannerWrapper.isShowingOnlineAds = false;

        if (AdMobBannerWrapper.bannerOffline != null)
        {
            AdMobBannerWrapper.bannerOffline.setBackgroundResource(AdMobBannerWrapper.BANNER_OFFLINE);
            AdMobBannerWrapper.bannerOffline.setVisibility(View.VISIBLE);
        }


        if (AdMobBannerWrapper.bannerBackdrop != null)
        {
            // Match the 728x90 leaderboard format; only their ratio is used, to derive the offline
            // width from its height.
            int leaderboardWidth = 728;
            int leaderboardHeight = 90;

            DisplayMetrics dm = new DisplayMetrics();
            AdMobBannerWrapper.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;

            // This is integer division. For a height of 1920, onePercent = 19, offlineHeight = 209
            // px, scale is about 2.32 and offlineWidth is about 1690 px.
            float onePercent = height / 100;
            float offlineHeight = onePercent * 11;

            float scale = offlineHeight / leaderboardHeight;
            float offlineWidth = leaderboardWidth * scale;

            AdMobBannerWrapper.bannerBackdrop.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = AdMobBannerWrapper.bannerBackdrop.getLayoutParams();
            params.height = (int) offlineHeight;
            AdMobBannerWrapper.bannerBackdrop.setLayoutParams(params);
            AdMobBannerWrapper.bannerBackdrop.invalidate();

            // The offline image takes the backdrop's height and a width that keeps the 728:90
            // shape.
            AdMobBannerWrapper.bannerOffline.getLayoutParams().height = (int) offlineHeight;
            AdMobBannerWrapper.bannerOffline.getLayoutParams().width = (int) offlineWidth;
        }

        // Loads the online banner again; if it succeeds, onAdLoaded ignores it while
        // isBannerShouldShow is false.
        AdMobBannerWrapper.adView.loadAd(AdMobBannerWrapper.adRequest);
    }
}
