/*
 * Shows the current music name as a scrolling marquee next to a status label, and subscribes to
 * PlaybackDispatcher events while attached. The listener is registered on attach and removed on
 * detach, so a panel that is detached and then reattached receives playback callbacks again.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.video.playback.PlaybackDispatcher;
import com.jalnelix.android.lib.media.ugckit.video.playback.PlaybackDispatcher.PlaybackListener;

public class MusicPlayerPanel extends FrameLayout {

    private TextView musicNameView;
    private TextView musicStatusView;
    private ImageView lineView;

    public MusicPlayerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public MusicPlayerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_music_player, this);
        musicNameView = findViewById(R.id.tv_music_name);
        musicStatusView = findViewById(R.id.tv_music_status);
        lineView = findViewById(R.id.iv_line);

        musicStatusView.setText("暂停");

        // A marquee only scrolls on a single-line TextView that is selected or focused, hence
        // setSingleLine and setSelected next to the ellipsize mode; a repeat limit of -1 scrolls
        // forever.
        musicNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        musicNameView.setMarqueeRepeatLimit(-1);
        musicNameView.setSelected(true);
        musicNameView.setFocusable(true);
        musicNameView.setFocusableInTouchMode(true);
        musicNameView.setSingleLine(true);
        musicNameView.setHorizontallyScrolling(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlaybackDispatcher.getInstance().addPlaybackListener(playbackListener);
    }

    /**
     * Unregisters here as well as in onDetachedFromWindow, so either path drops the subscription.
     */
    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
        PlaybackDispatcher.getInstance().removePlaybackListener(playbackListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlaybackDispatcher.getInstance().removePlaybackListener(playbackListener);
    }

    private PlaybackListener playbackListener = new PlaybackListener() {

        @Override
        public void onStarted(Object source) {


        }

        @Override
        public void onPaused(Object source) {
        }

        @Override
        public void onResumed(Object source) {

        }

        @Override
        public void onStopped(Object source) {

        }
    };
}
