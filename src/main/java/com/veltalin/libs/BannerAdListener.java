/*
 * Logs each AdMob banner lifecycle callback under the "Ads.Banner" tag after calling the
 * superclass; it keeps no state.
 */
package com.veltalin.libs;

import com.google.android.gms.ads.AdListener;
import com.veltalin.libs.util.Logger;

class BannerAdListener extends AdListener{
	@Override
	public void onAdClosed() {
		super.onAdClosed();
        Logger.log("Ads.Banner","Google Banner onAdClosed...");
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
        Logger.log("Ads.Banner","Google Banner onAdFailedToLoad...");
	}
	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
        Logger.log("Ads.Banner","Google Banner onAdLeftApplication...");
	}
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
        // Reads AdManager's shared banner field, so it reports whichever banner is current at
        // callback time.
        Logger.log("Ads.Banner","Google Banner onAdLoaded,ad unit id:"+AdManager.bannerAd.getAdUnitId());
	}
	@Override
	public void onAdOpened() {
		super.onAdOpened();
        Logger.log("Ads.Banner","Google Banner onAdOpened...");
	}
}
