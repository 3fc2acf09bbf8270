/*
 * Unit checks of the rules that the play-through tests depend on: track length and positions,
 * range groups, and chain insertion, popping, splitting and merging. They also cover scoring with
 * combos, goals and stars, progress saved per prefix, shooter colour weights and aiming, and
 * dialog hit tests and text measurement. Each test still opens a Harness so that fonts, textures
 * and preferences are loaded. Tests that need a LevelScreen get one from startLevelScreen, and
 * anything that draws runs on the GL thread.
 */
package com.veltalin.marblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.effects.Marble;
import com.veltalin.marblast.effects.MarbleChain;
import com.veltalin.marblast.effects.OptionPanel;
import com.veltalin.marblast.effects.ScoreBoard;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.Shooter;
import com.veltalin.marblast.effects.Track;
import com.veltalin.marblast.levelselect.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The rules the game's jobs rest on; assets come from a started activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameRulesTest {

    /**
     * A straight track at y 100 through three points, so its length is x1 - x0, which is 1000 for
     * line(0, 1000).
     */
    static Track line(int x0, int x1) {
        return new Track(new Point[] {new Point(x0, 100), new Point((x0 + x1) / 2, 100), new Point(x1, 100)}, 1, 1, 0);
    }

    /**
     * Builds a chain from the last kind to the first, giving each marble the same frame time, 192
     * for five kinds; the split in chainsTakeShots shows that kinds[0] ends up as the rearmost
     * marble.
     */
    static MarbleChain chain(Track track, int... kinds) {
        MarbleChain chain = new MarbleChain(track, 0);
        for (int i = kinds.length - 1; i >= 0; i--) {
            Marble m = new Marble(kinds[i]);
            m.setFrameTime(64 + 32 * (kinds.length - 1));
            chain.addMarble(m);
        }
        return chain;
    }

    @Test
    public void tracksMeasureMoveAlongAndGroupMarblesByRange() {
        try (Harness app = new Harness()) {
            Track track = line(0, 1000);
            assertEquals(1000, track.getLength(), 0.5);
            float[] p = new float[3];
            track.moveAlong(250, p);
            assertEquals(250, p[0], 0.5);
            assertEquals(100, p[1], 0.5);
            track.moveAlong(5000, p);
            assertEquals("clamped to the end", 1000, p[0], 0.5);
            // Through (0,0), (50,50) and (100,0), the length must lie above the 100 of the chord
            // and below the 141.4 of the two straight segments, so the track follows a curve
            // rather than the corner.
            Track arc = new Track(new Point[] {new Point(0, 0), new Point(50, 50), new Point(100, 0)}, 1, 1, 0);
            assertTrue(arc.getLength() > 100 && arc.getLength() < 2 * Math.hypot(50, 50));

            // The four limits are probed inside and just past them: 405 still checks as group 1,
            // but 450 does not.
            track.setRanges(new short[] {100, 200, 400, 500}, 1);
            assertEquals(-1, track.checkRange(150));
            assertEquals(1, track.checkRange(300));
            assertEquals(1, track.checkRange(405));
            assertEquals("a closed range narrows by 8", -1, track.checkRange(450));
            Marble m = new Marble(0);
            // assignRange reads the marble's frame time as its position; at 450 it gives group 0
            // although checkRange returned -1 there, so the two are not interchangeable.
            for (int[] c : new int[][] {{150, -1}, {450, 0}, {300, 1}}) {
                m.setFrameTime(c[0]);
                track.assignRange(m);
                assertEquals(c[1], m.getGroup());
            }
        }
    }

    @Test
    public void chainsTakeShotsPopThreeOrMoreSplitAndMerge() {
        try (Harness app = new Harness()) {
            LevelScreen level = startLevelScreen(app);
            ScoreBoard score = new ScoreBoard(level);
            Track track = line(0, 1000);
            // With no ranges, range grouping plays no part in the chain test.
            track.setRanges(new short[0], 0);
            MarbleChain chain = chain(track, 0, 1, 1, 2, 3);
            // A zero-length update places the marbles on the track before popMatches looks at
            // them; with 0,1,1,2,3 there is no run of three.
            chain.update(null, 0);
            List<Object> shards = new ArrayList<>();
            assertFalse("nothing flagged", chain.popMatches(shards, score));

            // a shot of colour 1 next to the pair lands and pops the three
            float[] at = new float[3];
            // The shot is put 48 units past the chain's position, beside the pair of 1s, and 20
            // units off the line; the 30 short updates give the insertion time to finish.
            track.moveAlong(chain.position + 32 * 1.5f, at);
            Marble shot = new Marble(1);
            shot.setPosition(at[0], at[1] + 20);
            assertTrue(chain.attachMarble(shot));
            for (int i = 0; i < 30; i++) {
                chain.update(null, 0.001f);
            }
            assertEquals(6, chain.count());
            // The chain is now 0,1,1,1,2,3: the three 1s pop into three shards for 30 points, the
            // 0 stays in this chain, and 2,3 become chain.next.
            assertTrue(chain.popMatches(shards, score));
            assertEquals(3, shards.size());
            assertEquals(30, score.score);
            assertEquals("split: the back stays", 1, chain.count());
            assertEquals("the front is a new chain after it", 2, chain.next.count());
            assertEquals(2, chain.next.getColor(0));

            // the back catches up with the front and takes its marbles
            chain.targetSpeed = 2000;
            chain.setSpeed(2000);
            for (int i = 0; i < 40 && chain.next != null; i++) {
                chain.update(null, 0.02f);
            }
            assertNull(chain.next);
            assertEquals(3, chain.count());
        }
    }

    @Test
    public void scoresCombosGoalsAndStars() {
        try (Harness app = new Harness()) {
            LevelScreen level = startLevelScreen(app);
            ScoreBoard score = new ScoreBoard(level);
            // Three marbles score 30 and five score 50; the second hit, 1 s after the first,
            // counts as a combo of two and adds 20, so 30 + 50 + 20 = 100, while a 3 s gap breaks
            // the combo and the next three score only 30.
            score.registerHit(0, 3, 0, 0);
            assertEquals(30, score.score);
            score.update(1f);
            score.registerHit(1, 5, 0, 0);
            assertEquals("combo x2 adds 20", 100, score.score);
            assertEquals(2, score.maxCombo);
            score.update(3f);
            score.registerHit(2, 3, 0, 0);
            assertEquals("the window closed", 130, score.score);

            // setGoal(5, 0) sets a goal that 130 misses and 3900 reaches; the default goal is not
            // reached at 1999.
            score.setGoal(5, 0);
            assertFalse(score.isGoalReached());
            score.score = 3900;
            assertTrue(score.isGoalReached());
            score.setDefaultGoal();
            score.score = 1999;
            assertFalse(score.isGoalReached());

            // Ten five-marble hits half a second apart against 10 shots earn three stars; a single
            // three-marble hit on the same level, still at 10 shots, earns none.
            ScoreBoard good = new ScoreBoard(level);
            for (int i = 0; i < 10; i++) {
                good.update(0.5f);
                good.registerHit(0, 5, 0, 0);
            }
            level.shotCounter = 10;
            assertEquals(3, good.calculateStars());
            ScoreBoard poor = new ScoreBoard(level);
            poor.registerHit(0, 3, 0, 0);
            assertEquals(0, poor.calculateStars());
        }
    }

    @Test
    public void progressIsKeptPerLevelStarsOnlyRiseAndUnlockingStopsAt67() {
        try (Harness app = new Harness()) {
            // A fresh record unlocks 5 levels; unlockUpTo ignores 4, which would lower the count,
            // and 68, but accepts 67.
            assertEquals(5, Settings.getUnlocked());
            Settings.unlockUpTo(4);
            assertEquals(5, Settings.getUnlocked());
            Settings.unlockUpTo(68);
            assertEquals(5, Settings.getUnlocked());
            Settings.unlockUpTo(67);
            assertEquals(67, Settings.getUnlocked());
            // Stars only rise: a 1 after a 2 leaves 2, and a later 3 replaces it.
            Settings.updateStars(3, 2);
            Settings.updateStars(3, 1);
            assertEquals(2, Settings.getStars(3));
            Settings.updateStars(3, 3);
            assertEquals(3, Settings.getStars(3));
            Settings.setBestScore(3, 900);
            // Switching to prefix 1 shows its own empty stars and best score and an unlock count
            // of 5; switching back restores the 900 written under "0best3".
            Settings.setCurrentLevel(1);
            assertEquals("another prefix", 0, Settings.getStars(3));
            assertEquals(0, Settings.getBestScore(3));
            assertEquals(5, Settings.unlockedCount);
            Settings.setCurrentLevel(0);
            assertEquals(900, Settings.getBestScore(3));
            assertEquals(900, app.activity.getSharedPreferences("record", 0).getInt("0best3", 0));
        }
    }

    @Test
    public void theShooterPicksWeightedColoursSwapsOnItsBodyAndStaysOnItsSegment() {
        try (Harness app = new Harness()) {
            // A new shooter gives the colour at getColorIndex weight 20 and the other four 24, so
            // exactly one entry is lowered.
            Shooter shooter = new Shooter();
            byte[] weights = (byte[]) Harness.get(shooter, "ammoCounts");
            int reset = 0;
            for (int i = 0; i < 5; i++) {
                assertEquals(i == shooter.getColorIndex() ? 20 : 24, weights[i]);
                reset += weights[i] == 20 ? 1 : 0;
            }
            assertEquals(1, reset);

            shooter.setPath(new Point[] {new Point(180, 300)}, 0);
            // A one-point path fixes the shooter at (180, 300); a press and then a shot on its own
            // body return no marble and swap the loaded and next colours.
            shooter.setReady(true);
            int loaded = shooter.getBallColor();
            int next = shooter.getColorIndex();
            shooter.press(180, 300);
            assertNull("a tap on the body fires nothing", shooter.shoot(180, 300));
            assertEquals(next, shooter.getBallColor());
            assertEquals(loaded, shooter.getColorIndex());
            // World y points up, so a shot toward (180, 500) moves to a larger y.
            Marble shot = shooter.shoot(180, 500);
            shot.move();
            assertTrue("fired upward", shot.getPosY() > 300);

            Shooter slider = new Shooter();
            // A two-point path in mode 1 makes a slider: a press at x 400 clamps to the right end
            // at 230, a drag to -50 clamps to 130, and a drag to 170 lands there.
            slider.setPath(new Point[] {new Point(130, 250), new Point(230, 250)}, 1);
            slider.press(400, 200);
            assertEquals(230, slider.getPosX(), 0.01);
            slider.drag(-50, 200);
            assertEquals(130, slider.getPosX(), 0.01);
            slider.drag(170, 200);
            assertEquals(170, slider.getPosX(), 0.01);

            Shooter slanted = new Shooter();
            // On a slanted segment the shot must move toward (180, 290): the dot product of its
            // step with the vector to that point is positive.
            slanted.setPath(new Point[] {new Point(100, 100), new Point(300, 400)}, 1);
            slanted.setReady(true);
            shot = slanted.shoot(200, 250);
            float x = shot.getPosX(), y = shot.getPosY();
            shot.move();
            assertTrue("fired toward the field's centre", (shot.getPosX() - x) * (180 - x) + (shot.getPosY() - y) * (290 - y) > 0);
        }
    }

    @Test
    public void dialogEntriesAreHitWhereTheyAreDrawnAndTextIsMeasured() {
        try (Harness app = new Harness()) {
            GameFont title = new GameFont("font6.fnt");
            GameFont font = new GameFont("font7.fnt");
            // The panel is built with tag 4 and three entries whose ids are 100, 101 and 102; the
            // listener collects ids in selection order.
            OptionPanel panel = new OptionPanel(GameAssets.frameRegions, 27, 483, 306, 386, title, font, "level 1", null, 4);
            int[] ids = {100, 101, 102};
            panel.setButtons(new String[] {"RESUME", "QUIT GAME", "SOUND ON"}, ids);
            List<Integer> selected = new ArrayList<>();
            panel.setListener(selected::add);
            TreeMap<Float, Float> rows = new TreeMap<>();   // y -> leftmost glyph x
            // A recording batch keeps, for each drawn y, the leftmost x of any glyph, giving one
            // row per line of text.
            app.gl.onGlThread(() -> {
                SpriteBatch batch = new SpriteBatch() {
                    @Override
                    public void draw(Texture texture, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight) {
                        rows.merge(y, x, Math::min);
                    }
                };
                batch.begin();
                panel.draw(batch);
                batch.end();
            });
            assertEquals("title and three buttons", 4, rows.size());
            // Rows are taken highest y first, so index 0 is the title and the entries follow top
            // to bottom; each gets a press and release 4 right of and 8 above its first glyph.
            List<Float> ys = new ArrayList<>(rows.descendingKeySet());
            for (int i = 0; i < 3; i++) {
                float y = ys.get(i + 1);
                panel.onTouchDown(rows.get(y) + 4, y + 8, 0);
                panel.onTouchUp(rows.get(y) + 4, y + 8, 0);
            }
            assertEquals(List.of(100, 101, 102), selected);

            // Traced: "ab" with 2 measures both glyphs plus 4, 407 with a sign measures "+407"
            // plus 6, and 0 without a sign is one glyph wide.
            assertEquals(font.charWidth('a') + font.charWidth('b') + 4, font.measureText("ab", 2), 0);
            assertEquals(font.charWidth('+') + font.charWidth('4') + font.charWidth('0') + font.charWidth('7') + 6,
                    font.measureNumber(407, 2, true), 0);
            assertEquals(font.charWidth('0'), font.measureNumber(0, 2, false), 0);
            // A width one unit over "You will" must put exactly those words on the first line and
            // keep every line within it.
            int width = (int) font.measureText("You will", 0) + 1;
            String[] lines = GameUtils.wrapText("You will restart to go on", width, font, 0);
            assertEquals("You will", lines[0]);
            assertTrue(lines.length > 1);
            for (String line : lines) {
                assertTrue(line, font.measureText(line, 0) <= width);
            }
        }
    }

    /**
     * Sets the unlock count to 1 and advances the game on the GL thread, expecting a LevelScreen
     * to be current afterwards; the ScoreBoard tests need it for their constructor.
     */
    static LevelScreen startLevelScreen(Harness app) {
        Settings.unlockedCount = 1;
        app.gl.onGlThread(((MarblastGame) app.game())::showNextScreen);
        return (LevelScreen) app.screen();
    }
}
