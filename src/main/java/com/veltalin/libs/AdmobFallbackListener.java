/*
 * Keeps AdManager.interstitialReady in step with AdMob interstitial callbacks: it becomes true
 * only in onAdLoaded and false after a close, a failed load, an open or leaving the app. After a
 * close or a failed load, it cancels any pending AdManager.admobRequestTask on AdManager.handler
 * and posts it again. The next load then comes after a short random delay when the network is up,
 * or after 30 seconds when it is not. Every handler calls the AdListener superclass before
 * touching shared state.
 */
package com.veltalin.libs;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.Logger;

/**
 * Same handling as AdmobInterstitialListener. Both write AdManager.interstitialReady and
 * reschedule the shared admobRequestTask.
 */
class AdmobFallbackListener extends AdListener {

    /**
     * Used only as the context for AdUtils.isNetworkAvailable when choosing the retry delay.
     */
    private final Activity activity;

    AdmobFallbackListener(final Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd", "Google InterstitialAd onAdClosed...");

        // nextInt(2) yields 0 or 1, so the delay is 2 or 3 seconds, posted below as 2000 or 3000
        // ms.
        int nextTime = AdManager.random.nextInt(2) + 2;
        Logger.log("Ads.InterstitialAd",
                "Preload ad for next request after " + nextTime + " seconds!");

        // Removing first keeps a single admobRequestTask pending, even when both listeners fire.
        AdManager.handler.removeCallbacks(AdManager.admobRequestTask);

        if (AdUtils.isNetworkAvailable(activity)) {
            AdManager.handler.postDelayed(AdManager.admobRequestTask, nextTime * 1000);
        } else {
            // Offline, a fixed 30000 ms wait replaces the random delay.
            AdManager.handler.postDelayed(AdManager.admobRequestTask, 30000);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdFailedToLoad...");
        // Failures wait a little longer: nextInt(3)+3 gives 3, 4 or 5 seconds.
        int nextTime = AdManager.random.nextInt(3) + 3;
        Logger.log("Ads.InterstitialAd",
                "Preload ad for next request after " + nextTime + " seconds!");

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
        // Leaving the app only clears the flag; no reload is posted here, so the next load waits
        // for a later close or failure.
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdLeftApplication...");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The ad unit id logged below is read from the shared AdManager.interstitialAd, not from
        // this listener.
        AdManager.interstitialReady = true;
        Logger.log("Ads.InterstitialAd",
                "Google InterstitialAd onAdLoaded..."
                        + AdManager.interstitialAd.getAdUnitId());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AdManager.interstitialReady = false;
        Logger.log("Ads.InterstitialAd", "Google InterstitialAd onAdOpened...");
    }

}
