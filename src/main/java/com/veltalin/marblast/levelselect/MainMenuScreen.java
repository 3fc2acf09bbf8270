/*
 * Main menu with two large buttons, play and more, and a row of three small icons for music, rate
 * and share. It follows the same press pattern as the season screen: touchDown and touchDragged
 * record the held rectangle, draw shows it pressed, and touchUp acts only when the release lands
 * inside it. Play opens LevelSelectScreen, more asks AdManager to list other apps, and music
 * toggles SoundManager, whose soundEnabled flag draw reads to overlay an off icon. Rate and share
 * post Runnables to the Android UI thread. Share also sets ignoreBackKey, so the back key handler
 * swallows one press before it next shows the ad widget with an ExitDialogListener.
 */
package com.veltalin.marblast.levelselect;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.veltalin.libs.AdManager;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameUtils;
import com.veltalin.marblast.MarblastGame;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.SoundManager;
import com.veltalin.marblast.particles.ParticleEmitter;

public class MainMenuScreen implements InputProcessor, Screen {

	private final int screenHeight = 800;
	private final int screenWidth = 480;

	//Set after sharing so that the next back key press is swallowed
	private boolean ignoreBackKey = false;
	
	private ParticleEmitter particles = new ParticleEmitter(80, 480, 800);
	Vector3 touchPoint = new Vector3();
	
	SpriteBatch batch;
	OrthographicCamera camera;
	MarblastGame game;
	
	//Textures
	private TextureAtlas.AtlasRegion logoRegion;
	private TextureAtlas.AtlasRegion backgroundRegion;
	
	private TextureAtlas.AtlasRegion [] buttonRegions;
	private TextureAtlas.AtlasRegion [] buttonPressedRegions;
	
	private TextureAtlas.AtlasRegion selectRegion;
	private TextureAtlas.AtlasRegion musicRegion;
	private TextureAtlas.AtlasRegion rateRegion;
	private TextureAtlas.AtlasRegion shareRegion;
	private TextureAtlas.AtlasRegion soundOffRegion;
	
	private TextureAtlas.AtlasRegion buttonBgRegion;
	
	//These are rectangles used for collision
	Rectangle musicBounds;
	/**
	 * rateBounds and shareBounds are fixed 50x50 hit boxes on the same row as musicBounds, at y =
	 * 282.
	 */
	Rectangle rateBounds;
	Rectangle shareBounds;
	private Rectangle [] buttonBounds;
	
	private TextureAtlas.AtlasRegion musicPressedRegion;
	private TextureAtlas.AtlasRegion ratePressedRegion;
	private TextureAtlas.AtlasRegion sharePressedRegion;
	
	/**
	 * Either null or one of the rectangles above, compared by reference in draw and touchUp.
	 */
	private Rectangle pressedArea;
	
