/*
 * Listens to the one-off interstitials built by AdManager.loadInterstitial, logging each callback
 * with a "tmp" prefix and showing the ad as soon as it loads.
 */
package com.veltalin.libs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.veltalin.libs.util.Logger;

class InterstitialAdListener extends AdListener{
    /**
     * The listener keeps the only reference to its one-off ad, because loadInterstitial stores it
     * in no field.
     */
    private final InterstitialAd ad;
    InterstitialAdListener(InterstitialAd ad){
        this.ad = ad;
    }
	@Override
	public void onAdClosed() {
		super.onAdClosed();
        Logger.log("Ads.InterstitialAd","tmp onAdClosed");
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
        Logger.log("Ads.InterstitialAd","tmp onAdFailedToLoad");
	}
	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
        Logger.log("Ads.InterstitialAd","tmp onAdLeftApplication");
	}
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
        Logger.log("Ads.InterstitialAd","tmp onAdLoaded");
		// Shows only when the ad reports it is loaded, so a load callback without a usable ad
		// shows nothing.
		if(ad.isLoaded()){
			ad.show();
		}
	}
	@Override
	public void onAdOpened() {
		super.onAdOpened();
        Logger.log("Ads.InterstitialAd","tmp onAdOpened");
	}
}
