/*
 * Shows a horizontally scrolling strip of pages, each a 4-by-4 grid of level tiles in a fixed
 * 480x800 camera space, and starts the chosen level or returns to LevelSelectScreen. Input goes
 * through an InputMultiplexer with a GestureDetector ahead of this class, so PageFlingListener
 * sees each touch before touchDown, touchDragged and touchUp do. Those methods record the press
 * and drag, move scrollOffset while the finger is down and, on release, pick a target page and set
 * scrollVelocity. Each render calls update, which moves the strip by that velocity and snaps it
 * onto the target, then draws tiles via drawLevels. The package-private fields touching,
 * scrollVelocity, page, unlockedPage and pageCount are shared with PageFlingListener.
 */
package com.veltalin.marblast.levelselect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameEntity;
import com.veltalin.marblast.GameFont;
import com.veltalin.marblast.MarblastGame;
import com.veltalin.marblast.R;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.SoundManager;
import com.veltalin.marblast.particles.ParticleEmitter;

public class LevelSelectScreen2 implements InputProcessor, Screen {
    /**
     * Horizontal scroll speed in camera units per second, applied by update only while no finger
     * is down.
     */
    int scrollVelocity;
    private TextureAtlas.AtlasRegion starEarned;
    private TextureAtlas.AtlasRegion starEmpty;
    private int[] levelStars;
    /**
     * Page the strip settles toward after release; update copies it into page once the strip
     * reaches that page's resting offset.
     */
    int unlockedPage;
    boolean touching;
    /**
     * Set once a drag passes 8 units horizontally, after which the release can no longer count as
     * a tile tap.
     */
    private boolean dragMoved;
    private float touchStartX;
    private GameEntity overlay;
    private TextureAtlas.AtlasRegion[] levelNumbers;
    private TextureAtlas.AtlasRegion levelPressed;
    private TextureAtlas.AtlasRegion lockedPressed;
    private int scrollStart;
    private TextureAtlas.AtlasRegion background;
    private TextureAtlas.AtlasRegion backButton;
    private TextureAtlas.AtlasRegion backButtonPressed;
    private GameFont font;
    private TextureAtlas.AtlasRegion levelTile;
    private TextureAtlas.AtlasRegion lockedTile;
    private int minScroll;
    /**
     * Horizontal shift of the whole strip; the resting offset of page p is -p * screenWidth.
     */
    private int scrollOffset;
    int page;
    int pageCount;
    private int gridLeft;
    private int gridTop;
    private int[] levelTargets;
    private TextureAtlas.AtlasRegion selectedRegion;
    private boolean backPressed;
    private TextureAtlas.AtlasRegion signRegion;
    private ParticleEmitter effects;
    /**
     * pressedLevel is the tile under touchDown and selectedLevel follows the finger for
     * drawLevel's highlight; -1 means no tile.
     */
    private int pressedLevel = -1;
    private int selectedLevel = -1;
    /**
     * Grid layout in camera units; levelAt and drawLevels both derive tile positions from these,
     * so they must change together.
     */
    private int cellWidth = 98;
    private int cellHeight = 110;
    private int offsetX = 36;
    private int offsetY = 96;
    private int levelsPerPage = 16;
    private int columns = 4;
    private int screenWidth = 480;
    private int screenHeight = 800;
    private Vector3 touchPoint = new Vector3();
    private MarblastGame game;
    private int totalLevels;
    private OrthographicCamera camera;
    private SpriteBatch batch;

