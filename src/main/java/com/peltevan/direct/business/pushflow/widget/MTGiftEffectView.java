/*
 * Plays a gift effect video from a local file into a transparent TextureView child, sized to the
 * full or half available height. playEffect checks the file, raises a generation counter and waits
 * for three gates: a laid-out size, the height the effect's display mode needs, and a surface.
 * Surface, size and posted retries all funnel into scheduleStart, which dedupes per generation and
 * then runs startEffect. startEffect builds a fresh VideoPlayer for each request, and player
 * callbacks post back and compare player identity before onPlaybackFinished releases the player
 * and notifies the listener. Posted work re-checks generation, pendingEffect and released so stale
 * requests do nothing.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.mediakit.WDMediaKit;
import com.jalnelix.android.lib.media.ugckit.video.player.PlayConfig;
import com.jalnelix.android.lib.media.ugckit.video.player.VideoPlayer;

/**
 * 礼物特效播放视图。
 *
 * <p>全屏特效使用全部可用高度，其他特效使用一半高度。播放使用
 * {@link VideoPlayer}，每次播放都创建新的 player，
 * 播放结束后统一释放，不复用旧 player。</p>
 */
public class MTGiftEffectView extends FrameLayout {

    /**
     * Plain value holder for one request; isCurrentRequest compares instances by identity, not by
     * field values.
     */
    public static final class Effect {

        public final String path;

        /**
         * Only read by matchesMetadata, where normalizeDuration multiplies values from 1 to 999 by
         * 1000 before comparing with the decoded milliseconds.
         */
        public final int duration;

        /**
         * In matchesMetadata a decoded width equal to this value or to half of it counts as a
         * match; zero or less skips the width check.
         */
        public final int width;

        /**
         * Must equal the decoded height exactly in matchesMetadata unless it is zero or less.
         */
        public final int height;

        /**
         * Chooses the full available height (true) or half of it (false) in both onMeasure and
         * computeRenderHeight.
         */
        public final boolean fullScreen;

        public Effect(String path, int duration, int width, int height, boolean fullScreen) {
            this.path = path;
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.fullScreen = fullScreen;
        }
    }

    /**
     * Every callback runs on the main thread; onError can also come synchronously from playEffect
     * with a null effect.
     */
    public interface EffectListener {

        /**
         * Posted when the player reports start and is still the current player.
         */
        void onStart(Effect effect);

        /**
         * Delivered about 150 ms after the player is released, and only if no playEffect or
         * release happened in between.
         */
        void onEnd(Effect effect);

        /**
         * Receives either a validation error from playEffect or a start or playback error after
         * the 150 ms delay.
         */
        void onError(Effect effect, Exception e);
    }

    private TextureView textureView;
    private VideoPlayer player;
    private EffectListener listener;
    /**
     * The request being prepared or played; isCurrentRequest requires identity with it, and
     * finishPlayback and release clear it.
     */
    private Effect pendingEffect;
    /**
     * Set and cleared together with pendingEffect; read only for logs and as the fallback in
     * isFullScreen.
     */
    private Effect currentEffect;
    /**
     * Held from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; startEffect hands it to
     * the player as its render target.
     */
    private SurfaceTexture surfaceTexture;
    private boolean surfaceAvailable;
    /**
     * Starts true so surface or size events before the first playEffect never start playback.
     */
    private boolean released = true;
    /**
     * Raised by each playEffect and release; posted runnables capture it and do nothing once it
     * has moved on.
     */
    private int generation;
    /**
     * Generation whose start runnable is already queued, or -1; keeps the surface, size and
     * measurement triggers from queueing several starts for one request.
     */
    private int scheduledGeneration = -1;
    /**
     * Generation whose first frame already revealed the texture; -1 means the next updated frame
     * shows it.
     */
    private int firstFrameGeneration = -1;

