/*
 * Manages one banner slot that shows either an AdMob banner or a local offline image that opens a
 * store page, with a dimmed backdrop behind either. init stores settings in static fields, adds
 * the backdrop and offline button to the activity's content view, then createBanner builds the
 * AdView and request on the UI thread. showBanner sets isBannerShouldShow and posts a load;
 * onAdLoaded swaps to the online banner through BannerShowRunnable, while onAdFailedToLoad falls
 * back after 2.5 seconds to the offline banner through BannerLoadAdRunnable, which also loads
 * again. All state is static, and the other public methods do nothing until init has run.
 */
package com.zenlavex.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobBannerWrapper{

        /**
         * The activity whose content view hosts the backdrop, offline button and ad view; every
         * view change is posted to its UI thread.
         */
        static Activity activity;
        /**
         * True while the caller wants a banner; the load callbacks check it, so a result arriving
         * after hideBanner shows nothing. The offline fallback clears it, so a load that succeeds
         * after the fallback does not replace the offline image until showBanner is called again.
         */
        public static boolean isBannerShouldShow = false;
        /**
         * Set by BannerShowRunnable when the online banner becomes visible and cleared by the
         * offline fallback and hideBannerAds; showBanner starts no load while it is true.
         */
        static boolean isShowingOnlineAds = false;
        static AdView adView;
        static boolean isUsed = false;
        /**
         * Shared request used by every banner load; createBanner builds it and showBanner replaces
         * it.
         */
        static AdRequest adRequest;
        private static String BANNER_KEY = "";
        private static int BANNER_GRAVITY = Gravity.TOP;
        private static int adHeight = 95;
        /**
         * Chooses the BANNER size over LEADERBOARD for both the ad and the backdrop height.
         */
        static boolean isPhone = true;
        private static boolean isDirectedForKids = false;

        static ImageButton bannerOffline;
        static ImageButton bannerBackdrop;
        /**
         * Drawable resource id of the offline banner image; BannerLoadAdRunnable applies it again
         * each time the fallback shows.
         */
        public static int BANNER_OFFLINE;

        /**
         * Kept so changeBannerToTop and changeBannerToBottom can edit the gravity of views that
         * are already added.
         */
        private static FrameLayout.LayoutParams bannerOfflineParams;
        private  static FrameLayout.LayoutParams bannerBackdropParams;

        /**
         * type is a string resource id whose text selects phone or tablet sizes. Calling init
         * again adds a new set of views to the content view without removing the earlier ones.
         */
        public static void init(Activity act, int type, String bannerKey, int BANNER_OFFLINE, final String offlinePackageName,
                                int gravity, boolean directedForKids)
        {
            activity = act;
            BANNER_KEY = bannerKey;
            BANNER_GRAVITY = gravity;
            isDirectedForKids = directedForKids;

            String size = act.getResources().getString(type);

            // Only the exact string "phone" selects phone sizes; any other text, including a
            // different case, selects the tablet values 108 and LEADERBOARD.
            if(size.equals("phone"))
            {
                isPhone=true;
                adHeight = 95;
            }
            else
            {
                isPhone=false;
                adHeight = 108;
            }

            AdMobBannerWrapper.BANNER_OFFLINE = BANNER_OFFLINE;

            bannerOfflineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);

            bannerBackdropParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);

            // Gravity.CENTER is 0x11; OR-ing TOP (0x30) gives 0x31, which reads as TOP plus
            // CENTER_HORIZONTAL because TOP's vertical bits already contain CENTER_VERTICAL.
            // BOTTOM works the same way.
            bannerOfflineParams.gravity =  Gravity.CENTER | gravity ;
            bannerBackdropParams.gravity =  Gravity.CENTER | gravity;

            // Added before the offline button and the ad view, so in the content frame it is drawn
            // beneath both.
            bannerBackdrop = new ImageButton(activity);
            // Semi-transparent black strip, alpha 150 of 255, that starts hidden.
            bannerBackdrop.setBackgroundColor(Color.argb(150, 0, 0, 0));
            bannerBackdrop.setVisibility(View.GONE);
            bannerBackdrop.invalidate();

            activity.addContentView(bannerBackdrop, bannerBackdropParams);

            bannerOffline = new ImageButton(activity);
            bannerOffline.setBackgroundResource(BANNER_OFFLINE);

            // Tapping the offline image opens the store listing of offlinePackageName.
            bannerOffline.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    openOtherApp(activity, offlinePackageName);
                }
            });

            activity.addContentView(bannerOffline, bannerOfflineParams);

            // Stays hidden until a failed load brings up the fallback.
            bannerOffline.setVisibility(View.GONE);

            // Posted to the UI thread, so if init runs on another thread, adView can still be null
            // right after init returns.
            createBanner();
        }


        private static void createBanner()
        {
            activity.runOnUiThread(new Runnable() {
                public void run()
                {
                    // Both branches add the same two test devices; the kids branch also tags the
                    // request as child-directed.
                    if(isDirectedForKids)
                    {
                        adRequest = new AdRequest.Builder()
                                .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                                .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                                .tagForChildDirectedTreatment(true)
                                .build();
                    }
                    else
                    {
                        adRequest = new AdRequest.Builder()
                                .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                                .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3")
                                .build();
                    }
                    // Created once; every later load reuses this view with adRequest.
                    adView = new AdView(activity);

                    if(isPhone)
                        adView.setAdSize(AdSize.BANNER);
                    else
                        adView.setAdSize(AdSize.LEADERBOARD);

                    adView.setAdUnitId(BANNER_KEY);

                    adView.setAdListener(new AdListener() {
                        public void onAdClosed()
                        {
                            super.onAdClosed();
                        }

                        public void onAdFailedToLoad(int errorCode)
                        {
                            super.onAdFailedToLoad(errorCode);
                            // The fallback happens only if a banner is still wanted, and the flag
                            // is checked again after 2.5 seconds because hideBanner may run in
                            // between.
                            if(isBannerShouldShow) {
                                // The Timer thread calls showOfflineBannerAds, which posts the
                                // view work back to the UI thread.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if(isBannerShouldShow) {
                                            isBannerShouldShow=false;
                                            showOfflineBannerAds();
                                        }
                                    }
                                }, 2500);
                            }
                        }

                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // Ignored when no banner is wanted, including after the offline
                            // fallback has cleared the flag.
                            if (isBannerShouldShow)
                            {
                                hideOfflineBannerAds();
                                showOnlineBannerAds();

                                // center backdrop

                                if (bannerBackdrop != null)
                                {
                                    // Resized to the ad size's pixel height, so the strip matches
                                    // the online banner rather than the taller offline image.
                                    bannerBackdrop.setVisibility(View.VISIBLE);

                                    ViewGroup.LayoutParams params = bannerBackdrop.getLayoutParams();

                                    if(isPhone)
                                        params.height = AdSize.BANNER.getHeightInPixels(activity);
                                    else
                                        params.height = AdSize.LEADERBOARD.getHeightInPixels(activity);

                                    bannerBackdrop.setLayoutParams(params);
                                    bannerBackdrop.invalidate();
                                }
                            }
                        }
                    });

                    FrameLayout.LayoutParams bannerAdLayout = new FrameLayout.LayoutParams(
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

                    // Same gravity as the offline views, so the online and offline banners take
                    // the same place.
                    bannerAdLayout.gravity =  Gravity.CENTER |BANNER_GRAVITY;

                    activity.addContentView(adView, bannerAdLayout);

                    // Hidden until BannerShowRunnable shows it after a successful load.
                    adView.setVisibility(View.GONE);

                    isUsed=false;
                }
            });
        }

        private static void showOfflineBannerAds()
        {
            // BannerLoadAdRunnable shows the offline image and starts another load of the online
            // banner.
            activity.runOnUiThread(new BannerLoadAdRunnable());
        }

        /**
         * Loads only when the ad view exists and a banner is wanted; the result arrives in the
         * AdListener.
         */
        static void showBannerAds()
        {

            if(adView != null) {

                if (isBannerShouldShow)
                    adView.loadAd(adRequest);
            }
        }

        private static void showOnlineBannerAds()
        {
            activity.runOnUiThread(new BannerShowRunnable());
        }
        static void hideOfflineBannerAds()
        {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    if(bannerOffline != null) {
                        bannerOffline.setVisibility(View.GONE);
                    }

                    if(bannerBackdrop != null)
                        bannerBackdrop.setVisibility(View.GONE);
                }
            });
        }

        /**
         * The flags are cleared at once on the calling thread, so pending callbacks and the
         * fallback timer see them; the views are hidden later on the UI thread.
         */
        private static void hideBannerAds() {

            isBannerShouldShow=false;
            isShowingOnlineAds=false;

            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if(adView != null)
                    {
                        adView.setVisibility(View.GONE);

                        if(bannerOffline != null)
                            bannerOffline.setVisibility(View.GONE);

                        if(bannerBackdrop != null)
                            bannerBackdrop.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Tries the store app's market URI first; if no activity handles it, opens the same
         * listing over http in a browser.
         */
        static void openOtherApp(Activity activity, String packageName)
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
            catch (ActivityNotFoundException e)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        /**
         * Sets the flag even when no load is started, so a pending success or failure still acts
         * on it. A load is posted only when no online banner is showing and the ad view is hidden.
         */
        public static void showBanner() {

            if(activity != null) {
                isBannerShouldShow = true;
                if (adView != null && !isShowingOnlineAds) {
                    if (adView.getVisibility() != View.VISIBLE) {
                        activity.runOnUiThread(new BannerShowAdsRunnable());
                        // Replaces the shared request that later loads use, keeping the
                        // child-directed tag. When this runs on the UI thread, the load posted just
                        // above has already used the previous request.
                        AdRequest.Builder builder = new AdRequest.Builder()
                                .addTestDevice("3F92BB548ED7C9907ADBD48E0D04156B")
                                .addTestDevice("04488556B4D9C54E6BCB648EBFBD17F3");
                        if(isDirectedForKids)
                            builder.tagForChildDirectedTreatment(true);
                        adRequest = builder.build();
                    }
                }
            }
        }

        public static void hideBanner() {
            if(activity != null)
                hideBannerAds();
        }

        /**
         * Edits the gravity of the stored params of the offline image and backdrop in place, on
         * the UI thread.
         */
        public static void  changeBannerToTop() {

            if(activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if(bannerOfflineParams != null && bannerBackdropParams != null)
                        {
                            bannerOfflineParams.gravity = (Gravity.CENTER | Gravity.TOP);
                            bannerBackdropParams.gravity = (Gravity.CENTER | Gravity.TOP);
                        }
                    }
                });
            }
        }
        /**
         * Same as changeBannerToTop, but for the bottom edge.
         */
        public static void  changeBannerToBottom() {

            if(activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if(bannerOfflineParams != null && bannerBackdropParams != null)
                        {
                            bannerOfflineParams.gravity =  (Gravity.CENTER | Gravity.BOTTOM) ;
                            bannerBackdropParams.gravity =  (Gravity.CENTER | Gravity.BOTTOM);

                        }
                    }
                });
            }
        }

        /**
         * Passes the host's pause to the ad view and does nothing before the ad view exists.
         */
        public static void onPause()
        {
            if(adView != null){
                adView.pause();
            }
        }

        public static void onResume()
        {
            if(adView != null){
                adView.resume();
            }
        }
    }
