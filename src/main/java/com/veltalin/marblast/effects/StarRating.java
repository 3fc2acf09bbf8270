/*
 * Adds a row of three stars to the inherited option panel, filling the first starsEarned of them.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameFont;

public class StarRating extends OptionPanel {
    private TextureAtlas.AtlasRegion emptyStar;
    private TextureAtlas.AtlasRegion filledStar;
    private int starsEarned;

    public StarRating(TextureAtlas.AtlasRegion[] borderPieces, int posX, int posY, int width, int height, GameFont font, GameFont smallFont, String title, String text, int offsetY, int earned) {
        super(borderPieces, posX, posY, width, height, font, smallFont, title, text, offsetY);
        starsEarned = earned;
        listOffset = 78;
        emptyStar = GameAssets.mainAtlas.findRegion("star1");
        filledStar = GameAssets.mainAtlas.findRegion("star2");
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        int starX = originX + 66;
        for (int i = 0; i < 3; i++) {
            // Stars sit 78 units apart from originX + 66, 350 below originY; an earned count of 2
            // fills two and leaves the third empty.
            batch.draw(i >= starsEarned ? emptyStar : filledStar, starX, originY - 350);
            starX += 78;
        }
    }
}
