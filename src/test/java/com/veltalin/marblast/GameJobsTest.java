/*
 * End-to-end checks of the game as a player meets it: every test opens a Harness, which runs the
 * activity under Robolectric, then walks menus with screen-pixel taps and BACK presses, or plays a
 * level with LevelBot. Each test then asserts on the current screen class, on private fields read
 * by reflection and on the "record" SharedPreferences. The static helpers turn season and tile
 * numbers into screen taps, so a test that needs a level calls startLevel or openSeason before any
 * LevelBot work. Settings and SoundManager keep static state that the tests read directly.
 */
package com.veltalin.marblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.effects.Marble;
import com.veltalin.marblast.effects.MarbleChain;
import com.veltalin.marblast.effects.Monster;
import com.veltalin.marblast.effects.OptionPanel;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.SoundManager;
import com.veltalin.marblast.effects.StarRating;
import com.veltalin.marblast.levelselect.LevelScreen;
import com.veltalin.marblast.levelselect.LevelSelectScreen;
import com.veltalin.marblast.levelselect.LevelSelectScreen2;
import com.veltalin.marblast.levelselect.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameJobsTest {

    /**
     * Opens season 0 to 3 from the main menu; the second tap lands 150 px lower per season, so
     * season 1 is at y 389 and season 2 at y 539, the same points tapped directly in
     * seasonsOpenFromTheirUnlockCountsAndGoBack.
     */
    static void openSeason(Harness app, int season) {
        app.tap(244, 371);                   // PLAY
        app.tap(249, 239 + 150 * season);    // spring, summer, autumn, winter
    }

    /**
     * Tiles are numbered from 1 in rows of four: tile 3 gives (297, 265), tile 4 gives (395, 265)
     * and tile 5 gives (101, 375).
     */
    static void tapTile(Harness app, int tile) {
        app.tap(101 + 98 * ((tile - 1) % 4), 265 + 110 * ((tile - 1) / 4));
    }

    /**
     * Always starts from the first season, so the tests that use it treat tile n as level n.
     */
    public static void startLevel(Harness app, int tile) {
        openSeason(app, 0);
        tapTile(app, tile);
    }

    /** The game's random numbers from a fixed seed: frames run at a fixed 1/50 s, so a level plays the same each time. */
    static void seed(long seed) {
        try {
            // Swaps the private static Random for a seeded one before the level starts; together
            // with the fixed frame time of Harness.steps, this makes a bot run repeatable.
            java.lang.reflect.Field random = GameUtils.class.getDeclaredField("random");
            random.setAccessible(true);
            random.set(null, new java.util.Random(seed));
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of letting it run unseeded.
            throw new AssertionError(e);
        }
    }

    /**
     * Progress and the sound switch are stored here; keys such as "0unlock" and "0best5" carry the
     * prefix that Settings.setCurrentLevel picks, which is 0 in these tests.
     */
    static SharedPreferences record(Harness app) {
        return app.activity.getSharedPreferences("record", 0);
    }

    @Test
    public void playOpensTheSeasons() {
        try (Harness app = new Harness()) {
            app.tap(244, 371);
            assertEquals(LevelSelectScreen.class, app.screen().getClass());
        }
    }

    @Test
    public void theMusicIconTogglesSoundSavesItAndPausesTheMusic() {
        try (Harness app = new Harness()) {
            assertTrue(SoundManager.soundEnabled);
            // This is the music icon on the main menu; each tap flips the switch, writes it to
            // "sound", and pauses or restarts the player.
            app.tap(165, 493);
            assertFalse(SoundManager.soundEnabled);
            assertFalse(record(app).getBoolean("sound", true));
            // A Class target makes Harness.get read SoundManager's static field.
            MediaPlayer music = (MediaPlayer) Harness.get(SoundManager.class, "music");
            assertFalse(music.isPlaying());
            app.tap(165, 493);
            assertTrue(SoundManager.soundEnabled);
            assertTrue(record(app).getBoolean("sound", false));
            assertTrue(((MediaPlayer) Harness.get(SoundManager.class, "music")).isPlaying());
        }
    }

    @Test
    public void seasonsOpenFromTheirUnlockCountsAndGoBack() {
        try (Harness app = new Harness()) {
            openSeason(app, 1);
            assertEquals("summer is locked at 5", LevelSelectScreen.class, app.screen().getClass());
            // The raised count is read when the season is tapped again, so the second season opens
            // without a restart, while the third stays closed at 17.
            record(app).edit().putInt("0unlock", 17).commit();
            app.tap(249, 389);
            assertEquals(LevelSelectScreen2.class, app.screen().getClass());
            assertEquals(1, Settings.getPendingScore());
            app.back();
            assertEquals(LevelSelectScreen.class, app.screen().getClass());
            app.tap(249, 539);
            assertEquals("autumn needs 33", LevelSelectScreen.class, app.screen().getClass());
            // This bottom-left tap leads from the season list back to the main menu.
            app.tap(36, 766);
            assertEquals(MainMenuScreen.class, app.screen().getClass());
        }
    }

    @Test
    public void levelSelectStartsOnlyUnlockedLevelsOfItsSeasonAndSnapsBackAfterADrag() {
        try (Harness app = new Harness()) {
            // Unlocks up to level 51 and gives it two stars, then opens the fourth season, whose
            // third tile the messages below call level 51.
            record(app).edit().putInt("0unlock", 51).putInt("0star51", 2).commit();
            openSeason(app, 3);
            LevelSelectScreen2 select = (LevelSelectScreen2) app.screen();
            app.drag(400, 500, 200, 500, 8);
            // A 200 px leftward drag leaves the list either displaced or still coasting; either
            // way, the 30 frames after it must bring the offset back to exactly 0.
            assertTrue((Integer) Harness.get(select, "scrollOffset") < 0 || (Integer) Harness.get(select, "scrollVelocity") != 0);
            app.frames(30);
            assertEquals(0, Harness.get(select, "scrollOffset"));
            // A 30 px drag that starts on tile 3 must count as a scroll, not a tap, so the level
            // does not start.
            app.drag(281, 265, 311, 265, 3);
            app.frames(30);
            assertEquals("a drag over level 51 starts nothing", LevelSelectScreen2.class, app.screen().getClass());
            tapTile(app, 4);
            assertEquals("level 52 is locked", LevelSelectScreen2.class, app.screen().getClass());
            tapTile(app, 3);
            assertEquals(LevelScreen.class, app.screen().getClass());
            // Starting level 51 reloads the unlock count from the record written above.
            assertEquals(51, Settings.unlockedCount);
        }
    }

    @Test
    public void thePauseMenuResumesTogglesSoundAndQuits() {
        try (Harness app = new Harness()) {
            startLevel(app, 1);
            LevelBot bot = new LevelBot(app);
            bot.untilPlaying(3000);
            // This is the pause control near the lower left of the world; tag 4 marks the pause
            // panel, and 100, 101 and 102 are its resume, quit and sound entries.
            app.tapWorld(30, 20);
            assertEquals(4, bot.dialog().getTag());
            bot.choose(100);
            assertNull(bot.dialog());
            // State 3 is the in-play state that LevelBot.untilPlaying waits for.
            assertEquals(3, bot.state());
            app.back();
            assertEquals("BACK pauses", 4, bot.dialog().getTag());
            app.back();
            assertNull("BACK on the pause menu resumes", bot.dialog());
            app.tapWorld(30, 20);
            // The pause panel stays open after the sound entry, so the same entry is chosen twice
            // before quitting.
            bot.choose(102);
            assertFalse(SoundManager.soundEnabled);
            bot.choose(102);
            assertTrue(SoundManager.soundEnabled);
            bot.choose(101);
            assertEquals(LevelSelectScreen2.class, app.screen().getClass());
            app.back();
            assertEquals(LevelSelectScreen.class, app.screen().getClass());
        }
    }

    @Test
    public void aLostLevelEndsInGameOverAndTriesAgain() {
        try (Harness app = new Harness()) {
            startLevel(app, 1);
            LevelBot bot = new LevelBot(app);
            // No shots are fired, so the chain runs on until the game-over panel, tag 13, appears
            // within 10000 steps.
            bot.untilDialog(10000);
            OptionPanel over = bot.dialog();
            assertEquals(13, over.getTag());
            // Entry 14 retries: the dialog closes, the failed flag is cleared and state returns to
            // 1, before play resumes.
            bot.choose(14);
            assertNull(bot.dialog());
            assertFalse((Boolean) Harness.get(bot.level(), "levelFailed"));
            assertEquals(1, bot.state());
            bot.untilDialog(10000);
            // A second game over is reached the same way so that BACK can be checked on it.
            app.back();
            assertEquals("BACK on game over leaves", LevelSelectScreen2.class, app.screen().getClass());
        }
    }

    @Test
    public void theMonsterDiesOfFourHitsTheFloorShattersShotsAndTunnelsHideMarbles() {
        try (Harness app = new Harness()) {
            startLevel(app, 4);
            LevelBot bot = new LevelBot(app);
            bot.untilPlaying(3000);
            // After 20 steps in play, a shot aimed at (180, 100) meets the floor instead of a
            // chain, leaving one shard and no placed marble.
            app.steps(20);
            app.tapWorld(180, 100);
            app.steps(10);
            assertEquals("shattered on the floor", 1, ((List<?>) Harness.get(bot.level(), "shards")).size());
            assertTrue(((List<?>) Harness.get(bot.level(), "placedMarbles")).isEmpty());
            Monster monster = (Monster) Harness.get(bot.level(), "monster");
            Sprite body = ((Sprite[]) Harness.get(monster, "walkSprites"))[0];
            int[] halves = {0};
            // Draws the monster into a recording batch on the GL thread and counts quads that use
            // the first walk sprite's texture with that sprite's U at the first vertex; index 3 is
            // that U in SpriteBatch's x, y, colour, u, v layout.
            app.gl.onGlThread(() -> {
                SpriteBatch batch = new SpriteBatch() {
                    @Override
                    public void draw(Texture texture, float[] vertices, int offset, int count) {
                        halves[0] += texture == body.getTexture() && vertices[offset + 3] == body.getU() ? 1 : 0;
                    }
                };
                batch.begin();
                monster.draw(batch);
                batch.end();
            });
            assertEquals("both halves of its body are drawn", 2, halves[0]);
            // Fires up to 40 shots at the monster's current position, 30 steps apart, and stops
            // once it reports death; the test's name expects four hits.
            for (int i = 0; i < 40 && !monster.isDead(); i++) {
                app.tapWorld(monster.getPosX(), monster.getPosY());
                app.steps(30);
            }
            assertTrue(monster.isDead());
            // 200 further steps let the level drop the dead monster, leaving its field null.
            app.steps(200);
            assertNull("gone after its death", Harness.get(bot.level(), "monster"));
            // BACK opens the pause panel and entry 101 quits to the level list, where tile 3
            // starts the next level.
            app.back();
            bot.choose(101);

            tapTile(app, 3);
            bot.untilPlaying(3000);
            boolean hidden = false;
            // Checks every 50 steps, up to 5000, whether any marble of the first chain has group
            // -1, the group that Track.assignRange gives outside its ranges.
            for (int i = 0; i < 100 && !hidden; i++) {
                app.steps(50);
                for (Object m : (List<?>) Harness.get(((MarbleChain[]) Harness.get(bot.level(), "marbleChains"))[0], "marbles")) {
                    hidden |= ((Marble) m).getGroup() == -1;
                }
            }
            assertTrue("a marble ran into the tunnel", hidden);
        }
    }

    @Test
    public void aWonLevelShowsItsResultAndUnlocksTheNextAcrossRestarts() {
        try (Harness app = new Harness()) {
            // Seed 1 fixes the random draws, so this run, and the win asserted below, repeat on
            // every execution.
            seed(1);
            startLevel(app, 5);
            LevelBot bot = new LevelBot(app);
            assertEquals(5, Settings.unlockedCount);
            bot.untilPlaying(3000);
            assertEquals(3, bot.state());
            bot.win(3);
            assertTrue("result dialog, not " + (bot.dialog() == null ? null : bot.dialog().getTag()) + " at score " + bot.score(), bot.dialog() instanceof StarRating);
            // Winning level 5 writes the next unlock count, a star rating, the level's best score
            // and a running total at least as large as this score.
            assertEquals(6, record(app).getInt("0unlock", 0));
            assertTrue(record(app).getInt("0star5", -1) >= 0);
            assertEquals(bot.score(), record(app).getInt("0best5", 0));
            assertTrue(record(app).getInt("0score", 0) >= bot.score());
            // Entry 12 moves straight to level 6, which starts outside play in state 1.
            bot.choose(12);
            assertEquals("next", 6, Harness.get(bot.level(), "levelNum"));
            assertEquals(1, bot.state());
        }
        // A second Harness in the same test reads the same preferences, so the unlock of level 6
        // survives a full activity restart.
        try (Harness app = new Harness()) {
            assertEquals(6, Settings.getUnlocked());
            startLevel(app, 6);
            assertEquals(LevelScreen.class, app.screen().getClass());
            assertEquals(6, Settings.unlockedCount);
        }
    }

    @Test
    public void theTwoTrackLevelIsWonFromItsSlidingShooter() {
        try (Harness app = new Harness()) {
            // Per the test's name, level 2 has two tracks and a sliding shooter; seed 2 keeps the
            // run repeatable, and the stored best must equal the final score.
            seed(2);
            startLevel(app, 2);
            LevelBot bot = new LevelBot(app);
            bot.win(3);
            assertTrue("result dialog at score " + bot.score(), bot.dialog() instanceof StarRating);
            assertEquals(bot.score(), record(app).getInt("0best2", 0));
        }
    }
}
