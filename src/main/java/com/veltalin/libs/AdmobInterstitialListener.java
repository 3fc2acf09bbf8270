/*
 * Turns AdMob interstitial lifecycle events into the shared ready flag and into the reload
 * schedule of AdManager.admobRequestTask. The flag goes true on onAdLoaded and false on every
 * other handled event, so AdmobRequestRunnable loads again only while no ad is waiting. A close
 * and a failed load both cancel and re-post the task on AdManager.handler, with a delay that
 * depends on AdUtils.isNetworkAvailable. The handlers match AdmobFallbackListener's line for line
 * and write the same fields.
 */
package com.veltalin.libs;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.Logger;

/**
 * Tracks AdMob interstitial state in AdManager.interstitialReady. Schedules the next admobRequestTask
 * after a close or a failure.
 */
class AdmobInterstitialListener extends AdListener {

    /**
     * Held only for the network check when scheduling a reload.
     */
    private final Activity activity;

    AdmobInterstitialListener(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd", "Google InterstitialAd onAdClosed...");

        // 2 + nextInt(2) is a random 2 or 3; for example, 3 becomes a 3000 ms delay below.
        int nextTime = AdManager.random.nextInt(2) + 2;
        Logger.log("Ads.InterstitialAd",
                "Preload ad for next request after " + nextTime + " seconds!");

        // Removing first keeps a single admobRequestTask pending even if callbacks repeat.
        AdManager.handler.removeCallbacks(AdManager.admobRequestTask);

        if (AdUtils.isNetworkAvailable(activity)) {
            AdManager.handler.postDelayed(AdManager.admobRequestTask, nextTime * 1000);
        } else {
            // With no network, the retry waits 30 seconds instead of 2 or 3.
            AdManager.handler.postDelayed(AdManager.admobRequestTask, 30000);
        }

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdFailedToLoad...");
        // 3 + nextInt(3) gives 3 to 5 seconds before a failed load is retried.
        int nextTime = AdManager.random.nextInt(3) + 3;
        Logger.log("Ads.InterstitialAd",
                "Preload ad for next request after " + nextTime + " seconds!");

        // Cancelling before posting replaces a retry already queued by an earlier close or failure
        // rather than adding a second one.
        AdManager.handler.removeCallbacks(AdManager.admobRequestTask);
        if (AdUtils.isNetworkAvailable(activity)) {
            AdManager.handler.postDelayed(AdManager.admobRequestTask, nextTime * 1000);
        } else {
            AdManager.handler.postDelayed(AdManager.admobRequestTask, 30000);
        }

    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // Clears the flag without posting a reload.
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdLeftApplication...");

    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        AdManager.interstitialReady = true;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdLoaded..."
                        + AdManager.interstitialAd.getAdUnitId());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // An opened ad counts as used, so the flag drops before the close event arrives.
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd", "Google InterstitialAd onAdOpened...");

    }

}
