/*
 * Runs the marble launcher: its position, its aim, a loaded marble plus a preview color, and the
 * animations around them. press, drag and shoot take touch points and aim the launcher, grab it to
 * swap the loaded and preview colors, or fire the loaded marble and reload; update advances marble
 * frames, recoil, spin, travel between waypoints and the growth of a new marble, and draw renders
 * them. The followingPath and spinning flags block aiming and firing from input, and firing also
 * needs ready. setPath must run before press, nextWaypoint, or aiming outside mode 0, since those
 * read the waypoints.
 */
package com.veltalin.marblast.effects;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameUtils;

public class Shooter {
    /**
     * jitterY and jitterX form an offset of up to 16 units in a random direction, set by
     * prepareShot and added to the position by each effective wobble.
     */
    private byte jitterY;
    /**
     * 0 lets aiming rotate the shooter toward the touch; any other value keeps the angle from
     * setPath and instead slides the shooter along the first path segment.
     */
    private int mode;
    /**
     * Rotation in degrees; the aim vector is this angle minus 90 degrees, so 0 aims along -y.
     */
    private float angle;
    private float posX;
    private float posY;
    /**
     * Unit aim vector, used for the marble offset, recoil, eye placement and shot velocity.
     */
    private float dirX;
    private float dirY;

    /**
     * Scale of a freshly loaded marble, raised from 0.1 to 1 by update.
     */
    private float growth;
    /**
     * Counts wobble calls since the last startSpin.
     */
    private int stepCount;

    private boolean recoiling;
    private float recoilTime;

    private boolean spinning;
    private float spinAngle;

    /**
     * Set when a press lands on the shooter; a release still over it swaps the loaded and preview
     * colors.
     */
    private boolean grabbed;
    private boolean followingPath;
    /**
     * Gates firing and the drawing of the loaded marble.
     */
    private boolean ready;

    /**
     * Temporary offset added to the position while recoiling.
     */
    private float recoilX;
    private float recoilY;

    private Marble marble;
    /**
     * The caller's array from setPath, kept by reference.
     */
    private Point[] waypoints;
    private int waypointIndex;

    /**
     * Leftover time toward the next 0.032 s marble animation frame.
     */
    private float tickTime;
    /**
     * Per-color weights for pickColor; the five entries fix the number of colors.
     */
    private byte[] ammoCounts = {20, 20, 20, 20, 20};

    private Sprite shooterSprite = new Sprite(GameAssets.uiAtlas.findRegion("shooter"));
    private Sprite eyeSprite = new Sprite(GameAssets.mainAtlas.findRegion("eye"));

    /**
     * Color of the next marble, shown as the swatch and used by reload.
     */
    private int colorIndex;

    /**
     * Texture and origin of the colors region, from which draw cuts 17-unit swatches.
     */
    private Texture texture;
    private int regionX;
    private int regionY;
    private byte jitterX;

    /**
     * Starts with a random loaded color and a weighted preview color; no path is set yet.
     */
    public Shooter() {
        eyeSprite = new Sprite(GameAssets.uiAtlas.findRegion("eye"));
        TextureAtlas.AtlasRegion region = GameAssets.mainAtlas.findRegion("colors");
        regionX = region.getRegionX();
        regionY = region.getRegionY();
        texture = region.getTexture();

        marble = new Marble(GameUtils.nextInt(5));
        pickColor();
    }

    /**
     * True only when the points are strictly closer than r; the box tests are a cheaper bound, and
     * the non-short-circuit & evaluates all three.
     */
    private boolean isNear(float ax, float ay, float bx, float by, int r) {
    	
    	float dx = bx - ax;
    	float dy = by - ay;
    	
    	return ((Math.abs(dx) < r) & (Math.abs(dy) < r) & (dx * dx + dy * dy < r * r));
    	
    }

    /**
     * Spins at 660 degrees per second on top of the base angle; only the body sprite and the aim
     * vector turn, not the marble.
     */
    private void spin(float dt) {
        this.spinAngle = (float) (this.spinAngle + 660F * dt);
        float angle = this.angle + this.spinAngle;
        this.shooterSprite.setRotation(angle);
        float rad = (float) (Math.PI * angle / 180.0D);
        this.dirX = (float) Math.cos(rad - 1.5707963267948966D);
        this.dirY = (float) Math.sin(rad - 1.5707963267948966D);
    }

