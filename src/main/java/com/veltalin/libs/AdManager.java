/*
 * Coordinates banner ads, interstitials and cross-promotions for every activity through static
 * state shared across the whole process. Activity lifecycle hooks drive it: the launcher
 * activity's create builds the interstitials and posts their preload tasks, resume and pause
 * forward to analytics and the shared banner, and the launcher's destroy tears the banners down.
 * Banner loaders keep one AdMob or InMobi banner view and move it into whichever container the
 * caller passes. The count methods count game events and, on every Nth event, try a loaded AdMob
 * interstitial first, then a house cross-promo, then InMobi. The post methods move that work onto
 * the activity's UI thread.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;
import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.activities.BannerActivity;
import com.veltalin.libs.activities.MoreAppsListActivity;
import com.veltalin.libs.activities.PortInterstitialActivity;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.InstallStatus;
import com.veltalin.libs.util.Logger;
import com.veltalin.libs.widget.AdWidget;
import com.veltalin.marblast.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdManager {
	/**
	 * One AdMob banner view shared by all activities; it is moved between containers rather than
	 * rebuilt, and is cleared only when the launcher activity is destroyed or the configured unit
	 * id changes.
	 */
	static AdView bannerAd;
	private static IMBanner imBannerAd;
	static InterstitialAd interstitialAd;
	static IMInterstitial imInterstitialAd;
	/**
	 * These event counters are never reset and are tested modulo their AdConfig interval, so an
	 * interval of 3 fires on the 3rd, 6th and 9th call.
	 */
	private static int pauseAdCount = 0;
	private static int successAdCount = 0;
	private static int failAdCount = 0;
	/**
	 * Starts at launch count minus one and rises by one for each cross-promo started; it is passed
	 * to the application's promo pickers.
	 */
	static int installAdCount = 0;
	public static boolean bannerAlphaSupported=false;
	/**
	 * Checked before showing the shared AdMob interstitial, and cleared here when that
	 * interstitial is rebuilt for a new unit id.
	 */
	static boolean interstitialReady = false;
	static final Random random = new Random();
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so
	 * tasks posted here run on that thread.
	 */
	static final Handler handler = new Handler();
	static Runnable admobRequestTask = null;
	static Runnable inmobiPreloadTask = null;
	/**
	 * Its parity decides whether a fallback tries the cross-promo first (even) or goes straight to
	 * InMobi (odd); it advances only when AdMob did not show.
	 */
	private static int adAlternateCounter = 0;
	static boolean imInterstitialReady = false;
    /**
     * When 0, an InMobi interstitial that is not ready causes its preload task to be posted again.
     */
    static int adFallbackMode = 0;
	/**
	 * Re-registers the activity with the application and sets analytics and logging debug mode
	 * from the session on every create. One-time ad setup runs only for the launcher activity. An
	 * exception in that block is printed and skipped, so InMobi initialization below still runs.
	 */
	public static void onActivityCreate(Activity activity)
	{
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        app.registerActivity(activity);
		boolean debuggable=AdSession.isDebugMode();
    	MobclickAgent.setDebugMode(debuggable);
    	Logger.enabled=debuggable;
    	// Analytics treats a return within one minute as the same session.
    	MobclickAgent.setSessionContinueMillis(1 * 60 * 1000);
        MobclickAgent.updateOnlineConfig(activity);
        Logger.log(activity+" onCreate method call");
        try {
    		String packageName = activity.getPackageName();
    		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
    		// only the launcher activity sets up the ads
    		if(activity.getComponentName().equals(launch.getComponent()))
        	{
        		app.session.recordLaunch();
                initInterstitials(activity);
            	// Posting rather than running defers the first interstitial requests until after
            	// this create callback returns.
            	if(admobRequestTask != null){
            		handler.post(admobRequestTask);
            	}
            	if(inmobiPreloadTask != null){
            		handler.post(inmobiPreloadTask);
            	}
        		// On the third launch, for example, startCount is 3 and installAdCount becomes 2.
        		AdConfig.startCount=app.session.getLaunchCount();
        		installAdCount=AdConfig.startCount-1;
        		app.getServiceHelper().start(activity);
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        // Runs for every created activity, not just the launcher.
        if(!TextUtils.isEmpty(AdConfig.inmobiAppId)){
        	InMobi.initialize(activity, AdConfig.inmobiAppId);
        }
	}
	/**
	 * Does nothing on a first install (startCount 0 or 1). A positive delay posts the show through
	 * the shared handler and wraps it so it runs on the activity's UI thread. Otherwise
	 * runOnUiThread runs it at once when already on the UI thread.
	 */
	public static void showStartAd(Activity activity,int delayMills){
		if(AdConfig.startCount<=1){
			Logger.log("app start count is "+AdConfig.startCount+",is install now,so return launcherApp");
			return;
		}
		Logger.log("app start count is "+AdConfig.startCount+",so show ad style "+AdConfig.interstitialScreenType);
		InterstitialShowRunnable action = new InterstitialShowRunnable(activity);
		if(delayMills>0){
			handler.postDelayed(new RunOnUiRunnable(activity, action), delayMills);
		}else{
			activity.runOnUiThread(action);
		}
	}
    /**
     * Lazily builds the single InMobi banner at the size chosen by getBannerSize, then makes sure
     * it sits in adContainer. A null container does nothing. The banner is loaded only when it is
     * (re)attached, so repeat calls with the same container do not reload it.
     */
    public static void loadImBanner(Activity activity, LinearLayout adContainer){
        if(adContainer != null){
            if(imBannerAd == null){
                imBannerAd = new IMBanner(activity, AdConfig.inmobiAppId, getBannerSize(activity));
                try
                {
                	// getMethod throws when setAlpha is absent, which lands in the catch and marks
                	// alpha as unsupported. An alpha of 1 or more is not applied but still counts
                	// as supported.
                	Method setAlpha=imBannerAd.getClass().getMethod("setAlpha",float.class);
                	if(setAlpha!=null)
                	{
                		if(AdConfig.bannerAlpha<1f)
                		{
                			setAlpha.invoke(imBannerAd,AdConfig.bannerAlpha);
                		}
                		bannerAlphaSupported=true;
                	}
                }catch (Throwable ex) {
                	bannerAlphaSupported=false;
				}
            }
			boolean isNeedReAdd=false;
			ViewParent parent=imBannerAd.getParent();
			if(parent==null)
			{
				isNeedReAdd=true;
			}
			else
			{
				// If the old parent is not a ViewGroup, isNeedReAdd stays false and the banner is
				// not moved.
				if(parent!=adContainer)
				{
					if(parent instanceof ViewGroup)
					{
						ViewGroup oldParent=(ViewGroup) parent;
						// This clears the whole old container, so any sibling views there are
						// removed too.
						oldParent.removeAllViews();
						isNeedReAdd=true;
					}
					Logger.log("imbanner now add to new adContainer..."+adContainer);
				}
				else if(parent==adContainer)
				{
					Logger.log("imbanner is in this adContainer..."+adContainer);
				}
			}
			if(isNeedReAdd)
			{
				// The target container is emptied first, so the banner becomes its only child.
				adContainer.removeAllViews();
				LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imBannerAd.setLayoutParams(bannerParams);
				imBannerAd.setRefreshInterval(45);
				imBannerAd.loadBanner();
				adContainer.addView(imBannerAd);
			}
        }
    }
    /**
     * Hands the widget to a runnable on the activity's UI thread.
     */
    public static void showWidget(Activity activity,AdWidget widget){
    	activity.runOnUiThread(new ShowWidgetRunnable(activity, widget));
	}
	/**
	 * Resumes the shared banner whichever activity currently holds it.
	 */
	public static void onActivityResume(Activity activity){
        Logger.log(activity+" onResume method call");
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        app.registerActivity(activity);
		MobclickAgent.onResume(activity);
        if(bannerAd != null){
            bannerAd.resume();
        }
	}
	/**
	 * Decides from AdConfig.bannerDelaySeconds whether a banner may show yet, then either uses the
	 * InMobi banner (when AdMob is off) or reuses, rebuilds or creates the AdMob banner and
	 * attaches it to adContainer.
	 */
	public static void loadBannerAd(Activity activity, LinearLayout adContainer){
    	boolean show=false;
    	long showTime=AdSession.getStartTime();
    	// positive: wait that many seconds, zero: never, negative: always
    	if(AdConfig.bannerDelaySeconds>0)
    	{
    		// With a delay of 30 and a start 10000 ms ago, 10000 > 30000 is false, so nothing
    		// shows; after 31 s it becomes true.
    		show=(System.currentTimeMillis()-showTime)>AdConfig.bannerDelaySeconds*1000;
    	}
    	else if(AdConfig.bannerDelaySeconds==0)
    	{
    		show=false;
    	}
    	else
    	{
    		show=true;
    	}
    	if(show){
            // With AdMob off, an InMobi banner is used only if an InMobi app id is configured. The
            // AdMob branch needs a non-null container.
            if(!AdConfig.admobEnabled){
            	if(!TextUtils.isEmpty(AdConfig.inmobiAppId)){
            		loadImBanner(activity, adContainer);
            	}
            }else if(adContainer != null){
                if(bannerAd == null){
                	createBannerAd(activity);
                }else{
                	String bannerAdUnitId=bannerAd.getAdUnitId();
                	// The banner is rebuilt only when its parent is a ViewGroup; otherwise the old
                	// banner with the old unit id is kept.
                	if(!AdConfig.bannerUnitId.equals(bannerAdUnitId))
                	{
                		Logger.log("Ads.Banner","ad unit id is not same,config id:"+AdConfig.bannerUnitId+",init id:"+bannerAdUnitId);
                		ViewParent oldView=bannerAd.getParent();
                		if((oldView instanceof ViewGroup))
						{
							((ViewGroup) oldView).removeAllViews();
							bannerAd.destroy();
							bannerAd = null;
							createBannerAd(activity);
						}
                	}
                }
                Logger.log("Ads.Banner","ad unit id "+bannerAd.getAdUnitId());
            	boolean isNeedReAdd=false;
            	ViewParent parent=bannerAd.getParent();
            	if(parent==null)
            	{
            		isNeedReAdd=true;
            	}
            	else
            	{
            		if(parent!=adContainer)
            		{
						if(parent instanceof ViewGroup)
						{
							ViewGroup oldParent=(ViewGroup) parent;
							oldParent.removeAllViews();
							isNeedReAdd=true;
						}
            			Logger.log("Ads.Banner","ad now add to new adContainer..."+adContainer);
            		}
            		else if(parent==adContainer)
            		{
            			Logger.log("Ads.Banner","ad is in this adContainer..."+adContainer);
            		}
            	}
            	if(isNeedReAdd)
            	{
            		// The container is emptied and the banner is centered and added before the
            		// request is made. A new request is made only on attach, not on every call.
            		adContainer.removeAllViews();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    AdRequest request = new AdRequest.Builder().build();
                    adContainer.addView(bannerAd, params);
                    bannerAd.loadAd(request);
            	}
            }
    	}
	}
	/**
	 * Unregisters the activity and pauses the shared banner whichever activity holds it.
	 */
	public static void onActivityPause(Activity activity){
        Logger.log(activity+" onPause method call");
        ((ApplicationListener)activity.getApplication()).unregisterActivity(activity);
		MobclickAgent.onPause(activity);
        if(bannerAd != null){
        	bannerAd.pause();
        }
	}
	/**
	 * Teardown happens only when the launcher activity is destroyed. Other activities just
	 * unregister. Interstitial objects are kept for the next launch.
	 */
	public static void onActivityDestroy(Activity activity){
        Logger.log(activity+" onDestroy method call");
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        app.unregisterActivity(activity);
        String packageName = activity.getPackageName();
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if(activity.getComponentName().equals(launch.getComponent())){
			Logger.log("app exit,so ad destroy");
	        if(bannerAd != null){
				ViewParent oldView=bannerAd.getParent();
				if((oldView instanceof ViewGroup))
				{
					((ViewGroup) oldView).removeView(bannerAd);
				}
	        	bannerAd.destroy();
	        	bannerAd=null;
	        }
	        if(imBannerAd != null){
				ViewParent oldView=imBannerAd.getParent();
				if((oldView instanceof ViewGroup))
				{
					((ViewGroup) oldView).removeView(imBannerAd);
				}
	        	imBannerAd.destroy();
	        	imBannerAd = null;
	        }
	        // Drops pending posts of the preload tasks. The fields still refer to them until
	        // initInterstitials replaces them on the next launcher create.
	        if(admobRequestTask != null) {
	            handler.removeCallbacks(admobRequestTask);
	        }
	        if(inmobiPreloadTask != null) {
	            handler.removeCallbacks(inmobiPreloadTask);
	        }
		}
	}
	/**
	 * Returns the first of 728x90, 468x60 and 320x50 whose dp size times density fits the screen
	 * in pixels. At density 2 on a 1080x1920 screen, 1456 > 1080 rejects 728x90, while 936 ≤ 1080
	 * and 120 ≤ 1920 accept 468x60. If none fit, it falls back to 320x50.
	 */
	public static Integer getBannerSize(Activity activity) {
        Display display = ((WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double density = metrics.density;
        double width = metrics.widthPixels;
        double height = metrics.heightPixels;
        int[][] banners = {
                {IMBanner.INMOBI_AD_UNIT_728X90, 728, 90},
                {IMBanner.INMOBI_AD_UNIT_468X60, 468, 60},
                {IMBanner.INMOBI_AD_UNIT_320X50, 320, 50},
        };
        int bestMatch = IMBanner.INMOBI_AD_UNIT_320X50;
        // largest banner that fits the screen
        for(int i = 0;i < banners.length;i ++){
            if(banners[i][1] * density <= width && banners[i][2] * density <= height){
                bestMatch = banners[i][0];
                break;
            }
        }
        return bestMatch;
    }
	/**
	 * An interval of 0 or less disables this and stops counting. On each interval hit it shows the
	 * AdMob interstitial if loaded. Otherwise, on even turns it tries a cross-promo, and if that
	 * did not start it shows InMobi when ready or re-posts the InMobi preload when the fallback
	 * mode is 0.
	 */
	public static void countSuccessAd(Activity activity){
		if(AdConfig.successAdInterval>0)
		{
			successAdCount++;
            Logger.log("Ads.InterstitialAd","Success Ad Call,Config is "+AdConfig.successAdInterval+", current success count "+successAdCount);
			if((successAdCount%AdConfig.successAdInterval)==0)
			{
                boolean shown=false, popup = false;
                // Parity is read before the counter advances below, so consecutive fallbacks
                // alternate between even and odd turns.
                int index = adAlternateCounter % 2;
                if(AdConfig.admobEnabled && interstitialReady && interstitialAd != null && interstitialAd.isLoaded()){
                    long showStart=System.currentTimeMillis();
                    interstitialAd.show();
                    long showEnd=System.currentTimeMillis();
                    shown = true;
                    Logger.log("Ads.InterstitialAd","success ad use time:"+((showEnd-showStart)/1000D)+" seconds");
                    Logger.log("Ads.InterstitialAd","Google InterstitialAd ready loaded,so success ad is success...");
                }
                if(!shown)
                {
                    if (index == 0) {
                    	popup = showCrossPromo(activity);
                    }
                    if(!popup && imInterstitialAd != null)
                    {
						if(imInterstitialReady)
                        	imInterstitialAd.show();
                        else if(adFallbackMode == 0){
                        	// Removing before posting keeps at most one preload pending instead of
                        	// stacking repeats.
                        	handler.removeCallbacks(inmobiPreloadTask);
                        	handler.post(inmobiPreloadTask);
                        }
                    }
                    adAlternateCounter++;
                }
			}
		}
	}
	/**
	 * Runs the success-ad runnable on the activity's UI thread.
	 */
	public static void postSuccessAd(Activity activity) {
        activity.runOnUiThread(new SuccessAdRunnable(activity));
    }
	/**
	 * Same flow as countSuccessAd, but driven by the pause counter and pauseAdInterval.
	 */
	public static void countPauseAd(Activity activity){
		if(AdConfig.pauseAdInterval>0)
		{
			pauseAdCount++;
            Logger.log("Ads.InterstitialAd","Pause Ad Call,Config is "+AdConfig.pauseAdInterval+", current pause count "+pauseAdCount);
			if((pauseAdCount%AdConfig.pauseAdInterval)==0)
			{
                boolean shown=false, popup = false;
                int index = adAlternateCounter % 2;
                if(AdConfig.admobEnabled && interstitialReady && interstitialAd != null && interstitialAd.isLoaded()){
                    long showStart=System.currentTimeMillis();
                    interstitialAd.show();
                    long showEnd=System.currentTimeMillis();
                    shown = true;
                    Logger.log("Ads.InterstitialAd","pause ad use time:"+((showEnd-showStart)/1000D)+" seconds");
                    Logger.log("Ads.InterstitialAd","Google InterstitialAd ready loaded,so pause ad is success...");
                }
                if(!shown)
                {
                    if (index == 0) {
                        popup = showCrossPromo(activity);
                    }
                    if(!popup && imInterstitialAd != null)
                    {
                        if(imInterstitialReady)
                            imInterstitialAd.show();
                        else if(adFallbackMode == 0){
                            handler.removeCallbacks(inmobiPreloadTask);
                            handler.post(inmobiPreloadTask);
                        }
                    }
                    adAlternateCounter++;
                }
			}
		}
	}
	/**
	 * Runs the pause-ad runnable on the activity's UI thread.
	 */
	public static void postPauseAd(Activity activity) {
        activity.runOnUiThread(new PauseAdRunnable(activity));
    }
	/**
	 * Same flow as countSuccessAd with the fail counter and interval. Here the preload is
	 * re-posted whenever the fallback mode is 0, even right after an InMobi show.
	 */
	public static void countFailAd(Activity activity){
		if(AdConfig.failAdInterval>0)
		{
			failAdCount++;
            Logger.log("Ads.InterstitialAd","Fail Ad Call,Config is "+AdConfig.failAdInterval+", current fail count "+failAdCount);
			if((failAdCount%AdConfig.failAdInterval)==0)
			{
                boolean shown=false, popup = false;
                int index = adAlternateCounter % 2;
                if(AdConfig.admobEnabled && interstitialReady && interstitialAd != null && interstitialAd.isLoaded()){
                    long showStart=System.currentTimeMillis();
                    interstitialAd.show();
                    long showEnd=System.currentTimeMillis();
                    shown = true;
                    Logger.log("Ads.InterstitialAd","fail ad use time:"+((showEnd-showStart)/1000D)+" seconds");
                    Logger.log("Ads.InterstitialAd","Google InterstitialAd ready loaded,so fail ad is success...");
                }
                if(!shown)
                {
                    if (index == 0) {
                        popup = showCrossPromo(activity);
                    }
                    if(!popup && imInterstitialAd != null)
                    {
                        if(imInterstitialReady)
                            imInterstitialAd.show();
                        // Unlike the other two count methods, this check is not an else branch.
                        if(adFallbackMode == 0){
                            handler.removeCallbacks(inmobiPreloadTask);
                            handler.post(inmobiPreloadTask);
                        }
                    }
                    adAlternateCounter++;
                }
			}
		}
	}
	/**
	 * Runs the fail-ad runnable on the activity's UI thread.
	 */
	public static void postFailAd(Activity activity) {
        activity.runOnUiThread(new FailAdRunnable(activity));
    }
	/**
	 * Reads the "ad_fill" online config, scales execount, nocount and sumcount (default 3 each) by
	 * the AdUtils multiplier, and asks the application for a promo. With multiplier 2 and no
	 * config, each becomes 6. Returns true and bumps installAdCount only when an activity was
	 * started.
	 */
	public static boolean showCrossPromo(Activity activity){
		// Even adFillType picks a general full-screen promo, odd picks one by orientation; a
		// negative odd type gives -1 in Java and matches neither branch.
		int adFill = AdConfig.adFillType % 2;
		boolean shown = false;
        String adConf = MobclickAgent.getConfigParams(activity, "ad_fill");
        ApplicationListener app = (ApplicationListener) activity.getApplicationContext();
        Map<String, String> adMap = AdUtils.parseMap(adConf);
        int multiplier = AdUtils.getMultiplier();
        int execount = AdUtils.parseValue(adMap.get("execount"),3) * multiplier;
        int nocount = AdUtils.parseValue(adMap.get("nocount"),3) * multiplier;
        int sumcount = AdUtils.parseValue(adMap.get("sumcount"),3) * multiplier;
        // Writes the scaled values back so the application's picker receives them instead of the
        // raw config.
        adMap.put("execount", execount + "");
        adMap.put("nocount", nocount + "");
        adMap.put("sumcount", sumcount + "");
		Intent intent = null;
        if(adFill == 0){
        	Map<String, String> result = app.getFullScreenAd(activity, adMap, installAdCount, true);
        	if(result != null && result.size() > 0){
        		String pname = result.get("pname");
        		String path = result.get("img");
        		intent = AdMainActivity.createIntent(activity, pname, path, 0,true);
        	}
        }else if(adFill == 1){
        	if(AdUtils.isPortrait(activity)){
        		Map<String, String> result = app.getPortraitFullScreenAd(activity, adMap, installAdCount, true);
            	if(result != null && result.size() > 0){
            		String pname = result.get("pname");
            		String path = result.get("img");
                    intent = PortInterstitialActivity.createIntent(activity, pname, path, 8, true);
            	}
        	}else{
        		Map<String, String> result = app.getLandscapeFullScreenAd(activity, adMap, installAdCount, true);
            	if(result != null && result.size() > 0){
            		String pname = result.get("pname");
            		String path = result.get("img");
            		intent = BannerActivity.createIntent(activity, pname, path, 0, true);
            	}
        	}
        }
        if(intent != null){
            activity.startActivity(intent);
            installAdCount++;
            shown = true;
        }
        return shown;
	}
    /**
     * Shows the AdMob interstitial if loaded, else InMobi if ready. Otherwise, with AdMob on, it
     * requests a one-off interstitial that shows itself when loaded. That ad is held in no field,
     * so each call with nothing ready issues a new request.
     */
    public static void loadInterstitial(Activity activity) {
        boolean shown=false;
        if(AdConfig.admobEnabled && interstitialReady && interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
            shown = true;
        }
        if(!shown && imInterstitialAd != null && imInterstitialReady){
			imInterstitialAd.show();
			shown = true;
		}
        // nothing ready to show, so request a one-off interstitial that shows itself once loaded
        if(!shown && AdConfig.admobEnabled){
            InterstitialAd oneOffAd = new InterstitialAd(activity);
            oneOffAd.setAdUnitId(AdConfig.interstitialUnitId);
            oneOffAd.setAdListener(new InterstitialAdListener(oneOffAd));
            AdRequest.Builder builder = new AdRequest.Builder();
            // Location and keywords are added only when targeting is on.
            if (AdConfig.targetingEnabled && AdConfig.locationEnabled) {
                Location loc = AdUtils.getLocation(activity);
                if(loc != null){
                    builder.setLocation(loc);
                }
            }
            if (AdConfig.targetingEnabled && AdConfig.adKeywords != null) {
                for (String value : AdConfig.adKeywords) {
                	builder.addKeyword(value);
                }
            }
            AdRequest request = builder.build();
            oneOffAd.loadAd(request);
        }
    }
    /**
     * Depending on config, either opens the store or shows a fill ad, always on the UI thread.
     */
    public static void postLaunchAd(Activity activity) {
		if(AdConfig.openStoreOnLaunch){
    		activity.runOnUiThread(new OpenStoreRunnable(activity));
    	}else{
            activity.runOnUiThread(new FillAdRunnable(activity));
    	}
    }
	/**
	 * Shares a plain-text recommendation with the app's store page through a chooser. Any
	 * exception is swallowed, so a failure shows nothing.
	 */
	public static void shareGame(Activity activity) {
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String gameName=activity.getString(R.string.app_name);
			String message = "I have been playing "+gameName+" and i think you might like it."
					+"Check it out from your Android phone: https://play.google.com/store/apps/details?id=" + activity.getPackageName();
			intent.putExtra(Intent.EXTRA_TEXT,message);
			intent.putExtra(Intent.EXTRA_SUBJECT,"The Android game,"+gameName+",has been recommended for you");
			activity.startActivity(Intent.createChooser(intent, "Share game..."));
		}catch(Exception ex){
			
		}
	}
	/**
	 * Opens MoreAppsListActivity when the application has an app list. Otherwise it gathers
	 * uninstalled package names from the "ad_interstitial" pname list and from the dotted keys of
	 * "ad_msg", opens one chosen at random on the store, or falls back to the developer page when
	 * none remain. A name in both configs appears twice and is twice as likely. Exceptions are
	 * swallowed.
	 */
	public static void openMoreApps(Activity activity) {
		try{
			ApplicationListener app = (ApplicationListener) activity.getApplication();
			if(app.getAppList() == null || app.getAppList().size() <= 0){
	    		String adMsg = MobclickAgent.getConfigParams(activity, "ad_interstitial");
	    		Map<String, String> msgMap = AdUtils.parseMap(adMsg);
	    		List<String> list = new ArrayList<String>();
	    		String pname = msgMap.get("pname");
	    		String[] pnames = AdUtils.splitValue(pname, ",",true);
	    		if(pnames != null && pnames.length > 0){
	    			for(String name : pnames){
	    				if(!app.isInstalled(name)){
	    					list.add(name);
	    				}
	    			}
	    		}
	    		adMsg = MobclickAgent.getConfigParams(app, "ad_msg");
	    		Map<String, String> adMap = AdUtils.parseMap(adMsg);
	        	Set<Map.Entry<String, String>> set = adMap.entrySet();
	        	Iterator<Map.Entry<String, String>> iter = set.iterator();
	        	while(iter.hasNext()){
	        		Map.Entry<String, String> entry = iter.next();
	        		String key = entry.getKey();
	        		// keys that look like package names
	        		if(key.indexOf('.') >= 0 && !app.isInstalled(key)){
	        			list.add(key);
	        		}
	        	}
	        	if(list.size() > 0){
		    		Random random = new Random();
	    			int which = random.nextInt(list.size());
	    			pname = list.get(which);
		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pname));
	    			Logger.log("which is " + which + ",name is " + pname);
	    			if(InstallStatus.isEnabled(AdSession.getInstallStatus())){
	    				// When the install status is enabled, the view intent is pinned to the
	    				// store app's launcher component.
	    				ComponentName cn = activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage).getComponent();
	    				intent.setComponent(cn);
	    			}
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            activity.startActivity(intent);
	        		// Logs which app was opened as an analytics event.
	        		MobclickAgent.onEvent(activity, "more_event", app.buildStatParams("list[-1]", app.getApp(pname, true)));
				}else{
		    		app.openDeveloperPage(activity);
				}
				
			}else{
				Intent intent = new Intent(activity, MoreAppsListActivity.class);
				activity.startActivity(intent);
			}
		}catch(Exception ex){
			
		}
	}
	public static void postMoreApps(Activity activity) {
		activity.runOnUiThread(new MoreAppsRunnable(activity));
	}
	/**
	 * SMART_BANNER sizes the banner to the screen width. Alpha is applied by reflection in the
	 * same way as for the InMobi banner.
	 */
	private static void createBannerAd(Activity activity) {
		bannerAd = new AdView(activity);
        bannerAd.setAdUnitId(AdConfig.bannerUnitId);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdListener(new BannerAdListener());
        try
        {
        	Method setAlpha=bannerAd.getClass().getMethod("setAlpha",float.class);
        	if(setAlpha!=null)
        	{
        		if(AdConfig.bannerAlpha<1f)
        		{
        			setAlpha.invoke(bannerAd, AdConfig.bannerAlpha);
        		}
        		bannerAlphaSupported=true;
        	}
        }catch (Throwable ex) {
        	bannerAlphaSupported=false;
		}
	}
	/**
	 * admobRequestTask is replaced only when AdMob is enabled. The InMobi preload task is always
	 * replaced, even if no InMobi interstitial exists.
	 */
	private static void initInterstitials(Activity activity) {
		if(AdConfig.admobEnabled){
            initAdmobInterstitial(activity);
            admobRequestTask = new AdmobRequestRunnable(activity);
		}
		initInmobiInterstitial(activity);
        inmobiPreloadTask = new InmobiPreloadRunnable();
	}
	/**
	 * Builds the shared interstitial once. When the configured unit id later differs, it rebuilds
	 * it with AdmobFallbackListener instead of AdmobInterstitialListener and clears the ready
	 * flag.
	 */
	private static void initAdmobInterstitial(Activity activity) {
        if(interstitialAd == null){
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(AdConfig.interstitialUnitId);
            interstitialAd.setAdListener(new AdmobInterstitialListener(activity));
        }else{
        	String interstitialAdUnitId=interstitialAd.getAdUnitId();
        	if(!AdConfig.interstitialUnitId.equals(interstitialAdUnitId))
        	{
        		Logger.log("Ads.InterstitialAd","ad unit id is not same,config id:"+AdConfig.interstitialUnitId+",init id:"+interstitialAdUnitId);
        		interstitialReady=false;
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(AdConfig.interstitialUnitId);
                interstitialAd.setAdListener(new AdmobFallbackListener(activity));
        	}
        }
	}
	/**
	 * Built only once and only with an app id, so a later change to the InMobi app id does not
	 * rebuild it.
	 */
	private static void initInmobiInterstitial(Activity activity) {
        if(imInterstitialAd == null){
        	if(!TextUtils.isEmpty(AdConfig.inmobiAppId)){
	            imInterstitialAd = new IMInterstitial(activity, AdConfig.inmobiAppId);
	            imInterstitialAd.setAppId(AdConfig.inmobiAppId);
	            imInterstitialAd.setIMInterstitialListener(new InmobiInterstitialListener(activity));
        	}
        }
	}
}
