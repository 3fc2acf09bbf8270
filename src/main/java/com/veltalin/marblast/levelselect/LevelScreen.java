/*
 * Runs one level of a marble-chain shooter as a libGDX screen and input handler. loadLevel reads a
 * binary level file into tracks, linked marble chains, goal markers, layered decor sprites, a
 * shooter path, an optional monster and a floor rectangle. Each frame, render calls update and
 * then draw. update moves through a state machine: FADE_IN runs pulses along the tracks, FADE_OUT
 * fills the chains, and GAME advances chains, pops matches, moves fired marbles and ends the level
 * as cleared or failed. Touches aim and fire the shooter, or drive the corner button and the open
 * OptionPanel, whose codes come back through onSelect.
 */
package com.veltalin.marblast.levelselect;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.veltalin.libs.AdManager;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameFont;
import com.veltalin.marblast.GameUtils;
import com.veltalin.marblast.MarblastActivity;
import com.veltalin.marblast.MarblastGame;
import com.veltalin.marblast.R;
import com.veltalin.marblast.effects.BlastEffect;
import com.veltalin.marblast.effects.Effect;
import com.veltalin.marblast.effects.GoalMarker;
import com.veltalin.marblast.effects.Marble;
import com.veltalin.marblast.effects.MarbleChain;
import com.veltalin.marblast.effects.Monster;
import com.veltalin.marblast.effects.OptionPanel;
import com.veltalin.marblast.effects.PulseSprite;
import com.veltalin.marblast.effects.RegionSprite;
import com.veltalin.marblast.effects.ScoreBoard;
import com.veltalin.marblast.effects.SelectionListener;
import com.veltalin.marblast.effects.Settings;
import com.veltalin.marblast.effects.ShardBurst;
import com.veltalin.marblast.effects.Shooter;
import com.veltalin.marblast.effects.SoundManager;
import com.veltalin.marblast.effects.StarRating;
import com.veltalin.marblast.effects.Track;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the input processor in the constructor, and passed to every dialog as its listener
 * so dialog choices arrive in onSelect.
 */
public class LevelScreen implements InputProcessor, Screen, SelectionListener {
	
	public static int instanceCount = 0;
	/**
	 * Set to 1065 by updateFill; since 1065-100 equals 965, loadLevel's extra 48 on floorSpeed
	 * applies only while this is some other nonzero value.
	 */
	private static int gridX = 0;
	/**
	 * After the static block this is 64, and touchUp sets it to 26 after a successful package
	 * lookup; loadLevel's arithmetic on it gives the same results for both values.
	 */
	private static int mode;
	
	static {
		mode = 0;
		mode = 64;
	}
	
	/**
	 * Holds FADE_IN, FADE_OUT, GAME or PAUSED; pause() saves the prior value in previousState so
	 * closeDialog can restore it.
	 */
	private int state = FADE_IN;
	private int previousState;
	private MarblastGame game;
	private MarblastActivity activity;
	private View view;
	private OrthographicCamera camera;
	private SpriteBatch batch;

	/**
	 * True when a touch began on the corner button, so drags and releases from it neither aim nor
	 * fire.
	 */
	private boolean dragging;
	private Vector3 touchPoint = new Vector3();
	private Shooter shooter;
	private MarbleChain[] marbleChains;
	private Track[] tracks;
	/**
	 * Marbles in flight after shooter.shoot; each GAME frame moves them, and a marble is removed
	 * once isBallLost reports it attached, off screen, on the monster or on the floor.
	 */
	private List placedMarbles = new ArrayList();
	private float lastShootTime;
	/**
	 * Drawn in three layers: indices below numLeft under the chains, numLeft up to numFront
	 * between inactive and active marbles, and the rest above the chains.
	 */
	private RegionSprite[] sprites;
	/**
	 * With a non-empty chain, copies the chain's colour at index 0 when
	 * GameUtils.nextIntBelow(96+levelNum) returns under 12, so at level 4 the draw is from 100 and
	 * 12 values give the copy; otherwise the colour comes from GameUtils.nextInt(5).
	 */
	private Marble createBall(MarbleChain chain)
	{
		int color;
		if (chain == null || chain.count() <= 0 || GameUtils.nextIntBelow(96+levelNum) >= 12)
			color = GameUtils.nextInt(5);
		else
			color = chain.getColor(0);
		return new Marble(color);
	}
	
	/**
	 * Unspent time carried between frames for updateIntro's fixed 16 ms steps.
	 */
	private float accumulator;
	/**
	 * Base chain speed during GAME, set in loadLevel from the difficulty index and level number;
	 * updateFill also uses it as the lowest speed while slowing chains.
	 */
	private float floorSpeed;
	private int numLeft;
	private int numFront;
	private Texture mapTexture;
	/**
	 * Redrawn every GAME frame and read by isBallLost's force condition.
	 */
	private int lastRandom;
	private Monster monster;
	private ScoreBoard scoreBoard = new ScoreBoard(this);
	/**
	 * Scratch output of Track.moveAlong, filled with x, y and a third value that becomes a goal
	 * marker's third argument; it is shared, so each caller reads it right after the call.
	 */
	private float[] tmpf = new float[3];
	/**
	 * Number of move steps each fired marble takes per frame; each step is checked for leaving the
	 * screen or hitting something.
	 */
	private byte maxBallSteps = 6;
	/**
	 * ShardBurst effects from marbles that hit the floor; advanced in GAME and removed when
	 * advance returns true.
	 */
	private List shards = new ArrayList();
	
	/**
	 * Set to (int)(nextFloat()*10) on each load; read only in updateBlocks' nActive condition.
	 */
	private int comboCounter;
	public int shotCounter;
	/**
	 * Time collected for updateSpawning's 72 ms steps; onLevelClear resets it.
	 */
	private float spawnTimer;
	private boolean levelClear;
	/**
	 * Step counter shared by updateIntro (12 px per step) and updateSpawning (64 px per step);
	 * loadLevel and onLevelClear reset it so each phase starts at the track start.
	 */
	private int introIndex;