    /**
     * Bridges TextureView surface events to the shared playback state; all callbacks arrive on the
     * UI thread.
     */
    private final TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    surfaceTexture = texture;
                    surfaceAvailable = true;
                    Log.d("MTGiftEffect",
                            "effect surface available size=" + width + "x" + height
                                    + ", surface=" + System.identityHashCode(texture)
                                    + ", generation=" + generation);
                    // A request that arrived before the surface existed starts here once the
                    // texture is ready.
                    if (pendingEffect != null && !released) {
                        scheduleStart(pendingEffect, generation, "surface-available");
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width,
                        int height) {
                    // Keeps the buffer matched to the new view size; startEffect sets the same
                    // size again before each player is built.
                    texture.setDefaultBufferSize(width, height);
                    Log.d("MTGiftEffect",
                            "effect surface size changed size=" + width + "x" + height
                                    + ", generation=" + generation
                                    + ", hasPlayer=" + (player != null)
                                    + ", pending=" + describeEffect(pendingEffect)
                                    + ", current=" + describeEffect(currentEffect));
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    Log.d("MTGiftEffect",
                            "effect surface destroyed surface=" + System.identityHashCode(texture)
                                    + ", generation=" + generation);
                    // The player draws into this texture, so it is released first; returning true
                    // lets the TextureView release the SurfaceTexture itself.
                    releaseCurrentPlayer();
                    surfaceTexture = null;
                    surfaceAvailable = false;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                    // The first frame of each generation makes the texture visible, so the alpha 0
                    // set at request time hides any stale buffer until the new video draws.
                    if (player != null && firstFrameGeneration != generation) {
                        firstFrameGeneration = generation;
                        showTexture("first-frame", generation);
                        Log.d("MTGiftEffect",
                                "effect first texture frame generation=" + generation);
                    }
                }
            };

    public MTGiftEffectView(Context context) {
        this(context, null);
    }

    public MTGiftEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTGiftEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Starts GONE and takes no clicks or focus; it becomes visible only while an effect is
     * requested or playing.
     */
    private void setupView(Context context) {
        setVisibility(GONE);
        setClickable(false);
        setFocusable(false);
        // Keep the texture filling this view; onMeasure decides whether the
        // visible effect occupies the full height or the lower half.
        textureView = new TextureView(context);
        // A non-opaque texture lets transparent pixels in the video show the views behind; alpha 0
        // keeps it hidden until the first frame.
        textureView.setOpaque(false);
        textureView.setAlpha(0f);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM);
        addView(textureView, params);
        textureView.setSurfaceTextureListener(surfaceListener);
        Log.d("MTGiftEffect", "effect view init, textureOpaque=false");
    }

    /**
     * Not moved to the main thread; whichever listener is set when a callback fires receives it.
     */
    public void setListener(EffectListener listener) {
        this.listener = listener;
        Log.d("MTGiftEffect", "effect listener changed, listenerNull=" + (listener == null));
    }

    /**
     * Calls from other threads re-post themselves; on the main thread the request is validated,
     * then made current, and starts as soon as size, display height and surface are all ready.
     */
    public void playEffect(Effect effect) {
        if (!isMainThread()) {
            Log.d("MTGiftEffect", "effect play switch to main thread, effect=" + describeEffect(effect));
            post(new Runnable() {
                @Override
                public void run() {
                    playEffect(effect);
                }
            });
            return;
        }
        // Bad input is reported at once and returns before any state changes, so an effect already
        // playing keeps going.
        if (effect == null || TextUtils.isEmpty(effect.path)) {
            reportFailure(effect,
                    new IllegalArgumentException("Effect localPath is empty"));
            return;
        }
        java.io.File effectFile = new java.io.File(effect.path);
        // A missing or zero-length file is rejected the same way, before the generation changes.
        if (!effectFile.exists() || effectFile.length() <= 0) {
            Log.d("MTGiftEffect", "effect play rejected by file, "
                    + describeEffect(effect) + ", " + describeFile(effectFile));
            reportFailure(effect,
                    new IllegalArgumentException("Effect file is unavailable: " + effect.path));
            return;
        }

        // Replacing pendingEffect and raising generation makes runnables from an earlier request
        // stale; for example with generation 3 going to 4, a queued retry that captured 3 now
        // fails isCurrentRequest.
        pendingEffect = effect;
        currentEffect = effect;
        released = false;
        final int nextGeneration = generation + 1;
        generation = nextGeneration;
        firstFrameGeneration = -1;
        // Hidden until this generation's first frame arrives, so the previous effect's last frame
        // is not shown.
        hideTexture("play-request", nextGeneration);
        Log.d("MTGiftEffect", "effect display mode request generation=" + nextGeneration
                + ", oldView=" + getWidth() + "x" + getHeight()
                + ", targetHeight=" + computeRenderHeight(effect)
                + ", hasPlayer=" + (player != null)
                + ", surfaceAvailable=" + surfaceAvailable
                + ", incoming=" + describeEffect(effect));
        // Re-measure immediately when fullScreen changes between requests.
        requestLayout();
        Log.d("MTGiftEffect", "effect play requested generation="
                + nextGeneration
                + ", view=" + getWidth() + "x" + getHeight()
                + ", surfaceAvailable=" + surfaceAvailable
                + ", textureAvailable=" + textureView.isAvailable()
                + ", attached=" + isAttachedToWindow()
                + ", " + describeEffect(effect)
                + ", " + describeFile(effectFile));
        // The view must be VISIBLE to be laid out, which the size checks below depend on.
        setVisibility(VISIBLE);

        // A view that was GONE usually still reports 0x0 here; the posted retry runs after layout
        // had a chance, and onSizeChanged may trigger scheduleStart too, with scheduledGeneration
        // dropping the duplicate.
        if (getWidth() <= 0 || getHeight() <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentRequest(effect, nextGeneration)) {
                        Log.d("MTGiftEffect", "effect waiting for measurement generation="
                                + nextGeneration
                                + ", view=" + getWidth() + "x" + getHeight());
                        scheduleStart(effect, nextGeneration, "measured");
                    }
                }
            });
            return;
        }
        // For example a parent 1920 high and a half-screen effect give a target of 960; if the
        // view still measures 1920 from a full-screen effect, the start waits for the new layout.
        if (!isDisplayModeReady(effect)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentRequest(effect, nextGeneration)) {
                        Log.d("MTGiftEffect", "effect waiting for display mode layout generation="
                                + nextGeneration
                                + ", view=" + getWidth() + "x" + getHeight()
                                + ", targetHeight=" + computeRenderHeight(effect));
                        scheduleStart(effect, nextGeneration, "display-mode-layout");
                    }
                }
            });
            return;
        }
        // Without a surface nothing is scheduled here; onSurfaceTextureAvailable resumes the
        // pending request.
        if (surfaceAvailable && surfaceTexture != null) {
            scheduleStart(effect, nextGeneration, "play");
        } else {
            Log.d("MTGiftEffect", "effect waiting for surface generation="
                    + nextGeneration);
        }
    }

    /**
     * Acts only on an existing player and leaves the request state alone; a failure in the player
     * is logged and swallowed.
     */
    public void pause() {
        if (!isMainThread()) {
            Log.d("MTGiftEffect", "effect pause switch to main thread, generation=" + generation);
            post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
            return;
        }
        Log.d("MTGiftEffect", "effect pause, hasPlayer=" + (player != null)
                + ", generation=" + generation);
        if (player != null) {
            try {
                player.pause();
            } catch (Exception e) {
                Log.w("MTGiftEffect", "pause failed", e);
            }
        }
    }

    /**
     * Resumes only while the view is VISIBLE, since finishPlayback and release hide the view when
     * they drop the player.
     */
    public void resume() {
        if (!isMainThread()) {
            Log.d("MTGiftEffect", "effect resume switch to main thread, generation=" + generation);
            post(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
            return;
        }
        Log.d("MTGiftEffect", "effect resume, hasPlayer=" + (player != null)
                + ", visible=" + (getVisibility() == VISIBLE)
                + ", generation=" + generation);
        if (player != null && getVisibility() == VISIBLE) {
            try {
                player.resume();
            } catch (Exception e) {
                Log.w("MTGiftEffect", "resume failed", e);
            }
        }
    }

    /**
     * Raising generation and setting released makes every queued start and every delayed
     * notification drop, so the listener gets no onEnd or onError for a released effect.
     */
    public void release() {
        if (!isMainThread()) {
            Log.d("MTGiftEffect", "effect release switch to main thread, generation=" + generation);
            post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
            return;
        }
        Log.d("MTGiftEffect", "effect release, generation=" + generation
                + ", current=" + describeEffect(currentEffect));
        pendingEffect = null;
        currentEffect = null;
        released = true;
        generation++;
        scheduledGeneration = -1;
        firstFrameGeneration = -1;
        hideTexture("release", generation);
        releaseCurrentPlayer();
        setVisibility(GONE);
    }

    /**
     * Dedupes by generation, then defers the real start to a later main-thread message posted on
     * the TextureView, where the request and surface are checked again.
     */
    private void scheduleStart(final Effect effect, final int generation, String reason) {
        if (!isCurrentRequest(effect, generation)) {
            Log.d("MTGiftEffect", "effect schedule ignored by stale request generation="
                    + generation + ", currentGeneration=" + this.generation
                    + ", released=" + released
                    + ", pendingSame=" + (pendingEffect == effect));
            return;
        }
        if (scheduledGeneration == generation) {
            Log.d("MTGiftEffect", "effect schedule ignored by duplicated generation="
                    + generation + ", reason=" + reason);
            return;
        }
        scheduledGeneration = generation;
        Log.d("MTGiftEffect", "effect start scheduled generation=" + generation
                + ", reason=" + reason
                + ", view=" + getWidth() + "x" + getHeight()
                + ", targetHeight=" + computeRenderHeight(effect)
                + ", fullScreen=" + effect.fullScreen
                + ", hasPlayer=" + (player != null)
                + ", surfaceAvailable=" + surfaceAvailable
                + ", textureAvailable=" + textureView.isAvailable()
                + ", effect=" + describeEffect(effect));
        textureView.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the checks so a later trigger for the same generation, such as
                // the surface arriving, can schedule again if this run only waits.
                scheduledGeneration = -1;
                if (!isCurrentRequest(effect, generation)) {
                    Log.d("MTGiftEffect", "effect scheduled start ignored generation="
                            + generation + ", currentGeneration=" + MTGiftEffectView.this.generation);
                    return;
                }
                // Besides the stored surface, the TextureView itself must report it is available
                // before a player is built.
                if (surfaceAvailable && surfaceTexture != null && textureView.isAvailable()) {
                    startEffect(effect, generation);
                } else {
                    Log.d("MTGiftEffect", "effect scheduled start waiting for surface generation="
                            + generation);
                }
            }
        });
    }

    /**
     * Size and display height are checked again because layout may have changed since scheduling;
     * any exception releases whatever player is current and reaches the listener as onError after
     * the delay.
     */
    private void startEffect(Effect effect, int generation) {
        try {
            final int width = getWidth();
            final int height = getHeight();
            if (width <= 0 || height <= 0) {
                Log.d("MTGiftEffect", "effect start waiting for layout generation="
                        + generation + ", view=" + width + "x" + height);
                return;
            }
            // The height is still wrong for this effect's mode, so layout is requested and the
            // start retried on a later message with the same generation.
            if (!isDisplayModeReady(effect)) {
                Log.d("MTGiftEffect", "effect start waiting for display mode size generation="
                        + generation + ", view=" + width + "x" + height
                        + ", targetHeight=" + computeRenderHeight(effect));
                requestLayout();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrentRequest(effect, generation)) {
                            scheduleStart(effect, generation, "display-mode-size");
                        }
                    }
                });
                return;
            }
            // The VideoPlayer below depends on the WDMediaKit context, so a context that cannot be
            // set becomes a start error.
            if (!ensureMediaKitContext()) {
                throw new IllegalStateException("WDMediaKit context is not initialized");
            }
            // At most one player per view: the previous one is released before the new one is
            // assigned, which also makes its queued callbacks fail their identity check.
            releaseCurrentPlayer();
            // The buffer and the VideoPlayer both take the view's pixel size, so the video renders
            // at the size it is shown.
            surfaceTexture.setDefaultBufferSize(width, height);
            Log.d("MTGiftEffect", "effect set buffer size generation=" + generation
                    + ", buffer=" + width + "x" + height
                    + ", expected=" + effect.width + "x" + effect.height
                    + "/" + effect.duration
                    + ", fullScreen=" + effect.fullScreen);

            final VideoPlayer newPlayer = new VideoPlayer(width, height);
            newPlayer.setLoop(false);
            player = newPlayer;
            // Reset so the first frame drawn by this player reveals the texture.
            firstFrameGeneration = -1;
            hideTexture("start-effect", generation);

            Log.d("MTGiftEffect", "effect player loading generation=" + generation
                    + ", render=" + width + "x" + height
                    + ", surface=" + System.identityHashCode(surfaceTexture)
                    + ", player=" + System.identityHashCode(newPlayer)
                    + ", " + describeEffect(effect));
            newPlayer.loadRes(new PlayConfig.Builder()
                    .setSurfaceTexture(surfaceTexture)
                    .setPath(effect.path)
                    .setLoop(false)
                    .setMute(false)
                    .setCallback(createPlayerCallback(newPlayer, effect, generation))
                    .build());
            Log.d("MTGiftEffect", "effect player loadRes called generation=" + generation);
        } catch (Exception e) {
            Log.w("MTGiftEffect", "effect start failed generation=" + generation
                    + ", " + describeEffect(effect), e);
            onPlaybackFinished(player, effect, generation, e);
        }
    }

    /**
     * Each callback captures its own player and generation; those that change view state post to
     * the main thread and first check the player is still current.
     */
    private VideoPlayer.Callback createPlayerCallback(
            final VideoPlayer player,
            final Effect effect,
            final int generation) {
        // One-element array as a mutable counter the anonymous class can update; it limits
        // progress logs to one per 500 ms, for example logging at 0, skipping 300 and logging at
        // 520.
        final int[] lastTimeMs = new int[] {-1};
        return new VideoPlayer.Callback() {
            @Override
            public void onPrepared(int durationMs, int width, int height) {
                Log.d("MTGiftEffect", "effect prepared generation=" + generation
                        + ", decoded=" + width + "x" + height
                        + ", duration=" + durationMs
                        + ", expected=" + effect.width + "x" + effect.height
                        + "/" + effect.duration
                        + ", metadataMatch=" + matchesMetadata(effect, durationMs, width, height));
            }

            @Override
            public void onProgress(int timeMs, boolean isEnd) {
                if (isEnd || lastTimeMs[0] < 0 || (timeMs - lastTimeMs[0]) >= 500) {
                    lastTimeMs[0] = timeMs;
                    Log.d("MTGiftEffect", "effect player process generation="
                            + generation + ", timeMs=" + timeMs
                            + ", end=" + isEnd
                            + ", view=" + getWidth() + "x" + getHeight()
                            + ", fullScreen=" + effect.fullScreen
                            + ", currentPlayer=" + (MTGiftEffectView.this.player == player));
                }
            }

            @Override
            public void onStart() {
                Log.d("MTGiftEffect", "effect player start callback generation=" + generation
                        + ", currentPlayer=" + (MTGiftEffectView.this.player == player));
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped if the player was replaced or released before this ran; a null
                        // listener is skipped.
                        if (MTGiftEffectView.this.player == player && listener != null) {
                            Log.d("MTGiftEffect", "effect notify start generation="
                                    + generation + ", " + describeEffect(effect));
                            listener.onStart(effect);
                        }
                    }
                });
            }

            @Override
            public void onEnd() {
                Log.d("MTGiftEffect", "effect player end callback generation=" + generation
                        + ", currentPlayer=" + (MTGiftEffectView.this.player == player));
                post(new Runnable() {
                    @Override
                    public void run() {
                        // release and releasePlayer null the field and startEffect replaces it, so
                        // a callback from an older player fails here and cannot end the current
                        // effect.
                        if (MTGiftEffectView.this.player != player) {
                            Log.d("MTGiftEffect", "effect end ignored by player mismatch generation="
                                    + generation);
                            return;
                        }
                        onPlaybackFinished(player, effect, generation, null);
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                Log.e("MTGiftEffect", "effect player error callback generation=" + generation
                        + ", currentPlayer=" + (MTGiftEffectView.this.player == player), e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (MTGiftEffectView.this.player != player) {
                            Log.d("MTGiftEffect", "effect error ignored by player mismatch generation="
                                    + generation);
                            return;
                        }
                        onPlaybackFinished(player, effect, generation, e);
                    }
                });
            }
        };
    }

    /** 播放结束后回收当前 player，并延迟 150ms 再通知监听器。 */
    private void onPlaybackFinished(VideoPlayer player,
            final Effect effect, final int generation, final Exception error) {
        // Cleanup is immediate, but the notice waits 150 ms and is dropped if generation changed;
        // for example if generation 5 ends and playEffect moves it to 6 within that time, onEnd
        // for 5 is never sent. A player from an earlier generation is only released, so the
        // newer request stays untouched.
        if (this.generation != generation) {
            releasePlayer(player);
            return;
        }
        finishPlayback(player, error == null ? "end" : "error");
        final long settleMs = 150L;
        Log.d("MTGiftEffect", "effect notify scheduled generation=" + generation
                + ", reason=" + (error != null ? "error" : "end")
                + ", settleMs=" + settleMs
                + ", " + describeEffect(effect));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (released || MTGiftEffectView.this.generation != generation
                        || listener == null) {
                    Log.d("MTGiftEffect", "effect notify ignored generation="
                            + generation
                            + ", reason=" + (error == null ? "end" : "error")
                            + ", currentGeneration=" + MTGiftEffectView.this.generation
                            + ", released=" + released
                            + ", listenerNull=" + (listener == null));
                    return;
                }
                if (error == null) {
                    Log.d("MTGiftEffect", "effect notify end generation=" + generation
                            + ", " + describeEffect(effect));
                    listener.onEnd(effect);
                } else {
                    Log.w("MTGiftEffect", "effect notify error generation=" + generation
                            + ", " + describeEffect(effect), error);
                    listener.onError(effect, error);
                }
            }
        }, settleMs);
    }

    /**
     * Releases the given player, clears both effect fields, hides the texture and the view; the
     * next playback needs a new playEffect.
     */
    private void finishPlayback(VideoPlayer player,
            String reason) {
        Log.d("MTGiftEffect", "effect finish playback, generation=" + generation
                + ", reason=" + reason
                + ", player=" + System.identityHashCode(player)
                + ", current=" + describeEffect(currentEffect));
        releasePlayer(player);
        pendingEffect = null;
        currentEffect = null;
        firstFrameGeneration = -1;
        hideTexture("finish-playback-" + reason, generation);
        setVisibility(GONE);
    }

    private void releaseCurrentPlayer() {
        releasePlayer(player);
    }

    /**
     * The field is cleared only when it refers to this player, so releasing an old player leaves a
     * newer current one in place; release errors are logged and swallowed.
     */
    private void releasePlayer(VideoPlayer player) {
        if (player == null) {
            Log.d("MTGiftEffect", "effect player release ignored, playerNull=true, generation="
                    + generation);
            return;
        }
        if (this.player == player) {
            this.player = null;
        }
        try {
            Log.d("MTGiftEffect", "effect player release generation=" + generation
                    + ", player=" + System.identityHashCode(player));
            player.release();
        } catch (Exception e) {
            Log.w("MTGiftEffect", "release failed", e);
        }
    }

    /**
     * Unlike onPlaybackFinished this reports synchronously, with no generation check or delay.
     */
    private void reportFailure(Effect effect, Exception e) {
        Log.w("MTGiftEffect", "effect playback failed, generation=" + generation
                + ", listenerNull=" + (listener == null)
                + ", " + describeEffect(effect), e);
        if (listener != null) {
            listener.onError(effect, e);
        }
    }

    /**
     * Passes the width through but forces an exact height: the full spec size for a full-screen
     * effect, otherwise half, for example 1600 available giving 800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean fullScreen = isFullScreen();
        // A spec size of 0 yields 0 height; with no pending or current effect isFullScreen is
        // false, so the half height applies.
        int displayHeight = availableHeight > 0 ? (fullScreen ? availableHeight : availableHeight / 2) : 0;
        int specHeight = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY);
        if (pendingEffect != null || getVisibility() == VISIBLE) {
            Log.d("MTGiftEffect", "effect onMeasure, availableHeight=" + availableHeight
                    + ", renderHeight=" + displayHeight
                    + ", fullScreen=" + fullScreen
                    + ", before=" + getWidth() + "x" + getHeight()
                    + ", hasPlayer=" + (player != null)
                    + ", pending=" + describeEffect(pendingEffect)
                    + ", current=" + describeEffect(currentEffect)
                    + ", widthSpecSize=" + MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, specHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("MTGiftEffect", "effect view size changed from=" + oldw + "x" + oldh
                + " to=" + w + "x" + h
                + ", generation=" + generation
                + ", hasPlayer=" + (player != null)
                + ", pending=" + describeEffect(pendingEffect)
                + ", current=" + describeEffect(currentEffect));
        // A new non-zero size can satisfy the size and display-height gates, so the pending
        // request is retried; scheduleStart rejects stale or duplicate calls.
        if (w > 0 && h > 0 && pendingEffect != null && !released) {
            scheduleStart(pendingEffect, generation, "view-size-changed");
        }
    }

    /**
     * A request is current only when all three hold: not released, the same instance pending and
     * the same generation.
     */
    private boolean isCurrentRequest(Effect effect, int generation) {
        return !released && pendingEffect == effect && this.generation == generation;
    }

    private boolean isFullScreen() {
        // pendingEffect wins; currentEffect is the fallback, and both are cleared together, so
        // with neither set the mode is half height.
        Effect target = pendingEffect != null ? pendingEffect : currentEffect;
        return target != null && target.fullScreen;
    }

    /**
     * One pixel of slack covers rounding between measurements; a target of 0 means no height is
     * known yet and counts as ready once the view has a size.
     */
    private boolean isDisplayModeReady(Effect effect) {
        int targetHeight = computeRenderHeight(effect);
        return getWidth() > 0 && getHeight() > 0
                && (targetHeight <= 0 || Math.abs(getHeight() - targetHeight) <= 1);
    }

    /**
     * Uses the parent's height less its padding and this view's margins, else the view's own
     * height, else 0; for example a parent 1081 high gives 1081 full screen or 540 half.
     */
    private int computeRenderHeight(Effect effect) {
        int containerHeight = getParent() instanceof View ? ((View) getParent()).getHeight()
                - ((View) getParent()).getPaddingTop() - ((View) getParent()).getPaddingBottom() : 0;
        if (containerHeight > 0 && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            containerHeight -= lp.topMargin + lp.bottomMargin;
        }
        if (containerHeight <= 0) {
            containerHeight = getHeight();
        }
        if (containerHeight <= 0) {
            return 0;
        }
        return effect.fullScreen ? containerHeight : containerHeight / 2;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Alpha is changed instead of visibility, so the TextureView stays laid out while its content
     * is hidden.
     */
    private void hideTexture(String reason, int generation) {
        if (textureView == null) {
            return;
        }
        boolean changed = textureView.getAlpha() != 0f;
        if (changed) {
            textureView.setAlpha(0f);
        }
        Log.d("MTGiftEffect", "effect texture frame hidden, reason=" + reason
                + ", generation=" + generation
                + ", changed=" + changed);
    }

    /**
     * Only changes and logs when the texture is not already fully visible, so repeated first-frame
     * calls are cheap.
     */
    private void showTexture(String reason, int generation) {
        if (textureView != null && textureView.getAlpha() != 1f) {
            textureView.setAlpha(1f);
            Log.d("MTGiftEffect", "effect texture frame shown, reason=" + reason
                    + ", generation=" + generation
                    + ", view=" + getWidth() + "x" + getHeight()
                    + ", current=" + describeEffect(currentEffect));
        }
    }

    /**
     * Initialises WDMediaKit lazily with the application context when one exists, and reports
     * whether a context is set afterwards.
     */
    private boolean ensureMediaKitContext() {
        if (WDMediaKit.getContext() != null) {
            return true;
        }
        Context context = getContext();
        if (context == null) {
            Log.w("MTGiftEffect", "effect init mediakit skipped, view context is null");
            return false;
        }
        WDMediaKit.getInstance().init(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
        boolean ready = WDMediaKit.getContext() != null;
        Log.d("MTGiftEffect", "effect init mediakit context, contextReady=" + ready);
        return ready;
    }

    /**
     * Release runs before super, so a view leaving the window drops its player and request; after
     * reattaching, a new playEffect is needed.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d("MTGiftEffect", "effect detached from window, generation=" + generation);
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Used only to build log messages; a null effect is handled.
     */
    private String describeEffect(Effect effect) {
        if (effect == null) {
            return "effect=null";
        }
        return "path=" + effect.path
                + ", videoLength=" + effect.duration
                + ", videoWidth=" + effect.width
                + ", videoHeight=" + effect.height
                + ", fullScreen=" + effect.fullScreen;
    }

    /**
     * Used only in logs; reads the file state again on each call.
     */
    private String describeFile(java.io.File file) {
        return "fileExists=" + file.exists()
                + ", fileLength=" + file.length()
                + ", fileCanRead=" + file.canRead();
    }

    /**
     * Used only for logging in onPrepared; for example width 1080, height 1920, duration 5 against
     * a decoded 540x1920 at 5020 ms matches, since half the width fits and 5000 ms is within 1000.
     */
    private boolean matchesMetadata(Effect effect, int decodedDurationMs,
            int decodedWidth, int decodedHeight) {
        boolean sizeMatches = (effect.height <= 0 || effect.height == decodedHeight)
                && (effect.width <= 0 || effect.width == decodedWidth
                || effect.width / 2 == decodedWidth);
        int expectedDurationMs = normalizeDuration(effect.duration);
        boolean durationMatches = expectedDurationMs <= 0
                || Math.abs(expectedDurationMs - decodedDurationMs) <= 1000;
        return sizeMatches && durationMatches;
    }

    /**
     * Zero or less gives 0, which turns the duration check off; 1 to 999 is multiplied by 1000, so
     * 5 becomes 5000, while 4800 stays 4800.
     */
    private int normalizeDuration(int duration) {
        if (duration <= 0) {
            return 0;
        }
        return duration < 1000 ? duration * 1000 : duration;
    }
}
