/*
 * Opens the promo screens and the app list straight from their intents, without the game. It
 * checks what they start and the per-package counters that AdUtils.loadAppCache reads back. A
 * package's counter string holds taps, refusals and timeouts in that order, and it accumulates
 * across the three screen classes: the first test reads 1,0,0, then 1,1,0, then 1,1,1.
 */
package com.veltalin.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.activities.BannerActivity;
import com.veltalin.libs.activities.MoreAppsListActivity;
import com.veltalin.libs.activities.PortInterstitialActivity;
import com.veltalin.libs.model.ConfigReader;
import com.veltalin.libs.util.AdUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {
    @Rule
    public final AdsRule ads = new AdsRule();

    /**
     * setup takes the activity through create, start and resume, so it is on screen when returned.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aPromoScreenShowsTheImageOpensTheAppOnATapAndCountsYesNoAndTimeouts() {
        ApplicationListener app = (ApplicationListener) RuntimeEnvironment.getApplication();
        // A duration of 0 leaves the screen with no timer; the tap opens the store page and closes
        // the screen.
        AdMainActivity promo = open(AdMainActivity.class, AdMainActivity.createIntent(app, "com.other.game", "lcl.png", 0));
        ImageView image = (ImageView) shadowOf(promo).getContentView();
        assertNotNull("the bundled image shows", image.getDrawable());
        image.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", shadowOf(promo).getNextStartedActivity().getDataString());
        assertTrue(promo.isFinishing());
        assertEquals("1,0,0", AdUtils.loadAppCache(app).getProperty("com.other.game"));

        // Back counts as a refusal.
        PortInterstitialActivity port = open(PortInterstitialActivity.class, PortInterstitialActivity.createIntent(app, "com.other.game", "lcl.png", 8000));
        port.onBackPressed();
        assertTrue(port.isFinishing());
        assertEquals("1,1,0", AdUtils.loadAppCache(app).getProperty("com.other.game"));

        BannerActivity land = open(BannerActivity.class, BannerActivity.createIntent(app, "com.other.game", "lcl.png", 8000));
        // With a duration of 8000, the screen is still open at 7.9 s and finishing at 8.1 s, which
        // counts as a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertFalse(land.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("closed after its duration", land.isFinishing());
        assertEquals("1,1,1", AdUtils.loadAppCache(app).getProperty("com.other.game"));
    }

    @Test
    public void theAppListOpensTheTappedAppAndADirectDownloadAsksOnce() throws Exception {
        ApplicationListener app = (ApplicationListener) RuntimeEnvironment.getApplication();
        ConfigReader reader = new ConfigReader(ConfigPackageTest.APPS);
        reader.parse();
        app.setAppList(reader.getApps());
        MoreAppsListActivity list = open(MoreAppsListActivity.class, new Intent(app, MoreAppsListActivity.class));
        ListView view = list.getListView();
        // Each row shows the title and the description on two lines.
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("Promo One\nA free game", view.getAdapter().getItem(0));
        shadowOf(view).performItemClick(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.promo.one", shadowOf(list).getNextStartedActivity().getDataString());

        // com.promo.two is a direct download, so a tap asks first; here the positive button is the
        // refusal and starts nothing.
        shadowOf(view).performItemClick(1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to download a FREE app?", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ask)).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // No,thanks!
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        shadowOf(view).performItemClick(1);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Agreeing starts the download URL and sets canOpenDirectly, so the third tap below opens
        // it again with no dialog.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Yes,sure!
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/two.apk", shadowOf(list).getNextStartedActivity().getDataString());
        assertTrue(AdSession.canOpenDirectly());

        // reset clears the latest dialog, so a null below proves that none was shown.
        ShadowDialog.reset();
        shadowOf(view).performItemClick(1);
        assertNull("no question the next time", ShadowDialog.getLatestDialog());
        assertEquals("http://127.0.0.1/two.apk", shadowOf(list).getNextStartedActivity().getDataString());
    }
}