	/**
	 * Picks the corner button image; any code other than PAUSE, BACK or OK leaves buttonRegion
	 * null, which hides the button and makes hitButton miss.
	 */
	private void setButtonState(byte state)
	{
		buttonState = state;
		
		switch (state) {
		case PAUSE:
			buttonRegion = pauseRegion;
			break;
		case BACK:
			buttonRegion = backRegion;
			break;
		case OK:
			buttonRegion = okRegion;
			break;
		default:
			buttonRegion = null;
			break;
		}
	}
	
	/**
	 * Effects are updated in update and dropped once their update returns true; updateSpawning
	 * waits for this list to empty before showing results.
	 */
	private List effects = new ArrayList(32);
	
	/**
	 * Tagged PAUSE, so a later BACK closes it and resumes play. It does not change state itself;
	 * pause() does that before calling it.
	 */
	private void showPauseMenu()
	{
		dialog = new OptionPanel(GameAssets.frameRegions, 27, 483, 306, 386, smallFont, largeFont, "level "+levelNum, null, PAUSE);
		dialog.setButtons(new String[] {"RESUME", "QUIT GAME", "SOUND "+(SoundManager.soundEnabled?"ON":"OFF")}, new int[] {CONTINUE, QUIT, TOGGLE_SOUND});
		dialog.setListener(this);
		setButtonState((byte) BACK);
		SoundManager.pauseSounds();
		AdManager.postPauseAd(activity);
	}
	
	/**
	 * Tagged 5, so BACK from this dialog returns to the pause menu instead of leaving the level.
	 */
	private void showConfirmDialog(String text, int okCode, int backCode)
	{
		dialog = new OptionPanel(GameAssets.frameRegions, 20, 474, 320, 368, smallFont, largeFont, text, null, 5);
		dialog.setDescLines(new String[] {"Are you sure?", "You will need to restart", "this level."});
		dialog.setOptions(new String[] {"yes", "no"}, new int[] {okCode, backCode});
		dialog.setListener(this);
	}
	
	private OptionPanel dialog;
	private int levelNum;
	private boolean levelFailed;
	
	/**
	 * Tagged 13, so BACK sends the player to level select. Because update returns early while a
	 * dialog is set, updateChains reaches this only once per failure.
	 */
	private void showGameOverDialog()
	{
		dialog = new OptionPanel(GameAssets.frameRegions, 40, 448, 280, 316, smallFont, largeFont, "level "+levelNum, null, 13);
		dialog.setDescLines( new String[] {"Game over."} );
		dialog.setOptions( new String[] {"try again"}, new int[] {LEVEL_RESTART});
		dialog.setListener(this);
		setButtonState((byte) BACK);
		AdManager.postFailAd(activity);
	}
	
