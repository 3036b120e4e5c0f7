/*
 * Robolectric tests of the AdMob interstitial, offline interstitial, triggered ad and rewarded
 * video wrappers, driven through their static init, show and readiness methods on an AppActivity.
 * Network state is switched by replacing the shadow ConnectivityManager's active network.
 * Callbacks to the game's native side are checked through GameNatives.calls, which is reset before
 * each test. Loads and callbacks run when idle drains the main looper. Where a load must be
 * retried after the network returns, the test passes a condition to GameNatives.until.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zenlavex.library.libadmob.R;
import com.zenlavex.marbeltrainstation.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The AdMob interstitials, the offline interstitial and the rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class AdMobWrappersTest {

    /**
     * This is a framework drawable, so the test can compare the dialog background's resource id
     * with it.
     */
    private static final int OFFLINE_IMAGE = android.R.drawable.ic_dialog_map;

    private Activity activity;
    private ConnectivityManager connectivity;
    private NetworkInfo online;

    @Before
    public void start() {
        GameNatives.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that network(true) restores the network the activity started with.
        online = connectivity.getActiveNetworkInfo();
    }

    @Test
    public void loadedInterstitialShowsAndReloadsAfterClose() {
        AdMobInterstitialAdsWrapper.init(activity, "ca-app-pub-1/2", OFFLINE_IMAGE, "com.zenlavex.other", false);
        idle();
        AdMobInterstitialAdsWrapper.showIntersititialAds();
        // Right after show, the ad reports not loaded. Idling then runs its callbacks and a new
        // load.
        assertFalse(AdMobInterstitialAdsWrapper.mInterstitialAd.isLoaded());
        idle();

        // The native side hears "shown" and then "dismissed", in that order.
        assertEquals(Arrays.asList("interstitial shown", "interstitial dismissed"), GameNatives.calls);
        assertTrue(AdMobInterstitialAdsWrapper.mInterstitialAd.isLoaded());
    }

    @Test
    public void missingInterstitialReloadsAndShowsOfflineOne() {
        // The network is off during init, so the first load fails and nothing is loaded when show
        // is called.
        network(false);
        AdMobInterstitialAdsWrapper.init(activity, "ca-app-pub-1/2", OFFLINE_IMAGE, "com.zenlavex.other", false);
        idle();
        network(true);
        AdMobInterstitialAdsWrapper.showIntersititialAds();
        idle();

        // No native callback fires. Instead the offline dialog is showing, and a new load has
        // succeeded with the network back.
        assertTrue(GameNatives.calls.isEmpty());
        assertTrue(AdMobInterstitialAdsWrapper.mInterstitialAd.isLoaded());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineInterstitialShowsImageOpensStoreAndCloses() {
        AdMobInterstitialAdsWrapper.init(activity, "ca-app-pub-1/2", OFFLINE_IMAGE, "com.zenlavex.other", false);
        AdMobInterstitialAdsWrapper.showOfflineInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(R.id.layout_root);
        // The background must have been built from the image passed to init.
        assertEquals(OFFLINE_IMAGE, shadowOf(root.getBackground()).getCreatedFromResId());

        root.performClick();
        assertEquals("market://details?id=com.zenlavex.other",
                shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.btnCloseAds).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storePageOpensOnTheWebWithoutMarketApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zenlavex.other"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With activity checking on, Robolectric starts only intents that some activity resolves.
        // Registering a browser for the http page makes that page the one that opens in place of
        // the market link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);

        AdMobInterstitialAdsWrapper.init(activity, "ca-app-pub-1/2", OFFLINE_IMAGE, "com.zenlavex.other", false);
        AdMobInterstitialAdsWrapper.showOfflineInterstitial();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_root).performClick();

        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void triggeredAdIsReadyAfterLoadAndNotAfterClose() throws Exception {
        AdMobTriggeredAdsWrapper.init(activity, "ca-app-pub-1/3", true);
        // The triggered ad is not ready before the looper runs the load.
        assertFalse(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());
        idle();
        assertTrue(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());

        // With the network off during show, the ad is not ready again until the network returns.
        network(false);
        AdMobTriggeredAdsWrapper.showTriggeredAds();
        idle();
        assertFalse(AdMobTriggeredAdsWrapper.isTriggeredAdsReady());

        network(true);
        GameNatives.until(AdMobTriggeredAdsWrapper::isTriggeredAdsReady);
    }

    @Test
    public void rewardedVideoLoadsInitUnitAndRewardsOnce() {
        AdMobRewardedVideoWrapper.init(activity, "ca-app-pub-1/4", false);
        idle();
        assertTrue(AdMobRewardedVideoWrapper.isRewardedVideoLoaded());
        // The Ads log shows that the load used the unit given to init.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> log.msg.equals("Loading ad for ad unit ca-app-pub-1/4")));

        AdMobRewardedVideoWrapper.showRewardedVideo();
        idle();
        // Exactly one reward callback is expected, and a new video is loaded afterwards.
        assertEquals(Arrays.asList("video success"), GameNatives.calls);
        assertTrue(AdMobRewardedVideoWrapper.isRewardedVideoLoaded());
    }

    @Test
    public void rewardedVideoFailedOfflineLoadsOnceOnline() throws Exception {
        network(false);
        AdMobRewardedVideoWrapper.init(activity, "ca-app-pub-1/4", false);
        idle();
        assertFalse(AdMobRewardedVideoWrapper.isRewardedVideoLoaded());

        network(true);
        GameNatives.until(AdMobRewardedVideoWrapper::isRewardedVideoLoaded);
    }

    @Test
    public void destroyingRewardedVideoWrapperDropsTheVideo() {
        AdMobRewardedVideoWrapper.init(activity, "ca-app-pub-1/4", false);
        idle();
        // Taking the wrapper's own activity through to destroy drops the loaded video.
        Robolectric.buildActivity(AdMobRewardedVideoWrapper.class).setup().pause().stop().destroy();
        assertFalse(AdMobRewardedVideoWrapper.isRewardedVideoLoaded());
    }

    private void network(boolean connected) {
        // A null active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? online : null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
