/*
 * libGDX Game that sets up preferences, shared assets and sounds in create, then opens the main
 * menu, and disposes each screen once a new one replaces it. setHost must be called before
 * showNextScreen so LevelScreen receives the activity and view.
 */
package com.veltalin.marblast;

import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.veltalin.marblast.effects.SoundManager;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.levelselect.LevelScreen;
import com.veltalin.marblast.levelselect.MainMenuScreen;

public class MarblastGame extends Game {

    FPSLogger fpsLogger;

    boolean ready = true;
    private MarblastActivity activity;
    private View adView;

    public void showNextScreen() {
        // Creates a new LevelScreen on every call. setScreen disposes the previous screen.
        setScreen(new LevelScreen(this,activity,adView));
    }

    @Override
    public void setScreen(Screen screen) {
        // Game.setScreen only hides the previous screen, so it is disposed here once replaced.
        Screen previous = getScreen();
        super.setScreen(screen);
        if (previous != null)
            previous.dispose();
    }

    public void setHost(MarblastActivity activity,View adView) {
        this.activity = activity;
        this.adView = adView;
    }

    @Override
    public void create() {
        // Preferences, assets and sounds are loaded first so they exist when the first screen is
        // built.
        Settings.initPrefs();
        GameAssets.load();
        SoundManager.loadSounds();
        setScreen(new MainMenuScreen(this));
        fpsLogger = new FPSLogger();
    }

    @Override
    public void dispose() {
        // Game.dispose only hides the current screen, so it is disposed here.
        super.dispose();
        getScreen().dispose();
    }

    @Override
    public void render() {
        super.render();
    }
}
