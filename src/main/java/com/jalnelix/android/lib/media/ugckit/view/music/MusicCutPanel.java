/*
 * Panel for choosing where music playback starts by dragging a waveform bar. The bar reports
 * progress as a percentage, and each change becomes a millisecond offset into the
 * PlayerController's current track. That offset is clamped, shown as mm:ss in the start label and
 * sought to, and touch-down pauses playback. The player singleton is the shared state: duration
 * and position are read from it rather than stored here.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.video.player.PlayerController;
import com.jalnelix.android.lib.media.ugckit.view.music.view.WaveformSeekBar;

public class MusicCutPanel extends FrameLayout {

    private ImageView closeButton;
    private ImageView doneButton;

    private WaveformSeekBar waveformSeekBar;
    private TextView musicTimeView;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Player position captured each time the panel becomes visible.
     */
    private int playPosition;

    public MusicCutPanel(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicCutPanel(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdv_layout_audio_cut_view, this);
        closeButton = findViewById(R.id.iv_close);
        doneButton = findViewById(R.id.iv_done);
        waveformSeekBar = findViewById(R.id.sb_audio_wave);
        musicTimeView = findViewById(R.id.tv_music_time);
        startTimeView = findViewById(R.id.tv_start);
        endTimeView = findViewById(R.id.tv_end);

        waveformSeekBar.setOnWaveformChangeListener(new WaveformSeekBar.OnWaveformChangeListener() {
            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                int duration = PlayerController.getInstance().getDuration();
                // progress is a float, so progress / 100 keeps the fraction; for a 60000 ms track
                // at progress 50 this gives 30000.
                int current = (int) (duration * (progress / 100));
                if (current < 0) {
                    current = 0;
                }
                // keep at least the last 3 seconds selectable
                if (current > duration - 3000) {
                    current = Math.max(0, duration - 3000);
                }

                // Converts to whole seconds, then splits them: 57000 ms becomes 57 s, minute 0,
                // sec 57, shown as "00:57"; 125000 ms shows "02:05".
                int sec = current / 1000;
                int minute = sec / 60;
                sec = sec % 60;
                startTimeView.setText(String.format("%02d", minute) + ":" + String.format("%02d", sec));

                // Seeks on every change, so the player follows the drag live.
                PlayerController.getInstance().seekTo(current);
            }

            @Override
            public void onStartTrackingTouch(float progress, boolean fromUser) {
                // Pausing on touch-down keeps playback from moving the position while the user
                // drags; nothing in this panel resumes it.
                PlayerController.getInstance().pause();
            }

            @Override
            public void onStopTrackingTouch(float progress, boolean fromUser) {
                // Repeats the change handler's math to set the final label but does not seek; the
                // seek comes only from onProgressChanged.
                int duration = PlayerController.getInstance().getDuration();
                int current = (int) (duration * (progress / 100));
                if (current < 0) {
                    current = 0;
                }
                if (current > duration - 3000) {
                    current = Math.max(0, duration - 3000);
                }

                int sec = current / 1000;
                int minute = sec / 60;
                sec = sec % 60;
                startTimeView.setText(String.format("%02d", minute) + ":" + String.format("%02d", sec));
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility events also arrive for ancestors; only this panel's own change is handled.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                playPosition = PlayerController.getInstance().getCurrentPosition();

            }
        }
    }

}
