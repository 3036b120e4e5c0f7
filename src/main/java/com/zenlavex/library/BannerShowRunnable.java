/*
 * Switches the banner slot on the UI thread from the offline image to the loaded online ad. It
 * hides the offline views, marks the online ad as showing so showBanner starts no more loads,
 * shows the ad view and resizes the backdrop to the ad's pixel height.
 */
package com.zenlavex.library;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

final class BannerShowRunnable implements Runnable
{
    @Override
    public void run() {

        if(AdMobBannerWrapper.adView != null) {
            // Acts only on the first switch; while the ad view is already visible, nothing
            // changes.
            if (AdMobBannerWrapper.adView.getVisibility() != View.VISIBLE) {

                // Also hides the backdrop, which is shown again below with the new height.
                AdMobBannerWrapper.hideOfflineBannerAds();

                AdMobBannerWrapper.isShowingOnlineAds = true;

                AdMobBannerWrapper.isUsed = true;

                AdMobBannerWrapper.adView.setVisibility(View.VISIBLE);

                // This already runs on the UI thread, so runOnUiThread runs the block at once
                // instead of posting it.
                AdMobBannerWrapper.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // center backdrop
                        if (AdMobBannerWrapper.bannerBackdrop != null) {
                            ViewGroup.LayoutParams params = AdMobBannerWrapper.bannerBackdrop.getLayoutParams();
                            if (AdMobBannerWrapper.isPhone)
                                params.height = AdSize.BANNER.getHeightInPixels(AdMobBannerWrapper.activity);
                            else
                                params.height = AdSize.LEADERBOARD.getHeightInPixels(AdMobBannerWrapper.activity);

                            AdMobBannerWrapper.bannerBackdrop.setLayoutParams(params);
                            AdMobBannerWrapper.bannerBackdrop.invalidate();
                            AdMobBannerWrapper.bannerBackdrop.setVisibility(View.VISIBLE);
                            AdMobBannerWrapper.bannerBackdrop.invalidate();
                        }
                    }
                });
            }
        }
    }
}
