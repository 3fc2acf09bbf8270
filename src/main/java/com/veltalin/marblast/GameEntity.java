/*
 * Base game object whose update and draw do nothing and whose getIndex returns -1.
 */
package com.veltalin.marblast;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameEntity {

    public void update(float deltaTime) {

    }

    public void draw(SpriteBatch spriteBatch) {

    }

    public int getIndex() {
        return -1;
    }
}