	public MainMenuScreen(MarblastGame game) {
		this.game = game;
		camera = new OrthographicCamera(480, 800);
		camera.position.set(480 / 2, 800 / 2, 0);	
		batch = new SpriteBatch();
	
		logoRegion = GameAssets.uiAtlas.findRegion("logo");
		backgroundRegion = GameAssets.uiAtlas.findRegion("main1");
		
		buttonRegions = new TextureAtlas.AtlasRegion[2];
		buttonPressedRegions = new TextureAtlas.AtlasRegion[2];
		
		buttonRegions[0] = GameAssets.uiAtlas.findRegion("play");
		buttonRegions[1] = GameAssets.uiAtlas.findRegion("more");
		
		buttonPressedRegions[0] = GameAssets.uiAtlas.findRegion("play_click");
		buttonPressedRegions[1] = GameAssets.uiAtlas.findRegion("more_click");
		
		selectRegion = GameAssets.fontAtlas.findRegion("sel");
		musicRegion = GameAssets.uiAtlas.findRegion("muisc");
		rateRegion = GameAssets.uiAtlas.findRegion("rate");
		shareRegion = GameAssets.uiAtlas.findRegion("share");
		
		soundOffRegion = GameAssets.uiAtlas.findRegion("off");
		
		buttonBgRegion = GameAssets.uiAtlas.findRegion("button_bg");
		
		// The row start is (480 - 3 * icon width - 50) / 2, which centres three icons with two 25
		// px gaps. With 50 wide icons, x = (480 - 150 - 50) / 2 = 140, rate starts at 215 and
		// share at 290.
		musicBounds = new Rectangle((480 - (musicRegion.getRegionWidth() * 3)  - 50) / 2,   282, 50, 50 );
		rateBounds = new Rectangle((480 - (musicRegion.getRegionWidth() * 3)  - 50) / 2 + rateRegion.getRegionWidth() + 25,  282, 50, 50 );
		shareBounds = new Rectangle((480 - (musicRegion.getRegionWidth() * 3)  - 50) / 2 + rateRegion.getRegionWidth() * 2 + 50,  282, 50, 50 );
		
		musicPressedRegion = GameAssets.uiAtlas.findRegion("muisc_click");
		ratePressedRegion = GameAssets.uiAtlas.findRegion("rate_click");
		sharePressedRegion = GameAssets.uiAtlas.findRegion("share_click");
		
		buttonBounds = new Rectangle[buttonRegions.length];
		
		for (int i = 0; i < buttonRegions.length; i++ ) {
			int width = buttonRegions[i].getRegionWidth() + 60;
			int height = buttonRegions[i].getRegionHeight() + 26;
			
			// The two big buttons are padded by 60 by 26, centred and nudged right by 4. Play sits
			// at y = 386 and more at 330.
			buttonBounds[i] = new Rectangle(((480 - width) >> 1) + 4, 386 - (i * 56), width, height);
		}
		
		// As on the season screen, building this screen routes the back key and all touches here.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
		
	}
	
	private void updatePressedArea() {
		
		//Check if touch point hit any of our defined areas
		float x = touchPoint.x;
		float y = touchPoint.y;
		
		// The small icons are tested before the big buttons, and the first rectangle that contains
		// the point wins. A miss everywhere clears the press.
		if (shareBounds.contains(x, y)) {
			pressedArea = shareBounds;
		} else if (musicBounds.contains(x, y)) {
			pressedArea = musicBounds;
		} else if (rateBounds.contains(x, y)) {
			pressedArea = rateBounds;
		} else {
			
			for (int i = 0; i < buttonBounds.length; i++) {
				if (buttonBounds[i].contains(x, y)) {
					pressedArea = buttonBounds[i];
					return;
				}
			}
			pressedArea = null;
		}
	
		
	}
	
