/*
 * Season picker screen with four season buttons stacked down a fixed 480x800 view and a back
 * button in the bottom-left corner. Each touch is converted through the camera into world
 * coordinates. updatePressedArea records which rectangle is held, draw shows that one in its
 * pressed image, and touchUp acts only if the finger is released inside the same rectangle. On
 * every frame, draw reads Settings.getUnlocked to choose between each season's normal and locked
 * image, and touchUp applies matching thresholds before it opens LevelSelectScreen2. Both the back
 * key and the back button replace this screen with a new MainMenuScreen.
 */
package com.veltalin.marblast.levelselect;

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
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.MarblastGame;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.particles.ParticleEmitter;

public class LevelSelectScreen implements InputProcessor, Screen {

	private final int screenHeight = 800;
	private final int screenWidth = 480;
	
	private ParticleEmitter layout = new ParticleEmitter(80, 480, 800);
	Vector3 touchPoint = new Vector3();
	
	SpriteBatch batch;
	OrthographicCamera camera;
	MarblastGame game;
	
	private TextureAtlas.AtlasRegion logoRegion;
	private TextureAtlas.AtlasRegion backRegion;
	private TextureAtlas.AtlasRegion backPressedRegion;
	private Rectangle backBounds;
	
	private TextureAtlas.AtlasRegion backgroundRegion;
	private TextureAtlas.AtlasRegion [] seasonRegions;
	private TextureAtlas.AtlasRegion [] seasonPressedRegions;
	private TextureAtlas.AtlasRegion [] lockedRegions;
	private TextureAtlas.AtlasRegion [] lockedPressedRegions;
	
	private TextureAtlas.AtlasRegion selectRegion;
	private TextureAtlas.AtlasRegion offRegion;
	
	/**
	 * Hit rectangles, one per season in the same order as seasonRegions; draw also uses them to
	 * centre each season image.
	 */
	private Rectangle [] seasonBounds;
	/**
	 * Either backBounds, one element of seasonBounds, or null. It is compared by reference, not by
	 * contents, in draw and touchUp.
	 */
	private Rectangle pressedArea;
	