    /**
     * In mode 0 rotates toward the point; otherwise moves the shooter to the point's nearest
     * position on the first path segment without changing the angle.
     */
    private void aimAt(float x, float y) {
        float dx = x - this.posX;
        float dy = y - this.posY;
        // A point equal to the position is ignored, which avoids dividing by a zero length.
        if (dx != 0.0F || dy != 0.0F) {
            if (this.mode == 0) {
                // atan2 gives the direction in degrees, and adding 90 matches the convention that
                // the aim equals the angle minus 90.
                this.angle = 90.0F + (float) (180.0D * Math.atan2(dy, dx) / Math.PI);
                this.shooterSprite.setRotation(this.angle);
                this.marble.setRotation(this.angle);
                float len = (float) Math.sqrt(dx * dx + dy * dy);
                this.dirX = dx / len;
                this.dirY = dy / len;
                this.placeSprites();
            } else {
                // keep the shooter on the segment between the first two waypoints
                float ax = this.waypoints[0].x;
                // ax and by are reused to carry the result's x and y into moveTo.
                float ay = this.waypoints[0].y;
                float bx = this.waypoints[1].x;
                float by = this.waypoints[1].y;
                if (ax != bx) {
                    // Horizontal segment: clamp x between its ends and keep its y.
                    if (ay == by) {
                        if (x >= (float) (ax < bx ? ax : bx)) {
                            if (x <= (float) (ax > bx ? ax : bx)) {
                                ax = x;
                            } else {
                                ax = ax > bx ? ax : bx;
                            }
                        } else {
                            ax = ax < bx ? ax : bx;
                        }

                        by = ay;
                    } else {
                        // Sloped segment: t is the projection parameter of the touch on the line,
                        // so (px, py) is the foot of the perpendicular. Example: ends (0,0) and
                        // (10,10) with touch (12,4) give t 0.8 and (8,8).
                        float vx = bx - ax;
                        float vy = by - ay;
                        float t = (ax - x) * vx + (ay - y) * vy;
                        t = -1.0F * t / (vx * vx + vy * vy);
                        float px = ax + t * vx;
                        float py = ay + t * vy;
                        // If the foot falls outside the segment's x or y range, each branch leaves
                        // (ax, by) on a real endpoint: either ax becomes bx with by kept, or by
                        // becomes ay with ax kept.
                        if (!(px >= (float) (ax < bx ? ax : bx))) {
                            // endpoint with the smaller x
                            if (ax >= bx) {
                                ax = bx;
                            } else {
                                by = ay;
                            }
                        } else if (!(px <= (float) (ax > bx ? ax : bx))) {
                            // endpoint with the larger x
                            if (ax <= bx) {
                                ax = bx;
                            } else {
                                by = ay;
                            }
                        } else if (py >= (float) (ay < by ? ay : by)) {
                            if (!(py > (float) (ay > by ? ay : by))) {
                                ax = px;
                                by = py;
                            } else if (ay <= by) {
                                ax = bx;
                            } else {
                                by = ay;
                            }
                        } else if (ay >= by) {
                            ax = bx;
                        } else {
                            by = ay;
                        }
                    }
                } else {
                    // Vertical segment: clamp y between its ends and keep x.
                    if (y >= (float) (ay < by ? ay : by)) {
                        if (y <= (float) (ay > by ? ay : by)) {
                            by = y;
                        } else {
                            by = ay > by ? ay : by;
                        }
                    } else {
                        by = ay < by ? ay : by;
                    }
                }

                this.moveTo(ax, by);
            }
        }
    }

    private void moveTo(float x, float y) {
        this.posX = x;
        this.posY = y;
        this.placeSprites();
    }

    /**
     * Loads the preview color at scale 0.1 so update grows it in, then picks a new preview; moveTo
     * places the new marble at the current aim offset.
     */
    private void reload() {
        this.marble = new Marble(this.colorIndex);
        this.marble.setRotation(this.angle);
        this.growth = 0.1F;
        this.marble.setScale(this.growth);
        this.pickColor();
        this.moveTo(this.posX, this.posY);
    }