    public LevelSelectScreen2(MarblastGame game) {
        this.game = game;
        totalLevels = Settings.getUnlocked();
        camera = new OrthographicCamera(screenWidth, screenHeight);
        camera.position.set(screenWidth / 2, screenHeight / 2, 0f);
        batch = new SpriteBatch();
        loadAssets();
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(new GestureDetector(new PageFlingListener(LevelSelectScreen2.this)));
        inputMultiplexer.addProcessor(LevelSelectScreen2.this);
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Maps a camera-space point to a 1-based tile number, or -1. y is flipped to count down from
     * the top, then the strip and grid origins are removed. Example with scrollOffset 0 (gridLeft
     * 21, gridTop 119): (100, 500) gives gx 79 - 36 = 43 and gy 181 - 96 = 85, so column 0, row 0,
     * a hit if both fall inside the tile, numbered 1 + page * 16.
     */
    private int levelAt(float gx, float gy) {
        int level = -1;
        gy = screenHeight - gy;
        gx = gx - (gridLeft + scrollOffset);
        gy = gy - gridTop;
        int touchedPage = (int) (gx / screenWidth);
        if (touchedPage >= 0 && touchedPage < pageCount) {
            gx = gx - offsetX;
            gy = gy - offsetY;
            gx = gx - touchedPage * screenWidth;
            int col = (int) Math.floor(gx / cellWidth);
            int row = (int) Math.floor(gy / cellHeight);
            if (col >= 0 && row >= 0 && col < columns && row < levelsPerPage / columns) {
                gx = gx - col * cellWidth;
                gy = gy - row * cellHeight;
                // Points in the gap between a tile and the next cell do not count.
                if (gx < levelTile.getRegionWidth() && gy < levelTile.getRegionHeight()) {
                    level = 1 + (col + (page * levelsPerPage + row * columns));
                }
            }
        }
        return (int) (level);
    }

    private void scrollTo(int x) {
        // The strip may be pulled up to half a screen past either end; update snaps it back.
        scrollOffset = Math.max(minScroll - screenWidth / 2, Math.min(screenWidth / 2, x));
    }

    private void drawLevel(int x, int y, int level) {
        // The selected tile gets its pressed image drawn behind it, 8 px larger on each side.
        // selectedLevel counts within the season, level from the first season.
        if (level == selectedLevel + Settings.getPendingScore() * 16) {
            if (level > totalLevels) {
                batch.draw(lockedPressed, x - 8, y - 8, levelTile.getRegionWidth() + 16, levelTile.getRegionHeight() + 16);
            } else {
                batch.draw(levelPressed, x - 8, y - 8, levelTile.getRegionWidth() + 16, levelTile.getRegionHeight() + 16);
            }
        }
        TextureAtlas.AtlasRegion tile = level > totalLevels ? lockedTile : levelTile;
        batch.draw(tile, x, y);
        if (level <= totalLevels) {
            int numOffset = 17 * (level > 99 ? 3 : level > 9 ? 2 : 1);
            // Number images repeat every 16: level 5 uses levelNumbers[5], 17 uses [1], and
            // multiples of 16 use [16] rather than [0].
            if (level > 0 && level % 16 == 0) {
                batch.draw(levelNumbers[16], x, y);
            } else {
                batch.draw(levelNumbers[level % 16], x, y);
            }
            // levelStars has one entry per unlocked level, indexed level - 1; a level past its end
            // shows no earned stars.
            int starCount = level - 1 < levelStars.length ? levelStars[level - 1] : 0;
            int starX = x + 7;
            int starY = y + 5;
            // Three stars 20 units apart along the tile's bottom edge, filled for each earned
            // star.
            for (int i = 0; i < 3; ++i, starX += 20) {
                batch.draw(i < starCount ? starEarned : starEmpty, starX, starY);
            }
        }
    }

    private void updateBackButton(boolean released) {
        backPressed = false;
        // Hit area is the 68x68 corner at the camera's bottom-left, where render draws the back
        // button; the highlight shows while a finger is there, and the action fires only on
        // release.
        if (touchPoint.x < 68 && touchPoint.y < 68) {
            backPressed = true;
            if (released) {
                goBack();
            }
        }
    }

    private void drawLevels() {
       int startLevel = 1;
        for (int i = 0; i < pageCount; ++i) {
            int signBonusWidth = (screenWidth - (pageCount - 1) * 30) / 2;
            int signX = i * 30 + signBonusWidth;
            int signY = gridTop - 36;
            int key = gridLeft + scrollOffset;
            int dx1 = i * screenWidth + key;
            int gridY = gridTop;
            // A page whose 438-wide grid lies fully off screen is skipped, but startLevel still
            // advances by a page of levels.
            if (dx1 > screenWidth || dx1 + 438 < 0) {
                startLevel += levelsPerPage;
            } else {
                for (int k = 0; k < levelsPerPage; ++k) {
                    // Tiles stop after 16, one season's worth; the drawn number adds 16 per season
                    // from Settings.getPendingScore.
                    if (startLevel > 16)
                        break;
                    int dx = k % columns * cellWidth + dx1 + offsetX;
                    // Row tops count down from the top edge in y-up camera space; the tile height
                    // is then subtracted because batch.draw takes the bottom-left corner.
                    int dy = screenHeight - gridTop - offsetY - k / columns * cellHeight;
                    if (dx < screenWidth && dx + levelTile.getRegionWidth() > 0) {
                        drawLevel(dx, dy - levelTile.getRegionHeight(), startLevel + Settings.getPendingScore() * 16);
                    }
                    ++startLevel;
                }
            }
        }
    }

    private void loadAssets() {
        selectedRegion = GameAssets.fontAtlas.findRegion("sel");
        signRegion = GameAssets.uiAtlas.findRegion("sign");
        // Centres the 438x562 grid, which with 480x800 gives gridLeft 21 and gridTop 119.
        gridLeft = (screenWidth - 438) >> 1;
        gridTop = (screenHeight - 562) >> 1;
        int extraPage = 16 % levelsPerPage;
        // Pages needed for 16 levels, rounding up; with 16 per page this is exactly 1.
        pageCount = 16 / levelsPerPage + (extraPage != 0 ? 1 : 0);
        // unlockedPage starts on the page holding Settings.unlockedCount, kept within
        // 0..pageCount-1, while page is reset to 0.
        page = unlockedPage = Math.min(pageCount - 1, (Settings.unlockedCount - 1) / levelsPerPage);
        page = 0;
        // Resting offset of the last page, the leftmost one; scrollTo lets the strip overshoot it
        // by half a screen.
        minScroll = -(screenWidth * (pageCount - 1));
        scrollOffset = -(page * screenWidth);
        SoundManager.playMusic(R.raw.s2);
        effects = new ParticleEmitter(38, screenWidth, screenHeight);
        // Both arrays hold one entry per unlocked level, read from Settings with 1-based level
        // numbers.
        levelTargets = new int[totalLevels];
        levelStars = new int[levelTargets.length];
        for (int i = 0; i < levelTargets.length; ++i) {
            levelTargets[i] = Settings.getBestScore(i + 1);
            levelStars[i] = Settings.getStars(i + 1);
        }
        background = GameAssets.uiAtlas.findRegion("main3");
        backButton = GameAssets.uiAtlas.findRegion("back");
        backButtonPressed = GameAssets.uiAtlas.findRegion("back_click");
        levelTile = GameAssets.uiAtlas.findRegion("level");
        levelPressed = GameAssets.uiAtlas.findRegion("level_click");
        lockedTile = GameAssets.uiAtlas.findRegion("level_lock");
        lockedPressed = GameAssets.uiAtlas.findRegion("level_lock_click");
        starEarned = GameAssets.uiAtlas.findRegion("star2");
        starEmpty = GameAssets.uiAtlas.findRegion("star1");
        font = new GameFont("font0.fnt");
        // Entries 0 to 17 load regions named level0 to level17, while drawLevel uses indices 0 to
        // 16.
        levelNumbers = new TextureAtlas.AtlasRegion[18];
        for (int i = 0; i < levelNumbers.length; i++) {
            levelNumbers[i] = GameAssets.uiAtlas.findRegion("level" + i);
        }
    }

    public void goBack() {
        // With an overlay open, back depends on its index: 1 leaves to LevelSelectScreen, 2 just
        // closes the overlay, and any other index does nothing.
        if (null != overlay) {
            int overlaysIndex = overlay.getIndex();
            switch (overlaysIndex) {
                case 1:
                    game.setScreen(new LevelSelectScreen(game));
                    break;
                case 2:
                    overlay = null;
                    break;
            }
        } else {
            SoundManager.playSound(12);
            game.setScreen(new LevelSelectScreen(game));
        }
    }

    public void update(float deltaTime) {
        effects.update(deltaTime);
        if (null != overlay) {
            overlay.update(deltaTime);
        }
        // Scrolling and snapping run only after release, so during a drag the finger alone
        // positions the strip.
        if (!touching) {
            scrollTo((int) (scrollOffset + scrollVelocity * deltaTime));
            // Once the strip passes its target page's resting offset in its direction of travel,
            // it stops there. Example: page 0, unlockedPage 1 after a left fling at -2352; each
            // 1/60 s frame moves about 39 units until the offset passes -480, then it snaps to
            // -480 and page becomes 1.
            if (unlockedPage == page) {
                if (scrollVelocity >= 0) {
                    if (scrollVelocity > 0 && scrollOffset > -(page * screenWidth)) {
                        scrollVelocity = 0;
                        scrollOffset = -(page * screenWidth);
                    }
                } else if (scrollOffset < -(page * screenWidth)) {
                    scrollVelocity = 0;
                    scrollOffset = -(page * screenWidth);
                }
            } else if (page >= unlockedPage) {
                if (scrollOffset > -(unlockedPage * screenWidth)) {
                    scrollVelocity = 0;
                    page = unlockedPage;
                    scrollOffset = -(page * screenWidth);
                }
            } else if (scrollOffset < -(unlockedPage * screenWidth)) {
                scrollVelocity = 0;
                page = unlockedPage;
                scrollOffset = -(page * screenWidth);
            }
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK is consumed on press so later processors do not act on it; the screen responds on
        // release in keyUp.
        switch (keycode) {
            case Input.Keys.BACK:
                return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        switch (keycode) {
            case Input.Keys.BACK:
                goBack();
                return true;
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Converts window pixels to the 480x800 camera space that all layout uses.
        camera.unproject(touchPoint.set(screenX, screenY, 0));
        touchStartX = touchPoint.x;
        // Drags are applied relative to these start values.
        scrollStart = scrollOffset;
        touching = true;
        pressedLevel = selectedLevel = levelAt(touchPoint.x, touchPoint.y);
        updateBackButton(false);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        camera.unproject(touchPoint.set(screenX, screenY, 0));
        // Changes the target page only when the strip was dragged more than half a screen past its
        // resting offset: beyond +240 moves back one page, beyond -240 moves on one page, staying
        // within the page range.
        if (scrollOffset >= -(unlockedPage * screenWidth)) {
            if (scrollOffset > -(unlockedPage * screenWidth) && unlockedPage > 0 &&
                    scrollOffset > -(unlockedPage * screenWidth) + screenWidth / 2) {
                unlockedPage--;
            }
        } else {
            if (unlockedPage < pageCount - 1 && scrollOffset < -(unlockedPage * screenWidth) - screenWidth / 2) {
                unlockedPage++;
            }
        }
        // Points scrollVelocity back toward the target's resting offset. The distance term is
        // positive in the first branch and negative in the second, so these give -1792 and 1792;
        // from offset 100 on page 0 velocity becomes -1792 and update stops the strip at 0. At
        // exactly the resting offset the velocity is left as it was.
        if (scrollOffset >= -(unlockedPage * screenWidth)) {
            if (scrollOffset > -(unlockedPage * screenWidth)) {
                scrollVelocity = Math.min(-1792, (scrollOffset + unlockedPage * screenWidth) / 3);
            }
        } else {
            scrollVelocity = Math.max(1792, (scrollOffset + unlockedPage * screenWidth) / 3);
        }
        touching = false;
        selectedLevel = levelAt(touchPoint.x, touchPoint.y);
        // Only unlocked levels from 1 to 67 can start; selectedLevel counts within the season.
        int absoluteLevel = selectedLevel + Settings.getPendingScore() * 16;
        // A tap counts only if no drag happened and the finger lifts on the same tile it went down
        // on.
        boolean levelPressed = !dragMoved && selectedLevel == pressedLevel && selectedLevel >= 1 && absoluteLevel <= totalLevels && absoluteLevel <= 67;
            if (levelPressed) {
                SoundManager.playSound(12);
                // Stores the chosen absolute level in Settings.unlockedCount before
                // game.showNextScreen switches screens.
                Settings.unlockedCount = absoluteLevel;
                game.showNextScreen();
            } else {
                // A release that is not a tap clears the highlight and may trigger the back
                // button.
                selectedLevel = -1;
                updateBackButton(true);
            }
        pressedLevel = -1;
        // Reset so the next touch starts out as a possible tap.
        dragMoved = false;
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        camera.unproject(touchPoint.set(screenX, screenY, 0));
        // A horizontal move over 8 units turns the touch into a drag for the rest of the gesture.
        if (Math.abs(touchPoint.x - touchStartX) > 8) {
            dragMoved = true;
        }
        if (dragMoved) {
            scrollTo((int) (scrollStart + touchPoint.x - touchStartX));
        }
        // The highlight follows the finger even while dragging, but touchUp ignores it after a
        // drag.
        selectedLevel = levelAt(touchPoint.x, touchPoint.y);
        updateBackButton(false);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void render(float delta) {
        update(delta);
        // Clears to opaque red; the background drawn at the origin is then drawn over it.
        Gdx.gl.glClearColor(1, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.draw(background, 0,0);
        // An open overlay replaces the level grid; the back button is drawn over either.
        if (null != overlay) {
            overlay.update(delta);
            overlay.draw(batch);
        } else {
            drawLevels();
        }
        if (backPressed) {
            batch.draw(backButtonPressed, 4, 0, 64, 69);
        } else {
            batch.draw(backButton, 4, 0, 64, 69);
        }
        batch.end();

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        batch.dispose();
    }
}
