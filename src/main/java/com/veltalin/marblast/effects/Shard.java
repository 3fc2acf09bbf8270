/*
 * One particle of a ShardBurst. It reads the burst's shared time, launch ranges and two sprites
 * through owner, so the burst must advance its time before advancing each shard. The constructor
 * picks a random speed and direction and nudges the shard a random fraction of that step. advance
 * turns the elapsed time into two scales and an alpha, damps and applies the velocity, and bends
 * vy with a growing downward pull.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A shard is part of a ShardBurst.
 */
class Shard
{
	private float x;
	private float y;
	private float vx;
	private float vy;
	private float vz;

	private float leftScale;
	private float rightScale;
	private float alpha;
	private float scale;
	
	final ShardBurst owner;
	
	public Shard(ShardBurst owner, float posX, float posY)
	{
		this.owner = owner;
		this.x = posX;
		this.y = posY;
		launch();
		advance(0);
	}
	
	/**
	 * Launch the shard in a random direction
	 */
	private void launch()
	{
		float range = owner.startY - owner.startX;
		// Speed is uniform between startX and startY, [288, 312) with the burst's values. The
		// first nudge scales it by a random fraction from gravity to drag over 100, here 0 to
		// 0.12.
		float velocity = ShardBurst.random.nextFloat() * range + owner.startX;
		
		double angle = Math.PI * 2 * ShardBurst.random.nextFloat();

		this.vx = (float) (velocity * Math.cos(angle));
		this.vy = (float) (velocity * Math.sin(angle));
		
		float dt = owner.gravity + ShardBurst.random.nextFloat() * (owner.drag - owner.gravity);
		
		dt /= 100;
		
		this.x += this.vx * dt;
		this.y += this.vy * dt;
	}
	
	public void draw(SpriteBatch canvas)
	{
		drawSprite(canvas, owner.leftSprite, leftScale, alpha);
		drawSprite(canvas, owner.rightSprite, rightScale, scale);
	}

	public void drawSprite(SpriteBatch canvas, Sprite sprite, float scale, float alpha)
	{
		float dX = x - sprite.getWidth() / 2;
		float dY = y - sprite.getHeight() / 2;
		sprite.setRotation(45);
		sprite.setPosition(dX, dY);
		sprite.setScale(scale);
		sprite.draw(canvas, alpha);
	}
	
	/**
	 * Advance the shard; returns true once it has faded out.
	 */
	public boolean advance(float delta)
	{
		if (owner.time >= 2)
		{
			leftScale = .6f - 36 * (owner.time - 2);
		}
		else 
		{
			leftScale = .6f;
		}
		
		if (owner.time >= .5f)
		{
			// alpha climbs from 0 at time 0 to 1 at 0.5, then falls to 0 at 1.0, after which
			// advance returns true.
			alpha = 1 - 2 * (owner.time - .5f);
		}
		else 
		{
			alpha = 1 - 2 * (.5f - owner.time); 
		}
		
		if (owner.time >= .1f)
		{
			rightScale = 1.2f - 14 * (owner.time - .1f);
		}
		else 
		{
			rightScale = 1.2f;
		}

		if (owner.time >= 2)
		{
			scale = 1 - 16 * 2 * (owner.time - 2);
		}
		else 
		{
			scale = 1;
		}

		if (owner.time <= 1.3f)
		{
			vx *= .92f;
			vy *= .9f;
		} 
		else
		{
			vx *= .88f;
			vy *= .82f;
		}
		
		// clamp all of the sprite values to the standard range.
		scale = (scale >= 0) ? (scale <= 1) ? scale : 1 : 0;
		alpha = (alpha >= 0) ? (alpha <= 1) ? alpha : 1 : 0;
		
		leftScale = (leftScale >= 0) ? leftScale : 0;
		rightScale = (rightScale >= 0) ? rightScale : 0;

		// Apply the speeds to the particle
		x += vx * delta;
		y += vy * delta;

		// vz drops by 0.005 every call and is added to vy, so the vertical speed changes faster
		// each frame.
		vz -= .005f;
		vy += vz;

		return (alpha == 0) ? true : false;
	}

}
