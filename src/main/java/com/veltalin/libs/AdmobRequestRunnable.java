/*
 * Builds and sends an AdMob interstitial load request, but only while AdManager.interstitialReady
 * is false. Location and keywords from AdConfig are attached only when targeting is enabled. Each
 * run logs the name of its thread and the finished request's keywords and location.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.Logger;

class AdmobRequestRunnable implements Runnable {


    private final Activity activity;

    AdmobRequestRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {


        Logger.log("Ads.RequestThread", Thread.currentThread().getName() + "-Admob");

        // Skipping when ready keeps an already loaded ad from being replaced before it is shown.
        if (!AdManager.interstitialReady) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (AdConfig.targetingEnabled && AdConfig.locationEnabled) {
                // Location is optional: a null result leaves the request without one.
                Location location = AdUtils.getLocation(activity);

                if (location != null) {
                    builder.setLocation(location);
                }

            }
            // A null keyword list adds nothing; otherwise each entry is added as a keyword.
            if (AdConfig.targetingEnabled && AdConfig.adKeywords != null) {
                for (String keyword : AdConfig.adKeywords) {
                    builder.addKeyword(keyword);
                }
            }

            AdRequest request = builder.build();
            Logger.log("Ads.InterstitialAd",
                    "keywords:" + request.getKeywords());
            Logger.log("Ads.InterstitialAd",
                    "location:" + request.getLocation());

            // loadAd returns at once; the result reaches whatever AdListener is set on
            // interstitialAd.
            AdManager.interstitialAd.loadAd(request);
        }


    }

}
