package com.veltalin.libs;

/**
 * Ad settings shared by the whole process. The defaults hold until the online parameters
 * (ApplicationListener.overrideConfigParams) replace them; ad ids stay empty until then.
 */
public class AdConfig {
	public static final String sdkVersion = "1.0";
	public static final String configFileName = "ad_config.json";
	public static final String developerId = "Veltalin";
	public static final String[] weekDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
	// bundled promo images in the assets, used when no downloaded image is cached
	public static final String[] localImages = {"lcl.png"};

	public static String appVersion = "unknown";
	public static int startCount = 0;

	// an interval of 3 shows an ad on every third call; 0 or less turns the trigger off
	public static int successAdInterval = 3;
	public static int pauseAdInterval = 3;
	public static int failAdInterval = 3;
	public static int quitConfig = 0;
	public static int msgInterval = 0;
	public static int msgDelay = 0;
	// positive: seconds after the start, zero: never, negative: at once
	public static int bannerDelaySeconds = 30;
	public static int launchInterval = 0;

	public static String bannerUnitId = "";
	public static String interstitialUnitId = "";
	public static String inmobiAppId = "";

	public static String[] adKeywords = null;
	public static boolean locationEnabled = false;
	public static boolean targetingEnabled = false;

	public static int admobConfig = 1;
	public static int inmobiConfig = 1;
	// AdMob is used only when Play services are present and the admob option is on
	public static boolean admobEnabled = false;

	// open this app's store page from Rate; off shows a fill cross-promo instead
	public static boolean openStoreOnLaunch = true;
	public static boolean adsEnabled = true;
	public static float bannerAlpha = 1f;

	public static boolean debug = false;
	public static boolean tpEnable = false;
	public static boolean pushEnable = false;
	public static boolean bannerEnable = true;

	// 0 full screen, 1 by orientation, 2 both in turn
	public static int interstitialScreenType = 0;
	public static int qadStyle = 0;
	// even: full screen, odd: by orientation
	public static int adFillType = 0;
	public static boolean portraitFullScreen = true;

	public static String adDs = "";
	public static String imagesDir = "";
	public static String appsDir = "";
}
