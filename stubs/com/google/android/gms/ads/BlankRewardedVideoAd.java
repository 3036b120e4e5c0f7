/*
 * Part of the AdMob stand-in (not a class of the SDK): the rewarded video behind MobileAds. It
 * loads by the stand-in's network rule; showing reports opened, started, rewarded and closed. A
 * paused ad holds a load's result back until it resumes.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

final class BlankRewardedVideoAd implements RewardedVideoAd {

    final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private final Fill.Pausable delivery = new Fill.Pausable();

    BlankRewardedVideoAd(Context context) {
        this.context = context;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean filled = Fill.load(context, adUnitId, request);
        Runnable result = new Runnable() {
            public void run() {
                loaded = filled;
                if (listener == null)
                    return;
                if (filled)
                    listener.onRewardedVideoAdLoaded();
                else
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        };
        delivery.deliver(result);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Fill.post(new Runnable() {
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
        delivery.pause();
    }

    public void resume(Context context) {
        delivery.resume();
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
        delivery.drop();
    }
}
