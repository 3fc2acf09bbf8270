/*
 * Static helpers for the game: random numbers from one shared Random, asset streams opened through
 * appContext, a box proximity test, and greedy word wrapping measured with a GameFont. appContext
 * must be set, as MarblastActivity.onCreate does, before either stream method is called.
 */
package com.veltalin.marblast;

import android.content.Context;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class GameUtils {

    public static Context appContext;
    public static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    public static Matrix matrix = new Matrix();
    public static Paint paint = new Paint();
    public static Rect clipRect = new Rect();
    public static Rect boundsRect = new Rect();
    private static Random random = new Random();
    public static int [] scratch = new int [5];

    public static float nextFloat() {
        return random.nextFloat();
    }

    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Inclusive on both ends: min 2 and max 5 call nextInt(4), which gives 0 to 3, then add 2 to
     * give 2 to 5.
     */
    public static int nextIntRange(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    public static int randomPosition(int range) {
        return random.nextInt(range);
    }

    public static int nextIntBelow(int n) {
        return random.nextInt(n);
    }

    public static InputStream openStream(String file) throws IOException {
        return (appContext.getAssets().open(file));
    }

    public static DataInputStream openDataStream(String file) throws IOException {
        return new DataInputStream(appContext.getAssets().open(file));
    }
    /**
     * True only when both axis distances are strictly below threshold, a square test rather than a
     * circular one.
     */
    public static boolean isNear(double x1, double y1, double x2, double y2, int threshold) {
        if (Math.abs(x1-x2) >= threshold) return false;
        if (Math.abs(y1-y2) >= threshold) return false;
        return true;
    }

    /**
     * Greedy wrap: len sums each word's padded width plus a space, and when it passes width, the
     * words before the current one become a line and that word starts the next. With width 100,
     * space 10 and three 40px words, len goes 50, 100, then 140, so the lines are the first two
     * words and the third.
     */
    public static String[] wrapText(String text, int width, GameFont font, int padding) {
        float spaceWidth = font.measureText(" ",padding);
        String[] tokens = text.split(" ");
        int len = 0;
        int pos = 0;
        ArrayList<String> strings = new ArrayList<String>();
        for (int i=0;i<tokens.length;i++) {
            // len is an int, so this compound add truncates each float width.
            len += font.measureText(tokens[i],padding);
            if (((int)len) > width) {
                StringBuffer sb = new StringBuffer();
                for (int j=pos;j<i;j++) {
                    if (j > pos) {
                        sb.append(' ');
                    }
                    sb.append(tokens[j]);
                }
                strings.add(sb.toString());
                pos = i;
                len = (int) (font.measureText(tokens[i],padding) + spaceWidth);
            }
            else {
                len += spaceWidth;
            }

        }
        if (pos < tokens.length) {
            StringBuffer sb = new StringBuffer();
            for (int i=pos;i<tokens.length;i++) {
                if (i > pos) {
                    sb.append(' ');
                }
                sb.append(tokens[i]);
            }
            strings.add(sb.toString());
        }
        return strings.toArray(new String[strings.size()]);
    }
}