    // weighted random pick; the chosen color's weight resets, the others grow
    private void pickColor() {
        int sum = 0;

        int ci;
        for (ci = 0; ci < this.ammoCounts.length; ++ci) {
            sum += this.ammoCounts[ci];
        }

        // Walks the cumulative weights: with all five at 20 (sum 100), a draw of 45 passes colors
        // 0 and 1 (45, then 25) and lands in color 2 at 5.
        ci = GameUtils.nextInt(sum);

        int i;
        for (i = 0; i < this.ammoCounts.length; ++i) {
            if (ci < this.ammoCounts[i]) {
                this.setColorIndex(i);

                // The chosen color drops back to 20 and each other grows by a fifth, capped at 80
                // to stay within byte range, so from all 20s the others become 24; the break then
                // leaves the outer loop, whose counter this loop reused.
                for (i = 0; i < this.ammoCounts.length; ++i) {
                    if (i == this.colorIndex) {
                        this.ammoCounts[i] = 20;
                    } else {
                        this.ammoCounts[i] = (byte) Math.min(80, this.ammoCounts[i] * 6 / 5);
                    }
                }
                break;
            }

            ci -= this.ammoCounts[i];
        }

    }

    /**
     * The body centers on position plus recoil, and the marble sits 34 units further along the aim
     * vector.
     */
    private void placeSprites() {
        float shooterCenterX = this.posX + this.recoilX;
        float shooterCenterY = this.posY + this.recoilY;
        this.shooterSprite.setPosition(
                shooterCenterX - this.shooterSprite.getWidth() / 2,
                shooterCenterY - this.shooterSprite.getHeight() / 2);

        float marbleCenterX = shooterCenterX + 34 * this.dirX;
        float marbleCenterY = shooterCenterY + 34 * this.dirY;

        this.marble.setPosition(marbleCenterX, marbleCenterY);
    }

    public int getBallColor() {
        return this.marble.getKind();
    }

    /**
     * Returns null unless idle and ready. A release over the shooter after a grab swaps the loaded
     * and preview colors without firing; in mode 0 a release over it without a grab also fires
     * nothing.
     */
    public Marble shoot(float x, float y) {
        if (!this.followingPath && !this.spinning && this.ready) {
            Marble shotMarble = null;
            boolean overMe = this.isNear(x, y, this.posX, this.posY, this.shooterSprite.getRegionWidth() / 2);
            if (this.grabbed && overMe) {
                int kind = this.marble.getKind();
                this.marble.setKind(this.colorIndex);
                this.setColorIndex(kind);
            } else if (this.mode != 0 || !overMe) {
                shotMarble = this.marble;
                // aimAt runs while the shot marble is still loaded, so it is placed and aimed from
                // the final position and direction before reload replaces it.
                this.aimAt(x, y);
                shotMarble.setVelocity(this.dirX * 4F, this.dirY * 4F);
                
                this.reload();
                
                this.recoiling = true;
                this.recoilTime = 0.0F;
                // The shot may come before growth finished, so its scale is reset.
                shotMarble.resetScale();
            }

            return shotMarble;
        } else {
            return null;
        }
    }

    public void update(float dt) {
        this.tickTime += dt;
        // Fixed 0.032 s animation frames: a dt of 0.07 advances two frames and carries 0.006.
        while (this.tickTime > 0.032F) {
            this.tickTime -= 0.032F;
            this.marble.nextFrame();
        }

        if (this.recoiling) {
            this.recoilTime += dt;
            // Recoil moves back at 156 units/s along the aim for 0.05 s (about 7.8 units), forward
            // at 96 units/s until 0.1 s (about 4.8), then snaps to zero.
            if (this.recoilTime >= 0.05F) {
                if (this.recoilTime >= 0.1F) {
                    this.recoiling = false;
                    this.recoilY = 0.0F;
                    this.recoilX = 0.0F;
                } else {
                    this.recoilX += 96.0F * this.dirX * dt;
                    this.recoilY += 96.0F * this.dirY * dt;
                }
            } else {
                this.recoilX -= 156.0F * this.dirX * dt;
                this.recoilY -= 156.0F * this.dirY * dt;
            }

            this.placeSprites();
        }

        if (!this.followingPath) {
            if (this.spinning) {
                // The spin runs until spinAngle passes 700 degrees, about 1.06 s at 660 per
                // second; spin(0) then restores the base angle's aim and the shooter becomes
                // ready.
                if (this.spinAngle <= 700F) {
                    this.spin(dt);
                } else {
                    this.spinning = false;
                    this.ready = true;
                    this.spinAngle = 0.0F;
                    this.spin(0.0F);
                    this.placeSprites();
                }
            }
        } else {
            // Travels toward the current waypoint at 620 units/s and arrives once within 16 units
            // (distance squared under 256), snapping onto it.
            float dx = this.waypoints[this.waypointIndex].x - this.posX;
            float dy = this.waypoints[this.waypointIndex].y - this.posY;

            float distSq = dx * dx + dy * dy;
            if (distSq >= 256.0F) {
                float step = (float) (620F * dt / Math.sqrt(distSq));
                this.moveTo(dx * step + this.posX, dy * step + this.posY);
            } else {
                this.ready = true;
                this.followingPath = false;
                this.moveTo(this.waypoints[this.waypointIndex].x, this.waypoints[this.waypointIndex].y);
            }
        }

        // Grows at 2.6 per second, about 0.35 s from 0.1; the offset 18 + 16*growth slides the
        // marble from 19.6 out to its resting 34.
        if (this.growth < 1.0F) {
            this.growth += 2.6F * dt;
            float shotCenterX = this.posX + this.recoilX;
            float shotCenterY = this.posY + this.recoilY;
            float offset;
            if (this.growth <= 1.0F) {
                this.marble.setScale(this.growth);
                offset = 34.0F + 16.0F * this.growth - 16.0F;
                this.marble.setPosition(shotCenterX + offset * this.dirX, shotCenterY + offset * this.dirY);
            } else {
                this.growth = 1.0F;
                this.marble.resetScale();
                this.marble.setPosition(shotCenterX + 34F * this.dirX, shotCenterY + 34F * this.dirY);
            }
        }

    }

