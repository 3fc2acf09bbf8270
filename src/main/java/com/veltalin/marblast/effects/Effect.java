/*
 * Contract for timed visuals: update advances one by dt seconds and returns a flag (PulseSprite
 * returns true once finished), and draw renders it.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Effect {

	boolean update(float dt);

	void draw(SpriteBatch batch);
}
