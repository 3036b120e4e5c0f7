/*
 * Wraps Firebase Analytics for static event and screen logging and, as a messaging service, logs
 * the sender of each push message it receives. init must run first, because the logging methods
 * use the analytics instance and the activity it stores.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseWrapper extends FirebaseMessagingService {

    private static FirebaseAnalytics mFirebaseAnalytics;

    private String TAG = "PUSH";

    private static Activity activity;

    public static void init(Activity act)
    {
        activity = act;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    /**
     * Every event is logged under the APP_OPEN event name; category becomes the parameter key and
     * name its value.
     */
    private static void logAppEvent(String category, String name) {

        Bundle params = new Bundle();
        params.putString(category, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    private static void logAppScreen(String screenName) {

        // Passing null keeps the default class name for the screen.
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
    }

    public static void logEvent(String category, String name) {

        logAppEvent(category, name);
    }

    public static void logScreen(String screenName) {

        logAppScreen(screenName);
    }
}
