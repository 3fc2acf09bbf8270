/*
 * Drives one path-bound enemy: it starts at the middle of a two-point segment, then waits, slides
 * along the segment, or throws a growing, spinning skull at the shooter, and dies after enough
 * hits. setPath must run before update or draw, since it sets the segment, facing, position and
 * rotated hp offsets. update runs a timer-driven state machine (0 waiting, 1 sliding, 3 dying) and
 * moves the skull. tryHit is the incoming hit test, and draw counts down the hit flash once per
 * frame. update returns true once the three-second dying timer runs out.
 */
package com.veltalin.marblast.effects;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameUtils;

public class Monster {
    private Shooter shooter;
    private byte turnDir;
    private byte state;
    private boolean active;
    private float skullRotation;
    private float timer;
    private float angle;
    private int flashTimer;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int length;
    private int posX;
    private int posY;
    private int hp;
    private int progress;
    private float[] hpBarOffsets;
    private Sprite[] walkSprites;
    private float skullScale;
    private int fieldWidth;
    private int fieldHeight;
    private float dirX;
    private float dirY;
    private Sprite skullSprite;
    private Sprite[] shadowSprites;
    private Sprite hpSprite;
    private int skullX;
    private int skullY;
    private float velX;
    private float velY;
    private final int[] counts;
    private final int[] defaultCounts;

    public Monster(Shooter shooter) {
        counts = new int[3];
        defaultCounts = new int[]{40, 30, 12};
        timer = 1.0F;
        hp = 16;
        // Five (x, y) offsets, one per hp bar. setPath rotates them in place. draw reads pair i/4
        // for every 4 hp, so 16 hp uses pairs 0 to 3.
        hpBarOffsets = new float[]{-12.0F, 56.0F, 0.0F, 56.0F, 12.0F, 56.0F, 24.0F, 56.0F, 36.0F, 56.0F};
        fieldWidth = 360;
        fieldHeight = 580;
        state = 0;
        this.shooter = shooter;
        walkSprites = new Sprite[5];
        shadowSprites = new Sprite[1];
        System.arraycopy(defaultCounts, 0, counts, 0, counts.length);
        for (int i = 0; i < walkSprites.length; i++) {
            walkSprites[i] = new Sprite(GameAssets.mainAtlas.findRegion("ms" + i));
        }
        skullSprite = new Sprite(GameAssets.mainAtlas.findRegion("skull"));
        hpSprite = new Sprite(GameAssets.mainAtlas.findRegion("hp"));
        shadowSprites[0] = new Sprite(GameAssets.uiAtlas.findRegion("b0"));
    }

    /**
     * Rotates each (x, y) pair about the origin by angle radians and keeps its length, e.g. (0,
     * 56) turned by pi/2 becomes about (-56, 0).
     */
    private void rotatePoints(float[] pts, float angle) {
        for (int i = 0; i < pts.length; i += 2) {
            float x = pts[i];
            float y = pts[i + 1];
            float length = (float) Math.sqrt(x * x + y * y);
            float turned = (float) Math.atan2(y, x) + angle;
            pts[i] = (float) Math.cos(turned) * length;
            pts[i + 1] = (float) Math.sin(turned) * length;
        }
    }

    /**
     * Enters state 1 with a wait in [minWait, maxWait]; turnDir, from nextIntBelow(3) - 1, is the
     * sign update multiplies the slide speed by, so 0 holds position for that wait.
     */
    private void startMoving(float minWait, float maxWait) {
        state = 1;
        timer = minWait + GameUtils.nextFloat() * (maxWait - minWait);
        turnDir = (byte) (GameUtils.nextIntBelow(3) - 1);
    }

    private void startIdle(float minWait, float maxWait) {
        state = 0;
        timer = minWait + GameUtils.nextFloat() * (maxWait - minWait);
    }

