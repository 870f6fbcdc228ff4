/*
 * Settings are assembled through the nested Builder and read directly by VideoPlayer.loadRes
 * through package-private fields; a setter left uncalled leaves null or false.
 */
package com.jalnelix.android.lib.media.ugckit.video.player;

import android.graphics.SurfaceTexture;

/**
 * What a VideoPlayer plays and where it draws.
 */
public class PlayConfig {
    /**
     * Null means loadRes sets no output surface on the player.
     */
    final SurfaceTexture surfaceTexture;
    final String path;
    /**
     * loadRes ORs this into the player's own loop flag, so false here cannot turn looping off.
     */
    final boolean loop;
    final boolean mute;
    /**
     * Null makes loadRes install a callback that ignores every event.
     */
    final VideoPlayer.Callback callback;

    private PlayConfig(Builder builder) {
        surfaceTexture = builder.surfaceTexture;
        path = builder.path;
        loop = builder.loop;
        mute = builder.mute;
        callback = builder.callback;
    }

    public static class Builder {
        private SurfaceTexture surfaceTexture;
        private String path;
        private boolean loop;
        private boolean mute;
        private VideoPlayer.Callback callback;

        public Builder setSurfaceTexture(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder setCallback(VideoPlayer.Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can go on to build further configs.
         */
        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
