/*
 * Loads shared graphics into static fields from MarblastGame.create, before the first screen is
 * set: four atlases, twelve frame regions, the ball sheet cut into a 5 by 15 grid, and six bitmap
 * fonts. Fonts come last because GameFont looks up its glyph region in fontAtlas or mainAtlas, so
 * both must already exist.
 */
package com.veltalin.marblast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GameAssets {
    public static TextureRegion[][] ballRegions;
    public static GameFont[] fonts = new GameFont[6];
    public static TextureAtlas mainAtlas;
    public static TextureAtlas fontAtlas;
    /**
     * load fills this with the regions named f0 to f11 from uiAtlas, and an entry is null if the
     * atlas lacks that name.
     */
    public static TextureAtlas.AtlasRegion frameRegions[] = new TextureAtlas.AtlasRegion[12];
    public static TextureAtlas uiAtlas;
    public static TextureAtlas mapHelpAtlas;
    public static Texture ballTexture;

    public static Texture loadTexture(String filename) {
        return new Texture(Gdx.files.internal(filename));
    }

    public static void load() {
        mainAtlas = new TextureAtlas("img/main.pack");
        fontAtlas = new TextureAtlas("img/fonts.pack");
        uiAtlas = new TextureAtlas("img/ui.pack");
        mapHelpAtlas = new TextureAtlas("map/maphelp.pack");
        for (int i=0;i<frameRegions.length;i++) {
            frameRegions[i] = uiAtlas.findRegion("f" + i);
        }
        ballTexture = loadTexture("img/balls.png");
        ballTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The 75 cells are read in row-major order, and columns per sheet row are width/35, so
        // with a 350px-wide sheet off 12 gives x 71 and y 36.
        ballRegions = new TextureRegion[5][15];
        int off = 0;
        // balls are laid out on a 35px grid, each 33x33 with a 1px border
        for (int i=0;i<ballRegions.length;i++) {
            for (int j=0;j<ballRegions[i].length;j++) {
                int x = 1 + (off % (ballTexture.getWidth()/35)) * 35;
                int y = 1 + (off / (ballTexture.getWidth()/35)) * 35;
                ballRegions[i][j] = new TextureRegion(ballTexture,x,y,33,33);
                off++;
            }
        }
        for (int i=0;i<fonts.length;i++) {
            fonts[i] = new GameFont("gf" + i + ".fnt");
        }
    }
}