    /**
     * Does nothing while a skull is in flight, so the caller's timer is not reset and the next
     * update rolls again. The skull starts 24 units behind the monster along its facing and aims
     * at the shooter shifted by nextIntBelow(80) + 1 on each axis; velocity is normalised, so
     * speed comes only from update.
     */
    private void launchSkull() {
        if (!active) {
            active = true;
            skullScale = 0.2F;
            skullX = (int) (posX - 24.0F * dirX);
            skullY = (int) (posY - 24.0F * dirY);
            float tx = shooter.getPosX();
            float ty = shooter.getPosY();
            float dx = (tx - skullX) + GameUtils.nextIntBelow(80) + 1;
            float dy = (ty - skullY) + GameUtils.nextIntBelow(80) + 1;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            velX = dx / len;
            velY = dy / len;
            skullRotation = angle;
            startIdle(0.4F, 1.0F);
        }
    }

    /**
     * Integer interpolation, truncated: with start 0, end 100, length 100 and progress 50, posX is
     * 50. length must be non-zero, so the two path points must differ.
     */
    private void updatePosition() {
        posX = startX + (endX - startX) * progress / length;
        posY = startY + (endY - startY) * progress / length;
    }

    public int getPosX() {
        return posX;
    }

    public void draw(SpriteBatch batch) {
        Sprite sprite;
        // flashTimer drops by one per drawn frame, so the hit frame shows for that many frames.
        if (flashTimer <= 0) {
            sprite = walkSprites[0];
        } else {
            flashTimer--;
            sprite = walkSprites[1];
        }
        int w = sprite.getRegionWidth();
        int h = sprite.getRegionHeight();
        // The body is drawn twice, 22 units to either side along the perpendicular of (dirX,
        // dirY), the second copy flipped vertically; the shadow follows the second copy shifted 20
        // units right.
        sprite.setPosition(posX - w / 2 - dirY * 22.0F, posY - h / 2 + dirX * 22.0F);
        sprite.setScale(1.0F);
        sprite.setRotation(angle);
        sprite.draw(batch);
        sprite.setPosition(posX - w / 2 + dirY * 22.0F, posY - h / 2 - dirX * 22.0F);
        sprite.setScale(1.0F, -1.0F);
        sprite.draw(batch);
        shadowSprites[0].setPosition(posX - w / 2 + dirY * 22.0F + 20.0F, posY - h / 2 - dirX * 22.0F);
        shadowSprites[0].setScale(1.0F, -1.0F);
        shadowSprites[0].draw(batch);
        hpSprite.setRotation(angle - 90.0F);
        for (int i = 0; i < hp; i += 4) {
            hpSprite.setPosition(posX - hpBarOffsets[i / 2], posY - hpBarOffsets[i / 2 + 1]);
            hpSprite.draw(batch);
        }
        if (active) {
            skullSprite.draw(batch);
        }
    }

    public void setPath(Point[] pathStart) {
        startX = pathStart[0].x;
        startY = pathStart[0].y;
        endX = pathStart[1].x;
        endY = pathStart[1].y;
        float dy = pathStart[1].y - pathStart[0].y;
        float dx = pathStart[1].x - pathStart[0].x;
        float pathAngle = (float) Math.atan2(dy, dx);
        float normal;
        // The sign of this cross-product style test picks which perpendicular to the segment
        // becomes the facing, turning the path angle by +90 or -90 degrees.
        if ((290 - pathStart[1].y) * dx - (180 - pathStart[0].x) * dy <= 0.0F) {
            normal = (float) (pathAngle + 1.5707963267948966D);
        } else {
            normal = (float) (pathAngle - 1.5707963267948966D);
        }
        dirX = (float) Math.cos(normal);
        dirY = (float) Math.sin(normal);
        // angle is the facing in degrees for sprite rotation, while dirX and dirY hold the same
        // direction as a unit vector.
        angle = (float) (180.0F * normal / Math.PI);
        length = (int) Math.sqrt(dy * dy + dx * dx);
        // progress counts whole units from the start point, so the monster begins at the midpoint.
        progress = length / 2;
        updatePosition();
        rotatePoints(hpBarOffsets, normal);
    }

