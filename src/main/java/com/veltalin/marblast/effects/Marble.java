/*
 * Holds one marble's animated sprite together with its motion and bookkeeping state. The kind
 * selects one row of frames from GameAssets.ballRegions, and setFrameTime, nextFrame, spin and the
 * scale methods change which frame and transform the sprite shows. setPosition keeps posX/posY at
 * the sprite's centre. move adds the stored velocity to that position once per call, and
 * applyForce adds into that velocity. The other fields are plain values behind accessors; spin
 * also reads direction.
 */
package com.veltalin.marblast.effects;

import android.graphics.Color;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameUtils;

public class Marble {
    private int type;
    private float rotation;
    private int direction;
    private int frame;
    private Marble parent;
    private float speed;
    private int group;
    private float frameTime;
    private int zOrder;
    private TextureRegion[] frames;
    private float velocityX;
    private float velocityY;
    private float posX;
    private float posY;
    /**
     * Both constructors go through setKind, which fills frames, so the sprite shows
     * ballRegions[0][0] only until then.
     */
    private int kind = -1;
    private final Sprite sprite = new Sprite(GameAssets.ballRegions[0][0]);
    private boolean active = true;

    public Marble() {
        // Delegates with GameUtils.nextIntBelow(5) as the kind.
        this(GameUtils.nextIntBelow(5));
    }

    public Marble(int colour) {
        setKind(colour);
    }

    /**
     * Maps type 0 to 4 onto an android.graphics.Color int; any other value gives 0, which is fully
     * transparent black.
     */
    public static int colorOf(final int type) {
        int color = 0;
        if (type == 0) {
            color = Color.RED;
        } else if (type == 1) {
            color = Color.YELLOW;
        } else if (type == 2) {
            color = Color.BLUE;
        } else if (type == 3) {
            color = Color.GREEN;
        } else if (type == 4) {
            color = Color.MAGENTA;
        }
        return color;
    }

    public int getType() {
        return this.type;
    }

    public void draw(SpriteBatch batch) {
        this.sprite.draw(batch);
    }

    public void setParent(Marble m) {
        this.parent = m;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    /**
     * Scale over the marble's life: 1 while 0 <= frameTime <= totalDuration, then shrinking by
     * 1/22 per time unit past the end, e.g. 11 past gives 0.5, and 0 once 18 or more past.
     * Negative frameTime grows in: at -16 the scale is 16 * (1 - 16/42) / 32, about 0.31, reaching
     * 1 at 0 and 0 at or below -32.
     */
    public void updateScale(float totalDuration) {
        if (this.frameTime >= 0.0f) {
            if (this.frameTime <= totalDuration) {
                if (this.sprite.getScaleX() != 1.0f || this.sprite.getScaleY() != 1.0f) {
                    this.sprite.setScale(1.0f);
                }
            } else {
                final float decayTime = this.frameTime - totalDuration;
                this.sprite.setScale((decayTime < 18.0f) ? ((22.0f - decayTime) / 22.0f) : 0.0f);
            }
        } else {
            this.sprite.setScale((this.frameTime > -32.0f) ? ((this.frameTime + 32.0f) * (1.0f + this.frameTime / 42.0f) / 32.0f) : 0.0f);
        }
    }

    public void setVelocity(final float velocityX, final float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    // Turns the sprite to face the given angle (radians) and moves it to x, y.
    public void setPositionAndAngle(final float x, final float y, final float angle) {
        // Converts radians to degrees and adds 90, so an angle of 0 gives 90 and pi/2 gives 180.
        this.rotation = (float) (90.0 + 180.0f * angle / Math.PI);
        this.sprite.setRotation(this.rotation);
        setPosition(x, y);
    }

    public void setRotation(final float rotation) {
        this.rotation = rotation;
        this.sprite.setRotation(rotation);
    }

    public void setPosition(final float x, final float y) {
        this.posX = x;
        this.posY = y;
        // Sprite positions are its bottom-left corner, so half its size is subtracted to centre it
        // on x, y, while posX and posY keep the centre.
        this.sprite.setPosition(x - this.sprite.getWidth() / 2.0f, y - this.sprite.getHeight() / 2.0f);
    }

    public void setType(final int type) {
        this.type = type;
    }

    public Marble getParent() {
        return this.parent;
    }

    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(final int direction) {
        this.direction = direction;
    }

    public float getSpeed() {
        return this.speed;
    }

    /**
     * Keeps the raw time for updateScale but wraps negatives up by 15 to pick one of 15 frames:
     * -3.5 becomes 11.5 and shows frame 11, while 20.2 shows frame 5.
     */
    public void setFrameTime(float f) {
        this.frameTime = f;
        while (f < 0.0f) {
            f += 15.0f;
        }
        this.frame = (int) (f / 1.0f) % 15;
        this.sprite.setRegion(this.frames[this.frame]);
    }

    public void setGroup(final int group) {
        this.group = group;
    }

    public int getGroup() {
        return this.group;
    }

    public void setScale(final float scale) {
        this.sprite.setScale(scale);
    }

    public void setZOrder(final int zOrder) {
        this.zOrder = zOrder;
    }

    public float getFrameTime() {
        return this.frameTime;
    }

    public void setKind(int k) {
        this.kind = k;
        // Keeps the current frame index, so a kind change mid-animation continues at the same
        // step.
        this.frames = GameAssets.ballRegions[k];
        this.sprite.setRegion(this.frames[this.frame]);
    }

    public int getKind() {
        return this.kind;
    }

    public float getPosX()
    {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void move() {
        // Velocity is per call, not per second, so each call advances exactly one step.
        setPosition(posX + velocityX, posY + velocityY);
    }

    public void applyForce(final float forceX, final float forceY) {
        this.velocityX += forceX;
        this.velocityY += forceY;
    }

    public void nextFrame() {
        // Same 15-frame cycle as setFrameTime, but frameTime is left unchanged.
        frame = (frame + 1) % 15;
        this.sprite.setRegion(this.frames[this.frame]);
    }

    public void spin() {
        // Turns 18 degrees per call: +18 when direction is 0, -18 for any other direction.
        rotation += this.direction != 0 ? -18 : 18;
        this.sprite.setRotation(this.rotation);
    }

    public void resetScale() {
        this.sprite.setScale(1.0f);
    }
}
