/*
 * Drives ChartboostWrapper through the same entry points the game uses and checks the result on
 * the Chartboost class on the test classpath. That class fills its per-location cache only when a
 * posted task runs on the main looper. Each test starts a fresh AppActivity and calls init() to
 * start Chartboost with an offline image and a package for the cross promotion. It then runs the
 * main looper with idle() whenever a cache fill must land. Shows are counted from Chartboost's log
 * lines, and native callbacks from GameNatives.calls, which start() clears.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.zenlavex.library.libadmob.R;
import com.zenlavex.marbeltrainstation.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Chartboost, and its cross interstitial, as the game's native code drives it. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostWrapperTest {

    /**
     * Any framework drawable will do; the offline dialog's background is compared to it by
     * resource id.
     */
    private static final int OFFLINE_IMAGE = android.R.drawable.ic_dialog_map;

    private Activity activity;

    @Before
    public void start() {
        // GameNatives.calls is static, so without this a call recorded by an earlier test would
        // break the list comparisons.
        GameNatives.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void showInterstitialIDShowsWhenCachedElseCaches() {
        init();
        ChartboostWrapper.showInterstitialID();
        assertEquals(0, shows());
        // The first call found nothing cached and only asked for a cache; the fill is a posted
        // task, so hasInterstitial turns true only after the looper runs.
        idle();
        assertTrue(Chartboost.hasInterstitial("Default"));

        ChartboostWrapper.showInterstitialID();
        assertEquals(1, shows());
        // The show used up the cached ad; any re-cache it starts is only posted, and the looper
        // has not run since.
        assertFalse(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void showInterstitialENShowsOnEveryFourthCall() {
        init();
        idle();
        for (int call = 1; call <= 8; call++) {
            ChartboostWrapper.showInterstitialEN();
            idle();
            // Integer division gives the expected count: calls 1 to 3 give 0 shows, call 4 gives
            // 1, calls 5 to 7 stay at 1, and call 8 gives 2; idling after each call lets any cache
            // fill land before the next call.
            assertEquals(call / 4, shows());
        }
    }

    @Test
    public void nativeShowInterstitialTellsGameAndShows() throws Exception {
        init();
        idle();
        showInterstitial();
        assertEquals(Arrays.asList("chartboost shown"), GameNatives.calls);
        assertEquals(1, shows());
    }

    @Test
    public void nativeShowInterstitialWithNothingCachedCachesAndShowsOfflineOne() throws Exception {
        // With no active network, the cache fill posted by init adds nothing, so the native show
        // finds nothing cached.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        init();
        idle();
        showInterstitial();

        // No "chartboost shown" callback reaches the game; instead a dialog shows, with the image
        // given to init as its layout_root background.
        assertTrue(GameNatives.calls.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(OFFLINE_IMAGE,
                shadowOf(dialog.findViewById(R.id.layout_root).getBackground()).getCreatedFromResId());
    }

    @Test
    public void crossInterstitialShowsOfflineDialogForPackage() {
        init();
        ChartboostWrapper.showCrossInterstitial();
        // Clicking the dialog opens the store page for the package given to init.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_root).performClick();
        assertEquals("market://details?id=com.zenlavex.other",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void init() {
        ChartboostWrapper.initWithKey(activity, "app-id", "app-signature", OFFLINE_IMAGE, "com.zenlavex.other");
    }

    /** What the game's native code calls; private on the Java side. */
    private static void showInterstitial() throws Exception {
        // getDeclaredMethod finds the private method and setAccessible lets the test call it;
        // invoke takes a null target because the method is static.
        Method show = ChartboostWrapper.class.getDeclaredMethod("showInterstitial");
        show.setAccessible(true);
        show.invoke(null);
    }

    private static long shows() {
        // Counts log lines under the Chartboost tag that report a show at the Default location,
        // the only location these tests check.
        return ShadowLog.getLogsForTag("Chartboost").stream()
                .filter(log -> log.msg.startsWith("Showing interstitial at Default")).count();
    }

    private static void idle() {
        // Runs every task posted to the main looper, such as Chartboost's cache fills.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
