/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: a banner view
 * that shows a blank ad of its size. A paused view holds a load's result back until it resumes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private Runnable heldResult;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        setMinimumWidth(adSize.getWidthInPixels(getContext()));
        setMinimumHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = Fill.load(getContext(), adUnitId);
        Runnable result = new Runnable() {
            public void run() {
                if (filled)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        };
        if (paused)
            heldResult = result;
        else
            Fill.post(result);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (heldResult != null) {
            Fill.post(heldResult);
            heldResult = null;
        }
    }
}
