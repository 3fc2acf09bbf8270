/*
 * Builds a path from ArcPath segments and maps a travelled distance to a point on it. Segment i
 * runs through waypoints 2i, 2i+1 and 2i+2, so neighbouring segments share an end point and n
 * segments need 2n+1 waypoints. setRanges must run before checkRange or assignRange, which both
 * read pairs of distances in ranges and treat the first openCount pairs differently.
 */
package com.veltalin.marblast.effects;

import android.graphics.Point;

import com.veltalin.marblast.GameUtils;

public class Track {
    public float offset;
    private float length;
    private int threshold;
    private int openCount;
    private ArcPath[] segments;
    private short[] ranges;

    public Track(Point[] waypoints, int baseThreshold, int variance, int level) {
        segments = new ArcPath[waypoints.length / 2];
        int j = 0;
        for (int i = 0; i < segments.length; i++) {
            Point p1 = waypoints[j];
            Point p2 = waypoints[(j + 1)];
            Point p3 = waypoints[(j + 2)];
            segments[i] = new ArcPath(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
            length += segments[i].getLength();
            j += 2;
        }
        // level/20 is 0 below level 20, so the extra term only appears from there. e.g. length
        // 900, baseThreshold 100 and current level 1 give 400; a variance above 1 then cuts it to
        // 272.
        threshold = (int) (length / 3.0F + baseThreshold + 20 * (Settings.getCurrentLevel() - 1))
                + GameUtils.nextIntBelow(3) / 2 * (level / 20) * (level / 30 - 101);
        if (GameUtils.nextFloat() < 0.6F) {
            threshold = (int) ((Settings.getCurrentLevel() - 1) * 20 + baseThreshold + length / 3.0F);
        }
        if (variance > 1) {
            threshold = (int) (threshold * 0.68F);
        }
    }

    public float getLength() {
        return length;
    }

    public int checkRange(float dist) {
        for (int i = 0; i < ranges.length; i += 2) {
            int tol = i / 2 >= openCount ? 8 : 0;
            // Returns -1 if dist lies strictly inside any pair; pairs from openCount on are
            // narrowed by 8 at each end, e.g. for [100, 200] 105 passes but 150 does not.
            if (!(dist <= ranges[i] + tol) && !(dist >= ranges[(i + 1)] - tol)) {
                return -1;
            }
        }
        return 1;
    }

    public void moveAlong(float dist, float[] orientation) {
        for (int i = 0; i < segments.length; i++) {
            // Past the total length the point clamps to the end of the last segment.
            if (!(dist >= segments[i].getLength())) {
                segments[i].pointAt(dist, orientation);
                return;
            }
            dist -= segments[i].getLength();
        }
        segments[(segments.length - 1)].pointAt(segments[(segments.length - 1)].getLength(), orientation);
    }

    public void assignRange(Marble m) {
        int group = 1;
        float dist = m.getFrameTime();
        for (int i = 0; i < ranges.length; i += 2) {
            // Bounds are inclusive here: a marble inside one of the first openCount pairs gets
            // group -1, inside a later pair 0, and outside all pairs 1.
            if ((dist >= ranges[i]) && (dist <= ranges[(i + 1)])) {
                if (i / 2 < openCount) {
                    group = -1;
                } else {
                    group = 0;
                }
                break;
            }
        }
        m.setGroup(group);
    }

    public void setRanges(short[] ranges, int openCount) {
        this.ranges = ranges;
        this.openCount = openCount;
    }

    public void updateThreshold() {
        threshold = (int) (length / 3.0F);
    }

    public boolean isBeyondThreshold(float pos) {
        return !(pos <= threshold);
    }
}
