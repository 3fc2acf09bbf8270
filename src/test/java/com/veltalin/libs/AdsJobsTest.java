/*
 * Robolectric tests that run the ad layer inside the game through Harness, which opens the game
 * activity. Each test writes online parameters with AdsRule.params before the Harness opens, so
 * the start inside the Harness reads them. A test can also write new parameters midway and call
 * MobclickAgent.updateOnlineConfig to apply them without a restart. AdsRule puts the AdConfig and
 * AdManager statics back after each test, so flags such as admobEnabled set here do not reach the
 * next test. Results are read from the intents the activity starts, the children of the banner
 * layout and the per-package counters in the app cache. Main-looper time is advanced with idleFor,
 * while work on the background queue is awaited by polling with short sleeps.
 */
package com.veltalin.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.activities.MoreAppsListActivity;
import com.veltalin.libs.activities.PortInterstitialActivity;
import com.veltalin.libs.model.AppInfo;
import com.veltalin.libs.util.AdUtils;
import com.veltalin.libs.util.FileCache;
import com.veltalin.marblast.GameJobsTest;
import com.veltalin.marblast.Harness;
import com.veltalin.marblast.LevelBot;
import com.veltalin.marblast.levelselect.MainMenuScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AdsJobsTest {
    @Rule
    public final AdsRule ads = new AdsRule();

    /**
     * Casts the activity's application; these tests rely on it being an ApplicationListener,
     * otherwise the cast throws ClassCastException.
     */
    static ApplicationListener app(Harness h) {
        return (ApplicationListener) h.activity.getApplication();
    }

    static Intent next(Harness h) {
        // Robolectric hands out each recorded start once, so consecutive calls return consecutive
        // intents, and null once none is left; tests use the null to show that a step started
        // nothing.
        return shadowOf(h.activity).getNextStartedActivity();
    }

    static android.widget.LinearLayout banner(Harness h) {
        // Fetches the activity's adLayout member through Harness.get; tests count its children to
        // tell whether a banner view was added.
        return (android.widget.LinearLayout) Harness.get(h.activity, "adLayout");
    }

    @Test
    public void theLauncherStartCountsTheLaunchAndSetsUpInterstitials() throws Exception {
        AdConfig.admobEnabled = true;   // what the start sets when Play services are installed
        // Both interstitial ids are written before the Harness opens, so the start can load both
        // the AdMob and the InMobi interstitial.
        AdsRule.params("{\"ad_pubids\":{\"gadi\":\"inter-1\",\"imid\":\"im-1\"}}");
        try (Harness h = new Harness()) {
            ApplicationListener listener = app(h);
            assertTrue(((Map<?, ?>) Harness.get(listener, "activeActivities")).containsKey("MarblastActivity"));
            // One Harness is one launcher start, so both the session launch count and
            // AdConfig.startCount are expected to be 1.
            assertEquals(1, listener.session.getLaunchCount());
            assertEquals(1, AdConfig.startCount);
            assertEquals("inter-1", AdManager.interstitialAd.getAdUnitId());
            assertTrue("the posted start task loaded it", AdManager.interstitialReady);
            assertTrue("the posted preload task loaded it", AdManager.imInterstitialReady);
            assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("onResume")));
            // The start event goes out from the background queue, so the log is polled up to 100
            // times at 50 ms each, about 5 s, before the assertion below.
            for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MobclickAgent").stream().noneMatch(l -> l.msg.startsWith("onEvent start_event")); i++) {
                Thread.sleep(50);
            }
            assertTrue("the start reported by the queue", ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.startsWith("onEvent start_event")));
            assertEquals("default", AdSession.getChannelId());

            // A second activity, a promo screen opened with createIntent, also goes through
            // onActivityCreate; the launch count has to stay at 1.
            AdMainActivity other = Robolectric.buildActivity(AdMainActivity.class,
                    AdMainActivity.createIntent(h.activity, "com.other.game", "lcl.png", 0)).setup().get();
            AdManager.onActivityCreate(other);
            assertEquals("only the launcher counts", 1, listener.session.getLaunchCount());
        }
    }

    @Test
    public void rateOpensTheStorePagePinnedWhenActiveAndWithRateOffAFillPromo() {
        try (Harness h = new Harness()) {
            // With no store app known to the package manager, the tap at this point is expected to
            // start a plain web intent for the game's details page, with no component set.
            h.tap(240, 493);
            Intent store = next(h);
            assertEquals("https://play.google.com/store/apps/details?id=com.veltalin.marblast", store.getDataString());
            assertNull(store.getComponent());

            // Registering a store activity with a MAIN and LAUNCHER filter and naming the store as
            // installer makes the install source read as the store. AdSession only sees this once
            // setInstallSource copies it over, after which the status is ACTIVE.
            ShadowPackageManager pm = shadowOf(h.activity.getPackageManager());
            ComponentName vending = new ComponentName(ApplicationListener.playStorePackage, "com.android.vending.Store");
            pm.addActivityIfNotPresent(vending);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(vending, launcher);
            h.activity.getPackageManager().setInstallerPackageName(h.activity.getPackageName(), ApplicationListener.playStorePackage);
            AdSession.setInstallSource(app(h).getInstallSource());
            assertEquals("ACTIVE", AdSession.getInstallStatus());
            h.tap(240, 493);
            // With the store present, the same tap now targets the registered store component
            // directly.
            assertEquals(vending, next(h).getComponent());

            // With rate turned off and an ad_fill package set, the same tap opens the
            // AdMainActivity promo for that package instead of a store page.
            AdsRule.params("{\"ad_opt\":{\"rate\":\"false\"},\"ad_fill\":{\"pname\":\"com.other.game\",\"img\":\"lcl.png\"}}");
            MobclickAgent.updateOnlineConfig(h.activity);
            h.tap(240, 493);
            Intent promo = next(h);
            assertEquals(AdMainActivity.class.getName(), promo.getComponent().getClassName());
            assertEquals("com.other.game", promo.getStringExtra(AdMainActivity.EXTRA_PACKAGE));
        }
    }

    @Test
    public void shareOpensAChooserWithTheGameAndItsStoreLink() {
        try (Harness h = new Harness()) {
            // The chooser wraps the intent to send in EXTRA_INTENT; its text must name the game
            // and carry its store details link.
            h.tap(315, 493);
            Intent chooser = next(h);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Marblast"));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.veltalin.marblast"));
        }
    }

    @Test
    public void moreGamesOpensTheDeveloperPageAPromotedAppOrTheAppList() {
        try (Harness h = new Harness()) {
            // With no promo parameters, the tap opens the developer page built from
            // AdConfig.developerId.
            h.tap(244, 427);
            assertEquals("https://play.google.com/store/apps/developer?id=" + AdConfig.developerId, next(h).getDataString());

            // An ad_interstitial package turns the same tap into the store details page of that
            // package.
            AdsRule.params("{\"ad_interstitial\":{\"pname\":\"com.promo.one\"}}");
            MobclickAgent.updateOnlineConfig(h.activity);
            h.tap(244, 427);
            assertEquals("https://play.google.com/store/apps/details?id=com.promo.one", next(h).getDataString());

            AppInfo info = new AppInfo();
            info.packageName = "com.promo.two";
            // Once the app list is non-empty, it wins over the ad_interstitial package still in
            // the parameters, and the tap opens MoreAppsListActivity.
            app(h).setAppList(Arrays.asList(info));
            h.tap(244, 427);
            assertEquals(MoreAppsListActivity.class.getName(), next(h).getComponent().getClassName());
        }
    }

    @Test
    public void backOnTheMainMenuAsksAndItsExitEndsTheApp() {
        try (Harness h = new Harness()) {
            // Back on the main menu shows an AlertDialog; its negative button only dismisses it
            // and leaves MainMenuScreen in place.
            h.back();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            h.idle();
            assertFalse(dialog.isShowing());
            assertEquals(MainMenuScreen.class, h.screen().getClass());

            h.back();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button ends the process through System.exit, which would stop the test
            // JVM. A SecurityManager whose checkExit records the code and throws prevents the
            // exit. The empty checkPermission keeps installing and removing the manager from
            // failing, and the previous manager is restored in finally.
            SecurityManager before = System.getSecurityManager();
            int[] status = {-1};
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int code) {
                    status[0] = code;
                    throw new SecurityException("exit");
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
            try {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                h.idle();
            } catch (SecurityException expected) {
            } finally {
                System.setSecurityManager(before);
            }
            // The array starts at -1, so 0 here shows that exit was called, and with status 0.
            assertEquals(0, status[0]);
        }
    }

    @Test
    public void theThirdPauseShowsALoadedAdMobInterstitial() {
        AdConfig.admobEnabled = true;
        // pause_count 3 means the AdMob interstitial is expected on the third pause only.
        AdsRule.params("{\"ad_config\":{\"pause_count\":\"3\"},\"ad_pubids\":{\"gadi\":\"inter-1\"}}");
        try (Harness h = new Harness()) {
            GameJobsTest.startLevel(h, 1);
            LevelBot bot = new LevelBot(h);
            bot.untilPlaying(3000);
            assertTrue(AdManager.interstitialAd.isLoaded());
            // Each tap at this world point is expected to open the bot's dialog tagged 4. Pauses 1
            // and 2 leave the ad loaded, and bot.choose answers the dialog so the next tap pauses
            // again.
            for (int i = 1; i <= 2; i++) {
                h.tapWorld(30, 20);
                assertEquals(4, bot.dialog().getTag());
                assertTrue("not shown at pause " + i, AdManager.interstitialAd.isLoaded());
                bot.choose(100);
            }
            h.tapWorld(30, 20);
            // isLoaded turning false is taken as the ad having been shown at pause 3.
            assertFalse("shown at the 3rd", AdManager.interstitialAd.isLoaded());
        }
    }

    @Test
    public void theBannerComesAfterItsDelayIsReaddedOnResumeAndReloadsOnNewParameters() throws Exception {
        AdConfig.admobEnabled = true;
        // adb_delay 1 holds the banner back for one second after the start.
        AdsRule.params("{\"ad_config\":{\"adb_delay\":\"1\"},\"ad_pubids\":{\"gadb\":\"banner-1\"}}");
        try (Harness h = new Harness()) {
            assertEquals("not before the delay", 0, banner(h).getChildCount());
            // A real sleep of 1.1 s passes the one-second delay. The banner then appears only at
            // the next resume, which is run inside whileRendering as a pause and resume of the
            // controller.
            Thread.sleep(1100);
            h.gl.whileRendering(() -> h.controller.pause().resume());
            h.idle();
            assertEquals(1, banner(h).getChildCount());
            AdView first = (AdView) banner(h).getChildAt(0);
            assertEquals("banner-1", first.getAdUnitId());
            // A second pause and resume must put back the same AdView, so the layout still holds
            // exactly one child and it is the first view.
            h.gl.whileRendering(() -> h.controller.pause().resume());
            h.idle();
            assertEquals("re-added, not duplicated", 1, banner(h).getChildCount());
            assertEquals(first, banner(h).getChildAt(0));

            // New parameters with another banner id, once applied and the looper idled, leave the
            // layout's AdView on banner-2.
            AdsRule.params("{\"ad_config\":{\"adb_delay\":\"1\"},\"ad_pubids\":{\"gadb\":\"banner-2\"}}");
            MobclickAgent.updateOnlineConfig(h.activity);
            h.idle();
            assertEquals("banner-2", ((AdView) banner(h).getChildAt(0)).getAdUnitId());
        }
    }

    @Test
    public void withoutAdMobTheInMobiBannerFitsTheScreen() {
        // admobEnabled stays at its default here and adb_delay -1 shows the banner at once, so the
        // only child is an InMobi banner; at 480 dp wide, the 468x60 unit is chosen.
        AdsRule.params("{\"ad_config\":{\"adb_delay\":\"-1\"},\"ad_pubids\":{\"imid\":\"im-1\"}}");
        try (Harness h = new Harness()) {
            View view = banner(h).getChildAt(0);
            assertTrue(view instanceof IMBanner);
            assertEquals(IMBanner.INMOBI_AD_UNIT_468X60, (int) AdManager.getBannerSize(h.activity));
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void aNarrowScreenGetsTheSmallInMobiBanner() {
        AdsRule.params("{\"ad_pubids\":{\"imid\":\"im-1\"}}");
        try (Harness h = new Harness()) {
            // On a screen 320 dp wide, the smaller 320x50 unit is chosen.
            assertEquals(IMBanner.INMOBI_AD_UNIT_320X50, (int) AdManager.getBannerSize(h.activity));
        }
    }

    @Test
    public void fromTheSecondLaunchAPromoOpens800msAfterTheStart() {
        // execount is -1 with an ad_interstitial package; the first launch must stay free of the
        // promo even after 1000 ms.
        AdsRule.params("{\"ad_interstitial\":{\"pname\":\"com.other.game\",\"img\":\"lcl.png\",\"execount\":\"-1\"}}");
        try (Harness h = new Harness()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertNull("not on the first launch", next(h));
        }
        // The second Harness is the second launch. Nothing starts at once, and 800 ms later
        // AdMainActivity opens with a duration of 10000.
        try (Harness h = new Harness()) {
            assertNull(next(h));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            Intent promo = next(h);
            assertEquals(AdMainActivity.class.getName(), promo.getComponent().getClassName());
            assertEquals(10000, promo.getIntExtra(AdMainActivity.EXTRA_DURATION, 0));
        }
    }

    /**
     * This image URL is never fetched: successPromo writes its cache file directly, so the promo
     * counts as having its image.
     */
    static final String PROMO_IMAGE = "http://127.0.0.1/other_port.png";

    // success_count 1 and fad_style 1: each level success counts, and the portrait promo of com.other.game, its image cached
    static void successPromo(String adConfig) throws Exception {
        // adConfig is spliced in right after success_count inside ad_config, so callers pass
        // either an empty string or one that starts with a comma.
        AdsRule.params("{\"ad_config\":{\"success_count\":\"1\"" + adConfig + "},\"sdk_config\":{\"fad_style\":\"1\"},"
                + "\"ad_fill\":{\"pname\":\"com.other.game\",\"img\":\"" + PROMO_IMAGE + "\",\"nocount\":\"1\"}}");
        // A one-byte file at the URL's cache path is enough for the image to count as cached.
        File image = FileCache.toFile(PROMO_IMAGE);
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
    }

    // two level successes: the cross-promo takes one of each two, in turn with InMobi
    static Intent promoAfterTwoSuccesses(Harness h) {
        AdManager.postSuccessAd(h.activity);
        AdManager.postSuccessAd(h.activity);
        // idle runs the tasks the two calls posted, so the promo start is recorded before next
        // reads it.
        h.idle();
        return next(h);
    }

    @Test
    public void theSuccessPromoStaysOpenItsEightSecondsThenClosesByItself() throws Exception {
        successPromo("");
        Intent intent;
        try (Harness h = new Harness()) {
            // The intent is taken while the Harness is open; the promo is then built from it on
            // its own after the Harness closes.
            intent = promoAfterTwoSuccesses(h);
        }
        assertEquals(PortInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        AdMainActivity promo = Robolectric.buildActivity(PortInterstitialActivity.class, intent).setup().get();
        // In looper time, the promo is still open after 1 s and finishing after 8.1 s in all,
        // which is past its eight-second duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("still open at 1 s", promo.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertTrue("closed after 8 s", promo.isFinishing());
        // The counters read taps, refusals and timeouts, as PromoScreensTest traces them, so this
        // one timeout gives 0,0,1.
        assertEquals("0,0,1", AdUtils.loadAppCache(promo).getProperty("com.other.game"));
    }

    @Test
    public void aRefusedAppIsOfferedAgainOnceANewLaunchIntervalBegins() throws Exception {
        // launch_interval 2 is spliced into ad_config.
        successPromo(",\"launch_interval\":\"2\"");
        try (Harness h = new Harness()) {
            // Back on the promo counts as a refusal, so two more successes in the same launch
            // bring no promo.
            Robolectric.buildActivity(PortInterstitialActivity.class, promoAfterTwoSuccesses(h)).setup().get().onBackPressed();
            assertNull("refused once: not again at the 1st launch", promoAfterTwoSuccesses(h));
        }
        // A second Harness is a new launch, and there the refused app is offered again.
        try (Harness h = new Harness()) {
            assertEquals("com.other.game", promoAfterTwoSuccesses(h).getStringExtra(AdMainActivity.EXTRA_PACKAGE));
        }
    }

    @Test
    public void offlineTheAppListFillsEachPromoWithItsImageForTheOrientation() throws Exception {
        // Only success_count is set, with no ad_fill, so the promo has to come from the app list.
        AdsRule.params("{\"ad_config\":{\"success_count\":\"1\"}}");
        // The icon URL below ends in _ic.png, and the test expects the promo image to be the same
        // URL ending in _fsport.png for this portrait screen. It writes that file so the image
        // counts as cached.
        File image = FileCache.toFile("http://127.0.0.1/two_fsport.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
        try (Harness h = new Harness()) {
            // With no active network nothing can be downloaded, so only cached images can be used.
            shadowOf((ConnectivityManager) h.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            AppInfo info = new AppInfo();
            info.packageName = "com.promo.two";
            info.iconUrl = "http://127.0.0.1/two_ic.png";
            app(h).setAppList(Arrays.asList(info));
            // Three rounds of two successes each must all bring com.promo.two with the cached
            // portrait image.
            for (int i = 1; i <= 3; i++) {
                Intent promo = promoAfterTwoSuccesses(h);
                assertEquals("promo " + i, "com.promo.two", promo.getStringExtra(AdMainActivity.EXTRA_PACKAGE));
                assertEquals("http://127.0.0.1/two_fsport.png", promo.getStringExtra(AdMainActivity.EXTRA_IMAGE));
            }
        }
    }

    @Test
    public void withoutAnInterstitialIdTheStartLoadFailsAndTheNextTryIsScheduled() {
        AdConfig.admobEnabled = true;
        // With admobEnabled on but no gadi id, the ad unit stays an empty string, the interstitial
        // is not ready, and admobRequestTask waits on the handler for another try.
        try (Harness h = new Harness()) {
            assertEquals("", AdManager.interstitialAd.getAdUnitId());
            assertFalse(AdManager.interstitialReady);
            assertTrue("the next try is scheduled", AdManager.handler.hasCallbacks(AdManager.admobRequestTask));
        }
    }
}
