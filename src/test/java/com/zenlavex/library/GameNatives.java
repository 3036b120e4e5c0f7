/*
 * Shadow methods replace the wrappers' native callbacks so that tests can assert, in order, on
 * what the game would have been told, through the shared calls list. Tests call reset() before
 * each case because the lists are static and outlive a test. until() and awaitPost() let a test
 * wait on work that finishes off the main thread and reaches the main looper as a post, which
 * Robolectric runs only when told to.
 */
package com.zenlavex.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's native callbacks, played by the tests: shadows (listed in robolectric.properties)
 * that record each call in {@link #calls}. IAP.getSKUList registers {@link #items} and
 * {@link #subs}, as the game does.
 */
public final class GameNatives {

    /**
     * Synchronized, so that appends and the reads in until() conditions don't interleave when they
     * come from different threads.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by a test before it initialises IAP; these are plain lists, read only when getSKUList
     * runs.
     */
    public static final List<String> items = new ArrayList<String>();
    public static final List<String> subs = new ArrayList<String>();

    static void reset() {
        calls.clear();
        items.clear();
        subs.clear();
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass, so one that already holds returns at once
        // without idling; otherwise each pass idles, sleeps 10 ms and checks again, and the
        // deadline turns a condition that never holds into a failure rather than a hang.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // A worker's result stays queued on the main looper until idled, so without this a
            // condition on calls made by those results would never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next post to the main looper (a worker's result), then runs it. */
    static void awaitPost() throws InterruptedException {
        // A non-idle looper means something was posted; waiting for that first keeps the idle
        // below from running before the worker has posted.
        until(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(AdMobInterstitialAdsWrapper.class)
    public static class Interstitial {
        @Implementation
        protected static void onInterstitialShown() {
            calls.add("interstitial shown");
        }

        @Implementation
        protected static void onInterstitialDismissed() {
            calls.add("interstitial dismissed");
        }
    }

    /** Extends ShadowActivity: the wrapper is an Activity too. */
    @Implements(AdMobRewardedVideoWrapper.class)
    public static class RewardedVideo extends ShadowActivity {
        @Implementation
        protected static void onVideoSuccess() {
            calls.add("video success");
        }
    }

    @Implements(ChartboostWrapper.class)
    public static class Chartboost {
        @Implementation
        protected static void onInterstitialShown() {
            calls.add("chartboost shown");
        }
    }

    @Implements(IAP.class)
    public static class Iap {
        @Implementation
        protected static void getSKUList() {
            // Registers type 0 for each in-app item and type 1 for each subscription, in list
            // order.
            for (String sku : items)
                IAP.registerSKU(0, sku);
            for (String sku : subs)
                IAP.registerSKU(1, sku);
        }

        @Implementation
        protected static void setOwnedSKU(String sku) {
            calls.add("owned " + sku);
        }

        @Implementation
        protected static void onPurchaseSuccess(String sku) {
            calls.add("purchased " + sku);
        }

        @Implementation
        protected static void onConsumeSuccess(String sku) {
            calls.add("consumed " + sku);
        }

        @Implementation
        protected static void onSubscriptionEnd(String sku) {
            calls.add("subscription end " + sku);
        }
    }

    @Implements(IAPWrapper.class)
    public static class IapWrapper {
        @Implementation
        protected static void onAdsRemoved() {
            calls.add("ads removed");
        }

        @Implementation
        protected static void onProductRequested(boolean removeAds, boolean subscribe) {
            calls.add("product requested " + removeAds + " " + subscribe);
        }

        @Implementation
        protected static void setRemoveAdsSKU(String sku, String price) {
            calls.add("remove ads sku " + sku + " " + price);
        }
    }
}