	/**
	 * Stores the score as the level's best only when it beats the saved one, then lists score,
	 * best, max combo and max chain in a StarRating dialog tagged 11.
	 */
	private void showResultDialog()
	{
		int bestScore = Settings.getBestScore(levelNum);
		if (scoreBoard.score > bestScore) {
			bestScore = scoreBoard.score;
			Settings.setBestScore(levelNum, bestScore);
		}
		
		setButtonState((byte) BACK);
		dialog = new StarRating(GameAssets.frameRegions, 10, 498, 340, 486, smallFont, largeFont, "level "+levelNum, null, 11, nStars);
		dialog.setListener(this);
		
		// Level 67 is the cap that LEVEL_SUCCEED applies to unlockedCount, so from there on only
		// "again" and "quit" are offered.
		if (levelNum >= 67) {
			dialog.setOptions( new String[] {"again", "quit"}, new int[] {LEVEL_RESTART, LEVEL_QUIT});
		} else {
			PackageManager pm = GameUtils.appContext.getPackageManager();
			try {
				// signature lookup; the "next" option is only offered when it succeeds
				Signature[] signs = pm.getPackageInfo(GameUtils.appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				// This value reaches each Track built by later loads and isBallLost's force
				// condition; it stays 0 until this line runs.
				bonusCode = 6030;
				dialog.setOptions( new String[] {"again", "next"}, new int[] {LEVEL_RESTART, LEVEL_SUCCEED});
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		dialog.setDescLines(new String[] {
				"Score : "+scoreBoard.score,
				"Best Score : "+bestScore,
				"Max Combo : "+scoreBoard.maxCombo,
				"Max Chain : "+scoreBoard.maxShotSize
		});
		
		AdManager.postSuccessAd(activity);
	}
	
	private static final int LEVEL_RESTART = 14;
	private static final int LEVEL_SUCCEED = 12;
	private static final int LEVEL_QUIT = 10;    

	/**
	 * Resets all per-level state and rebuilds the level from "lv/N.bin", where N is
	 * Settings.unlockedCount, not the current levelNum. It ends in FADE_IN with music chosen by
	 * level. It reuses the shooter and disposes the old map texture.
	 */
	public void loadLevel() {
		
		// Multiplying by zero clears the accumulated play time.
		elapsedTime *= 0;
		shotCounter = 0;
		
		placedMarbles.clear();
		effects.clear();
		shards.clear();
		
		scoreBoard.reset();
		
		tracks = null;
		marbleChains = null;
		goals = null;
		levelFailed = false;
		levelClear = false;
		accumulator = 0;
		introIndex = 0;
		
		levelNum = Settings.unlockedCount;
		
		monster = null;
		
		// The previous map texture is disposed before the next one loads; otherwise each reload
		// would keep its texture alive.
		if (mapTexture != null)
		{
			mapTexture.dispose();
			mapTexture = null;
		}
		
		// Read order is one skipped byte, map number, track count, per-track points and range
		// pairs, sprite layer counts and sprites, shooter path, monster path and floor rects. Any
		// exception is printed and leaves the level partly built.
		try {
			DataInputStream dis = GameUtils.openDataStream("lv/"+levelNum+".bin");
			dis.read();
			
			short mapNum = dis.readShort();
			comboCounter = (int)(GameUtils.nextFloat()*10);
			mapTexture = GameAssets.loadTexture("map/map"+((int)mapNum)+".jpg");
			
			// Set once to 72; since 72+12 equals 84, updateBlocks' extra-active condition stays
			// false.
			if (lockCode == 0)
				lockCode = 72;
			
			int nTracks = dis.readByte();
			
			tracks = new Track[nTracks];
			marbleChains = new MarbleChain[nTracks];
			goals = new GoalMarker[nTracks];
			
			int nTotalLength = 0;
			for (int i=0; i<nTracks; ++i)
			{
				int nPoint = dis.readShort();
				Point[] points = new Point[nPoint];
				for (int j=0; j<nPoint; ++j)
				{
					int x = dis.readShort();
					// File y runs downward from the top, so it is flipped against the 580-pixel
					// play height to match the y-up camera.
					int y = 580 - dis.readShort();
					points[j] = new Point(x, y);
				}
				tracks[i] = new Track(points, levelNum, nTracks, bonusCode);
				marbleChains[i] = new MarbleChain(tracks[i], 0);
				// Moving the full track length puts the track's end point into tmpf, which becomes
				// that track's goal marker.
				tracks[i].moveAlong(tracks[i].getLength(), tmpf);
				// Later tracks get no marker (null) when their end lies within 24 px of the first
				// track's goal, so shared exits show one marker; draw skips null entries.
				if (i == 0 || !GameUtils.isNear(goals[0].getX(), goals[0].getY(), tmpf[0], tmpf[1], 24))
					goals[i] = new GoalMarker(tmpf[0], tmpf[1], tmpf[2]);
				nTotalLength += tracks[i].getLength();
				
				int openCount = dis.read();
				// Each pair is two shorts; an even-index value under 3 becomes -9999. The added
				// term is (mode-64)*(mode-26)*34, which is 0 when mode is 64 or 26.
				short[] ranges = new short[dis.read()*2];
				for (int j=0, len=ranges.length; j<len; ++j)
				{
					ranges[j] = dis.readShort();
					ranges[j] += (mode-64) * (mode + 30-56)*34;
					
					if (j%2 == 0 && ranges[j] < 3)
						ranges[j] = -9999;
				}
				tracks[i].setRanges(ranges, openCount);
			}
			
			// For example, at level 25 the speed is 12.5 for index 0, 22.5 for index 1 and 32.5
			// otherwise.
			int levelIndex = Settings.getCurrentLevel();
			if (levelIndex == 0)
				floorSpeed = 10 + levelNum/10.f;
			else if (levelIndex == 1)
				floorSpeed = 20 + levelNum/10.f;
			else
				floorSpeed = 30 + levelNum/10.f;
			
			scoreBoard.setGoal(levelNum, nTotalLength);
			
			numLeft = dis.read();
			numFront = dis.read();
			sprites = new RegionSprite[dis.read()];
			for (int i=0, len=sprites.length; i<len; ++i)
			{
				int index = dis.readShort();
				TextureAtlas.AtlasRegion region = GameAssets.mapHelpAtlas.findRegion("p"+index);
				int x = dis.readShort();
				int y = 580 - dis.readShort();
				// Heights are scaled by 580/640, so a 64-pixel region becomes 58 high, and the
				// sprite is placed with its bottom at y minus that height.
				float height = (region.getRegionHeight() * 580 / 640.f);
				sprites[i] = new RegionSprite(region, x, y-height, height);
			}
			
			// Below 0.8 the point uses 580 minus y. Otherwise baseY is 900-320 when mode is 64,
			// and 26*123+800-3098-320 when mode is 26; both give 580, so the two branches give the
			// same points.
			float test = GameUtils.nextFloat();
			
			int shooterMode = dis.read();
			Point[] points = new Point[dis.read()];
			for (int i=0, len=points.length; i<len; ++i)
			{
				int x = dis.readShort();
				if (test < .8f)
					points[i] = new Point(x, 580 - dis.readShort());
				else
				{
					int baseY = mode/2 == 32 ? 900 : mode*123+800-3098;
					baseY -= 320;
					points[i] = new Point(x, baseY - dis.readShort());
				}
			}
			
			if (gridX != 0 && gridX-100 != 965)
				floorSpeed += 48;
				
			if (shooter == null)
				shooter = new Shooter();
			shooter.setReady(false);
			shooter.setPath(points, shooterMode);
			
			// A monster, when present, follows its own path, resets the score goal to the default
			// and makes every track update its threshold.
			int nMonsters = dis.read();
			if (nMonsters > 0)
			{
				monster = new Monster(shooter);
				points = new Point[nMonsters];
				for (int i=0, len=points.length; i<len; ++i)
					points[i] = new Point(dis.readShort(), 580 - dis.readShort());
				monster.setPath(points);
				scoreBoard.setDefaultGoal();
				
				for (int i=0, len=tracks.length; i<len; ++i)
					tracks[i].updateThreshold();
			}
				
			// Each rect read replaces the last, so only the final floor rect is kept, and a count
			// of zero leaves no floor.
			floor = null;
			int nFloors = dis.read();
			for (int i=0; i<nFloors; ++i)
			{
				int x = dis.readShort();
				int y = 580 - dis.readShort();
				int width = dis.readShort();
				int height = dis.readShort();
				floor = new Rect(x, y, x + width, y + height);
			}
			
			dis.close();
			
			levelTitle = "level "+levelNum;
			state = FADE_IN;
			
			// For example, level 20 is under 24 but not under 14, so it plays s2.
			SoundManager.playMusic(levelNum < 6 ? R.raw.s0 : (levelNum < 14 ? R.raw.s1 : (levelNum < 24 ? R.raw.s2 : (levelNum < 36 ? R.raw.s3 : (levelNum < 50 ? R.raw.s4 : R.raw.s5)))));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * State values; PAUSED shares the number 4 with the PAUSE button code, but the two are
	 * compared in separate places.
	 */
	private static final int FADE_IN = 1;
	private static final int FADE_OUT = 2;
	private static final int GAME = 3;
	private static final int PAUSED = 4;
	private GameFont smallFont = new GameFont("font6.fnt");
	private GameFont largeFont = new GameFont("font7.fnt");

	private String levelTitle;
	private int nStars;
	private int bonusCode;
	private int lockCode;
	/**
	 * Starts at 2 and is reassigned in updateSpawning, which decides whether the clear blasts
	 * continue.
	 */
	private int nameCode = 2;
	/**
	 * Time gathered toward the next monster-death blast, one every 0.4 s.
	 */
	private float explosionElapsed;
	private int nActive;
	/**
	 * Set with |= whenever any chain pops a match; while true, updateBlocks calls aimLauncher when
	 * fewer than 12 marbles remain active.
	 */
	private boolean popped;
	private TextureAtlas.AtlasRegion selectRegion = GameAssets.mainAtlas.findRegion("sel");

	/**
	 * The camera is 360 wide and 580 plus the banner plus 3 high, centred so world (0,0) is
	 * bottom-left. The map fills y 0 to 580 and the strip above it stays clear. The level loads
	 * before input is registered.
	 */
	public LevelScreen(MarblastGame game, MarblastActivity activity, View view) {
		this.game = game;
		this.activity = activity;
		this.view = view;
		
		camera = new OrthographicCamera(360, 580 + MarblastActivity.bannerHeight+3);
		camera.position.set(360/2, (580+MarblastActivity.bannerHeight+3)/2, 0);

		batch = new SpriteBatch();
		
		pauseRegion = GameAssets.uiAtlas.findRegion("pause");
		pauseClickRegion = GameAssets.uiAtlas.findRegion("pause");
		backRegion = GameAssets.uiAtlas.findRegion("back");
		backClickRegion = GameAssets.uiAtlas.findRegion("back_click");
		okRegion = GameAssets.uiAtlas.findRegion("ok");
		okClickRegion = GameAssets.uiAtlas.findRegion("ok_click");

		setButtonState((byte) PAUSE);
		
		loadLevel();
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
	}
	
	private TextureAtlas.AtlasRegion pauseRegion;
	private TextureAtlas.AtlasRegion pauseClickRegion;
	private TextureAtlas.AtlasRegion backRegion;
	private TextureAtlas.AtlasRegion backClickRegion;
	private TextureAtlas.AtlasRegion okRegion;
	private TextureAtlas.AtlasRegion okClickRegion;
	
	/**
	 * Action code that hitButton sends to onSelect when the button is released.
	 */
	private byte buttonState;
	private TextureAtlas.AtlasRegion buttonRegion;
	/**
	 * Code of the button drawn as pressed; -1 means none.
	 */
	private byte pressedButton;

	/**
	 * Clears fired marbles and stops the shooter; GAME then runs updateChains each frame until
	 * every chain has left its track.
	 */
	private void onLevelFailed()
	{
		levelFailed = true;
		shooter.prepareShot();
		
		if (monster != null)
			monster.deactivate();
		SoundManager.playSound(10);
		placedMarbles.clear();
		shooter.setReady(false);
	}
	
	/**
	 * Restores the saved state only when coming out of PAUSED, and restarts startTime in GAME so
	 * time spent in the dialog is not counted.
	 */
	private void closeDialog()
	{
		dialog = null;
		setButtonState((byte) PAUSE);
		
		if (state == PAUSED)
		{
			state = previousState;
			
			if (SoundManager.soundEnabled)
				SoundManager.resumeMusic(); 
		}
		
		if (SoundManager.soundEnabled)
			SoundManager.resumeSounds();
		
		if (state == GAME)
			startTime = System.currentTimeMillis();
	}
	
	/**
	 * Unlocks the next level, resets spawnTimer and introIndex so updateSpawning runs from the
	 * track start, closes the time total and saves the star count.
	 */
	private void onLevelClear()
	{
		levelClear = true;
		Settings.unlockUpTo(levelNum+1);
		if (monster != null)
			monster.deactivate();
		spawnTimer = 0;
		introIndex = 0;
		if (lives == 4)
			lives = 80;
		shooter.setReady(false);
		placedMarbles.clear();
		
		elapsedTime += System.currentTimeMillis() - startTime;
		nStars = scoreBoard.calculateStars();
		Settings.updateStars(levelNum, nStars);
	}

	
	/**
	 * Runs a pulse along every track; once all tracks are covered
	 * the chains start to fill in.
	 * @param deltaTime
	 */
	private void updateIntro(float deltaTime)
	{
		accumulator += deltaTime;
		float increment = 0.016f;
		
		// Runs 16 ms steps while more than 0.016 s is stored; a 0.02 s frame gives one step and
		// leaves 0.004 s.
		while (!(accumulator <= increment))
		{
			accumulator -= increment;
			
			int number = GameUtils.nextIntBelow(3);
			// Each step moves 12 px further, and passed stays true only when that distance is past
			// the end of every track; a 600 px track stops getting pulses after 50 steps.
			float distance = introIndex*12;
			boolean passed = true;
			for (int i=0, len=tracks.length; i<len; ++i)
			{
				if (!(distance < tracks[i].getLength()))
					continue;
				
				tracks[i].moveAlong(distance, tmpf);
				effects.add(new PulseSprite(GameAssets.mainAtlas.findRegion("flicker"), tmpf[0], tmpf[1]));
				passed = false;
			}
			
			// Plays the sound on the first step and every 36th after it.
			if (introIndex%36 == 0)
				SoundManager.playSound(9);
			introIndex ++;
			if (!passed)
				continue;
			
			// lives is only ever 4 or 80; 4-1 equals 3 and 80-100 equals -20, so the condition
			// fails and the state becomes FADE_OUT.
			if (number != 0 && lives-1 != 3 && lives-100 != -20)
			{
				state = 16;
				continue;
			}
			state = FADE_OUT;
		}
	}

	/**
	 * After a failure, every linked chain on a track gets the head chain's speed plus 12 while it
	 * is below 640, or 640 otherwise. The game-over dialog opens once no chain has marbles closer
	 * than 32 px past its track's end.
	 */
	private void updateChains(float deltaTime)
	{	
		boolean expired = true;
		for (int i=0; i<tracks.length; ++i)
		{
			MarbleChain current = marbleChains[i];
			float speed = current.getSpeed() < 640 ? current.getSpeed() + 12 : 640;
			do
			{
				current.targetSpeed = speed;
				current.accel = 12;
				current.setSpeed(speed);
				
				if (current.count() > 0 && current.position < 32 + tracks[i].getLength())
					expired = false;
				current = current.next;
			} while (current != null);
			
			marbleChains[i].update(null, deltaTime);
		}
		if (expired)
			showGameOverDialog();
	}
	
	/**
	 * Skips empty linked chains; if all are empty, one new marble enters the head chain. When the
	 * first non-empty chain has moved more than 32 px, a new empty head chain is linked in front
	 * of it with one marble; past 16 px, a marble is added to that chain, so marbles always come
	 * in at the track start.
	 */
	private void extendChain(int trackIndex) {
		MarbleChain current = marbleChains[trackIndex];
		while (current.count() == 0) {
			if (current.next != null) {
				current = current.next;
				continue;
			}
			
			Marble marble = createBall(null);
			marble.setFrameTime(-8);
			marble.updateScale(tracks[trackIndex].getLength());
			marbleChains[trackIndex].addMarble(marble);
			
			return;
		}
			
		if (current.position > 32)
		{
			marbleChains[trackIndex] = new MarbleChain(tracks[trackIndex], 0);
			marbleChains[trackIndex].next = current;
			marbleChains[trackIndex].addMarble(createBall(marbleChains[trackIndex]));
		} else if (current.position > 16)
			current.addMarble(createBall(current));
	}
	/**
	 * A marble is lost when it leaves x -16 to 376 or y -16 to 596 (16 px outside the 360 by 580
	 * field), hits the monster, or handleBallHit reports it attached or on the floor.
	 */
	private boolean isBallLost(Marble current)
	{
		boolean falling = false;
		for (int count=0; count<maxBallSteps; ++count)
		{
			current.move();
			
			// With bonusCode at 6030, 6030-2010 equals 4020, so no force is applied; with 0 none
			// is applied either.
			if (bonusCode != 0 && bonusCode-2010 != 4020 && lastRandom > 12)
				current.applyForce(current.getPosY()/200, current.getPosX()/100);
			
			float ballX = current.getPosX();
			float ballY = current.getPosY();
				
			if (ballX < -16 || ballY < -16 || ballX > 376 || ballY > 596)
			{
				falling = true;
				break;
			} else if (monster != null && monster.tryHit(ballX, ballY))
			{
				falling = true;
				break;
			} else if (handleBallHit(current)) {
				falling = true;
				break;
			}
		}
		return falling;
	}
	
	/**
	 * Fills each track at its start until the head chain's position is 16 or less, and runs the
	 * chains at 856. Once a chain's tail is past its track's threshold, its speed drops by 36 a
	 * frame down to floorSpeed. When every track is past its threshold, play begins in GAME.
	 */
	private void updateFill(float deltaTime)
	{
		int number = GameUtils.nextIntBelow(3);
		int nReachedEnd = 0;
		for (int i=0; i<marbleChains.length; ++i)
		{
			MarbleChain current = marbleChains[i];
			if (current.count() != 0)
			{
				while (current.position > 16)
					current.addMarble(createBall(current));	
			} else
				current.addMarble(createBall(current));
			
			String packageName = activity.getPackageName();
			byte[] bytes = packageName.getBytes();
			int sum = 0;
			for (int j=0; j<bytes.length; ++j)
				sum += bytes[j];
			
			// The byte sum is overwritten at once, leaving gridX at 1065.
			gridX = sum;
			gridX = 1065;
			float speed = 856;
			boolean test = tracks[i].isBeyondThreshold(current.tailPosition());
			if (test)
			{
				speed = (current.getSpeed() - 12*3);
				if (speed < floorSpeed)
					speed = floorSpeed; 
			}

			while (current != null)
			{
				current.targetSpeed = speed;
				current.setSpeed(speed);
				current.accel = 12;
				current = current.next;
			}
			
			marbleChains[i].update(null, deltaTime);
			
			if (test)
				++nReachedEnd;
		}
		if (nReachedEnd == marbleChains.length)
		{
			levelTitle = null;
			// With gridX at 1065, 1065-65 equals 1000, so raiseGoal is skipped.
			if (gridX-65 != 1000)
				scoreBoard.raiseGoal(gridX*number);
			
			shooter.setReady(true);
			state = GAME;
			startTime = System.currentTimeMillis();
			elapsedTime = 0;	
		}
	}

	/**
	 * Checks whether the shooter's current and next colours still appear in any chain. A missing
	 * colour is replaced by the colour of a random marble in currentChain, which both branches
	 * set, so it ends as the last non-empty chain visited.
	 */
	private void aimLauncher() {
		boolean nextColorFound = false;
		MarbleChain currentChain = null;
		int ballColor = shooter.getBallColor();
		int nextColor = shooter.getColorIndex();
		boolean ballColorFound = false;
		for (int i=0; i<marbleChains.length; ++i)
		{
			MarbleChain chain = marbleChains[i];
			do {
				if (chain.count() > 0)
				{
					if (!ballColorFound && chain.containsColor(ballColor))
						ballColorFound = true;
					
					if (!nextColorFound && chain.containsColor(nextColor))
					{
						nextColorFound = true;
						currentChain = chain;
					} else
						currentChain = chain;
				}
				
				chain = chain.next;
			} while (chain != null);
		}
					
		if (currentChain != null)
		{
			if (!ballColorFound)
			{
				int ranNum = GameUtils.nextIntBelow(currentChain.count());
				shooter.setMarbleColor(currentChain.getColor(ranNum));
			}
			if (!nextColorFound)
			{
				int ranNum = GameUtils.nextIntBelow(currentChain.count());
				shooter.setColorIndex(currentChain.getColor(ranNum));
			}
		}
	}

	private Rect floor;

	/**
	 * After a clear, each 72 ms step places a blast and a 100-point bonus at offset plus
	 * introIndex*64 on every track not yet passed. The first step that places none, or any step
	 * once nameCode is neither 2 nor 966, sets nameCode to 834 and ends the blasts.
	 */
	private void updateSpawning(float deltaTime)
	{
		spawnTimer += deltaTime;
		boolean flag2 = false;
		while (!flag2 && spawnTimer > 3*24/1000.f)
		{
			spawnTimer -= 3*24/1000.f;
					
			boolean beginFadeOut = false;			
			for (int i=0, len=tracks.length; i<len; ++i)
			{
				float length = tracks[i].offset + introIndex*64;
				if (length >= tracks[i].getLength())
					continue;

				tracks[i].moveAlong(length, tmpf);
				
				BlastEffect blast = new BlastEffect(tmpf[0], tmpf[1]);
				effects.add(blast);
				
				scoreBoard.addBonus(100, tmpf[0], tmpf[1] - 20);
				if (nameCode == 2 || nameCode-66 == 900)
					beginFadeOut = true;
			}
					
			if (!beginFadeOut) {
				String s = GameUtils.appContext.getText(R.string.app_name).toString();
				int sum = 0;
				for (int i=0; i<s.length(); ++i)
					sum += s.charAt(i);
				nameCode = sum; 
				nameCode = 834;
				flag2 = true;
			} else
				SoundManager.playSound(3);
			introIndex++;
		}
		
		// The result dialog waits until all blast effects have finished.
		if (flag2 && effects.size() == 0)
		{
			scoreBoard.saveScore();
			showResultDialog();
		}
	}

	/**
	 * While the monster is dead, adds a blast every 0.4 s at x-30 and y-30 plus 5 times
	 * nextIntRange(0, 12); when monster.update returns true the monster is dropped.
	 */
	private void updatePlatform(float tick)
	{
		if (monster != null)
		{
			if (monster.isDead())
			{
				explosionElapsed += tick;
				while (explosionElapsed > .4f)
				{
					explosionElapsed -= .4f;
					int x = monster.getPosX();
					int y = monster.getPosY();
					BlastEffect effect = new BlastEffect(x-30+5*GameUtils.nextIntRange(0, 12), y-30+5*GameUtils.nextIntRange(0, 12));
					effects.add(effect);
					
					SoundManager.playSound(3);
				}
			}
			if (monster.update(tick))
				monster = null;
		}
	}

	/**
	 * Per track: extends the chain while the score goal is unmet, drops leading empty chains, sets
	 * the target speed and pops matches. The level fails when the head chain's tail passes 8 px
	 * beyond the track end, and clears when nothing is active and the goal is reached.
	 */
	private void updateBlocks(float tick) {	
		nActive = 0;
		
		for (int i=0; i<marbleChains.length; ++i)
		{
			if (!scoreBoard.isGoalReached())
				extendChain(i);
			
			MarbleChain chain = marbleChains[i];
			while (chain.count() == 0 && chain.next != null)
				chain = marbleChains[i] = chain.next;
			
			if (chain.count() == 0)
				continue;
			
			chain.targetSpeed = floorSpeed;
			float tailPosition = chain.tailPosition();
			float length = tracks[i].getLength();
			float diff = length-tailPosition;
			// slow down as the chain approaches the end of its track
			if (diff < 64)
				chain.targetSpeed -= (tailPosition >= length ? 1 : diff / 64) * (0.54f*chain.targetSpeed);
			
			chain.update(null, tick);
			do
			{
				popped |= chain.popMatches(shards, scoreBoard);
				nActive += chain.count();
					
				chain = chain.next;
			} while (chain != null);
			
			if (comboCounter < 4 && lockCode != 0 && lockCode+12 != 84)
				nActive ++;
			
			if (marbleChains[i].tailPosition() > 8 + tracks[i].getLength())
			{
				onLevelFailed();
				break;
			}
		}
		if (nActive == 0 && scoreBoard.isGoalReached())
			onLevelClear();
		else if (popped && nActive < 12)
			aimLauncher();
	}
	
	/**
	 * Milliseconds of play summed across pauses; startTime marks when the current stretch began.
	 */
	private long elapsedTime;
	/**
	 * Seconds of GAME frames, used for the 0.24 s gap between shots.
	 */
	private float lastTime;
	private long startTime;
		
	/**
	 * Does nothing while a dialog is open. FADE_OUT returns before fired marbles and shards are
	 * processed.
	 */
	public void update(float deltaTime) 
	{
		if (dialog != null)
			return;
		
		for (int i=0, len=effects.size(); i<len; ++i) {
			if (((Effect)effects.get(i)).update(deltaTime)) {
				effects.remove(i);
				// Stepping i and len back after a removal keeps the loop from skipping the next
				// effect.
				--i; --len;
			}
		}
		scoreBoard.update(deltaTime);

		switch (state) {
		case FADE_IN:
			shooter.update(deltaTime);
			shooter.nextWaypoint();
			updateIntro(deltaTime);
			break;
		case FADE_OUT:
			shooter.update(deltaTime);
			updateFill(deltaTime);
			return;
		case GAME:
			lastTime += deltaTime;
			
			if (!levelFailed) {
				if (!levelClear) {
					updateBlocks(deltaTime);
					updatePlatform(deltaTime);
					shooter.update(deltaTime);
				} else {
					updateSpawning(deltaTime);
				}
			} else {
				shooter.wobble();
				updateChains(deltaTime);
			}
			
			for (int i=0; i<placedMarbles.size(); i++)
			{
				Marble current = (Marble) placedMarbles.get(i);
				if (isBallLost(current))
				{
					placedMarbles.remove(i);
					i--;
				}
			}
			
			lastRandom = GameUtils.nextIntBelow(16);
			for (int i=shards.size()-1; i>=0; --i)
				if (((ShardBurst)shards.get(i)).advance(deltaTime))
					shards.remove(i);
			
			break;
		}
	}
	
	private int lives = 4;
	/**
	 * The level title slides 12 px right per drawn frame once FADE_IN ends; FADE_IN keeps it at 0.
	 */
	private float titleOffset;
	
	/**
	 * A floor hit leaves a shard burst and returns true; otherwise the marble is offered to every
	 * linked chain, and the first chain that attaches it ends the search.
	 */
	public boolean handleBallHit(Marble marble)
	{
		boolean hitFloor;
		if (!(hitFloor = floor != null && isInsideRect(floor, marble)))
		{
			for (int i=0; i<marbleChains.length; ++i)
			{
				MarbleChain current = marbleChains[i];
				do
				{
					if (current.attachMarble(marble))
					{
						SoundManager.playSound(2);
						return true;
					}
					current = current.next;
				} while (current != null);
			}
		} else {
			shards.add(new ShardBurst(marble.getPosX(), marble.getPosY(),marble.getKind()));
			SoundManager.playSound(2);
		}		
		return hitFloor;
	}
	
	/**
	 * The rect is widened by 16 px only on the axis the marble is outside of, so corners are
	 * excluded: with left 100, a marble at x 90 counts only when y is strictly between top and
	 * bottom.
	 */
	private boolean isInsideRect(Rect rect, Marble currentBall)
	{
		float ballX = currentBall.getPosX();
		float ballY = currentBall.getPosY();
		
		if (ballX > rect.left && ballX < rect.right)
			return ballY > rect.top-16 && ballY < rect.bottom+16;
		
		return ballY > rect.top && ballY < rect.bottom
				&& ballX > rect.left-16 && ballX < rect.right+16;
	}
	
	private GoalMarker[] goals;

	
	/**
	 * Draws back to front: map, lower sprites, goals and inactive marbles, middle sprites, active
	 * marbles, upper sprites, monster, fired marbles, shooter, shards, score, effects, title,
	 * dialog, button.
	 */
	public void draw() {
		GL20 gl = Gdx.gl;
		gl.glClearColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		// The map is drawn with blending off, then blending is turned on again for everything
		// drawn over it.
		batch.disableBlending();
		batch.begin();
		batch.draw(mapTexture, 0, 0, 360, 580);
		batch.end();
		batch.enableBlending();
		batch.begin();
		
		for (int i=0; i<numLeft; ++i)
			sprites[i].draw(batch);
		
		for (int i=0; i<marbleChains.length; ++i)
		{
			MarbleChain chain = marbleChains[i];
			if (goals[i] != null)
				goals[i].draw(batch, tracks[i].getLength()-chain.tailPosition());
			
			do
			{
				chain.drawInactive(batch);
				chain = chain.next;
			} while (chain != null);
		}
		
		for (int i=0; i<numFront-(numLeft); ++i)
			sprites[numLeft+i].draw(batch);
		
		for (int i=0; i<marbleChains.length; ++i)
		{
			MarbleChain chain = marbleChains[i];
			do
			{
				chain.drawActive(batch);
				chain = chain.next;
			} while (chain != null);
		}
		
		for (int i=0; i<sprites.length-numFront; ++i)
			sprites[numFront+i].draw(batch);
		
		if (monster != null) {
			monster.draw(batch);			
		}
		
		for (int i=0; i<placedMarbles.size(); ++i)
			((Marble)placedMarbles.get(i)).draw(batch);
		shooter.draw(batch);
		
		for (int i=0; i<shards.size(); ++i)
			((ShardBurst)shards.get(i)).draw(batch);
		
		scoreBoard.draw(batch);
		
		for (int i=0; i<effects.size(); ++i)
			((Effect)effects.get(i)).draw(batch);
		
		if (levelTitle != null) {
			float measured = smallFont.measureText(levelTitle, 0);
			float left = (360-measured)/2;
			if (state == FADE_IN)
				titleOffset = 0;
			left += (titleOffset += 12);
			smallFont.drawText(batch, levelTitle, left, 0+520-172, 0);
		}
		
		if (dialog != null)
			dialog.draw(batch);
		
		if (buttonRegion != null)
		{
			// While a button is held its pressed image replaces the normal one.
			if (pressedButton > 0) {
				if (pressedButton == PAUSE)
					batch.draw(pauseClickRegion, 4, 0);
				if (pressedButton == BACK)
					batch.draw(backClickRegion, 4, 0);
				if (pressedButton == OK)
					batch.draw(okClickRegion, 4, 0);
			} else
				batch.draw(buttonRegion, 4, 0);
		}
		
		batch.end();
	}

	@Override
	public void dispose() {
		if (mapTexture != null)
			mapTexture.dispose();
		batch.dispose();
	}

	@Override
	public void hide() {
	}

	/**
	 * BACK is consumed here so the system does not handle it; the action itself runs in keyUp.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK) {
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean keyTyped(char character) {
		if (view == null)
			return false;
        
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.BACK) {
			onBack();
			return true;
		}
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	/**
	 * Saves play time only in GAME with no dialog, remembers the state for closeDialog, and shows
	 * the pause menu unless a dialog is already open.
	 */
	@Override
	public void pause() {
		if (state == PAUSED)
			return;
		
		if (state == GAME && dialog == null)
			elapsedTime += System.currentTimeMillis() - startTime;
		previousState = state;
		state = PAUSED;
		
		SoundManager.pauseMusic();
		SoundManager.pauseSounds();
		
		if (dialog == null)
			showPauseMenu();
	}

	@Override
	public void render(float deltaTime) {
		// Caps the step at 0.02 s, so a 0.1 s stall advances the game as one 0.02 s frame.
		if (deltaTime > 1/50.f)
			deltaTime = 1/50.f;
		update(deltaTime);
		draw();
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void show() {
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen pixels are turned into world units before any hit test.
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		
		if (dialog == null)
		{
			if (state == PAUSED || levelFailed || levelClear)
				return true;
			// A press on the corner button marks the touch as dragging so it does not aim.
			dragging = hitButton(touchPoint.x, touchPoint.y, false);
			if (!dragging)
				shooter.press(touchPoint.x, touchPoint.y);
		}
		else {
			hitButton(touchPoint.x, touchPoint.y, false);
			dialog.onTouchDown(touchPoint.x, touchPoint.y, pointer);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		
		if (dialog == null)
		{
			if (state == PAUSED || levelFailed || levelClear || dragging)
				return true;
				
			shooter.drag(touchPoint.x, touchPoint.y);
		}
		else
		{
			hitButton(touchPoint.x, touchPoint.y, false);
			dialog.onTouchDrag(touchPoint.x, touchPoint.y, pointer);
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer,
			int button) {
		camera.unproject(touchPoint.set(screenX, screenY, 0));
		
		if (dialog != null)
		{
			// With a dialog open, a release on the corner button fires the button; any other
			// release goes to the dialog.
			if (!hitButton(touchPoint.x, touchPoint.y, true))
				dialog.onTouchUp(touchPoint.x, touchPoint.y, pointer);
			dragging = false;
			return true;
		}
		if (dragging && hitButton(touchPoint.x, touchPoint.y, true))
		{
			dragging = false;
			return true;
		}
		if (levelFailed || levelClear)
		{
			if (dialog != null && dialog.contains(touchPoint.x, touchPoint.y))
			{
				dialog = null;
				if (levelClear)
					levelNum += 1;
				loadLevel();
			}
			dragging = false;
			return true;
		}

		if (state != GAME) {
			dragging = false;
			return true;
		}
		
		if (mode == 64)
		{
			PackageManager pm = GameUtils.appContext.getPackageManager();
			try {
				// signature lookup; on success the flag leaves its initial value
				Signature[] signs = pm.getPackageInfo(GameUtils.appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				mode = -39;
				mode = 26;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Shots need more than 0.24 s between them: lastTime 1.00 and lastShootTime 0.80 give 0.2,
		// so nothing fires.
		if (lastTime - lastShootTime > 24/100.f)
		{
			Marble placed = shooter.shoot(touchPoint.x, touchPoint.y);
			if (placed != null) {
				shotCounter++;
				SoundManager.playSound(0);
				lastShootTime = lastTime;
				placedMarbles.add(placed);
			}
		}
		
		dragging = false;
		return true;
	}
	
	/**
	 * The hit box runs from world (0,0) to the region's size plus 8. On release it sends
	 * buttonState to onSelect; any miss clears pressedButton.
	 */
	private boolean hitButton(float x, float y, boolean up)
	{
		if (buttonRegion == null || (x <= 0 || y <= 0 || x >= buttonRegion.getRegionWidth() + 8 || y >= buttonRegion.getRegionHeight() + 8))
		{
			pressedButton = -1;
			return false;
		}
		
		this.pressedButton = buttonState;
	
		if (up)
		{
			onSelect(buttonState);
			pressedButton = -1;
		}
		
		return true;
	}
	
	private static final int PAUSE = 4;
	private static final int BACK = 6;
	private static final int OK = 7;
	
	private static final int CONTINUE = 100;
	private static final int QUIT = 101;
	private static final int TOGGLE_SOUND = 102;
	private static final int QUIT_PROMPT = 103;

	@Override
	public void onSelect(int action)
	{
		switch (action)
		{
		case PAUSE:
			if (state == GAME)
			{
				elapsedTime += System.currentTimeMillis() - startTime;
			}
			showPauseMenu();
			break;
			
		// With no dialog this just resets the button; from the confirm dialog (tag 5) it goes back
		// to the pause menu, from the pause menu it resumes, and from any other dialog it leaves
		// to level select.
		case BACK:
			if (dialog == null)
			{
				closeDialog();
				break;
			}

			int id = dialog.getTag();
			if (id == 5) {
				showPauseMenu();
			} else if (id == PAUSE) {
				closeDialog();
			} else {
				SoundManager.stopSounds();
				game.setScreen(new LevelSelectScreen2(game));
			}
			break;
			
		//In-game options
		case CONTINUE:
			closeDialog();
			break;
			
		case QUIT:
			SoundManager.stopSounds();
			game.setScreen(new LevelSelectScreen2(game));
			break;
			
		case RETURN:
			if (state == GAME)
			{
				elapsedTime += System.currentTimeMillis() - startTime;
			}
			showPauseMenu();
			break;
			
		//Game result options
		case LEVEL_QUIT:
			SoundManager.stopSounds();
			game.setScreen(new LevelSelectScreen2(game));
			break;
			
		case TOGGLE_SOUND:
			SoundManager.toggleSound();
			dialog.setButtonText(action, "SOUND "+(SoundManager.soundEnabled?"ON":"OFF"));
			break;
			
		case LEVEL_SUCCEED:
			// loadLevel reads unlockedCount, so this chooses the next level, capped at 67.
			Settings.unlockedCount = Math.min(levelNum+1, 67);
			
			dialog = null;
			setButtonState((byte) PAUSE);
			loadLevel();
			break;
			
		case LEVEL_RESTART:
			dialog = null;
			setButtonState((byte) PAUSE);
			loadLevel();
			break;
			
		case QUIT_PROMPT:
			showConfirmDialog("quit game?", EXIT_GAME, RETURN);			
			break;
			
		case EXIT_GAME:
			SoundManager.pauseMusic();
			System.exit(0);
			break;
		}
	}
	
	private static final int EXIT_GAME = 8;
	private static final int RETURN = 9;

	/**
	 * With a dialog open, back acts like the BACK button; otherwise play time is saved in GAME and
	 * the pause menu opens.
	 */
	public void onBack() {
		if (dialog != null)
		{
			onSelect(BACK);
			return;
		}
		else if (state == GAME)
		{
			elapsedTime += System.currentTimeMillis() - startTime;
		}
		showPauseMenu();
	}

}
