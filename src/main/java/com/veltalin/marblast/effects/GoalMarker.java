/*
 * Draws a two-sprite goal marker at a fixed point, with both sprites rotated to the given radian
 * angle turned into degrees minus 90. Each draw call compares the passed time with 240. Below it
 * the marker turns active, playing a sound on the switch, and fade climbs 0.02 per call toward 1;
 * otherwise fade drops toward 0. The back sprite sits fade times a 20-unit offset from the centre,
 * so it slides out and back.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.GameAssets;

/**
 * A goal marker indicates the goal on a level.
 */
public class GoalMarker
{
	private float x;
	private float y;	

	private Sprite frontSprite; 
	private Sprite backSprite;
	
	private float dx;
	private float dy;
	private boolean active;
	private float fade;
	private float angle;
	
	public GoalMarker(float x, float y, float angle)
	{
		this.x = x;
		this.y = y;
		this.angle = (float) (((angle * 180) / Math.PI) - 90);
		
		frontSprite = new Sprite(GameAssets.mainAtlas.findRegion("dst0"));
		frontSprite = new Sprite(GameAssets.uiAtlas.findRegion("dst0"));
		
		frontSprite.setRotation(this.angle);
	
		frontSprite.setPosition(x - frontSprite.getWidth() / 2, y - frontSprite.getHeight() / 2);
		
		backSprite = new Sprite(GameAssets.mainAtlas.findRegion("dst1"));		
		backSprite = new Sprite(GameAssets.uiAtlas.findRegion("dst1"));
		backSprite.setRotation(this.angle);
		
		// The slide offset uses the raw radian angle, not the degree value given to the sprites.
		dx = (float) (20.0 * Math.cos(angle));
		dy = (float) (20.0 * Math.sin(angle));				
	}

	public float getX()
	{
		return x;
	}
	
	/**
	 * Draw the marker; the back sprite slides out while the given value is below 240.
	 */
	public void draw(SpriteBatch canvas, float time)
	{
		if (time >= 240.0f)
		{
			if (active)
			{
				active = false;
			}
		}
		else 
		{
			if (!active)
			{
				active = true;
				SoundManager.playSound(11);
			}
		}

		if (!active)
		{
			if (fade > 0)
			{
				fade -= .02f;
				fade = (fade >= 0) ? fade : 0;
			}
		} 
		else 
		{
			if (fade < 1)
			{
				fade += .02f;
				fade = (fade <= 1) ? fade : 1;
			}			
		}
		
		backSprite.setPosition(
				(float) (x + fade * dx - backSprite.getWidth() / 2), 
				(float) (y + fade * dy - backSprite.getHeight() / 2));

		
		frontSprite.draw(canvas);
		backSprite.draw(canvas);
	}

	public float getY()
	{
		return y;
	}
}
