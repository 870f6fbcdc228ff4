/*
 * Hands this texture view's surface to a PlayerCore for video output as soon as the surface
 * exists, and keeps that surface so it can be released when the view's surface is destroyed. A
 * surface is stored only when a player is already set, so only surfaces handed to a player are
 * released. Size changes go straight to the superclass.
 */
package com.jalnelix.android.lib.media.mediakit.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.jalnelix.android.lib.media.mediakit.core.PlayerCore;

public class WDVideoPlayView extends TextureViewPlus {

    private PlayerCore player;
    private SurfaceTexture surfaceTexture;

    public WDVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(PlayerCore player) {
        this.player = player;
    }

    @Override
    protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        if (player != null) {
            player.setSurfaceTexture(surface);
            // Kept only inside the player check, so the destroy callback releases only a texture
            // that the player was given.
            surfaceTexture = surface;
        }
    }

    @Override
    protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Clearing the reference after release means a repeated destroy callback finds null
            // and does not release the same texture twice.
            surfaceTexture = null;
        }
    }


}
