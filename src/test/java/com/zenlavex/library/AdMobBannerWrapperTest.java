/*
 * Robolectric tests that start AppActivity and give AdMobBannerWrapper a test ad unit, a gallery
 * icon as the offline image, a package for the store link and bottom placement. They then call its
 * static show, hide, pause, resume and move methods. Each test checks the visibility, height or
 * gravity of adView, bannerBackdrop and bannerOffline, or the Ads log. Tasks posted to the main
 * looper run only when a test idles it, so tests idle before asserting.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlavex.marbeltrainstation.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.stream.Collectors;

/** The banner, online and offline, as the game's native code drives it. */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerWrapperTest {

    private Activity activity;

    @Before
    public void init() {
        // The wrapper keeps these as static fields, so each test resets them rather than
        // inheriting the previous test's values.
        AdMobBannerWrapper.isBannerShouldShow = false;
        AdMobBannerWrapper.isShowingOnlineAds = false;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // init receives the id of the string resource named device_type in the app's package, or 0
        // if there is none.
        int type = activity.getResources().getIdentifier("device_type", "string", activity.getPackageName());
        AdMobBannerWrapper.init(activity, type, "ca-app-pub-1/1", android.R.drawable.ic_menu_gallery,
                "com.zenlavex.other", Gravity.BOTTOM, true);
    }

    @Test
    public void onlineBannerShowsWithBackdropAtAdHeight() {
        AdMobBannerWrapper.showBanner();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, AdMobBannerWrapper.adView.getVisibility());
        assertEquals(View.VISIBLE, AdMobBannerWrapper.bannerBackdrop.getVisibility());
        assertEquals(View.GONE, AdMobBannerWrapper.bannerOffline.getVisibility());
        // The backdrop takes the online ad's height of 50dp, rounded. For example, density 1.5
        // gives 75 pixels.
        assertEquals(dp(50), AdMobBannerWrapper.bannerBackdrop.getLayoutParams().height);

        AdMobBannerWrapper.hideBanner();
        assertEquals(View.GONE, AdMobBannerWrapper.adView.getVisibility());
        assertEquals(View.GONE, AdMobBannerWrapper.bannerBackdrop.getVisibility());
    }

    @Test
    public void everyBannerLoadIsTaggedForChildren() {
        AdMobBannerWrapper.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        AdMobBannerWrapper.hideBanner();
        AdMobBannerWrapper.showBanner();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two log lines are expected, one per showBanner, each naming the unit and ending
        // "for children". So hiding and showing again makes a fresh request with the same tagging.
        assertEquals(Collections.nCopies(2, "Loading ad for ad unit ca-app-pub-1/1 for children"),
                ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    /**
     * The sw600dp qualifier runs this test on a tablet-sized screen, where the backdrop is
     * expected to be 90dp.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletBannerIsLeaderboard() {
        AdMobBannerWrapper.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dp(90), AdMobBannerWrapper.bannerBackdrop.getLayoutParams().height);
    }

    @Test
    public void pausedBannerLoadsOnResume() {
        // The wrapper is paused first, so showBanner leaves the ad hidden until onResume.
        AdMobBannerWrapper.onPause();
        AdMobBannerWrapper.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, AdMobBannerWrapper.adView.getVisibility());

        AdMobBannerWrapper.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, AdMobBannerWrapper.adView.getVisibility());
    }

    @Test
    public void failedLoadShowsOfflineBannerAfterTwoAndAHalfSeconds() throws Exception {
        // Having no active network is what makes the online load fail here.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        AdMobBannerWrapper.showBanner();
        GameNatives.until(() -> AdMobBannerWrapper.bannerOffline.getVisibility() == View.VISIBLE);
        // The offline banner must appear no sooner than 2500 ms after showBanner.
        assertTrue(System.currentTimeMillis() - start >= 2500);

        // Integer division comes first. For example, 1920 pixels gives 19 times 11, which is 209
        // rather than 211.
        int height = activity.getResources().getDisplayMetrics().heightPixels / 100 * 11;
        assertEquals(View.VISIBLE, AdMobBannerWrapper.bannerBackdrop.getVisibility());
        assertEquals(height, AdMobBannerWrapper.bannerBackdrop.getLayoutParams().height);
        assertEquals(height, AdMobBannerWrapper.bannerOffline.getLayoutParams().height);
        assertEquals(View.GONE, AdMobBannerWrapper.adView.getVisibility());

        AdMobBannerWrapper.bannerOffline.performClick();
        // A tap opens the market page of the package given to init.
        assertEquals("market://details?id=com.zenlavex.other",
                shadowOf(activity).getNextStartedActivity().getDataString());

        AdMobBannerWrapper.hideBanner();
        assertEquals(View.GONE, AdMobBannerWrapper.bannerOffline.getVisibility());
        assertEquals(View.GONE, AdMobBannerWrapper.bannerBackdrop.getVisibility());
    }

    @Test
    public void offlineBannerAndBackdropMoveBetweenEdges() {
        // Only the offline banner and the backdrop are checked, and both keep centered gravity at
        // either edge.
        AdMobBannerWrapper.changeBannerToTop();
        assertEquals(Gravity.CENTER | Gravity.TOP, gravity(AdMobBannerWrapper.bannerOffline));
        assertEquals(Gravity.CENTER | Gravity.TOP, gravity(AdMobBannerWrapper.bannerBackdrop));

        AdMobBannerWrapper.changeBannerToBottom();
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, gravity(AdMobBannerWrapper.bannerOffline));
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, gravity(AdMobBannerWrapper.bannerBackdrop));
    }

    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    private int dp(int dp) {
        // Rounds to nearest, so for positive values it agrees with a conversion that adds 0.5 and
        // truncates.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