    public void setMarbleColor(int kind) {
        this.marble.setKind(kind);
    }

    /**
     * The preview swatch sits 22 units behind the center along the aim, moved 8 back to roughly
     * center the 17-unit cell taken at colorIndex * 17 along the strip.
     */
    public void draw(SpriteBatch batch) {
        float x = this.posX - 22F * this.dirX - 8F;
        float y = this.posY - 22F * this.dirY - 8F;
        batch.draw(texture, x, y,
                regionX + this.colorIndex * 17,
                regionY,
                17, 17);
        this.shooterSprite.draw(batch);
        // Eyes show only during recoil, as two copies 15 units from the center at 2.9 and 0.24
        // radians past the angle.
        if (this.recoiling) {
            this.eyeSprite.setRotation(this.angle);
            float rad = (float) (Math.PI * this.angle / 180.0D);
            float rx = (float) (Math.cos(2.9F + rad) * 15.0D);
            float ry = (float) (Math.sin(2.9F + rad) * 15.0D);
            this.eyeSprite.setPosition(rx + (this.posX + this.recoilX) - this.eyeSprite.getWidth() / 2.0F, ry + (this.posY + this.recoilY) - this.eyeSprite.getHeight() / 2.0F);
            this.eyeSprite.draw(batch);
            rx = (float) (Math.cos(0.24F + rad) * 15.0D);
            ry = (float) (Math.sin(rad + 0.24F) * 15.0D);
            this.eyeSprite.setPosition(rx + (this.posX + this.recoilX) - this.eyeSprite.getWidth() / 2.0F, ry + (this.posY + this.recoilY) - this.eyeSprite.getHeight() / 2.0F);
            this.eyeSprite.draw(batch);
        }

        // The loaded marble is hidden while not ready.
        if (this.ready) {
            this.marble.draw(batch);
        }
    }

    /**
     * A request to become ready is ignored while travelling. Becoming ready from not ready reloads
     * so a new marble grows in; any other call cancels recoil and shows the marble at full scale.
     */
    public void setReady(boolean ready) {
        if (!ready || !this.followingPath) {
            if (ready && !this.ready) {
                this.reload();
            } else {
                this.recoiling = false;
                this.recoilY = 0.0F;
                this.recoilX = 0.0F;
                this.growth = 1.0F;
                this.marble.setScale(this.growth);
            }

            this.ready = ready;
        }
    }

