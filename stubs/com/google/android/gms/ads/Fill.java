/*
 * Part of the AdMob stand-in (not a class of the SDK): the rule that every stand-in load follows,
 * and the main thread that every callback comes on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class Fill {

    private Fill() {
    }

    /**
     * Logs the load, and whether its request is tagged for children; a blank ad fills while the
     * device reports a connected network.
     */
    static boolean load(Context context, String adUnitId, AdRequest request) {
        Log.i("Ads", "Loading ad for ad unit " + adUnitId + (request.childDirected ? " for children" : ""));
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Holds a load's result while its ad is paused, and posts it when the ad resumes. */
    static final class Pausable {
        private boolean paused;
        private Runnable heldResult;

        void deliver(Runnable result) {
            if (paused)
                heldResult = result;
            else
                post(result);
        }

        void pause() {
            paused = true;
        }

        void resume() {
            paused = false;
            if (heldResult != null) {
                post(heldResult);
                heldResult = null;
            }
        }

        void drop() {
            heldResult = null;
        }
    }
}
