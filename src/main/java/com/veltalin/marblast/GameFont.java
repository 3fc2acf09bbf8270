/*
 * Bitmap font read from a binary asset and drawn glyph by glyph from a texture atlas region. The
 * constructor fills chars and glyphRects in parallel, so a character's position in chars is its
 * glyph index. Every draw looks glyphs up with chars.indexOf and shifts the rect by the region's
 * origin. drawText and the int drawNumber call SpriteBatch.draw directly, while drawChar,
 * drawTextSprite and the float drawNumber reuse one Sprite so they can apply alpha.
 */
package com.veltalin.marblast;

import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.io.DataInputStream;

public class GameFont {

    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String chars;
    private Texture texture;
    /**
     * Top-left of the font's atlas region in the texture; glyph rects are relative to it and are
     * shifted by it when drawn.
     */
    private int regionX;
    private int regionY;
    private Rect bounds;
	private Rect[] glyphRects;
    /**
     * A single sprite is re-pointed at each glyph before drawing, so its region and bounds hold
     * the last glyph drawn.
     */
    private Sprite sprite;

    /**
     * Needs GameUtils.appContext set to open the asset, and GameAssets atlases loaded to find the
     * region.
     */
    public GameFont(String file) {
        try {
            bounds = new Rect();
            // font file: header byte, glyph characters, glyph rectangles, atlas region name
            DataInputStream dis = new DataInputStream(GameUtils.openStream(file));
            // The header byte is read and ignored; strings use DataInputStream's length-prefixed
            // modified UTF-8 and numbers are big-endian signed 16-bit shorts.
            dis.readByte();
            chars = dis.readUTF();
            int count = dis.readShort();
            glyphRects = new Rect[count];
            for (int i=0;i<count;i++) {
                int x = dis.readShort();
                int y = dis.readShort();
                int w = dis.readShort();
                int h = dis.readShort();
	            glyphRects[i] = new Rect(x,y,x+w,y+h);
            }
            String textureName = dis.readUTF();
            dis.close();

            // The fonts atlas is searched first, then the main atlas.
            TextureAtlas.AtlasRegion region = GameAssets.fontAtlas.findRegion(textureName);
            if (region == null) {
                region = GameAssets.mainAtlas.findRegion(textureName);
            }
            texture = region.getTexture();
            sprite = new Sprite(texture);
            regionX = region.getRegionX();
            regionY = region.getRegionY();
        }
        catch (Exception e) {

        }

    }

    /**
     * Unknown characters are skipped without moving the pen, and a space advances by glyph 0's
     * width plus padding, as measureText counts it.
     */
    public void drawText(SpriteBatch spriteBatch, String text, float startX, float y, float padding) {
        float x = startX;
        for (int i=0;i<text.length();i++) {
            char ch = text.charAt(i);
            if (ch != ' ') {
                int charIndex = chars.indexOf(ch);
                if (charIndex >= 0) {
                    spriteBatch.draw(texture,x,y,regionX + glyphRects[charIndex].left,regionY + glyphRects[charIndex].top,glyphRects[charIndex].width(),glyphRects[charIndex].height());
                    x += glyphRects[charIndex].width() + padding;
                }
            }
            else {
                x += glyphRects[0].width() + padding;
            }
        }
    }

	/**
	 * Returns the pen position after the glyph without padding, so callers add their own spacing;
	 * an unknown character draws nothing and returns x unchanged.
	 */
	public float drawChar(SpriteBatch spriteBatch, char ch, float x, float y,float alpha) {
		int charIndex;
		if (ch==' ') {
			charIndex = chars.indexOf(ch);
			// A space is never drawn: it advances by the space glyph if chars contains one,
			// otherwise by glyph 0.
			return (x + glyphRects[charIndex < 0 ? 0 : charIndex].width());
		}
		charIndex = chars.indexOf(ch);
		if (charIndex >= 0) {
			sprite.setRegion(regionX+glyphRects[charIndex].left,regionY+glyphRects[charIndex].top,glyphRects[charIndex].width(),glyphRects[charIndex].height());
			sprite.setBounds(x,y,glyphRects[charIndex].width(),glyphRects[charIndex].height());
			sprite.draw(spriteBatch,alpha);
			return x + glyphRects[charIndex].width();
		}
		return x;
	}

