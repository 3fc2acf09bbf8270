/*
 * Picks a full-screen in-house ad and shows it, falling back to the more-apps screen. It first
 * asks the application's getFullScreenAd using the remote ad_fill config, then using
 * ad_interstitial. Each time it forces execount to "-1" and passes AdManager.installAdCount. The
 * pname and img of the first non-empty result become an AdMainActivity fill intent, and starting
 * that intent increments installAdCount.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.util.AdUtils;

import java.util.Map;

class FillAdRunnable implements Runnable {

    private final Activity activity;

    FillAdRunnable(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {


        Intent intent = null;

        Map<String, String> fillMap = AdUtils.parseMap(MobclickAgent.getConfigParams(activity, "ad_fill"));
        // execount is overwritten on the parsed map, so any value the remote config gave it is
        // ignored here.
        fillMap.put("execount", "-1");
        // The application object must implement ApplicationListener; otherwise this cast throws
        // ClassCastException.
        final ApplicationListener app = (ApplicationListener) activity.getApplicationContext();
        Map<String, String> downloadAd = app.getFullScreenAd(activity, fillMap, AdManager.installAdCount, true);
        // Null and empty results are both treated as no ad.
        if (downloadAd != null && downloadAd.size() > 0) {
            String pname = downloadAd.get("pname");
            String img = downloadAd.get("img");
            intent = AdMainActivity.createFillIntent(activity, pname, img, 0, true);
        }


        if (intent == null) { // 优先展现ad_fill,再展现ad_interstitial
            Map<String, String> interstitialMap = AdUtils
                    .parseMap(MobclickAgent.getConfigParams(activity, "ad_interstitial"));

            interstitialMap.put("execount", "-1");
            downloadAd = app.getFullScreenAd(activity, interstitialMap, AdManager.installAdCount, true);

            if (downloadAd != null && downloadAd.size() > 0) {
                String pname = downloadAd.get("pname");
                String img = downloadAd.get("img");

                intent = AdMainActivity.createFillIntent(activity, pname, img, 0, true); // fill
            }


        }

        if (intent != null) {
            activity.startActivity(intent);
            AdManager.installAdCount++;
        } else {
            // Reached only when neither config produced an ad.
            AdManager.openMoreApps(activity);
        }
    }

}
