/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: hands out the
 * application's one rewarded-video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static BlankRewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null || rewardedVideoAd.context != context.getApplicationContext())
            rewardedVideoAd = new BlankRewardedVideoAd(context.getApplicationContext());
        return rewardedVideoAd;
    }
}
