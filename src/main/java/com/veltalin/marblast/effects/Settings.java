package com.veltalin.marblast.effects;

import android.content.SharedPreferences;

import com.veltalin.marblast.GameUtils;

/**
 * Static store in the "record" SharedPreferences. Keys are prefixed with currentLevel, e.g. level
 * 2, game 1 gives "2best1". The getters dereference prefs, so initPrefs must run first; only
 * isSoundEnabled calls it by itself.
 */
public class Settings {
    public static int unlockedCount = 1;
    private static int currentLevel = 0;
    private static SharedPreferences prefs;
    private static int pendingScore = 0;

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static int getBestScore(int gameIndex) {
        return prefs.getInt(new StringBuilder(String.valueOf(currentLevel)).append("best").append(gameIndex).toString(), 0);
    }

    public static void setBestScore(int gameIndex, int score) {
        putInt(new StringBuilder(String.valueOf(currentLevel)).append("best").append(gameIndex).toString(), score);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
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
        return prefs.getInt(new StringBuilder(String.valueOf(currentLevel)).append("score").toString(), 0);
    }

    public static int getStars(int levelIndex) {
        return prefs.getInt(new StringBuilder(String.valueOf(currentLevel)).append("star").append(levelIndex).toString(), 0);
    }

    /**
     * Stars only ever go up; a lower count is not written.
     */
    public static void updateStars(int levelIndex, int stars) {
        if (stars > getStars(levelIndex)) {
            putInt(new StringBuilder(String.valueOf(currentLevel)).append("star").append(levelIndex).toString(), stars);
        }
    }

    public static int getUnlocked() {
        // Defaults to 5 when nothing is stored for this prefix.
        return prefs.getInt(new StringBuilder(String.valueOf(currentLevel)).append("unlock").toString(), 5);
    }

    public static void saveScore(int score) {
        putInt(new StringBuilder(String.valueOf(currentLevel)).append("score").toString(), score);
    }

    public static void initPrefs() {
        prefs = GameUtils.appContext.getSharedPreferences("record", 0);
        // Mode 0 is private. This also resets the key prefix to level 0.
        setCurrentLevel(0);
    }

    public static void unlockUpTo(int levelIndex) {
        // Only raises the stored value; indexes above 67 are ignored.
        if ((levelIndex > getUnlocked()) && (levelIndex <= 67)) {
            putInt(new StringBuilder(String.valueOf(currentLevel)).append("unlock").toString(), Math.min(67, levelIndex));
        }
    }

    public static void setCurrentLevel(int levelIndex) {
        currentLevel = levelIndex;
        // Keeps unlockedCount in step with the new key prefix.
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