	public LevelSelectScreen(MarblastGame game) {
		this.game = game;
		// The camera has a fixed 480x800 viewport centred on its own middle, so world coordinates
		// run from 0 to 480 across and 0 to 800 up on any device, and unproject maps touches into
		// this space.
		camera = new OrthographicCamera(480, 800);
		camera.position.set(480 / 2, 800 / 2, 0);	
		batch = new SpriteBatch();
	
		logoRegion = GameAssets.uiAtlas.findRegion("logo");
		
		backRegion = GameAssets.uiAtlas.findRegion("back");
		backPressedRegion = GameAssets.uiAtlas.findRegion("back_click");
		backBounds = new Rectangle(4, 0, 64, 64);
		backgroundRegion = GameAssets.uiAtlas.findRegion("main2");
		
		seasonRegions = new TextureAtlas.AtlasRegion[4];
		seasonPressedRegions = new TextureAtlas.AtlasRegion[4];
		
		seasonRegions[0] = GameAssets.uiAtlas.findRegion("spring");
		seasonRegions[1] = GameAssets.uiAtlas.findRegion("summer");
		seasonRegions[2] = GameAssets.uiAtlas.findRegion("autumn");
		seasonRegions[3] = GameAssets.uiAtlas.findRegion("winter");
		
		seasonPressedRegions[0] = GameAssets.uiAtlas.findRegion("spring_click");
		seasonPressedRegions[1] = GameAssets.uiAtlas.findRegion("summer_click");
		seasonPressedRegions[2] = GameAssets.uiAtlas.findRegion("autumn_click");
		seasonPressedRegions[3] = GameAssets.uiAtlas.findRegion("winter_click");
		
		
		// These arrays have only three slots because spring is never drawn locked; season i uses
		// slot i - 1.
		lockedRegions = new TextureAtlas.AtlasRegion[3];
		lockedPressedRegions = new TextureAtlas.AtlasRegion[3];
		
		lockedRegions[0] = GameAssets.uiAtlas.findRegion("summer_lock");
		lockedRegions[1] = GameAssets.uiAtlas.findRegion("autumn_lock");
		lockedRegions[2] = GameAssets.uiAtlas.findRegion("winter_lock");
		
		lockedPressedRegions[0] = GameAssets.uiAtlas.findRegion("summer_lock_click");
		lockedPressedRegions[1] = GameAssets.uiAtlas.findRegion("autumn_lock_click");
		lockedPressedRegions[2] = GameAssets.uiAtlas.findRegion("winter_lock_click");
		
		
		selectRegion = GameAssets.fontAtlas.findRegion("sel");
		offRegion = GameAssets.uiAtlas.findRegion("off");
		
		seasonBounds = new Rectangle[seasonRegions.length];
		
		for (int i = 0; i < seasonRegions.length; i++ ) {
			// Each hit box is the image padded by 60 horizontally and 26 vertically. It is centred
			// on the 480 width, then shifted right by 9. For example, a 200 wide region gives
			// width 260 and x = (220 >> 1) + 9 = 119. Rows sit at y = 500, 350, 200 and 50.
			int width = seasonRegions[i].getRegionWidth() + 60;
			int height = seasonRegions[i].getRegionHeight() + 26;
			
			seasonBounds[i] = new Rectangle(((480 - width) >> 1) + 9, 500 - (i * 150), width, height);
		}
		
		// Catching the back key lets keyUp see it. Registering here means that constructing this
		// screen takes over input from the previous screen.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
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

	@Override
	public void dispose() {
		// The regions come from the GameAssets atlases, so only the batch created by this screen
		// is released here.
		batch.dispose();
	}

	public void update (float deltaTime) {
		
	}
	
	/**
	 * Runs on both touchDown and touchDragged. The back button takes priority, then the first
	 * season rectangle that contains the point. A point outside all of them clears the press, so
	 * dragging off a button cancels it.
	 */
	private void updatePressedArea() {
		//Check if touch point hit any of our defined areas
		float x = touchPoint.x;
		float y = touchPoint.y;
		
		if (backBounds.contains(x, y)) {
			pressedArea = backBounds;
		} else {
			for (int i = 0; i < seasonBounds.length; i++) {
				if (seasonBounds[i].contains(x, y)) {
					pressedArea = seasonBounds[i];
					return;
				}
			}
			pressedArea = null;
		}
		
	}
	
	public void draw (float deltaTime) {
			GL20 gl = Gdx.gl;
		gl.glClearColor(1, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		batch.draw(backgroundRegion, 0, 0);
		
		// Read on every frame, so a change to the unlocked count shows up without rebuilding the
		// screen.
		int unlocked = Settings.getUnlocked();
		
		//Each season after spring is shown locked until enough levels are unlocked
		for (int i = 0; i < seasonRegions.length; i++ ) {
			float width = seasonRegions[i].getRegionWidth();
			float height = seasonRegions[i].getRegionHeight();
			// The image is centred inside its padded hit box, which is 30 px in from the left and
			// 13 px up from the bottom given the constructor's padding.
			float centerX = seasonBounds[i].x + (seasonBounds[i].getWidth() - width) / 2;
			float centerY = seasonBounds[i].y + (seasonBounds[i].getHeight() - height) / 2; 
			
			// Spring is always drawn in its normal or pressed image, whatever the unlocked count.
			if (i == 0) {
				if (pressedArea != null && pressedArea == seasonBounds[i]) {
					batch.draw(seasonPressedRegions[i], centerX, centerY);
				} else {
					batch.draw(seasonRegions[i], centerX, centerY);
				}
			}
			
			if (i == 1){
				// Needs 17 or more, the same as the >= 17 test in touchUp. An unlocked count of 16
				// still shows the locked image.
				if (unlocked > 16) {
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(seasonPressedRegions[i], centerX, centerY);
					} else {
						batch.draw(seasonRegions[i], centerX, centerY);
					}
				} else {
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(lockedPressedRegions[i - 1], centerX, centerY);
					} else {
						batch.draw(lockedRegions[i - 1], centerX, centerY);
					}
				}
			}
			if (i == 2 ) {
				if (unlocked > 32) {
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(seasonPressedRegions[i], centerX, centerY);
					} else {
						batch.draw(seasonRegions[i], centerX, centerY);
					}
				} else {
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(lockedPressedRegions[i - 1], centerX, centerY);
					} else {
						batch.draw(lockedRegions[i - 1], centerX, centerY);
					}
				}
			}
			
