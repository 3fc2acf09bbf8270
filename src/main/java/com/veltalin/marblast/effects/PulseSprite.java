/*
 * Pops a sprite centered on a point: it grows and brightens, then shrinks and fades while
 * spinning, and update reports when the pulse is over.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PulseSprite implements Effect{

	private Sprite sprite;
	private float scale;
	private float alpha;
	private float elapsed;
	private float rotation;
	private boolean longPulse;

	public PulseSprite(TextureAtlas.AtlasRegion region, float x, float y) {
		longPulse = true;
		alpha = 0.3F;
		scale = 0.4F;
		sprite = new Sprite(region);
		sprite.setPosition(x - sprite.getRegionWidth() / 2, y - sprite.getRegionHeight() / 2);
		// One zero-length step so the first draw already follows the curve: scale and alpha become
		// 0.5, plus one 8-degree turn.
		update(0.0F);
	}

	@Override
	public void draw(SpriteBatch batch) {
		sprite.setScale(scale);
		sprite.setRotation(rotation);
		sprite.draw(batch, alpha);
	}

	@Override
	public boolean update(float dt) {
		elapsed += dt;
		// Scale and alpha follow 1 - 2*|0.25 - elapsed|, giving 0.5 at start, 1 at 0.25 s and 0.5
		// again at 0.5 s; the short 0.25 s window would stop at the peak. Rotation grows 8 degrees
		// per call, not per second.
		if( (longPulse ? elapsed <= 0.5F : elapsed <= 0.25F) ) {
			scale = 1.0F - Math.abs(0.25F - elapsed) * 2.0F;
			alpha = 1.0F - Math.abs(0.25F - elapsed) * 2.0F;
			rotation += 8F;
			return false;
		}
		return true;
	}
}
