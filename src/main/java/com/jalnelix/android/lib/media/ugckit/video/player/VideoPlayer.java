/*
 * Each loadRes releases any earlier player and then prepares a new MediaPlayer asynchronously. The
 * prepared listener starts playback and begins a main-thread progress loop, which pause,
 * completion, errors and release stop and resume restarts. mediaPlayer, surface, callback and loop
 * are shared by all methods, and pause, resume and setLoop only reach a player once loadRes has
 * created one.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Plays one video file into a SurfaceTexture through Android's MediaPlayer, reporting preparation,
 * start, progress, end and errors to the config's callback. One player plays one config; release
 * frees it.
 */
public class VideoPlayer {
    /**
     * One progress report roughly every 100 ms, so about ten per second while playing.
     */
    private static final int PROGRESS_INTERVAL_MS = 100;

    public interface Callback {
        void onPrepared(int durationMs, int width, int height);

        void onProgress(int timeMs, boolean isEnd);

        void onStart();

        void onEnd();

        void onError(Exception e);
    }

    private final int width;
    private final int height;
    /**
     * Progress ticks are posted to the main looper, so onProgress from the loop runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loop;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Callback callback;

    /**
     * Reschedules itself only while the player is playing, so once playback pauses or ends the
     * chain stops after one more check.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                callback.onProgress(mediaPlayer.getCurrentPosition(), false);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * width and height are the pixel size of the target the video is drawn into.
     */
    public VideoPlayer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    public void loadRes(PlayConfig config) {
        // Frees the previous player and surface and drops pending ticks before anything new is
        // created.
        release();
        callback = config.callback != null ? config.callback : new Callback() {
            public void onPrepared(int durationMs, int width, int height) { }
            public void onProgress(int timeMs, boolean isEnd) { }
            public void onStart() { }
            public void onEnd() { }
            public void onError(Exception e) { }
        };
        // Sticky: once true through setLoop or any config, it stays true for later loads until
        // setLoop(false).
        loop = loop || config.loop;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            if (config.surfaceTexture != null) {
                // The buffer takes the size given to the constructor, not the video's own size.
                config.surfaceTexture.setDefaultBufferSize(width, height);
                surface = new Surface(config.surfaceTexture);
                player.setSurface(surface);
            }
            player.setDataSource(config.path);
            player.setLooping(loop);
            if (config.mute) {
                player.setVolume(0f, 0f);
            }
            player.setOnPreparedListener(mp -> {
                callback.onPrepared(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
                callback.onStart();
                handler.post(progressTask);
            });
            player.setOnCompletionListener(mp -> {
                handler.removeCallbacks(progressTask);
                callback.onProgress(mp.getDuration(), true);
                callback.onEnd();
            });
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            player.setOnErrorListener((mp, what, extra) -> {
                handler.removeCallbacks(progressTask);
                callback.onError(new IllegalStateException("video playback error " + what + "/" + extra));
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            // Set-up failures, such as a bad path in setDataSource, arrive here; the unprepared
            // player stays in mediaPlayer until release frees it.
            callback.onError(e);
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(progressTask);
        }
    }

    /**
     * Can be called repeatedly: the fields are nulled, so a second call only removes ticks again.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
