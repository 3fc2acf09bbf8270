package com.veltalin.marblast;

import com.veltalin.marblast.effects.Marble;
import com.veltalin.marblast.effects.MarbleChain;
import com.veltalin.marblast.effects.OptionPanel;
import com.veltalin.marblast.effects.Shooter;
import com.veltalin.marblast.levelselect.LevelScreen;

import java.lang.reflect.Method;
import java.util.List;

/** Plays LevelScreen through real taps: aims each shot at a chain marble of the loaded colour. */
public class LevelBot {
    private final Harness app;

    public LevelBot(Harness app) {
        this.app = app;
    }

    public LevelScreen level() {
        return (LevelScreen) app.screen();
    }

    public int state() {
        return (Integer) Harness.get(level(), "state");
    }

    public OptionPanel dialog() {
        return (OptionPanel) Harness.get(level(), "dialog");
    }

    public Shooter shooter() {
        return (Shooter) Harness.get(level(), "shooter");
    }

    public int score() {
        return ((com.veltalin.marblast.effects.ScoreBoard) Harness.get(level(), "scoreBoard")).score;
    }

    /** Renders until the level is in play (state GAME) or maxSteps pass. */
    public void untilPlaying(int maxSteps) {
        for (int i = 0; i < maxSteps && state() != 3; i += 10) {
            app.steps(10);
        }
    }

    /** Renders without shooting until a dialog opens or maxSteps pass. */
    public void untilDialog(int maxSteps) {
        for (int i = 0; i < maxSteps && dialog() == null; i += 50) {
            app.steps(50);
        }
    }

    /** One shot at a pair of the loaded colour, else a swap to a pair, else at a marble of the loaded colour, else any. */
    public void shoot() {
        Shooter shooter = shooter();
        Marble target = target(shooter.getBallColor(), 1);
        if (target == null && target(shooter.getColorIndex(), 1) != null) {
            // swap to the next colour: a tap on the shooter itself
            app.tapWorld(shooter.getPosX(), shooter.getPosY());
            return;
        }
        if (target == null) {
            target = target(shooter.getBallColor(), 0);
        }
        if (target == null && target(shooter.getColorIndex(), 0) != null) {
            app.tapWorld(shooter.getPosX(), shooter.getPosY());
            return;
        }
        if (target == null) {
            target = target(-1, -1);
        }
        if (target != null) {
            app.tapWorld(target.getPosX(), target.getPosY());
        }
    }

    // the frontmost visible marble of that colour (-1: any) with at least minRank neighbours of its colour
    private Marble target(int color, int minRank) {
        Shooter shooter = shooter();
        Marble best = null;
        float bestPosition = -99999;
        for (MarbleChain first : (MarbleChain[]) Harness.get(level(), "marbleChains")) {
            for (MarbleChain chain = first; chain != null; chain = chain.next) {
                List<?> marbles = (List<?>) Harness.get(chain, "marbles");
                for (int i = 0; i < marbles.size(); i++) {
                    Marble m = (Marble) marbles.get(i);
                    if ((color >= 0 && m.getKind() != color) || m.getPosX() < 20 || m.getPosX() > 340 || m.getPosY() < 80 || m.getPosY() > 530
                            || Math.hypot(m.getPosX() - shooter.getPosX(), m.getPosY() - shooter.getPosY()) < 50) {
                        continue;
                    }
                    int kind = m.getKind();
                    int rank = (i > 0 && chain.getColor(i - 1) == kind ? 1 : 0) + (i + 1 < marbles.size() && chain.getColor(i + 1) == kind ? 1 : 0);
                    // minRank -1: the rearmost marble of any colour
                    float position = minRank < 0 ? -m.getFrameTime() : m.getFrameTime();
                    if (rank >= minRank && position > bestPosition && !blocked(m)) {
                        best = m;
                        bestPosition = position;
                    }
                }
            }
        }
        return best;
    }

    // another chain marble lies on the shot's way: mode 1 fires straight up from below the target
    private boolean blocked(Marble target) {
        Shooter shooter = shooter();
        float x0 = (Integer) Harness.get(shooter, "mode") == 1 ? target.getPosX() : shooter.getPosX(), y0 = shooter.getPosY();
        float dx = target.getPosX() - x0, dy = target.getPosY() - y0, length2 = dx * dx + dy * dy;
        for (MarbleChain first : (MarbleChain[]) Harness.get(level(), "marbleChains")) {
            for (MarbleChain chain = first; chain != null; chain = chain.next) {
                for (Object o : (List<?>) Harness.get(chain, "marbles")) {
                    Marble m = (Marble) o;
                    float t = Math.max(0, Math.min(1, ((m.getPosX() - x0) * dx + (m.getPosY() - y0) * dy) / length2));
                    if (m != target && m.getGroup() >= 0 && m.getFrameTime() >= 0
                            && Math.hypot(x0 + t * dx - m.getPosX(), y0 + t * dy - m.getPosY()) < 30) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Shoots until a dialog opens or maxShots were fired. */
    public void play(int maxShots) {
        for (int shots = 0; shots < maxShots && dialog() == null; shots++) {
            if (state() == 3 && !(Boolean) Harness.get(level(), "levelClear") && !(Boolean) Harness.get(level(), "levelFailed")) {
                shoot();
            }
            app.steps(14);
        }
    }

    /** Plays until a dialog opens; the bot is no perfect player, so a game over is tried again, up to tries times in all. */
    public void win(int tries) {
        untilPlaying(3000);
        play(1500);
        for (int t = 1; t < tries && dialog() != null && dialog().getTag() == 13; t++) {
            choose(14);
            untilPlaying(3000);
            play(1500);
        }
    }

    /** A real tap on the dialog entry with this id, at the middle of where the panel's own hit test reports it. */
    public void choose(int id) {
        OptionPanel panel = dialog();
        float minX = 999, maxX = -1, minY = 999, maxY = -1;
        try {
            Method selectAt = OptionPanel.class.getDeclaredMethod("selectAt", float.class, float.class);
            selectAt.setAccessible(true);
            for (int y = 0; y < 633; y += 3) {
                for (int x = 0; x < 360; x += 3) {
                    selectAt.invoke(panel, (float) x, (float) y);
                    if ((Integer) Harness.get(panel, "selectedIndex") == id) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            selectAt.invoke(panel, -1f, -1f);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (maxX < 0) {
            throw new AssertionError("no entry " + id + " in the dialog");
        }
        app.tapWorld((minX + maxX) / 2, (minY + maxY) / 2);
    }
}
