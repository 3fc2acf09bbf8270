/*
 * Serves as the Android Application that runs an ad and cross-promotion layer: onCreate builds an
 * AdSession, checks the Play Store and Play services, asks MobclickAgent for online parameters,
 * copies them into static AdConfig fields and then loads a cached JSON config and app list from
 * the files directory. The three full-screen pickers choose a promoted package through
 * filterPackages and turn short image names into orientation-specific URLs under
 * AdConfig.imagesDir. They return a "pname"/"img" map only when an image is usable, and otherwise
 * queue a download AdTask on the one lazily created AdManager. appList and appByPackage are
 * guarded together by locking appList. Registered activities that implement AdUpdateListener are
 * told of each applied config. applyOnlineConfig reads the session, so onCreate must create it
 * before any config is applied.
 */
package com.veltalin.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.ads.AdUpdateListener;
import com.veltalin.libs.model.AppInfo;
import com.veltalin.libs.model.ConfigReader;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.FileCache;
import com.veltalin.libs.util.InstallStatus;
import com.veltalin.libs.util.IoUtils;
import com.veltalin.libs.util.Logger;
import com.veltalin.libs.core.AdManager;
import com.veltalin.libs.core.AdServiceHelper;
import com.veltalin.libs.core.AdTask;
import com.veltalin.libs.core.FunctionService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class ApplicationListener extends Application
{
	/**
	 * Promoted apps from the last config, never containing this app's own package; the list object
	 * also serves as the lock for appByPackage, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List appList = new ArrayList();
	/**
	 * Second app list with its own lock and no lookup map; setFilteredAppList fills it the same
	 * way as appList.
	 */
	private List filteredAppList = new ArrayList();
	/**
	 * Lookup cache by package name, filled by setAppList, by successful scans in getApp and by the
	 * placeholder entries getApp creates.
	 */
	private Map appByPackage = new HashMap();

	/**
	 * Created first thing in onCreate; applyOnlineConfig reads the local version from it, so
	 * config must not be applied before onCreate runs.
	 */
	public AdSession session;
	/**
	 * Play Store package, used to detect the store, to judge installers in getInstallSource and to
	 * aim intents at the store app.
	 */
	public static String playStorePackage = "com.android.vending";
	/**
	 * Snapshot of AdConfig.admobEnabled taken in onCreate and reported as "gps" by
	 * buildStatParams; later config passes that turn admob off do not change it.
	 */
	private boolean googlePlayAvailable = false;

	public Properties properties = new Properties();
	/**
	 * Rotation cursor shared by all three full-screen pickers; each pick advances it by one modulo
	 * the current appList size, so with 3 apps it runs 0,1,2,0.
	 */
	private static int rotationIndex = 0;

	/**
	 * Created on first use by getAdManager, so every AdTask queued here goes to one instance.
	 */
	private AdManager adManager;
	/**
	 * Activities that want config callbacks, keyed by simple class name, so at most one instance
	 * per activity class is held at a time.
	 */
	private Map activeActivities = new Hashtable();

	void applyOnlineConfig(JSONObject config)
	{
		// Runs before imagesDir is recomputed below, so image names that the two loaders resolve
		// in this call use the directory from the previous pass.
		overrideConfigParams();

		String downloadUrl = MobclickAgent.getConfigParams(this, "ds");
		String curVer = MobclickAgent.getConfigParams(this, "dv");

		if ((downloadUrl != null) && (downloadUrl.startsWith("http://")))
		{
			AdConfig.adDs = downloadUrl;

			if ((curVer != null) && (downloadUrl.trim().length() > 0) && (!curVer.trim().equals("0")))
			{

				String localVer = session.getLocalVersion();

				Logger.log("cur:" + curVer + ",local:" + localVer);
				if ( (!localVer.equals(curVer))
							&& ((downloadUrl.endsWith("json"))
							|| (downloadUrl.endsWith("zip"))
							|| (downloadUrl.endsWith("JSON"))
							|| (downloadUrl.endsWith("ZIP")))
						&& (AdConfig.adsEnabled))
				{
					// The task carries the remote version so that, once handled, the local version
					// can match "dv" and the same package is not queued again.
					AdTask task = AdManager.createTask(downloadUrl, curVer);
					getAdManager().addTask(task);
				}
			}

			// Strip the last two path segments to get the base directory
			curVer = downloadUrl;
			int i = curVer.lastIndexOf('/');
			if (i > 0)
				curVer = curVer.substring(0, i);

			i = curVer.lastIndexOf('/');
			if (i > 0)
				curVer = curVer.substring(0, i);

			AdConfig.imagesDir = curVer + "/images";
			AdConfig.appsDir = curVer + "/apps";
		}

		// Iterating under the Hashtable's lock keeps registerActivity and unregisterActivity from
		// changing the map mid-loop; listeners run while this lock is held.
		synchronized (activeActivities)
		{

			for (Map.Entry entry : (Iterable<Map.Entry>)activeActivities.entrySet())
			{
				Activity activity = (Activity)entry.getValue();
				Logger.log(activity + " onlineConfigureChanged method call");
				if ((activity instanceof AdUpdateListener))
					((AdUpdateListener)activity).onAdUpdate(config);
			}

		}

	}

	/**
	 * Startup path for config already on disk: it takes the "ds" base directories as
	 * applyOnlineConfig does, but without the version check, so nothing is queued here. Then, if
	 * the config file exists in the files directory, it parses it, applies it and replaces the app
	 * list. Any exception is printed and dropped, so a missing or broken file leaves the current
	 * config and app list in place.
	 */
	private void loadCachedConfig()
	{
		try
		{
			String cache = MobclickAgent.getConfigParams(this, "ds");

			if ((cache != null) && (cache.startsWith("http://")))
			{
				AdConfig.adDs = cache;

					String dir = cache;
					int i = dir.lastIndexOf('/');
					if (i > 0)
						dir = dir.substring(0, i);

					i = dir.lastIndexOf('/');
					if (i > 0)
						dir = dir.substring(0, i);

					AdConfig.imagesDir = (dir + "/images");
					AdConfig.appsDir = (dir + "/apps");
			}


			File f = getFilesDir();

			File configFile = new File(f, AdConfig.configFileName);
			if (configFile.exists())
			{
				Logger.log(AdConfig.configFileName + " file exists!");

				FileInputStream in = new FileInputStream(configFile);
				if (in != null)
				{
					// The whole file is read into memory and the stream closed before parsing, so
					// a parse failure does not leave the file open.
					ConfigReader json = new ConfigReader(IoUtils.readStream(in));
					IoUtils.closeQuietly(in);

					json.parse();

					// Listeners are notified before setAppList runs, so during their callback
					// getAppList still returns the previous apps.
					applyOnlineConfig(json.getJson());
					setAppList(json.getApps());
				}
			}
			else
			{
				Logger.log(AdConfig.configFileName + " file not exists!");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the four online parameter groups "ad_config", "ad_pubids", "ad_opt" and "sdk_config"
	 * into AdConfig. Each group string is turned into a key/value map by AdUtils.parseMap, and
	 * each field is re-read through AdUtils.parseValue with its own current value as the second
	 * argument. It finishes by queuing downloads for the interstitial and fill images that the new
	 * values describe.
	 */
	final void overrideConfigParams()
	{
		Logger.log("Ads.Config", "******************overrideConfigParams******************");

		// Counters and delays that control how often and when ads appear.
		Map valueMap  = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "ad_config"));

		AdConfig.successAdInterval = AdUtils.parseValue((String)valueMap.get("success_count"), AdConfig.successAdInterval);
		AdConfig.pauseAdInterval = AdUtils.parseValue((String)valueMap.get("pause_count"), AdConfig.pauseAdInterval);
		AdConfig.failAdInterval = AdUtils.parseValue((String)valueMap.get("fail_count"), AdConfig.failAdInterval);
		AdConfig.quitConfig = AdUtils.parseValue((String)valueMap.get("quit"), AdConfig.quitConfig);
		AdConfig.msgInterval = AdUtils.parseValue((String)valueMap.get("msg_interval"), AdConfig.msgInterval);
		AdConfig.msgDelay = AdUtils.parseValue((String)valueMap.get("msg_delay"), AdConfig.msgDelay);
		AdConfig.bannerDelaySeconds = AdUtils.parseValue((String)valueMap.get("adb_delay"), AdConfig.bannerDelaySeconds);
		AdConfig.launchInterval = AdUtils.parseValue((String)valueMap.get("launch_interval"), AdConfig.launchInterval);

		Logger.log("Ads.Config", "Constants.AD_SUCCESS_COUNT_CONFIG:" + AdConfig.successAdInterval);
		Logger.log("Ads.Config", "Constants.AD_PAUSE_COUNT_CONFIG:" + AdConfig.pauseAdInterval);
		Logger.log("Ads.Config", "Constants.AD_FAIL_COUNT_CONFIG:" + AdConfig.failAdInterval);
		Logger.log("Ads.Config", "Constants.AD_QUIT_CONFIG:" + AdConfig.quitConfig);
		Logger.log("Ads.Config", "Constants.AD_MSG_INTERVAL_CONFIG:" + AdConfig.msgInterval);
		Logger.log("Ads.Config", "Constants.AD_MSG_DELAY_CONFIG:" + AdConfig.msgDelay);
		Logger.log("Ads.Config", "Constants.AD_ADB_DELAY_CONFIG:" + AdConfig.bannerDelaySeconds);
		Logger.log("Ads.Config", "Constants.AD_LAUNCH_INTERVAL_CONFIG:" + AdConfig.launchInterval);

		// Ad unit and app identifiers for the two ad networks.
		valueMap = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "ad_pubids"));

		AdConfig.bannerUnitId = AdUtils.parseValue((String)valueMap.get("gadb"), AdConfig.bannerUnitId);
		AdConfig.interstitialUnitId = AdUtils.parseValue((String)valueMap.get("gadi"), AdConfig.interstitialUnitId);
		AdConfig.inmobiAppId = AdUtils.parseValue((String)valueMap.get("imid"), AdConfig.inmobiAppId);

		Logger.log("Ads.Config", "Constants.PUB_ADMOB_BANNER_ID:" + AdConfig.bannerUnitId);
		Logger.log("Ads.Config", "Constants.PUB_ADMOB_INERSTITIAL_ID:" + AdConfig.interstitialUnitId);
		Logger.log("Ads.Config", "Constants.PUB_INMOBI_APP_ID:" + AdConfig.inmobiAppId);

		valueMap = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "ad_opt"));

		// Keywords come from a comma-separated list; the boolean argument is passed straight
		// through to splitValue.
		AdConfig.adKeywords = AdUtils.splitValue((String)valueMap.get("ad_keys"), ",", true);
		AdConfig.locationEnabled = AdUtils.parseValue((String)valueMap.get("location"), AdConfig.locationEnabled);

		Logger.log("Ads.Config", "Constants.AD_OPT_KEYWORDS_CONFIG:" + Arrays.toString(AdConfig.adKeywords));
		Logger.log("Ads.Config", "Constants.AD_OPT_LOCATION_CONFIG:" + AdConfig.locationEnabled);

		AdConfig.admobConfig = AdUtils.parseValue((String)valueMap.get("admob"), AdConfig.admobConfig);
		AdConfig.inmobiConfig = AdUtils.parseValue((String)valueMap.get("inmobi"), AdConfig.inmobiConfig);

		// A zero or negative admob value turns admob off; within this class only onCreate sets
		// admobEnabled to true, so a later pass with a positive value does not switch it back on.
		if (AdConfig.admobConfig <= 0)
		{
			AdConfig.admobEnabled = false;
			Logger.log("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG value is " + AdConfig.admobConfig + ",use inmobi ad platform");
		}

		Logger.log("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG:" + AdConfig.admobConfig);
		Logger.log("Ads.Config", "Constants.AD_OPT_INMOBI_CONFIG:" + AdConfig.inmobiConfig);


		AdConfig.openStoreOnLaunch = AdUtils.parseValue((String)valueMap.get("rate"), AdConfig.openStoreOnLaunch);
		AdConfig.adsEnabled = AdUtils.parseValue((String)valueMap.get("ads"), AdConfig.adsEnabled);
		AdConfig.bannerAlpha = AdUtils.parseValue((String)valueMap.get("ad_alpha"), AdConfig.bannerAlpha);
		// A negative configured alpha such as -0.5 is stored as 0.5.
		AdConfig.bannerAlpha = Math.abs(AdConfig.bannerAlpha);

		Logger.log("Ads.Config", "Constants.AD_OPT_RATE_CONFIG:" + AdConfig.openStoreOnLaunch);
		Logger.log("Ads.Config", "Constants.AD_OPT_ADS_CONFIG:" + AdConfig.adsEnabled);
		Logger.log("Ads.Config", "Constants.AD_OPT_ADS_ALPHA:" + AdConfig.bannerAlpha);

		valueMap = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "sdk_config"));

		AdConfig.debug = AdUtils.parseValue((String)valueMap.get("debug"), AdConfig.debug);
		AdConfig.tpEnable = AdUtils.parseValue((String)valueMap.get("tp_enable"), AdConfig.tpEnable);
		AdConfig.pushEnable = AdUtils.parseValue((String)valueMap.get("adp_enable"), AdConfig.pushEnable);
		AdConfig.bannerEnable = AdUtils.parseValue((String)valueMap.get("adb_enable"), AdConfig.bannerEnable);

		// Note the key "ad_opt" inside the "sdk_config" group, which is separate from the "ad_opt"
		// parameter group read above.
		AdConfig.targetingEnabled = AdUtils.parseValue((String)valueMap.get("ad_opt"), AdConfig.targetingEnabled);


		AdConfig.interstitialScreenType = AdUtils.parseValue((String)valueMap.get("iad_style"), AdConfig.interstitialScreenType);
		// Java's remainder keeps the dividend's sign, so the abs below folds the result into 0..2:
		// 7 gives 1, -4 gives -1 and then 1.
		AdConfig.interstitialScreenType = AdConfig.interstitialScreenType % 3;
		AdConfig.interstitialScreenType = Math.abs(AdConfig.interstitialScreenType);

		AdConfig.qadStyle = AdUtils.parseValue((String)valueMap.get("qad_style"), AdConfig.qadStyle);
		AdConfig.adFillType = AdUtils.parseValue((String)valueMap.get("fad_style"), AdConfig.adFillType);

		Logger.log("Ads.Config", "Constants.FEATURE_DEBUG_CONFIG:" + AdConfig.debug);
		Logger.log("Ads.Config", "Constants.FEATURE_TP_ENABLE_CONFIG:" + AdConfig.tpEnable);
		Logger.log("Ads.Config", "Constants.FEATURE_PUSH_ENABLE_CONFIG:" + AdConfig.pushEnable);
		Logger.log("Ads.Config", "Constants.FEATURE_BANNER_ENABLE_CONFIG:" + AdConfig.bannerEnable);
		Logger.log("Ads.Config", "Constants.FEATURE_AD_OPT_CONFIG:" + AdConfig.targetingEnabled);
		Logger.log("Ads.Config", "Constants.FEATURE_IAD_STYLE_CONFIG:" + AdConfig.interstitialScreenType);
		Logger.log("Ads.Config", "Constants.FEATURE_QAD_STYLE_CONFIG:" + AdConfig.qadStyle);
		Logger.log("Ads.Config", "Constants.FEATURE_FAD_STYLE_CONFIG:" + AdConfig.adFillType);
		Logger.log("Ads.Config", "Constants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS:" + AdConfig.admobEnabled);
		Logger.log("Ads.Config", "Constants.AD_DS:" + AdConfig.adDs);
		Logger.log("Ads.Config", "Constants.AD_IMAGES_DIR:" + AdConfig.imagesDir);
		Logger.log("Ads.Config", "Constants.AD_APPS_DIR:" + AdConfig.appsDir);
		// Both loaders read adsEnabled, imagesDir and portraitFullScreen, so they must run after
		// those values are set above.
		loadInterstitialAds();
		loadFillAds();
	}

	private void loadInterstitialAds()
	{
		boolean downloadAllowed = AdConfig.adsEnabled;
		int iType = AdConfig.interstitialScreenType;

		if (iType == 2)
			iType = AdSession.getInterstitialCount() % 2;

		Map interstitialAdConfig = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "ad_interstitial"));

		String imageUrls = (String)interstitialAdConfig.get("img");

		String[] imageUrlList = AdUtils.splitValue(imageUrls, ",", true);
		if ((imageUrlList != null) && (imageUrlList.length > 0))
		{
			for (String item : imageUrlList){

				if (!TextUtils.isEmpty(item))
				{
					if (!item.startsWith("http://"))
					{
						if (item.indexOf("_ic.png") >= 0)
						{
							if (AdConfig.portraitFullScreen)
							{
								// For "game_ic.png" in portrait, type 0 gives "game_fsport.png"
								// and type 1 gives "game_port.png"; landscape uses
								// "_fsland"/"_land".
								item = iType == 0 ? item.replace("_ic.png", "_fsport.png") : item.replace("_ic.png", "_port.png");
							}
							else
							{
								item = iType == 0 ? item.replace("_ic.png", "_fsland.png") : item.replace("_ic.png", "_land.png");
							}
							item = AdConfig.imagesDir + "/" + item;
						}
						else if (!item.equalsIgnoreCase("lcl.png"))
						{

							item = AdConfig.imagesDir + "/" + item;
						}
						else
						{
							// "lcl.png" in any letter case names a bundled image, so there is
							// nothing to download.
							item = null;
						}
					}
				}
				else {
					item = null;
				}
				// Queue a download for remote images that are not cached yet
				if ((item != null) && (!TextUtils.isEmpty(item)) && (item.startsWith("http://")))
				{
					File target = FileCache.toFile(item);

					if (FileCache.getCached(target) == null)
					{
						if ((AdUtils.isNetworkAvailable(this)) && (downloadAllowed) && (FunctionService.isUsable(item)))
						{
							AdTask task = AdManager.createTask(item);
							getAdManager().addTask(task);
						}

					}

				}
			}
		}
	}

	/**
	 * Same resolution and queuing as loadInterstitialAds, applied to the "ad_fill" image list.
	 */
	private void loadFillAds()
	{
		boolean downloadAllowed = AdConfig.adsEnabled;
		// A negative adFillType such as -3 gives -1, which is not 0, so it selects the plain
		// "_port"/"_land" variants just as 1 does.
		int iType = AdConfig.adFillType % 2;

		Map fillAdConfig = AdUtils.parseMap(MobclickAgent.getConfigParams(this, "ad_fill"));

		String imageUrls = (String)fillAdConfig.get("img");

		String[] imageUrlList = AdUtils.splitValue(imageUrls, ",", true);
		if ((imageUrlList != null) && (imageUrlList.length > 0))
		{
			for (String item : imageUrlList)
			{
				if (!TextUtils.isEmpty(item))
				{
					if (!item.startsWith("http://"))
					{
						if (item.indexOf("_ic.png") >= 0)
						{
							if (AdConfig.portraitFullScreen)
							{
								item = iType == 0 ? item.replace("_ic.png", "_fsport.png") : item.replace("_ic.png", "_port.png");
							}
							else
							{
								item = iType == 0 ? item.replace("_ic.png", "_fsland.png") : item.replace("_ic.png", "_land.png");
							}
							item = AdConfig.imagesDir + "/" + item;
						}
						else if (!item.equalsIgnoreCase("lcl.png"))
						{
							item = AdConfig.imagesDir + "/" + item;
						}
						else
						{
							item = null;
						}
					}
				}
				else
				{
					item = null;
				}


				if ((item != null) && (!TextUtils.isEmpty(item)) && (item.startsWith("http://")))
				{
					File target = FileCache.toFile(item);
					if (FileCache.getCached(target) == null)
					{
						if ((AdUtils.isNetworkAvailable(this)) && (downloadAllowed) && (FunctionService.isUsable(item)))
						{
							AdTask task = AdManager.createTask(item);
							getAdManager().addTask(task);
						}

					}

				}
			}
		}
	}

	/**
	 * Shows a dialog that the user cannot cancel, offering a download of url. The "No,thanks!"
	 * text is on the positive button, wired to NoThanksListener, and "Yes,sure!" is on the
	 * negative button, wired to DownloadListener. Any exception while building or showing the
	 * dialog is dropped and null is returned.
	 */
	protected AlertDialog showDownloadDialog(Activity activity, String url)
	{
		AlertDialog dialog = null;
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Want to download a FREE app?");
			builder.setPositiveButton("No,thanks!", new NoThanksListener(this));
			builder.setNegativeButton("Yes,sure!", new DownloadListener(this, url, activity));
			builder.setCancelable(false);
			builder.create();
			// show() builds and displays the dialog itself, so the result of the create() call
			// above is not used.
			dialog = builder.show();
		}
		catch (Exception ignored)
		{
		}
		return dialog;
	}

	/**
	 * Looks the package up in appByPackage and, on a miss, scans appList linearly and caches the
	 * hit. With createDefault it returns a placeholder that points at the package's market page
	 * instead of null. The placeholder is cached, so later calls return the same object until
	 * setAppList clears the map.
	 */
	public AppInfo getApp(String packageName, boolean createDefault)
	{
		AppInfo retObj;

		synchronized (this.appList)
		{
			retObj = (AppInfo)this.appByPackage.get(packageName);
			// The scan matters after setAppList has filled the map, which is then consistent with
			// the list, only when the map entry was not found, which in practice happens for
			// packages that are not in appList.
			if ((retObj == null) && ((this.appList != null) && (this.appList.size() > 0)))
			{
				Iterator iterator = this.appList.iterator();

				while (iterator.hasNext())
				{
					AppInfo candidate = (AppInfo)iterator.next();
					if (candidate.packageName.equals(packageName))
					{
						retObj = candidate;
						this.appByPackage.put(packageName, retObj);
						break;
					}
				}
			}
		}

		if ((retObj == null) && (createDefault))
		{
			AppInfo fallback = new AppInfo();
			fallback.packageName = packageName;
			fallback.iconUrl = null;
			fallback.bannerUrl = null;
			fallback.description = "Classic free game,play it now!";
			fallback.title = packageName;
			fallback.downloadUrl = null;
			fallback.score = 100;
			fallback.marketUrl = ("market://details?id=" + packageName);
			fallback.category = "Casual";
			this.appByPackage.put(packageName, fallback);
			retObj = fallback;
		}
		return retObj;
	}




	/**
	 * Builds analytics parameters: this app's version name ("unknown" if its package info cannot
	 * be read), the SDK version, the Play services snapshot, the store install status, the weekday
	 * and the hour. The package name is added only when appInfo is given and the action only when
	 * it is non-empty.
	 */
	public HashMap buildStatParams(String action, AppInfo appInfo)
	{
		HashMap params = new HashMap();

		PackageInfo packageInfo = queryPackageInfo(getPackageName());
		params.put("version", packageInfo == null ? "unknown" : packageInfo.versionName);
		params.put("sdk", AdConfig.sdkVersion);
		params.put("gps", "" + this.googlePlayAvailable);
		params.put("google", AdSession.getInstallStatus());

		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday (4) reads
		// weekDays[3]; weekDays therefore needs seven entries.
		int dayIndex = -1 + calendar.get(Calendar.DAY_OF_WEEK);
		params.put("day", AdConfig.weekDays[dayIndex]);

		params.put("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));

		if (appInfo != null)
			params.put("pname", appInfo.packageName == null ? "unknown" : appInfo.packageName);
		if (!TextUtils.isEmpty(action))
			params.put("action", action);
		return params;
	}

	/**
	 * The lock covers only reading the reference, so the caller gets the shared list itself, which
	 * setAppList clears and refills in place.
	 */
	public List getAppList()
	{
		synchronized (this.appList)
		{
			return this.appList;
		}
	}

	/**
	 * Two-stage full-screen pick that follows the activity's orientation. Stage one takes the
	 * config package at position modulo the filtered count. Its image counts as ready when the
	 * remote image is cached; otherwise, when the network is available, a bundled local image is
	 * used instead. Stage two, only if stage one produced nothing and allowApp is set, takes the
	 * next app in the rotation with the same rules. The result is empty or holds "pname" and
	 * "img".
	 */
	public Map getFullScreenAd(Activity activity, Map filterConfig, int position, boolean allowApp)
	{
		int count = 0;
		boolean downloadAllowed = AdConfig.adsEnabled;
		Map resultMap = new HashMap();
		Map config = filterPackages(filterConfig);
		if ((config != null) && (config.size() > 0))
		{
			// filterPackages keeps config order, so with "pname" = "a,b,c" and b installed it
			// yields {a:0, c:2}; position 5 gives index 1, which selects c and the third "img"
			// entry.
			int index = position % config.size();

			String packageName = null;
			String imageURL = null;
			int imageIndex = 0;
			int currentIndex = 0;
			for (Iterator iterator = config.entrySet().iterator(); iterator.hasNext(); ++currentIndex)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				if (currentIndex == index)
				{
					packageName = (String)entry.getKey();
					imageIndex = ((Integer)entry.getValue()).intValue();
					Logger.log("Ads.FullScreen", "which index is " + index + ",pname is " + packageName + ",img is " + imageIndex);
					break;
				}
			}

			// Images are indexed by the package's position in the unfiltered "pname" list, so
			// "img" must be listed in the same order as "pname".
			String[] images = AdUtils.splitValue((String)filterConfig.get("img"), ",", true);

			if ((images != null) && (images.length > imageIndex))
			{
				imageURL = images[imageIndex];
			}
			File target;
			if ((imageURL == null) || (TextUtils.isEmpty(imageURL)))
			{
				imageURL = null;
			}
			else
			{
				if (!imageURL.startsWith("http://"))
				{
					if (imageURL.indexOf("_ic.png") >= 0)
					{
						if (AdUtils.isPortrait(activity))
						{
							imageURL = imageURL.replace("_ic.png", "_fsport.png");
						}
						else
						{
							imageURL = imageURL.replace("_ic.png", "_fsland.png");
						}
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
					else if (imageURL.equalsIgnoreCase("lcl.png"))
					{
						downloadAllowed = false;
					}
					else
					{
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
				}
			}

			if ((imageURL != null) && (!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
			{
				target = FileCache.toFile(imageURL);
				if (FileCache.getCached(target) == null)
				{
					if (downloadAllowed)
					{
						if (FunctionService.isUsable(imageURL))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);

						}
					}
				}
				else
				{
					// count 1 marks that an image for this pick is ready to show.
					count = 1;
				}
			}

			// Fall back to a bundled local image
			if ((count != 1) && (AdUtils.isNetworkAvailable(activity)))
			{
				// The fallback picks a bundled image by position, such as position 7 with 3 local
				// images giving index 1, and keeps the chosen package.
				imageURL = AdConfig.localImages[(position % AdConfig.localImages.length)];
				count = 1;
			}

			if ((count != 1) || (packageName == null) || (imageURL == null))
				count = 0;
			else
			{
				resultMap.put("pname", packageName);
				resultMap.put("img", imageURL);
				count = 1;
			}
		}

		if ((count != 1) && (allowApp))
		{
			AppInfo appInfo = null;
			// The cursor is used only while it is below the list size; the pick reads the current
			// slot and then moves the cursor one step, wrapping to 0.
			if ((this.appList != null) && (this.appList.size() > 0) && (rotationIndex < this.appList.size()))
			{
				appInfo = (AppInfo)this.appList.get(rotationIndex % this.appList.size());
				rotationIndex = (rotationIndex + 1) % this.appList.size();
			}
			// Installed apps are not promoted; this call gives up rather than trying the next app,
			// and the cursor has already moved past it.
			if ((appInfo != null) && (!isInstalled(appInfo.packageName)))
			{
				String imageURL = appInfo.iconUrl;
				String packageName = appInfo.packageName;
				if (AdUtils.isPortrait(activity))
				{
					// An app without an icon URL gets "lcl.png", which is never downloaded and
					// only leads to a result through the local-image fallback.
					if (imageURL != null)
						imageURL = imageURL.replace("_ic.png", "_fsport.png");
					else
						imageURL = "lcl.png";
				}
				else if (imageURL != null){
					imageURL = imageURL.replace("_ic.png", "_fsland.png");
				}else
					imageURL = "lcl.png";

				if ((!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
				{
					File cacheFile = FileCache.toFile(imageURL);
					if (FileCache.getCached(cacheFile) == null)
					{
						if ((downloadAllowed) && (FunctionService.isUsable(imageURL)))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);
						}
					}
					else
					{
						count = 1;
					}

				}

				if ((count != 1) && (AdUtils.isNetworkAvailable(activity)))
				{
					imageURL = AdConfig.localImages[(position % AdConfig.localImages.length)];
					count = 1;
				}

				if ((count == 1) && (packageName != null) && (imageURL != null))
				{
					resultMap.put("pname", packageName);
					resultMap.put("img", imageURL);
				}
			}
		}
		return resultMap;
	}

	// Returns the package names that may be promoted, mapped to their index in the "pname" list
	public Map filterPackages(Map config)
	{
		// Rules per non-empty name: it is dropped when installed or when any package listed in its
		// 1-based "filterN" key is installed. Then the "execount"/"nocount"/"sumcount" limits
		// (defaults 0, 5 and 12) apply. With execount above 0 the cached "yes,no,other" counts
		// must all be under their limits. With execount 0, including when it is absent, every
		// package is dropped, and a negative execount skips the count check. Example with execount
		// 3: cache "1,2,4" passes (total 7 < 12), while "1,5,0" fails on no 5 >= 5.
		Properties appCache = AdUtils.loadAppCache(this);
		String[] packageNames = AdUtils.splitValue((String)config.get("pname"), ",", true);

		Logger.log("Ads.FullScreen", "current app cache values:" + appCache);

		LinkedHashMap result = new LinkedHashMap();
		if ((packageNames != null) && (packageNames.length > 0))
		{

			// j counts every entry, empty ones included, so it stays equal to the name's position
			// in "pname" and in "img", and "filter" + (j + 1) names that name's own filter list.
			int j = 0;
			for (String packageName : packageNames)
			{
				if (!TextUtils.isEmpty(packageName))
				{
					boolean accepted = false;
					if (!isInstalled(packageName))
					{
						accepted = true;
						String filterKey = "filter" + (j + 1);
						String filterValue = (String)config.get(filterKey);
						if (!TextUtils.isEmpty(filterValue))
						{
							// Skip the package when any of its filter packages is installed
							String[] excluded = AdUtils.splitValue(filterValue, ",", true);
							for (int m = 0; m < excluded.length; ++m)
							{
								if (TextUtils.isEmpty(excluded[m]))
									continue;
								if (isInstalled(excluded[m]))
								{

									accepted = false;
									break;
								}
							}
						}

						if (accepted)
						{
							String execValue = (String)config.get("execount");
							String noValue = (String)config.get("nocount");
							String sumValue = (String)config.get("sumcount");
							int yesLimit = AdUtils.parseValue(execValue, 0);
							int noLimit = AdUtils.parseValue(noValue, 5);
							int sumLimit = AdUtils.parseValue(sumValue, 12);

							if (yesLimit > 0)
							{
								String cached = appCache.getProperty(packageName);
								String[] counts = AdUtils.splitValue(cached, ",", true);
								int yesCount = 0;
								int noCount = 0;
								int otherCount = 0;
								if ((counts != null) && (counts.length > 0))
									yesCount = AdUtils.parseValue(counts[0], 0);
								if ((counts != null) && (counts.length > 1))
									noCount = AdUtils.parseValue(counts[1], 0);
								if ((counts != null) && (counts.length > 2))
									otherCount = AdUtils.parseValue(counts[2], 0);
								int total = yesCount + noCount + otherCount;
								if (yesCount >= yesLimit)
								{
									Logger.log("Ads.FullScreen", "yesCount:" + yesCount + ">=" + yesLimit);
									accepted = false;
								}
								else if (noCount >= noLimit)
								{
									Logger.log("Ads.FullScreen", "noCount:" + noCount + ">=" + noLimit);
									accepted = false;
								}
								else if (total >= sumLimit)
								{
									Logger.log("Ads.FullScreen", "total:" + total + ">=" + sumLimit);
									accepted = false;
								}
							}
							else if (yesLimit >= 0)
							{
								accepted = false;
							}
						}

					}

					if (accepted)
						result.put(packageName, Integer.valueOf(j));

				}

				++j;
			}
		}
		Logger.log("Ads.FullScreen", "filterPackageNames execute return value " + result);
		return result;
	}

	/**
	 * The first activity registered for a class name is kept and later ones are ignored until that
	 * name is unregistered.
	 */
	public void registerActivity(Activity activity)
	{
		synchronized (this.activeActivities)
		{
			String name = activity.getClass().getSimpleName();
			if (!this.activeActivities.containsKey(name))
				this.activeActivities.put(name, activity);
		}
	}

	/**
	 * Opens the store page for appInfo, or its direct download when directDownload is set; nothing
	 * happens when appInfo or its marketUrl is null, even for a direct download. Any exception,
	 * such as no activity to handle the intent, is dropped.
	 */
	public void openApp(Activity activity, AppInfo appInfo)
	{
		try
		{
			if ((appInfo != null) && (appInfo.marketUrl != null))
			{
				boolean opened = false;
				if (!appInfo.directDownload)
				{
					Intent store = getPackageManager().getLaunchIntentForPackage(playStorePackage);
					// The store app is targeted explicitly only when the install status counts as
					// available, its launch intent exists and the URL is a market details or
					// search link; otherwise the web page below is opened.
					if ((InstallStatus.isAvailable(AdSession.getInstallStatus())) && (store != null) && (((appInfo.marketUrl.startsWith("market://details?id="))) || (appInfo.marketUrl.startsWith("market://search?q="))))
					{
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.marketUrl));
						intent.setComponent(store.getComponent());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
						opened = true;
					}

					if (!opened)
					{
						// The web fallback is built from the package name, not from marketUrl, so
						// a search link becomes that package's details page.
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.packageName));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				}
				else if ((!TextUtils.isEmpty(appInfo.downloadUrl)) && (appInfo.downloadUrl.startsWith("http://")))
				{
					if (AdSession.canOpenDirectly())
					{
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.downloadUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
					else
					{
						showDownloadDialog(activity, appInfo.downloadUrl);
					}
				}
			}
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Replaces the app list and lookup map under the list lock, dropping this app's own package
	 * and any placeholders that getApp had cached. If a package appears twice both entries stay in
	 * the list, while the map keeps the later one.
	 */
	public void setAppList(List apps)
	{
		String ownPackage = getPackageName();
		synchronized (this.appList)
		{
			this.appList.clear();
			this.appByPackage.clear();
			Iterator iterator = apps.iterator();
			while (iterator.hasNext())
			{
				AppInfo appInfo = (AppInfo)iterator.next();
				if (ownPackage.equals(appInfo.packageName))
					continue;
				this.appList.add(appInfo);
				this.appByPackage.put(appInfo.packageName, appInfo);
			}
		}
	}

	public boolean isInstalled(String packageName)
	{
		return queryPackageInfo(packageName) != null;
	}

	/**
	 * A package the PackageManager does not know yields null; isInstalled relies on that.
	 */
	public PackageInfo queryPackageInfo(String packageName)
	{
		PackageInfo info = null;
		try
		{
			info = getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		return info;
	}

	public List getFilteredAppList()
	{
		synchronized (this.filteredAppList)
		{
			return this.filteredAppList;
		}
	}

	/**
	 * Portrait-only variant of getFullScreenAd: short names always become "_port.png" under
	 * imagesDir and there is no "lcl.png" case and no bundled-image fallback. A result therefore
	 * appears only when the remote image is already cached; otherwise the download is queued for a
	 * later call.
	 */
	public Map getPortraitFullScreenAd(Activity activity, Map adConfig, int position, boolean allowApp)
	{
		AppInfo appInfo = null;
		File target;
		boolean imageReady = false;
		boolean downloadAllowed = AdConfig.adsEnabled;
		Map resultMap = new HashMap();
		Map config = filterPackages(adConfig);
		if ((config != null) && (config.size() > 0))
		{
			int index = position % config.size();

			String packageName = null;
			String imageURL = null;
			int imageIndex = 0;
			int currentIndex = 0;
			for (Iterator iterator = config.entrySet().iterator(); iterator.hasNext(); ++currentIndex)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				if (currentIndex == index)
				{
					packageName = (String)entry.getKey();
					imageIndex = ((Integer)entry.getValue()).intValue();
					Logger.log("Ads.FullScreen", "which index is " + index + ",pname is " + packageName + ",img is " + imageIndex);
					break;
				}
			}
			String[] images = AdUtils.splitValue((String)adConfig.get("img"), ",", true);

			if ((images != null) && (images.length > imageIndex))
			{
				imageURL = images[imageIndex];
			}

			if ((imageURL == null) || (TextUtils.isEmpty(imageURL)))
			{
				imageURL = null;
			}
			else
			{
				if (!imageURL.startsWith("http://"))
				{
					if (imageURL.indexOf("_ic.png") >= 0)
					{
						imageURL = imageURL.replace("_ic.png", "_port.png");
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
					else
					{
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
				}
			}

			if ((imageURL != null) && (!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
			{
				target = FileCache.toFile(imageURL);
				if (FileCache.getCached(target) == null)
				{
					imageReady = false;
					if (downloadAllowed)
					{
						if (FunctionService.isUsable(imageURL))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);
						}
					}
				}
				else
				{
					imageReady = true;
				}
			}

			// Not ready: the empty statement leaves the map empty so stage two can run.
			if (!imageReady)
				;
			else if ((packageName == null) || (imageURL == null))
				imageReady = false;
			else
			{
				resultMap.put("pname", packageName);
				resultMap.put("img", imageURL);
				imageReady = true;
			}
		}

		if ((!imageReady) && (allowApp))
		{
			if ((this.appList != null) && (this.appList.size() > 0) && (rotationIndex < this.appList.size()))
			{
				appInfo = (AppInfo)this.appList.get(rotationIndex % this.appList.size());
				rotationIndex = (rotationIndex + 1) % this.appList.size();
			}

			if ((appInfo != null) && (!isInstalled(appInfo.packageName)))
			{
				String imageURL = appInfo.iconUrl;
				String packageName = appInfo.packageName;

				int i = -1;
				if (imageURL != null)
					i = imageURL.lastIndexOf("_ic.png");
				if (i > 0)
				{
					imageURL = imageURL.replace("_ic.png", "_port.png");
				}

				if ((imageURL != null) && (!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
				{
					target = FileCache.toFile(imageURL);
					if (FileCache.getCached(target) == null)
					{
						if ((downloadAllowed) && (FunctionService.isUsable(imageURL)))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);
						}
					}
					else
					{
						imageReady = true;
					}

				}

				if ((imageReady) && (packageName != null) && (imageURL != null))
				{
					resultMap.put("pname", packageName);
					resultMap.put("img", imageURL);
				}
			}
		}
		return resultMap;
	}



	/**
	 * Removes by class name, so unregistering any instance of a class drops whichever instance of
	 * that class was registered.
	 */
	public void unregisterActivity(Activity activity)
	{
		synchronized (this.activeActivities)
		{
			String name = activity.getClass().getSimpleName();
			this.activeActivities.remove(name);
		}
	}

	/**
	 * Same refill rules as setAppList, with no lookup map to rebuild.
	 */
	public void setFilteredAppList(List apps)
	{
		String ownPackage = getPackageName();
		synchronized (this.filteredAppList)
		{
			this.filteredAppList.clear();
			Iterator iterator = apps.iterator();
			while (iterator.hasNext())
			{
				AppInfo appInfo = (AppInfo)iterator.next();
				if (!ownPackage.equals(appInfo.packageName))
					this.filteredAppList.add(appInfo);
			}
		}
	}



	// Reports whether the Play Store is missing, unused, or has installed any app
	public String getInstallSource()
	{
		// Returns NONE without the Play Store, ACTIVE as soon as any installed package reports the
		// store as its installer, and UNUSED otherwise; in the worst case it asks the installer of
		// every installed package.
		if (!isInstalled(playStorePackage))
			return InstallStatus.NONE.toString();
		List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); ++i)
		{
			PackageInfo info = installedPackages.get(i);
			try
			{
				String installer = getPackageManager().getInstallerPackageName(info.packageName);
				if (playStorePackage.equals(installer))
					return InstallStatus.ACTIVE.toString();
			}
			catch (Exception ignored)
			{
				// A package whose installer cannot be read is skipped rather than ending the scan.
				continue;
			}
		}
		return InstallStatus.UNUSED.toString();
	}

	/**
	 * Landscape twin of getPortraitFullScreenAd, using "_land.png" in both stages with the same
	 * readiness rules.
	 */
	public Map getLandscapeFullScreenAd(Activity activity, Map adConfig, int position, boolean allowApp)
	{
		AppInfo appInfo = null;
		File target;
		boolean imageReady = false;
		boolean downloadAllowed = AdConfig.adsEnabled;
		Map resultMap = new HashMap();
		Map config = filterPackages(adConfig);
		if ((config != null) && (config.size() > 0))
		{
			int index = position % config.size();

			String packageName = null;
			String imageURL = null;
			int imageIndex = 0;
			int currentIndex = 0;
			for (Iterator iterator = config.entrySet().iterator(); iterator.hasNext(); ++currentIndex)
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				if (currentIndex == index)
				{
					packageName = (String)entry.getKey();
					imageIndex = ((Integer)entry.getValue()).intValue();
					Logger.log("Ads.FullScreen", "which index is " + index + ",pname is " + packageName + ",img is " + imageIndex);
					break;
				}
			}
			String[] images = AdUtils.splitValue((String)adConfig.get("img"), ",", true);

			if ((images != null) && (images.length > imageIndex))
			{
				imageURL = images[imageIndex];
			}

			if ((imageURL == null) || (TextUtils.isEmpty(imageURL)))
			{
				imageURL = null;
			}
			else
			{
				if (!imageURL.startsWith("http://"))
				{
					if (imageURL.indexOf("_ic.png") >= 0)
					{
						imageURL = imageURL.replace("_ic.png", "_land.png");
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
					else
					{
						imageURL = AdConfig.imagesDir + "/" + imageURL;
					}
				}
			}

			if ((imageURL != null) && (!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
			{
				target = FileCache.toFile(imageURL);
				if (FileCache.getCached(target) == null)
				{
					imageReady = false;
					if (downloadAllowed)
					{
						if (FunctionService.isUsable(imageURL))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);
						}
					}
				}
				else
				{
					imageReady = true;
				}
			}

			if (!imageReady)
				;
			else if ((packageName == null) || (imageURL == null))
				imageReady = false;
			else
			{
				resultMap.put("pname", packageName);
				resultMap.put("img", imageURL);
				imageReady = true;
			}
		}

		if ((!imageReady) && (allowApp))
		{
			if ((this.appList != null) && (this.appList.size() > 0) && (rotationIndex < this.appList.size()))
			{
				appInfo = (AppInfo)this.appList.get(rotationIndex % this.appList.size());
				rotationIndex = (rotationIndex + 1) % this.appList.size();
			}

			if ((appInfo != null) && (!isInstalled(appInfo.packageName)))
			{
				String imageURL = appInfo.iconUrl;
				String packageName = appInfo.packageName;

				int i = -1;
				if (imageURL != null)
					i = imageURL.lastIndexOf("_ic.png");
				if (i > 0)
				{
					imageURL = imageURL.replace("_ic.png", "_land.png");
				}

				if ((imageURL != null) && (!TextUtils.isEmpty(imageURL)) && (imageURL.startsWith("http://")))
				{
					target = FileCache.toFile(imageURL);
					if (FileCache.getCached(target) == null)
					{
						if ((downloadAllowed) && (FunctionService.isUsable(imageURL)))
						{
							AdTask task = AdManager.createTask(imageURL);
							getAdManager().addTask(task);
						}
					}
					else
					{
						imageReady = true;
					}

				}

				if ((imageReady) && (packageName != null) && (imageURL != null))
				{
					resultMap.put("pname", packageName);
					resultMap.put("img", imageURL);
				}
			}
		}
		return resultMap;
	}




	public void openDeveloperPage(Activity activity)
	{
		try
		{
			// Any failure, including an exception while looking up the store's component, is
			// dropped and the page is not opened.
			String url = "https://play.google.com/store/apps/developer?id=" + AdConfig.developerId;
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			// The store app is forced only when the install status counts as available; otherwise
			// the system picks a handler for the web URL.
			if (InstallStatus.isAvailable(AdSession.getInstallStatus()))
				intent.setComponent(getPackageManager().getLaunchIntentForPackage(playStorePackage).getComponent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		catch (Exception ignored)
		{
		}
	}

	public AdManager getAdManager()
	{
		if (this.adManager == null)
			this.adManager = new AdManager(this);
		return this.adManager;
	}

	/**
	 * Created on first use by getServiceHelper and reused afterwards.
	 */
	private AdServiceHelper serviceHelper;

	public AdServiceHelper getServiceHelper()
	{
		if (this.serviceHelper == null)
			this.serviceHelper = new AdServiceHelper(this);
		return this.serviceHelper;
	}
	// Picks a random app that is not installed yet, weighted by its weight
	public AppInfo pickWeightedApp()
	{
		// Roulette selection: candidates are the apps not installed, collected from the end of
		// appList. r is drawn uniformly from [0, sum of weights), and the first candidate whose
		// running weight total reaches r is chosen. With weights 1 and 3, sum 4 and r 2.5, the
		// totals 1 then 4 select index 1. No candidates gives null; all-zero weights give r 0 and
		// pick the first candidate.
		List candidates = new ArrayList();
		for (int i = -1 + this.appList.size(); i >= 0; --i)
		{
			AppInfo appInfo = (AppInfo)this.appList.get(i);
			if (!isInstalled(appInfo.packageName))
				candidates.add(appInfo);
		}
		double d = 0.0D;
		for (int i = 0; i < candidates.size(); ++i)
			d += ((AppInfo)candidates.get(i)).weight;
		Logger.log("sum weight===" + d);
		Random random = new Random();
		double r = d * random.nextDouble();
		d = 0.0D;
		int i = -1;
		Iterator iterator = candidates.iterator();
		while (iterator.hasNext())
		{
			AppInfo appInfo = (AppInfo)iterator.next();
			i++;
			d += appInfo.weight;
			if (d >= r)
				break;
		}
		Logger.log("r:" + r + ",index:" + i);
		if ((i >= 0) && (i < candidates.size()))
			return ((AppInfo)candidates.get(i));
		return null;
	}
	/**
	 * Startup order matters: the session exists before anything reads it and the install source is
	 * set before the status is read. The listener is registered before the refresh is requested,
	 * and the parameters already available are applied before the cached file, which applies them
	 * again. The channel task is queued only when no channel id is stored, and the start task is
	 * always queued last.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		this.session = new AdSession(getApplicationContext());

		AdSession.setInstallSource(getInstallSource());


		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// 0 is ConnectionResult.SUCCESS, so admob is enabled only when Play services are usable;
		// overrideConfigParams may still turn it off.
		if (status == 0)
			AdConfig.admobEnabled = true;
		this.googlePlayAvailable = AdConfig.admobEnabled;

		PackageInfo info = queryPackageInfo(getPackageName());
		AdConfig.appVersion = (info == null ? "unkonwn" : info.versionName);




			MobclickAgent.setOnlineConfigureListener(new OnlineConfigCallback(this));

			Logger.log("gp_status:" + AdSession.getInstallStatus());
		// The refresh result arrives through the listener registered just above, not through this
		// call.
		MobclickAgent.updateOnlineConfig(this);

		overrideConfigParams();
		loadCachedConfig();
		if (TextUtils.isEmpty(AdSession.getChannelId())){
			AdTask channelTask = new AdTask();
			channelTask.type = AdTask.TYPE_CHANNEL;
			getAdManager().addTask(channelTask);
		}

		AdTask startTask = new AdTask();
		startTask.type = AdTask.TYPE_START;
		getAdManager().addTask(startTask);
	}
}
