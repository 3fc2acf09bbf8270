/*
 * Plays a nine-frame blast animation centred on a point. The constructor cuts the first frame from
 * the "blast" atlas strip. update slides that one TextureRegion a frame width to the right every
 * 0.1 seconds and reports removal once nine frames have passed, and draw renders whatever frame
 * update last picked.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veltalin.marblast.GameAssets;

/**
 *  Blast Effect.
 */
public class BlastEffect implements Effect
{
	private TextureRegion frame;

	private int regionX, regionY;

	private float elapsed;

	private float drawX, drawY;

	public BlastEffect(float x, float y)
	{
		AtlasRegion basicRegion = GameAssets.mainAtlas.findRegion("blast");
		Texture texture = basicRegion.getTexture();
		regionX = basicRegion.getRegionX();
		regionY = basicRegion.getRegionY();
		int frameWidth = basicRegion.getRegionWidth() / 9;

		int regionHeight = basicRegion.getRegionHeight();
		frame = new TextureRegion(texture, regionX, regionY, frameWidth, regionHeight);
		drawX = x - frameWidth / 2;
		drawY = y - regionHeight / 2;
	}
	
	@Override
	public void draw(SpriteBatch canvas)
	{
		canvas.draw(frame, drawX, drawY);
	}
	
	@Override
	public boolean update(float delta)
	{
		elapsed += delta;
		
		boolean remove = false;
		
		// Elapsed time in tenths of a second picks the frame: at 0.35 s the index is 3, three
		// frame widths right of regionX; from 0.9 s on it is 9 and the effect ends.
		int frame_index = (int) (elapsed / 0.1f);
		
		if (frame_index < 9)
		{
			int frameWidth = frame.getRegionWidth();
			int frameHeight = frame.getRegionHeight();			
			frame.setRegion(regionX + frame_index * frameWidth, regionY, frameWidth, frameHeight);
		}
		else 
		{
			remove = true;
		}
		
		return remove;
	}
}
