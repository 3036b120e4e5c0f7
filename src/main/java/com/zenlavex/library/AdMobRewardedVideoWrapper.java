/*
 * Loads AdMob rewarded videos through the shared RewardedVideoAd instance and reports earned
 * rewards to native code through onVideoSuccess. init stores the unit id and kids flag, gets the
 * instance, posts the first load and sets the listener. The listener keeps isLoaded current, loads
 * again after each close and retries a failed load after 2.5 seconds. The Activity lifecycle
 * overrides pass pause, resume and destroy to the same instance.
 */
package com.zenlavex.library;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobRewardedVideoWrapper extends Activity {

    private static Activity activity;
    public static RewardedVideoAd mAd;
    /**
     * Cached load state: set to true on load and refreshed from mAd on the UI thread by
     * isRewardedVideoLoaded.
     */
    private static boolean isLoaded = false;
    private static String REWARDED_VIDEO_KEY = "";

    private static boolean isDirectedForKids = false;

    public static void init(final Activity act, String unitIDKey, boolean directedForKids)
    {
        activity = act;
        REWARDED_VIDEO_KEY = unitIDKey;
        isDirectedForKids = directedForKids;

        mAd = MobileAds.getRewardedVideoAdInstance(activity);

        loadRewardedVideoAd();

        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            public void onRewardedVideoAdLoaded()
            {
                isLoaded = true;
            }

            public void onRewardedVideoAdOpened() {

            }

            public void onRewardedVideoStarted() {

            }

            public void onRewardedVideoAdClosed()
            {
                // Refreshes isLoaded, then requests the next video.
                isRewardedVideoLoaded();
                loadRewardedVideoAd();
            }

            // The reward amount and type are not passed on; native code only learns that a reward
            // was granted.
            public void onRewarded(RewardItem reward) {
                onVideoSuccess();
            }

            public void onRewardedVideoAdLeftApplication() {

            }

            public void onRewardedVideoAdFailedToLoad(int errorCode)
            {
                // Retried after 2.5 seconds, so an offline device keeps trying without a tight loop.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loadRewardedVideoAd();
                    }
                }, 2500);
            }
        });

    }

    /**
     * Every load uses the same unit id; the kids flag adds the child-directed tag.
     */
    private static void loadRewardedVideoAd()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AdRequest adRequest;

                if(isDirectedForKids)
                {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                            .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                            .tagForChildDirectedTreatment(true)
                            .build();
                }
                else
                {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                            .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                            .build();
                }

                mAd.loadAd(REWARDED_VIDEO_KEY, adRequest);

            }
        });
    }

    /**
     * When called on the UI thread, the refresh runs at once and the result is current. From
     * another thread, the refresh is posted and the method returns the value cached before it.
     */
    public static boolean isRewardedVideoLoaded()
    {

        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                isLoaded = mAd.isLoaded();
            }
        });

        return isLoaded;
    }

    /**
     * Implemented in native code through JNI.
     */
    public static native void onVideoSuccess();

    /**
     * Does nothing if no video is loaded, and starts no load in that case.
     */
    public static void showRewardedVideo()
    {

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mAd.isLoaded())
                {
                    mAd.show();
                }
            }
        });
    }

    /**
     * These overrides apply only when this class runs as an activity, and they pass that activity,
     * not the stored one, to mAd.
     */
    @Override
    public void onResume()
    {
        mAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        mAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        mAd.destroy(this);
        super.onDestroy();
    }
}
