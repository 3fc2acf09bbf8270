/*
 * Tries to show one in-house interstitial and calls AdManager.loadInterstitial when none is
 * available. The ad comes from the application's ApplicationListener, using the remote
 * ad_interstitial config and AdSession's interstitial count. AdConfig.interstitialScreenType
 * chooses the form: 0 is a full-screen AdMainActivity, 1 is a portrait or landscape activity
 * chosen by the current orientation, and 2 alternates between those two by the parity of the
 * count. A successful start increments the session count, which moves both the alternation and the
 * next ad query.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.activities.BannerActivity;
import com.veltalin.libs.activities.PortInterstitialActivity;
import com.veltalin.libs.util.AdUtils;

import java.util.Map;

class InterstitialShowRunnable implements Runnable {

    private final Activity activity;

    InterstitialShowRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = null;
        Map<String, String> interstitialMap = AdUtils.parseMap(MobclickAgent.getConfigParams(activity, "ad_interstitial"));

        final ApplicationListener app = (ApplicationListener) activity.getApplicationContext();
        int screenType = AdConfig.interstitialScreenType;
        // Example: with type 2 and a count of 5, 5 % 2 gives 1, so this run takes the orientation
        // path; after a shown ad, the count becomes 6 and the next run takes the type 0 path.
        if (AdConfig.interstitialScreenType == 2) {
            // 两种展示方式交替
            screenType = AdSession.getInterstitialCount() % 2;
        }

        if (screenType == 0) {
            Map<String, String> downloadAd = app.getFullScreenAd(activity, interstitialMap, AdSession.getInterstitialCount(), false);

            if (downloadAd == null || downloadAd.size() == 0) {
                // 没有可用的广告,跳过本次

            } else {
                String pname = downloadAd.get("pname");
                String img = downloadAd.get("img");
                // The config duration is in seconds, with 10 as the fallback passed to
                // AdUtils.parseValue, and it is handed on in milliseconds.
                int duration = AdUtils.parseValue(interstitialMap.get("duration"), 10);

                intent = AdMainActivity.createIntent(activity, pname, img, duration * 1000);
            }
        } else if (screenType == 1) { // 横竖屏

            if (AdUtils.isPortrait(activity)) { // 竖屏

                Map<String, String> downloadAd = app.getPortraitFullScreenAd(activity, interstitialMap, AdSession.getInterstitialCount(), false);

                if (downloadAd == null || downloadAd.size() == 0) {
                    // 没有可用的广告,跳过本次

                } else {
                    String pname = downloadAd.get("pname");
                    String img = downloadAd.get("img");
                    // The orientation screens fall back to 8 seconds instead of 10.
                    int duration = AdUtils.parseValue(interstitialMap.get("duration"), 8);
                    intent = PortInterstitialActivity.createIntent(activity, pname, img,
                            duration * 1000);
                }
            } else {
                Map<String, String> downloadAd = app.getLandscapeFullScreenAd(activity, interstitialMap, AdSession.getInterstitialCount(), false);

                if (downloadAd == null || downloadAd.size() == 0) {
                    // 没有可用的广告,跳过本次
                } else {
                    String pname = downloadAd.get("pname");
                    String img = downloadAd.get("img");
                    int duration = AdUtils.parseValue(interstitialMap.get("duration"), 8);
                    intent = BannerActivity
                            .createIntent(activity, pname, img,
                                    duration * 1000);
                }
            }
        }

        if (intent != null) {
            activity.startActivity(intent);

            AdSession.increaseInterstitialCount();
        } else {
            // Any other screenType value, or an empty or null ad result, leaves intent null and
            // ends up here.
            AdManager.loadInterstitial(activity);
        }

    }

}
