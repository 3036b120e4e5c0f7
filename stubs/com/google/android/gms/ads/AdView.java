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
    private final Fill.Pausable delivery = new Fill.Pausable();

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
        final boolean filled = Fill.load(getContext(), adUnitId, request);
        Runnable result = new Runnable() {
            public void run() {
                if (filled)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        };
        delivery.deliver(result);
    }

    public void pause() {
        delivery.pause();
    }

    public void resume() {
        delivery.resume();
    }
}
