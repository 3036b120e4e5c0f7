/*
 * Checks FirebaseWrapper's analytics calls and push handling by reading what they log through
 * Robolectric's ShadowLog. Analytics needs init with a running AppActivity first; the push test
 * instead builds FirebaseWrapper as a service and hands it a messaging intent.
 */
package com.zenlavex.library;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenlavex.marbeltrainstation.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Analytics events and screens, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseWrapperTest {

    @Test
    public void eventsAreLoggedAsAppOpenAndScreensAreSet() {
        FirebaseWrapper.init(Robolectric.buildActivity(AppActivity.class).setup().get());
        FirebaseWrapper.logEvent("level", "3");
        FirebaseWrapper.logScreen("menu");

        // The event is logged as app_open carrying level=3 rather than under its own name, and the
        // screen name is paired with the activity's class name.
        assertTrue(logged("FirebaseAnalytics", "Logging event: app_open level=3"));
        assertTrue(logged("FirebaseAnalytics", "Current screen: menu (AppActivity)"));
    }

    @Test
    public void pushMessageLogsSender() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890");
        Robolectric.buildService(FirebaseWrapper.class, message).create().startCommand(0, 1);

        assertTrue(logged("PUSH", "From: 1234567890"));
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
