package com.zenlavex.library;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs on the UI thread after a failed load. It shows the offline banner at 11% of screen height
 * with a 728:90 aspect ratio, then retries the online load.
 */
final class BannerLoadAdRunnable implements Runnable
{
    @Override
    public void run() {
        AdMobBannerWrapper.isShowingOnlineAds = false;

        if (AdMobBannerWrapper.bannerOffline != null)
        {
            AdMobBannerWrapper.bannerOffline.setBackgroundResource(AdMobBannerWrapper.BANNER_OFFLINE);
            AdMobBannerWrapper.bannerOffline.setVisibility(View.VISIBLE);
        }


        if (AdMobBannerWrapper.bannerBackdrop != null)
        {
            int nw = 728;
            int nh = 90;

            DisplayMetrics dm = new DisplayMetrics();
            AdMobBannerWrapper.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;

            // This is integer division. For a height of 1920, one = 19, heighttt = 209 px, perc is
            // about 2.32 and nWidht is about 1690 px.
            float one = height / 100;
            float heighttt = one * 11;

            float perc = heighttt / nh;
            float nWidht = nw * perc;

            AdMobBannerWrapper.bannerBackdrop.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = AdMobBannerWrapper.bannerBackdrop.getLayoutParams();
            params.height = (int) heighttt;
            AdMobBannerWrapper.bannerBackdrop.setLayoutParams(params);
            AdMobBannerWrapper.bannerBackdrop.invalidate();

            AdMobBannerWrapper.bannerOffline.getLayoutParams().height = (int) heighttt;
            AdMobBannerWrapper.bannerOffline.getLayoutParams().width = (int) nWidht;
        }

        // The timer cleared isBannerShouldShow, so this reload is shown only if showBanner is
        // called again.
        AdMobBannerWrapper.adView.loadAd(AdMobBannerWrapper.adRequest);
    }
}
