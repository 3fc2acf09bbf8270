/*
 * Stores game progress in the private shared preferences file "record": best scores, stars, unlock
 * count and saved score under keys prefixed with currentLevel, plus an unprefixed sound flag.
 * initPrefs must run before any other call except isSoundEnabled, which sets prefs up on demand;
 * each write commits at once.
 */
package com.veltalin.marblast.effects;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltalin.marblast.GameUtils;

public class Settings {
    public static int unlockedCount = 1;
    private static int currentLevel = 0;
    private static SharedPreferences prefs;
    private static int pendingScore = 0;

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static int getBestScore(int gameIndex) {
        // Keys join the current level number and a tag, e.g. level 2 and game 3 give "2best3".
        return prefs.getInt(currentLevel + "best" + gameIndex, 0);
    }

    public static void setBestScore(int gameIndex, int score) {
        putInt(currentLevel + "best" + gameIndex, score);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setSoundEnabled(boolean b) {
        putBoolean("sound", b);
    }

    public static int getSavedScore() {
        return prefs.getInt(currentLevel + "score", 0);
    }

    public static int getStars(int levelIndex) {
        return prefs.getInt(currentLevel + "star" + levelIndex, 0);
    }

    public static void updateStars(int levelIndex, int stars) {
        // Stars only ever rise; an equal or lower result leaves the stored value.
        if (stars > getStars(levelIndex)) {
            putInt(currentLevel + "star" + levelIndex, stars);
        }
    }

    public static int getUnlocked() {
        // Defaults to 5 when nothing is stored under this prefix.
        return prefs.getInt(currentLevel + "unlock", 5);
    }

    public static void saveScore(int score) {
        putInt(currentLevel + "score", score);
    }

    public static void initPrefs() {
        prefs = GameUtils.appContext.getSharedPreferences("record", Context.MODE_PRIVATE);
        // This also resets the key prefix to level 0.
        setCurrentLevel(0);
    }

    public static void unlockUpTo(int levelIndex) {
        // Only raises the stored count, and never above 67.
        if ((levelIndex > getUnlocked()) && (levelIndex <= 67)) {
            putInt(currentLevel + "unlock", Math.min(67, levelIndex));
        }
    }

    public static void setCurrentLevel(int levelIndex) {
        currentLevel = levelIndex;
        // Reads prefs, so they must already exist; unlockedCount caches the value for the new
        // prefix.
        unlockedCount = getUnlocked();
    }

    public static boolean isSoundEnabled() {
        boolean soundEnabled;
        // When prefs is still null, the first call sets them up before reading the stored flag.
        if (prefs != null) {
            soundEnabled = prefs.getBoolean("sound", true);
        } else {
            initPrefs();
            soundEnabled = prefs.getBoolean("sound", true);
        }
        return soundEnabled;
    }

    public static int getPendingScore() {
        return pendingScore;
    }

    public static void setPendingScore(int v) {
        pendingScore = v;
    }
}