    /**
     * A start y outside -10 to 590 is replaced with GameUtils.randomPosition results, written into
     * the caller's array.
     */
    public void setPath(Point[] path, int mode) {
        if (path[0].y < -10 || path[0].y > 590) {
            path[0].y = GameUtils.randomPosition(580);
            path[0].x = GameUtils.randomPosition(320);
        }

        this.waypoints = path;
        this.moveTo((float) path[0].x, (float) path[0].y);
        this.mode = mode;
        // Mode 1 aims along the first segment's normal on the side of (180, 290): for a segment
        // along +x with that point above, the cross product is positive, the angle flips to 180
        // degrees and the aim becomes (0, 1).
        if (mode == 1) {
            float dy = (float) (path[1].y - path[0].y);
            float dx = (float) (path[1].x - path[0].x);
            float angle = (float) Math.atan2(dy, dx);
            float ox = 180 - path[0].x;
            float oy = 290 - path[0].y;
            if (dx * oy - dy * ox > 0.0F) {
                angle = (float) (angle + Math.PI);
            }

            this.angle = (float) (180.0F * angle / Math.PI);
            this.shooterSprite.setRotation(this.angle);
            this.marble.setRotation(this.angle);
            this.dirX = (float) Math.cos(angle - 1.5707963267948966D);
            this.dirY = (float) Math.sin(angle - 1.5707963267948966D);
            this.placeSprites();
        }

        // A final aim at 100 units below the position: mode 0 gets angle 0 and aim (0, -1), while
        // other modes move onto the segment.
        this.aimAt(this.posX, this.posY - 100F);
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    /**
     * Clears any grab, then when idle: in mode 0 a touch on another waypoint starts travel there;
     * otherwise a touch on the shooter grabs it and any other touch aims.
     */
    public void press(float x, float y) {
        this.grabbed = false;
        if (!this.followingPath && !this.spinning) {
            if (this.mode == 0 && this.waypoints.length > 1) {
                for (int i = 0; i < this.waypoints.length; ++i) {
                    if (this.waypointIndex != i && this.isNear(x, y, (float) this.waypoints[i].x, (float) this.waypoints[i].y, this.shooterSprite.getRegionWidth() / 2)) {
                        this.aimAt((float) this.waypoints[i].x, (float) this.waypoints[i].y);
                        this.waypointIndex = i;
                        this.followingPath = true;
                        this.ready = false;
                        return;
                    }
                }
            }

            if (!this.isNear(x, y, this.posX, this.posY, this.shooterSprite.getRegionWidth() / 2)) {
                this.aimAt(x, y);
            } else {
                this.grabbed = true;
            }
        }

    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public float getPosX() {
        return this.posX;
    }

    /**
     * When idle, aims unless the touch is over the shooter, though outside mode 0 an ungrabbed
     * shooter follows even there; aiming drops a grab, so a swap needs the touch to stay on the
     * shooter.
     */
    public void drag(float x, float y) {
        if (!this.followingPath && !this.spinning && (!this.isNear(x, y, this.posX, this.posY, this.shooterSprite.getRegionWidth() / 2) || this.mode != 0 && !this.grabbed)) {
            if (this.grabbed) {
                this.grabbed = false;
            }

            this.aimAt(x, y);
        }

    }

    public float getPosY() {
        return this.posY;
    }

    /**
     * Clears ready and picks the jitter for wobble: 16 units in a random direction, with each part
     * truncated to whole units.
     */
    public void prepareShot() {
        this.ready = false;
        float angle = (float) (2.0D * (Math.PI * GameUtils.nextFloat()));
        this.jitterX = (byte) ((int) (Math.cos(angle) * 16D));
        this.jitterY = (byte) ((int) (Math.sin(angle) * 16D));
    }

    /**
     * The first 13 calls after startSpin do nothing; from the 14th on, each call turns the shooter
     * 60 degrees and shifts it by the same jitter.
     */
    public void wobble() {
        if (this.stepCount++ > 12) {
            this.angle += 60;
            this.shooterSprite.setRotation(this.angle);
            this.marble.setRotation(this.angle);
            this.moveTo(this.posX + (float) this.jitterX, this.posY + (float) this.jitterY);
        }

    }

    /**
     * Has no effect while already spinning; resets the wobble count and lets update run the spin.
     */
    public void startSpin() {
        if (!this.spinning) {
            this.spinning = true;
            this.ready = false;
            this.stepCount = 0;
            this.spinAngle = 0.0F;
        }

    }

    /**
     * Advances cyclically, e.g. index 2 of 3 wraps to 0, and starts travel; only mode 0 turns
     * toward the target.
     */
    public void nextWaypoint() {
        if (this.waypoints.length > 1 && !this.followingPath) {
            this.waypointIndex = (this.waypointIndex + 1) % this.waypoints.length;
            if (this.mode == 0) {
                this.aimAt((float) this.waypoints[this.waypointIndex].x, (float) this.waypoints[this.waypointIndex].y);
            }

            this.followingPath = true;
            this.ready = false;
        }

    }
}