    public void drawTextSprite(SpriteBatch spriteBatch, String text, float startX, float y, float padding, float alpha) {
        float x = startX;
        for (int i=0;i<text.length();i++) {
            char ch = text.charAt(i);
            int charIndex = chars.indexOf(ch);
            if (ch != ' ') {
                if (charIndex >= 0) {
                    sprite.setRegion(regionX+glyphRects[charIndex].left,regionY+glyphRects[charIndex].top,glyphRects[charIndex].width(),glyphRects[charIndex].height());
                    sprite.setBounds(x,y,glyphRects[charIndex].width(),glyphRects[charIndex].height());
                    sprite.draw(spriteBatch,alpha);
                    x += glyphRects[charIndex].width() + padding;
                }
            }
            else {
                // Unlike drawText, a space here uses the space glyph's width when chars has one,
                // falling back to glyph 0.
                x += glyphRects[charIndex<0 ? 0 : charIndex].width() + padding;
            }
        }
    }

    public float measureText(String text, float padding) {
        float len = 0;
        for (int i=0;i<text.length();i++) {
            char ch = text.charAt(i);
            if (ch != ' ') {
                int charIndex = chars.indexOf(ch);
                if (charIndex >= 0) {
                    len += glyphRects[charIndex].width() + padding;
                }
            }
            else {
                len += glyphRects[0].width() + padding;
            }
        }
        return len;
    }

	public int charWidth(char ch) {
		int charIndex = chars.indexOf(ch);
		if (charIndex < 0) {
			if (ch==' ') {
				return glyphRects[0].width();
			}
			return 0;
		}
		return glyphRects[charIndex].width();
	}

	/**
	 * Mirrors the float drawNumber: an optional sign plus one padded slot per digit, minus the
	 * final padding.
	 */
	public float measureNumber(int value, float padding, boolean showPlus) {
		float result = 0f;
		if (value < 0) {
			value = -value;
			result = padding + charWidth('-');
		}
		else {
			if (showPlus) {
				result = padding + charWidth('+');
			}
		}

		// Finds the largest power of ten not above value: for 305 divisor grows 1, 10, 100, 1000
		// and is cut back to 100, and for 0 it ends at 0.
		int divisor = 1;
		while (divisor <= value) {
			divisor *= 10;
		}
		divisor /= 10;

		// Peels digits from the top: 305 gives 3 (rest 5, divisor 10), 0 (rest 5, divisor 1), then
		// 5 (divisor 0). The do loop runs at least once, so zero yields one '0'.
		do {
			int digit = 0;
			if (divisor != 0) {
				digit = value / divisor;
			}
			result += padding + charWidth((char)(48 + digit));
			value = divisor <= 0 ? 0 : value % divisor;
			divisor /= 10;
		} while (divisor > 0);
		return result - padding;
	}

	/**
	 * Draws the optional sign with drawChar, then each digit at the given alpha, advancing by
	 * glyph width plus padding; digits missing from the font are skipped without advancing.
	 */
	public void drawNumber(SpriteBatch spriteBatch, int value, float x, float y, float padding, float alpha, boolean showPlus) {
		if (value < 0) {
			value = -value;
			x = padding + drawChar(spriteBatch,'-',x,y,alpha);
		}
		else {
			if (showPlus) {
				x = padding + drawChar(spriteBatch,'+',x,y,alpha);
			}
		}

		int divisor = 1;
		while (divisor <= value) {
			divisor *= 10;
		}
		divisor /= 10;

		do {
			int digit = 0;
			if (divisor != 0) {
				digit = value / divisor;
			}
			int charIndex = chars.indexOf(48 + digit);
			if (charIndex >= 0) {
				sprite.setRegion(regionX+glyphRects[charIndex].left,regionY+glyphRects[charIndex].top,glyphRects[charIndex].width(),glyphRects[charIndex].height());
				sprite.setBounds(x,y,glyphRects[charIndex].width(),glyphRects[charIndex].height());
				sprite.draw(spriteBatch,alpha);
				x += glyphRects[charIndex].width() + padding;
			}
			value = divisor <= 0 ? 0 : value % divisor;
			divisor /= 10;
		} while (divisor > 0);
	}

    /**
     * Draws the magnitude with no sign, each digit centered in a fixed cell: with width 20 and a
     * 12px glyph, the digit is offset by 4.
     */
    public void drawNumber(SpriteBatch spriteBatch, int value, int x, int y, int width) {

        if (value <= 0) {
            value = -value;
        }
        int divisor = 1;
        while (divisor <= value) {
            divisor *= 10;
        }
        divisor /= 10;
        do {
            int digit = 0;
            if (divisor != 0) {
                digit = value / divisor;
            }
            int charIndex = chars.indexOf(48 + digit);
            if (charIndex >= 0) {
                // each digit is centered in a cell of the given width
                spriteBatch.draw(texture,x + (width-glyphRects[charIndex].width()) / 2,y,regionX + glyphRects[charIndex].left,regionY + glyphRects[charIndex].top,glyphRects[charIndex].width(),glyphRects[charIndex].height());
                x += width;
            }
            value = divisor <= 0 ? 0 : value % divisor;
            divisor /= 10;
        } while (divisor > 0);
    }
}
