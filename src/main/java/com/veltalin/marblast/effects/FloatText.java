/*
 * Shows a number, with an optional caption 36 units above it, that pops up, drifts up the screen
 * and fades out. The constructor keeps the anchor inside the field. update advances the animation
 * once per frame and reports when the text has fully faded. draw centres both lines on posX at the
 * current scale and alpha.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameFont;

public class FloatText {
    private int value;
    private String text;
    private float scale;
    private int alpha;
    private float age;
    private float posX;
    private float posY;
    private int fieldWidth;
    private int fieldHeight;
    private GameFont font;

    public FloatText(int fontIndex, float x, float y, int value, String text) {
        scale = -6.0F;
        alpha = 105;
        fieldWidth = 360;
        fieldHeight = 580;
        font = GameAssets.fonts[fontIndex];
        posX = x;
        posY = y;
        this.value = value;
        this.text = text;
        // Half of the wider line measured at scale 2; the x clamp then keeps posX at least a
        // quarter of that width from either edge.
        float halfWidth = font.measureNumber(value, 2.0F, true) / 2.0F;
        if (text != null) {
            halfWidth = Math.max(halfWidth, font.measureText(text, 2.0F) / 2.0F);
        }
        if (x < halfWidth / 2.0F) {
            posX = halfWidth / 2.0F;
        } else if (x > fieldWidth - halfWidth / 2.0F) {
            posX = (fieldWidth - halfWidth / 2.0F);
        }
        // Only anchors above 556 (580 - 24) are pulled down; lower ones are left as given.
        if (y >= 72.0F && y > fieldHeight - 24) {
            posY = fieldHeight - 24;
        }
    }

    public void draw(SpriteBatch batch) {
        float drawX = posX - font.measureNumber(value, scale, true) / 2.0F;
        font.drawNumber(batch, value, drawX, posY, scale, alpha / 255.0F, true);
        if (text != null) {
            float textX = posX - font.measureText(text, scale) / 2.0F;
            font.drawTextSprite(batch, text, textX, posY + 36.0F, scale, alpha / 255.0F);
        }
    }

    public boolean update(float delta) {
        age += delta;
        // Scale grows linearly from about -6.2 at age 0 to about 1.24 at 0.12 s, then drops 0.1
        // per update until it settles at 1.
        if (age < 0.12F) {
            scale = 62.0F * (age - 0.1F);
        } else {
            scale -= 0.1F;
            if (scale < 1.0F) {
                scale = 1.0F;
            }
        }
        // Alpha climbs 10 per update from 105 and reaches 255 after 15 updates; after one second
        // it falls 15 per update, taking 17 updates from 255 to reach 0, when update returns true.
        if (age < 1.0F) {
            if (alpha >= 245) {
                alpha = 255;
            } else {
                alpha += 10;
            }
        } else {
            if (alpha <= 15) {
                alpha = 0;
            } else {
                alpha -= 15;
            }
        }
        posY += 40.0F * delta;
        return alpha == 0;
    }
}