    public boolean update(float delta) {
        timer -= delta;
        switch (state) {
            case 0:
                // When the wait ends, r below 2 starts a slide, below 4 throws a skull, otherwise
                // the monster waits 0.2 to 1.6 s more.
                if (timer < 0.0F) {
                    int r = GameUtils.nextIntBelow(6);
                    if (r < 2) {
                        startMoving(0.2F, 0.8F);
                    } else if (r < 4) {
                        launchSkull();
                    } else {
                        startIdle(0.2F, 1.6F);
                    }
                }
                break;
            case 1:
                // After a slide, r of 0 throws, 1 slides again, anything higher waits 0.6 to 1.2
                // s.
                if (timer < 0.0F) {
                    int r = GameUtils.nextIntBelow(6);
                    if (r < 1) {
                        launchSkull();
                    } else if (r < 2) {
                        startMoving(0.2F, 0.6F);
                    } else {
                        startIdle(0.6F, 1.2F);
                    }
                } else {
                    // Moves 380 units per second in turnDir's direction, truncated to int each
                    // update; overshooting either end clamps to 0 or length.
                    progress = (int) (progress + turnDir * 380 * delta);
                    if (progress < 0 || progress > length) {
                        progress = progress >= 0
                                ? length
                                : 0;
                    }
                    updatePosition();
                }
                break;
            // State 3 only waits out the death timer; a skull already thrown keeps flying below.
            case 3:
                if (timer < 0.0F) {
                    return true;
                }
                break;
        }
        if (active) {
            // The skull grows at 2 per second from 0.2 to 1 and starts moving and spinning only
            // once past 0.3, after 0.05 s; then it travels 312 units and turns 860 degrees per
            // second.
            if (skullScale > 0.3F) {
                skullRotation += 860.0F * delta;
                skullX = (int) (skullX + 312.0F * velX * delta);
                skullY = (int) (skullY + 312.0F * velY * delta);
            }
            if (skullScale < 1.0F) {
                skullScale += 2.0F * delta;
                if (skullScale > 1.0F) {
                    skullScale = 1.0F;
                }
                skullSprite.setScale(skullScale);
            }
            skullSprite.setRotation(skullRotation);
            skullSprite.setPosition(skullX - skullSprite.getRegionWidth() / 2, skullY - skullSprite.getRegionHeight() / 2);
            // Leaving the box offset 32 units from the field ends the skull; otherwise a hit
            // within 54 units of the shooter (2916 is 54 squared, tested after a cheaper box
            // check) calls startSpin and ends it.
            if (skullX < 32 || skullX > 32 + fieldWidth || skullY < 32 || skullY > 32 + fieldHeight) {
                active = false;
            } else {
                float adx = skullX - shooter.getPosX();
                float ady = skullY - shooter.getPosY();
                if (((adx > 0.0F) ? adx : -adx) < 54.0F && ((ady > 0.0F) ? ady : -ady) < 54.0F && adx * adx + ady * ady < 2916.0F) {
                    shooter.startSpin();
                    active = false;
                }
            }
        }
        return false;
    }

    public boolean tryHit(float ox, float oy) {
        // Hits are ignored while dying and while flashTimer is 4 or more, which is the first 25
        // drawn frames of the 28-frame flash.
        if (state == 3 || flashTimer >= 4) {
            return false;
        }
        float dx = posX - ox;
        float dy = posY - oy;
        if (((dx > 0.0F) ? dx : -dx) < 54.0F && ((dy > 0.0F) ? dy : -dy) < 54.0F && dx * dx + dy * dy < 2916.0F) {
            // Each hit removes 4 of the 16 hp, so the fourth hit kills; a survivor flashes and
            // starts sliding.
            hp -= 4;
            if (hp > 0) {
                flashTimer = 28;
                startMoving(0.2F, 1.5F);
            } else {
                hp = 0;
                state = 3;
                timer = 3.0F;
                // Keeps draw on the hit frame for the rest of the death timer.
                flashTimer = 999999;
            }
            return true;
        }
        return false;
    }

    public int getPosY() {
        return posY;
    }

    public boolean isDead() {
        return state == 3;
    }

    public void deactivate() {
        active = false;
    }
}
