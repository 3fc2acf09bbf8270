/*
 * Loading, refresh and destroy do nothing here, while the InMobi SDK fetches, refreshes and
 * releases banner ads.
 */
package com.inmobi.monetization;

import android.app.Activity;
import android.view.View;

/** Stand-in for the InMobi banner view: an empty view of the chosen ad unit's size. */
public class IMBanner extends View {
    public static final int INMOBI_AD_UNIT_320X50 = 15;
    public static final int INMOBI_AD_UNIT_468X60 = 12;
    public static final int INMOBI_AD_UNIT_728X90 = 11;

    private final int adSize;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void setRefreshInterval(int seconds) {
    }

    public void loadBanner() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize == INMOBI_AD_UNIT_728X90 ? 728 : adSize == INMOBI_AD_UNIT_468X60 ? 468 : 320;
        int height = adSize == INMOBI_AD_UNIT_728X90 ? 90 : adSize == INMOBI_AD_UNIT_468X60 ? 60 : 50;
        setMeasuredDimension((int) (width * density), (int) (height * density));
    }
}
