package com.zenlavex.library;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenlavex.library.libadmob.R;

/**
 * Shows the offline interstitial over the activity: the image fills layout_root, a tap on it opens
 * the store page of the package, and btnCloseAds closes the dialog.
 */
final class OfflineInterstitialRunnable implements Runnable
{
    private final Activity activity;
    private final int image;
    private final String packageName;

    OfflineInterstitialRunnable(Activity activity, int image, String packageName)
    {
        this.activity = activity;
        this.image = image;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.custom_dialog_ads);

        View root = dialog.findViewById(R.id.layout_root);
        root.setBackgroundResource(image);
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AdMobBannerWrapper.openOtherApp(activity, packageName);
            }
        });

        dialog.findViewById(R.id.btnCloseAds).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
