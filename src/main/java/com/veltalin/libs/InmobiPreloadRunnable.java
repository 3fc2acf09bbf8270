/*
 * When run, starts loading the next InMobi interstitial, but only if AdManager.imInterstitialAd
 * exists and no ad is already ready; it also logs the name of the running thread.
 */
package com.veltalin.libs;

import com.veltalin.libs.util.Logger;

class InmobiPreloadRunnable implements Runnable {

    @Override
    public void run() {

        Logger.log("Ads.RequestThread", Thread.currentThread().getName() + "-Inmobi");

        if (AdManager.imInterstitialAd != null && !AdManager.imInterstitialReady) {
            Logger.log("Ads.Inmobi", "preloadAd inmobiInterstitialAd ");
            AdManager.imInterstitialAd.loadInterstitial();
        }
    }


}
