package com.veltalin.marblast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

import host.GlThreadDriver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MarblastActivity under Robolectric with the GL-thread stand-in and drives it like a person. */
public class Harness implements AutoCloseable {
    public final ActivityController<MarblastActivity> controller;
    public final MarblastActivity activity;
    public final GlThreadDriver gl;

    public Harness() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        controller = Robolectric.buildActivity(MarblastActivity.class).setup();
        activity = controller.get();
        gl = new GlThreadDriver(activity);
        gl.surfaceReady();
        frames(3);
    }

    public Game game() {
        return (Game) activity.getApplicationListener();
    }

    public Screen screen() {
        return game().getScreen();
    }

    /** Renders n frames in real time (about 20 ms apart) and runs what they posted to the UI thread. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            gl.frames(1, 20);
            idle();
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at screen pixels (y down), delivered at the next frame. */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    public void drag(float x0, float y0, float x1, float y1, int steps) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        frames(1);
        for (int i = 1; i <= steps; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
            frames(1);
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 10, MotionEvent.ACTION_UP, x1, y1, 0));
        frames(2);
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** Renders n frames of a fixed 1/50 s on the GL thread, without input (LevelScreen caps frames there). */
    public void steps(int n) {
        gl.onGlThread(() -> {
            for (int i = 0; i < n; i++) {
                screen().render(1 / 50f);
            }
        });
        idle();
    }

    /** A tap at a point of LevelScreen's world (360 wide, 633 high, y up). */
    public void tapWorld(float x, float y) {
        tap(x * 480 / 360f, 800 - y * 800 / 633f);
    }

    /** A private field's value; a Class as target reads its static field. */
    public static Object get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            while (java.util.Arrays.stream(type.getDeclaredFields()).noneMatch(d -> d.getName().equals(name))) {
                type = type.getSuperclass();
            }
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        gl.whileRendering(() -> controller.pause().stop().destroy());
        gl.close();
    }
}
