/*
 * Loads levels 1 to 67 in turn by setting the unlock count to n and calling the game's
 * showNextScreen on the GL thread, then confirms the screen is a LevelScreen whose levelNum is n.
 * It reads named fields through the harness to check each level has tracks, one chain per track, a
 * shooter and a map texture. The first four levels also run idle and must show no dialog.
 */
package com.veltalin.marblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltalin.marblast.effects.MarbleChain;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.Track;
import com.veltalin.marblast.levelselect.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LevelFilesTest {

    @Test
    public void everyLevelFileLoadsTracksChainsAndAShooterAndTheSetReachesEveryFeature() {
        try (Harness app = new Harness()) {
            // One counter per feature; each level adds 1 to every feature it has, and after the
            // loop each counter must be above zero.
            int[] features = new int[5];
            for (int n = 1; n <= 67; n++) {
                Settings.unlockedCount = n;
                app.gl.onGlThread(((MarblastGame) app.game())::showNextScreen);
                LevelScreen level = (LevelScreen) app.screen();
                assertEquals(n, Harness.get(level, "levelNum"));
                Track[] tracks = (Track[]) Harness.get(level, "tracks");
                MarbleChain[] chains = (MarbleChain[]) Harness.get(level, "marbleChains");
                assertTrue("level " + n, tracks.length > 0 && chains.length == tracks.length);
                assertNotNull(Harness.get(level, "shooter"));
                assertNotNull(Harness.get(level, "mapTexture"));
                features[0] += tracks.length > 1 ? 1 : 0;
                // Counts a level only when its first track has a non-empty ranges array and the
                // level has more than one sprite; both must hold.
                features[1] += ((short[]) Harness.get(tracks[0], "ranges")).length > 0 && ((Object[]) Harness.get(level, "sprites")).length > 1 ? 1 : 0;
                features[2] += Harness.get(level, "floor") != null ? 1 : 0;
                features[3] += Harness.get(level, "monster") != null ? 1 : 0;
                features[4] += (Integer) Harness.get(Harness.get(level, "shooter"), "mode") == 1 ? 1 : 0;
                if (n <= 4) {
                    // each layout, left alone, keeps its chains short of their end for 30 s of play
                    new LevelBot(app).untilPlaying(3000);
                    app.steps(1500);
                    assertNull("level " + n, Harness.get(level, "dialog"));
                }
            }
            // Across all 67 levels, every one of the five features must appear at least once.
            for (int count : features) {
                assertTrue(count > 0);
            }
        }
    }
}
