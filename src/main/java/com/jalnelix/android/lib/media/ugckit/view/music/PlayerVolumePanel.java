/*
 * Two sliders for mixing the original video sound and the added music. On construction it sets up
 * the sliders by whether the player has original sound and seeds them from the VolumeConfig in
 * VolumeConfigHolder, creating and storing one if none exists. Every slider move goes straight to
 * PlayerController as a 0 to 1 volume. Each time the panel becomes visible it rereads that config,
 * and if no music path is set it disables the music slider at zero.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.VolumeConfigHolder;
import com.jalnelix.android.lib.media.ugckit.config.VolumeConfig;
import com.jalnelix.android.lib.media.ugckit.video.player.PlayerController;
import com.jalnelix.android.lib.media.ugckit.view.WDSeekBar;

public class PlayerVolumePanel extends FrameLayout {

    private ImageView closeButton;
    private ImageView doneButton;
    private WDSeekBar videoVolumeBar;
    private WDSeekBar musicVolumeBar;

    private float musicVolume;
    private float videoVolume;

    public PlayerVolumePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVolumePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdv_layout_volume_view, this);
        closeButton = findViewById(R.id.iv_close);
        doneButton = findViewById(R.id.iv_done);
        videoVolumeBar = findViewById(R.id.layout_video_volume);
        musicVolumeBar = findViewById(R.id.layout_music_volume);

        musicVolumeBar.setLabelValue("音乐", 0);

        // Whether the player reports original sound; this decides which slider is enabled and
        // whether the stored video volume is kept.
        boolean isMusicMakerId = PlayerController.getInstance().hasOriginalSound();
        if (isMusicMakerId) {
            videoVolumeBar.setSeekEnabled(true);
            videoVolumeBar.setLabelValue("原声", 100);
            videoVolumeBar.setTrackDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_style));
            videoVolumeBar.setThumbDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_thumb));
        } else {
            videoVolumeBar.setSeekEnabled(false);
            videoVolumeBar.setLabelValue("原声", 0);
            videoVolumeBar.setTrackDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_unable_style));
            videoVolumeBar.setThumbDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_unable_thumb));
        }
        VolumeConfig config = VolumeConfigHolder.getInstance().getVolumeConfig();
        if (config != null) {
            // Without original sound the stored video volume is overwritten with 0 before it is
            // shown.
            config.setVideoVolume(isMusicMakerId ? config.getVideoVolume() : 0);
            // Volumes are stored as fractions and shown as percents: 0.8 becomes indicator 80, and
            // the cast truncates, so 0.555 shows 55.
            videoVolumeBar.showIndicatorAt(((int) (config.getVideoVolume() * 100)), false);
            musicVolumeBar.showIndicatorAt(((int) (config.getMusicVolume() * 100)),false);
        } else {
            // With no config yet, a default one is created, adjusted the same way and stored, but
            // the indicators are not moved to its values here.
            config = new VolumeConfig();
            config.setVideoVolume(isMusicMakerId ? config.getVideoVolume() : 0);
            VolumeConfigHolder.getInstance().setVolumeConfig(config);
        }

        videoVolumeBar.setProgressListener((type, percent, isCard) -> {
            // Percent to fraction: a slider at 50 sets volume 0.5f; dividing by 100f keeps this a
            // float division.
            PlayerController.getInstance().setVideoVolume(percent / 100f);
        });

        musicVolumeBar.setProgressListener((type, percent, isCard) -> {
            PlayerController.getInstance().setMusicVolume(percent / 100f);
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ignores visibility changes reported for ancestor views.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                VolumeConfig config = VolumeConfigHolder.getInstance().getVolumeConfig();
                // A missing config or empty music path means no music is selected, so the music
                // slider is locked at 0 with the disabled look.
                if (config == null || TextUtils.isEmpty(config.getMusicPath())) {
                    if (config != null) {
                        videoVolumeBar.updateIndicatorPosition(((int) (config.getVideoVolume() *100)));
                    }
                    musicVolumeBar.setEnabled(false);
                    musicVolumeBar.showIndicatorAt(0, false);
                    musicVolumeBar.setTrackDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_unable_style));
                    musicVolumeBar.setThumbDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_unable_thumb));

                    musicVolume = 0f;
                    // Fallback levels when there is no music: full video volume only if original
                    // sound exists.
                    videoVolume = PlayerController.getInstance().hasOriginalSound() ? 1f : 0f;
                } else {
                    musicVolumeBar.setEnabled(true);
                    musicVolumeBar.setTrackDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_style));
                    musicVolumeBar.setThumbDrawable(getResources().getDrawable(R.drawable.ugckit_seekbar_thumb));
                    // config is non-null here because the branch above catches null.
                    videoVolume = config.getVideoVolume();
                    musicVolume = config.getMusicVolume();
                    videoVolumeBar.showIndicatorAt(((int) (config.getVideoVolume() * 100)), false);
                    musicVolumeBar.showIndicatorAt(((int) (config.getMusicVolume() *100)), false);
                }
            }
        }
    }
}
