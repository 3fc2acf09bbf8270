/*
 * Builds the marble-breaking effect: seven Shards start at one point and share this object's time,
 * launch ranges and two sprites tinted with the marble kind's colour. advance adds the step to
 * time before advancing the shards, since each shard's fade reads that shared time. It returns
 * true only when every shard has faded, and draw renders them all.
 */
package com.veltalin.marblast.effects;

import android.graphics.Paint;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.GameAssets;

import java.util.Random;

/**
 * A ShardBurst is an array of shards that is used to draw the "marble breaking"
 * effect.
 */
public class ShardBurst
{
	int startX = 288;
	int startY = 312;
	
	float gravity = 0;
	float drag = 12;
	
	public Paint paint;
	
	private int shardCount = 7;

	static final Random random = new Random();

	private Shard[] shards;

	float time;

	public ShardBurst(float x, float y, int kind)
	{
		paint = new Paint();
		shards = new Shard[shardCount];
		for (int i = 0; i < shards.length; i++)
		{
			shards[i] = new Shard(this, x, y);
		}

		int color = Marble.colorOf(kind);
		// The colour is unpacked as ARGB, with each byte scaled to 0..1.
		float red = ((color >> 16) & 0xff) / 255.0f;
		float green = ((color >> 8) & 0xff) / 255.0f;
		float blue = ((color) & 0xff) / 255.0f;
		float alpha = ((color >> 24) & 0xff) / 255.0f;
		
		leftSprite.setColor(red, green, blue, alpha);
		rightSprite.setColor(red, green, blue, alpha);
	}

	public void draw(SpriteBatch canvas)
	{
		for (int i = 0; i < shards.length; i++)
		{
			shards[i].draw(canvas);
		}
	}
	
	Sprite leftSprite = new Sprite(GameAssets.mainAtlas.findRegion("break0"));
	Sprite rightSprite = new Sprite(GameAssets.mainAtlas.findRegion("break1"));

	public boolean advance(float delta)
	{
		boolean allDead = true;
		
		time += delta;
		
		for (int i = 0; i < shards.length; i++)
		{
			if (!shards[i].advance(delta))
			{
				allDead = false;
			}
		}
		
		return allDead;
	}
}