			if (i == 3) {
				if (unlocked > 48) { 
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(seasonPressedRegions[i], centerX, centerY);
					} else {
						batch.draw(seasonRegions[i], centerX, centerY);
					}
				} else {
					if (pressedArea != null && pressedArea == seasonBounds[i]) {
						batch.draw(lockedPressedRegions[i - 1], centerX, centerY);
					} else {
						batch.draw(lockedRegions[i - 1], centerX, centerY);
					}
				}
			}
		}
		
		if (pressedArea != null && pressedArea == backBounds) {
			// Drawn at the back bounds' origin but stretched to 69 high, while the hit box is 64
			// high.
			batch.draw(backPressedRegion, 4, 0, 64, 69);
		} else {
			batch.draw(backRegion, 4, 0, 64, 69);
		}

		batch.end();
	}
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean handled = false;
		switch (keycode) {
			case Keys.BACK:
				// The new MainMenuScreen registers itself as the input processor in its
				// constructor, so this screen stops receiving events.
				game.setScreen(new MainMenuScreen(game));
				handled = true;
				break;
		}
		return handled;
		
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Unproject turns screen pixels, which have y pointing down, into camera world
		// coordinates. touchPoint is reused, so no allocation happens per event.
		camera.unproject(touchPoint.set(x, y, 0));
		updatePressedArea();
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		
		camera.unproject(touchPoint.set(x, y, 0));
		
		// A release outside the held rectangle, or with nothing held, does nothing apart from
		// clearing the press below.
		if (pressedArea != null && pressedArea.contains(touchPoint.x, touchPoint.y)) {
			
			//Check the season clicked on
			if (pressedArea == backBounds) {
				game.setScreen(new MainMenuScreen(game));
			} else {
				for (int i = 0; i < seasonBounds.length; i++) {
					if (seasonBounds[i] == pressedArea) {
						int unlocked = Settings.getUnlocked();
						// Every case resets the current level to 0, even for a locked season. Only
						// an unlocked season goes on to pass its index 0 to 3 through
						// setPendingScore and open LevelSelectScreen2. Summer, autumn and winter
						// need 17, 33 and 49 unlocked.
						switch (i) {
							case 0:
								Settings.setCurrentLevel(0);
								Settings.setPendingScore(0);
								game.setScreen(new LevelSelectScreen2(game));
								break;
							case 1:
								Settings.setCurrentLevel(0);
								if (unlocked >= 17) {
									Settings.setPendingScore(1);
									game.setScreen(new LevelSelectScreen2(game));
								}
								break;
							case 2:
								Settings.setCurrentLevel(0);
								if (unlocked >= 33) {
									Settings.setPendingScore(2);
									game.setScreen(new LevelSelectScreen2(game));
								}
								break;
							case 3:
								Settings.setCurrentLevel(0);
								if (unlocked >= 49) {
									Settings.setPendingScore(3);
									game.setScreen(new LevelSelectScreen2(game));
								}
								break;
						}
						
						// Stops scanning once the held rectangle has been matched.
						break;
					}
				}
			}
			
		}
		// Cleared on every release, whatever happened, so no highlight is left for the next frame.
		pressedArea = null;
		return true;
		
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Re-running the hit test lets the highlight follow the finger while it drags.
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

}
