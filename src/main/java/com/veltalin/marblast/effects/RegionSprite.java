/*
 * Keeps an atlas region with a fixed position and draws it at the region's own width but at the
 * stored height, stretching it vertically.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class RegionSprite
{
	private float x;
	private float y;
	private float height;

	private AtlasRegion region;
	
	public RegionSprite(AtlasRegion region, float x, float y, float height)
	{
		this.region = region;
		this.x = x;
		this.y = y;
		this.height = height;
	}
	
	public void draw(SpriteBatch canvas)
	{
		canvas.draw(region, x, y, region.getRegionWidth(), height);
	}
}
