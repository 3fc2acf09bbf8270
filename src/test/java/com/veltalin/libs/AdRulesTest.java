/*
 * Checks three rules under Robolectric with the AdsRule set-up. The first is how online parameters
 * parse, with their defaults. The second is the yes, no and sum limits that filterPackages applies
 * to cross-promoted packages. The third is how the fail-ad interval alternates between a
 * cross-promo screen and an InMobi interstitial.
 */
package com.veltalin.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.inmobi.monetization.IMInterstitial;
import com.umeng.analytics.MobclickAgent;
import com.veltalin.libs.activities.AdMainActivity;
import com.veltalin.libs.util.AdUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @Rule
    public final AdsRule ads = new AdsRule();

    @Test
    public void parametersParseToTheirValuesOrTheDefaults() {
        // A nested object value is expected back as its JSON text, not as a map.
        Map<String, String> map = AdUtils.parseMap("{\"a\":\"1\",\"b\":{\"c\":2}}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":2}", map.get("b"));
        for (String bad : new String[] {null, "", "not json", "[1,2]"}) {
            Map<String, String> empty = AdUtils.parseMap(bad);
            assertTrue(empty.isEmpty());
            // The put checks that the empty map returned for bad input can be changed.
            empty.put("execount", "-1");
        }
        assertEquals(7, AdUtils.parseValue(" 7 ", 3));
        assertEquals(3, AdUtils.parseValue("seven", 3));
        assertEquals(3, AdUtils.parseValue((String) null, 3));
        assertTrue(AdUtils.parseValue("1", false));
        assertFalse(AdUtils.parseValue("False", true));
        assertTrue(AdUtils.parseValue("maybe", true));
        assertEquals(0.5f, AdUtils.parseValue("0.5", 1f), 0);
        assertEquals(1f, AdUtils.parseValue("half", 1f), 0);
        assertEquals("x", AdUtils.parseValue("  ", "x"));
        assertArrayEquals(new String[] {"a", "b"}, AdUtils.splitValue(" a, ,b ", ",", true));
        assertArrayEquals(new String[] {" a", " ", "b "}, AdUtils.splitValue(" a, ,b ", ",", false));
        assertNull(AdUtils.splitValue(null, ",", true));
    }

    @Test
    public void promotionsStopAtTheirYesNoAndSumLimitsAndForInstalledApps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        Map<String, String> config = new HashMap<>();
        // Of the four candidates, only com.a and com.b are expected, with the values 0 and 1,
        // their places in pname. The test's own package counts as installed, and com.c is expected
        // to drop out through filter4, which lists that installed package.
        config.put("pname", "com.a,com.b," + activity.getPackageName() + ",com.c");
        config.put("filter4", "com.x," + activity.getPackageName());
        config.put("execount", "2");
        config.put("nocount", "2");
        config.put("sumcount", "4");
        // Before the first check com.a has 1 yes and com.b has 1 no and 1 other, all below the
        // limits of 2, 2 and 4.
        AdUtils.recordApp(activity, "com.a", 0);
        AdUtils.recordApp(activity, "com.b", 1);
        AdUtils.recordApp(activity, "com.b", 2);
        Map<?, ?> ok = app.filterPackages(config);
        assertEquals("installed, or filtered by an installed app", 2, ok.size());
        assertEquals(0, ok.get("com.a"));
        assertEquals(1, ok.get("com.b"));

        AdUtils.recordApp(activity, "com.a", 0);   // 2 yes
        AdUtils.recordApp(activity, "com.b", 1);   // 2 no
        // Reaching a limit excludes a package: com.a now has 2 yes against execount 2, and com.b
        // has 2 no against nocount 2.
        assertTrue(app.filterPackages(config).isEmpty());
        config.put("execount", "9");
        config.put("nocount", "9");
        assertEquals(2, app.filterPackages(config).size());
        // com.b sums 2 no plus 1 other = 3 and so reaches sumcount 3, while com.a sums 2 and
        // stays.
        config.put("sumcount", "3");
        assertEquals("com.b has a sum of 3", 1, app.filterPackages(config).size());
        config.put("execount", "0");
        assertTrue("a limit of 0 promotes nothing", app.filterPackages(config).isEmpty());
        // With execount -1 both are expected back, even though com.b still sums to 3 against
        // sumcount 3.
        config.put("execount", "-1");
        assertEquals("a negative limit promotes all", 2, app.filterPackages(config).size());
    }

    @Test
    public void anIntervalOf3FiresOnEveryThirdCallAlternatingCrossPromoAndInMobi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One cross-promo package with a bundled image and no show limit.
        AdsRule.params("{\"ad_fill\":{\"pname\":\"com.other.game\",\"img\":\"lcl.png\",\"execount\":\"-1\"}}");
        MobclickAgent.updateOnlineConfig(activity);
        AdManager.imInterstitialAd = new IMInterstitial(activity, "im-1");
        AdManager.imInterstitialAd.setIMInterstitialListener(new InmobiInterstitialListener(activity));
        AdManager.imInterstitialReady = true;
        AdConfig.failAdInterval = 3;
        // With an interval of 3, the first two calls start nothing, and the third opens
        // AdMainActivity while InMobi stays ready.
        AdManager.countFailAd(activity);
        AdManager.countFailAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdManager.countFailAd(activity);
        Intent promo = shadowOf(activity).getNextStartedActivity();
        assertEquals("3rd: cross-promo", AdMainActivity.class.getName(), promo.getComponent().getClassName());
        assertTrue(AdManager.imInterstitialReady);
        // Calls 4 to 6 fire again on the 6th, this time through InMobi: no activity starts and the
        // ready flag drops.
        for (int i = 0; i < 3; i++) {
            AdManager.countFailAd(activity);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse("6th: InMobi shown", AdManager.imInterstitialReady);
        shadowOf(Looper.getMainLooper()).idle();

        // An interval of 0 turns the trigger off, so six calls leave InMobi ready and start
        // nothing.
        AdConfig.failAdInterval = 0;
        AdManager.imInterstitialReady = true;
        for (int i = 0; i < 6; i++) {
            AdManager.countFailAd(activity);
        }
        assertTrue("an interval of 0 shows nothing", AdManager.imInterstitialReady);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