	@Override
	public void render(float delta) {
		update(delta);
		draw(delta);	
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

	public void update (float deltaTime) {
		
		
	}
		
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	/**
	 * The first back press after a share only resets the flag. Any other press shows the ad
	 * widget, and the widget's exit callback, ExitDialogListener, ends the process.
	 */
	private void onBackPressed() {
		if (!ignoreBackKey) {
			this.dispose();
			// GameUtils.appContext must be an Activity; otherwise this cast throws
			// ClassCastException.
			AdManager.showWidget((Activity) GameUtils.appContext, new ExitDialogListener(this));
		} else {
			ignoreBackKey = false;
		}
	}
	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Keys.BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		camera.unproject(touchPoint.set(x, y, 0));
		updatePressedArea();
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
	
		camera.unproject(touchPoint.set(x, y, 0));
		
		//Act only when released inside the area that was pressed
		if (pressedArea != null && pressedArea.contains(touchPoint.x, touchPoint.y)) {
			if (pressedArea == shareBounds) {
				shareApp();
			} else if (pressedArea == rateBounds) {
				rateApp();
			} else if (pressedArea == musicBounds) {
				// The result shows on the next frame, because draw checks
				// SoundManager.soundEnabled to add the off overlay.
				SoundManager.toggleSound();
			} else {
				for (int i = 0; i < buttonBounds.length; i++) {
					if (buttonBounds[i] == pressedArea) {
						// The index follows buttonRegions: 0 is play, which resets the current
						// level to 0 before opening the season screen, and 1 is more, which sets
						// it to 1 and lists other apps.
						switch (i) {
							case 0:
								Settings.setCurrentLevel(0);
								game.setScreen(new LevelSelectScreen(game));
								break;
							case 1:
								Settings.setCurrentLevel(1);
								showMoreGames();
								break;
							case 2:
								Settings.setCurrentLevel(2);
								game.setScreen(new LevelSelectScreen2(game));
								break;
							case 3:
								showMoreGames();
								break;
						}
						break;
					}
				}
			}
		}
		
		
		// Cleared on every release, so a cancelled press leaves no highlight behind.
		pressedArea = null;
		return true;
		
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		camera.unproject(touchPoint.set(x, y, 0));
		updatePressedArea();
		return true;
		
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	private void showMoreGames() {
		AdManager.postMoreApps((Activity) GameUtils.appContext);
	}
	
	/**
	 * libGDX delivers input on its render thread, so Android UI work is handed to the Activity's
	 * UI thread.
	 */
	private void rateApp() {
		((Activity)GameUtils.appContext).runOnUiThread(new RateAppTask(this));
	}
	
	private void shareApp() {
		((Activity) GameUtils.appContext).runOnUiThread(new ShareAppTask(this));
		// The flag is set as soon as the task is posted, not when it runs, so it is already in
		// place for the next keyUp.
		ignoreBackKey = true;
	}
	
	@Override
	public void dispose() {

	}
	
	public void draw (float deltaTime) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(1, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		batch.draw(backgroundRegion, 0, 0);
		
		// Regions are drawn in call order, so later ones paint over earlier ones: background, then
		// logo, then button_bg, then the buttons and icons.
		batch.draw(logoRegion, 36, 518);
		batch.draw(buttonBgRegion, 0, 0);
		for (int i = 0; i < buttonRegions.length; i++) 
		{
			float width = buttonRegions[i].getRegionWidth();
			float height = buttonRegions[i].getRegionHeight();
			// Each button image is centred in its padded hit box, 30 px in from the left and 13 px
			// up.
			float centerX = buttonBounds[i].x + (buttonBounds[i].getWidth() - width) / 2;
			float centerY = buttonBounds[i].y + (buttonBounds[i].getHeight() - height) / 2; 
			
			if (pressedArea != null && pressedArea == buttonBounds[i]) {
				batch.draw(buttonPressedRegions[i], centerX, centerY);	
			} else {
				batch.draw(buttonRegions[i], centerX, centerY);
			}
		}
		
		if (pressedArea != null && pressedArea == musicBounds) {
			// These x positions repeat the formulas used for musicBounds, rateBounds and
			// shareBounds in the constructor, so a change to one must be mirrored in the other for
			// hits to match the images.
			batch.draw(musicPressedRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2, 282);
		} else {
			batch.draw(musicRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2, 282);
		}
		
		if (pressedArea != null && pressedArea == rateBounds) {
			batch.draw(ratePressedRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2  + ratePressedRegion.getRegionWidth() + 25, 282);
		} else {
			batch.draw(rateRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2 + ratePressedRegion.getRegionWidth() + 25, 282);
		}
		
		if (pressedArea != null && pressedArea == shareBounds) {
			batch.draw(sharePressedRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2  + ratePressedRegion.getRegionWidth() * 2 + 50, 282);
		} else {
			batch.draw(shareRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2 + ratePressedRegion.getRegionWidth() * 2 + 50, 282);
		}
		
		if (!SoundManager.soundEnabled) {
			// The off image is laid over the music icon, 7 px to its left, only while sound is
			// disabled.
			batch.draw(soundOffRegion, (480 - 	(musicRegion.getRegionWidth() * 3) - 50) / 2 - 7, 282);
		}
	
		batch.end();
	}
	
}
