/*
 * Keeps the level's score, combo chain and shot statistics, shows floating score popups and the
 * score panel, and rates the level in stars. registerHit runs per scoring shot and update once per
 * frame; update decides whether the 2.6-second combo window since the last hit is still open,
 * which sets whether the next registerHit extends the combo. score is cleared by reset and
 * compared with goal, while displayScore starts from the saved score, survives reset and is stored
 * by saveScore.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameFont;
import com.veltalin.marblast.levelselect.LevelScreen;

import java.util.ArrayList;
import java.util.List;

public class ScoreBoard {
    public int score;
    public int maxShotSize;
    private int hitIndex;
    private GameFont font;
    private int totalPopped;
    private TextureAtlas.AtlasRegion[] scoreBgRegion;
    private int textureX;
    private int textureY;
    private int shotCount;
    private float lastHitTime;
    public int maxCombo;
    private TextureAtlas.AtlasRegion[] progressRegions;
    private float comboWindow;
    private boolean inComboWindow;
    private List<FloatText> popups;
    private int pendingHits;
    private int displayScore;
    private int combo;
    private LevelScreen game;
    private int comboHits;
    private int goal;
    private String comboText;
    private float elapsed;
    private Texture texture;

    public ScoreBoard(LevelScreen layoutGame) {
        popups = new ArrayList<>();
        lastHitTime = -9999.0F;
        comboWindow = 2.6F;
        scoreBgRegion = new TextureAtlas.AtlasRegion[1];
        progressRegions = new TextureAtlas.AtlasRegion[11];
        hitIndex = 0;
        game = layoutGame;
        displayScore = Settings.getSavedScore();
        scoreBgRegion[0] = GameAssets.uiAtlas.findRegion("score_bg");
        for (int i = 0; i < progressRegions.length; i++) {
            progressRegions[i] = GameAssets.mainAtlas.findRegion("prg" + i);
        }
        // Slot 7 is replaced with a region from the UI atlas, which drawBackground places beside
        // the score background.
        progressRegions[7] = GameAssets.uiAtlas.findRegion("game_logo");
        texture = progressRegions[8].getTexture();
        textureX = progressRegions[8].getRegionX();
        textureY = progressRegions[8].getRegionY();
        font = new GameFont("font2.fnt");
    }

    private void drawBackground(SpriteBatch batch) {
        // Tiles region 6 nine times, 20 units apart, from x 157 to 317 at y 540.
        for (int i = 0; i < 180; i += 20) {
            batch.draw(progressRegions[6], 157 + i, 540.0F);
        }
        batch.draw(progressRegions[7], scoreBgRegion[0].getRegionWidth(), 580 - scoreBgRegion[0].getRegionHeight());
    }

    /**
     * Weighted sum of per-shot ratios, scaled by 100/150. Above 19 gives 3 stars, above 10 gives
     * 2, above 4 gives 1, else 0. Each ratio is truncated to hundredths by integer division; e.g.
     * 8 of 10 shots gives 80, then 0.8. shotCount and game.shotCounter must be non-zero. It also ends
     * any running combo.
     */
    public int calculateStars() {
        lastHitTime = -9999.0F;
        float accuracyScore = shotCount * 100 / game.shotCounter / 100.0F;
        float rating = 60.0F * (accuracyScore - 0.5F) * 1.0F;
        rating += 50.0F * (comboHits * 100 / shotCount / 100.0F - 0.75F) * 1.2F;
        rating += 20.0F * (totalPopped * 100 / shotCount / 100.0F - 3.0F) * 4.0F;
        rating += 20.0F * (score * 100 / shotCount / 100.0F - 40.0F) / 100.0F;
        // e.g. a raw 30 becomes 20, above 19, so 3 stars.
        rating = rating * 100.0F / 150.0F;
        float star = 1.0F;
        if (rating <= 19.0F) {
            if (rating <= 10.0F) {
                if (rating <= 4.0F) {
                    star = 0.0F;
                }
            } else {
                star = 2.0F;
            }
        } else {
            star = 3.0F;
        }
        return (int) star;
    }

    public void update(float delta) {
        elapsed += delta;
        // A hit at elapsed 5.0 keeps the window open until elapsed reaches 7.6; lastHitTime of
        // -9999 keeps the first hit from counting as a combo.
        inComboWindow = elapsed - lastHitTime < comboWindow;
        // Walks backwards so removing a finished popup does not skip the next one.
        for (int i = popups.size() - 1; i >= 0; i--) {
            if (popups.get(i).update(delta)) {
                popups.remove(i);
            }
        }
    }

    public void raiseGoal(int extra) {
        // e.g. raiseGoal(2) adds 6800.
        goal += 3400 * extra;
    }

    public void addBonus(int amount, float x, float y) {
        score += amount;
        displayScore += amount;
        FloatText ft = new FloatText(5, x, y, amount, null);
        popups.add(ft);
    }

    public void setGoal(int popsNeeded, int penalty) {
        // e.g. 50 pops on level 3 gives 4200 + 3000 + 1200 = 8400.
        goal = 4200 + 60 * popsNeeded + (Settings.getCurrentLevel() - 1) * 600;
    }

    public void registerHit(int colorIndex, int popCount, int x, int y) {
        shotCount += 1;
        totalPopped += popCount;
        hitIndex = 0;
        int baseScore = popCount * 10;
        int comboBonus = 0;
        comboText = null;
        // Outside the window the chain restarts at 1 with no bonus; inside it each hit adds combo
        // * 10, e.g. the third chained hit popping 5 scores 50 + 30 = 80 with caption "combo x3
        // +30".
        if (!inComboWindow) {
            combo = 1;
        } else {
            comboHits += 1;
            combo += 1;
            if (combo > maxCombo) {
                maxCombo = combo;
            }
            if (popCount > maxShotSize) {
                maxShotSize = popCount;
            }
            comboText = ("combo x" + combo + " +" + combo * 10);
            comboBonus = combo * 10;
        }
        score += baseScore + comboBonus;
        displayScore = (comboBonus + baseScore + displayScore);
        FloatText ft = new FloatText(colorIndex, x, y, baseScore, comboText);
        popups.add(ft);
        lastHitTime = elapsed;
        // Combos 1 to 4 play sounds 3 to 6; any longer chain plays sound 7.
        switch (combo) {
            case 1:
                SoundManager.playSound(3);
                break;
            case 2:
                SoundManager.playSound(4);
                break;
            case 3:
                SoundManager.playSound(5);
                break;
            case 4:
                SoundManager.playSound(6);
                break;
            default:
                SoundManager.playSound(7);
        }
    }

    public void draw(SpriteBatch batch) {
        // Popups are drawn first, so the bar and score panel drawn after them cover them.
        for (int i = 0; i < popups.size(); i++) {
            popups.get(i).draw(batch);
        }
        drawBackground(batch);
        batch.draw(scoreBgRegion[0], 0.0F, 580 - scoreBgRegion[0].getRegionHeight());
        // Counts decimal digits, with 0 as one digit, and right-aligns the number at x 133 with 18
        // units per digit: 1234 starts at 133 - 72 = 61.
        int digitCount = displayScore != 0 ? 0 : 1;
        for (int n = displayScore; n > 0; n /= 10) {
            digitCount++;
        }
        font.drawNumber(batch, displayScore, 133 - digitCount * 18, 552, 18);
    }

    public boolean isGoalReached() {
        return score >= goal;
    }

    public void reset() {
        popups.clear();
        elapsed = 0.0F;
        lastHitTime = -9999.0F;
        combo = 0;
        score = 0;
        maxCombo = 0;
        maxShotSize = 0;
        pendingHits = 0;
        shotCount = 0;
        totalPopped = 0;
        comboHits = 0;
    }

    public void saveScore() {
        Settings.saveScore(displayScore);
    }

    public void setDefaultGoal() {
        goal = 2000;
    }
}
