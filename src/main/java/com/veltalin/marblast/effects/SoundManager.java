/*
 * Plays short effects through one SoundPool and looping background music through one MediaPlayer,
 * both gated by the static soundEnabled flag. The static initializer reads that flag through
 * Settings and needs GameUtils.appContext ready; loadSounds must run before playSound or the
 * pause, resume and stop calls. currentMusic remembers the last requested track even while sound
 * is off, so toggleSound can start it when sound comes back on.
 */
package com.veltalin.marblast.effects;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.veltalin.marblast.GameUtils;
import com.veltalin.marblast.R;

public class SoundManager {
    private static int streamId;
    private static AudioManager audioManager;
    private static int currentMusic = -1;
    private static SoundPool soundPool;
    private static MediaPlayer music;
    public static boolean soundEnabled;
    private static int[] soundIds = new int[16];

    public static void loadSounds() {
        if (soundPool == null) {
            // At most 6 simultaneous streams on stream type 3, AudioManager.STREAM_MUSIC. Effects
            // fill soundIds 0 to 11, and playSound takes these indexes, not pool ids.
            soundPool = new SoundPool(6, 3, 10);
            soundIds[0] = soundPool.load(GameUtils.appContext, R.raw.fireball1, 0);
            soundIds[1] = soundPool.load(GameUtils.appContext, R.raw.rolling, 0);
            soundIds[2] = soundPool.load(GameUtils.appContext, R.raw.ballclick1, 0);
            soundIds[3] = soundPool.load(GameUtils.appContext, R.raw.ballsdestroyed1, 0);
            soundIds[4] = soundPool.load(GameUtils.appContext, R.raw.ballsdestroyed2, 0);
            soundIds[5] = soundPool.load(GameUtils.appContext, R.raw.ballsdestroyed3, 0);
            soundIds[6] = soundPool.load(GameUtils.appContext, R.raw.ballsdestroyed4, 0);
            soundIds[7] = soundPool.load(GameUtils.appContext, R.raw.ballsdestroyed5, 0);
            soundIds[8] = soundPool.load(GameUtils.appContext, R.raw.chime1, 0);
            soundIds[9] = soundPool.load(GameUtils.appContext, R.raw.gemvanishes, 0);
            soundIds[10] = soundPool.load(GameUtils.appContext, R.raw.fail, 0);
            soundIds[11] = soundPool.load(GameUtils.appContext, R.raw.ufo1, 0);
        }
    }

    public static void loadMusic(int resId) {
        // Reloads only for a new track or when no player exists; with sound off it records the
        // track but builds no player.
        if ((resId != currentMusic) || (music == null)) {
            releaseMusic();
            currentMusic = resId;
            if (soundEnabled) {
                music = MediaPlayer.create(GameUtils.appContext, resId);
                music.setLooping(true);
            }
        }
    }

    public static void pauseMusic() {
        if (music != null) {
            music.pause();
        }
    }

    public static void playSound(int soundIndex) {
        if (soundEnabled) {
            // Volume is the music stream's level as a fraction, e.g. 6 of 15 gives 0.4. Only the
            // latest stream id is kept, so pauseSounds, resumeSounds and stopSounds act on the
            // last effect played.
            float vol = (float) audioManager.getStreamVolume(3) / audioManager.getStreamMaxVolume(3);
            streamId = soundPool.play(soundIds[soundIndex], vol, vol, 0, 0, 1.0F);
        }
    }

    public static void resumeMusic() {
        if (music != null) {
            music.start();
        }
    }

    public static void playMusic(int resId) {
        loadMusic(resId);
        if ((soundEnabled) && (music != null)) {
            music.start();
        }
    }

    public static void playGameMusic() {
        playMusic(R.raw.gamebg);
    }

    public static void pauseSounds() {
        soundPool.pause(streamId);
    }

    public static void resumeSounds() {
        soundPool.resume(streamId);
    }

    public static void releaseMusic() {
        currentMusic = -1;
        if (music != null) {
            // A failing release is ignored; the reference is dropped either way.
            try {
                music.release();
            } catch (Exception e) {
                // ignore
            }
            music = null;
        }
    }

    public static void toggleSound() {
        soundEnabled = !soundEnabled;
        Settings.setSoundEnabled(soundEnabled);
        // Turning sound on again reuses a paused player for the same track, so the music resumes
        // instead of restarting.
        if (!soundEnabled) {
            pauseMusic();
        } else if (currentMusic >= 0) {
            playMusic(currentMusic);
        }
    }

    public static void stopSounds() {
        soundPool.pause(streamId);
        soundPool.stop(streamId);
    }

    static {
        soundEnabled = Settings.isSoundEnabled();
        audioManager = (AudioManager) GameUtils.appContext.getSystemService(Context.AUDIO_SERVICE);
    }
}
