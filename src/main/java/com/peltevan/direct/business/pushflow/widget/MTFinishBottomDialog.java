/*
 * Shows a bottom control sheet for a live stream with cancel, start, pause, leave and stop
 * actions. Each click logs an action with the live id and status, calls closeDialog, and then
 * calls the matching FinishActionListener method. The paused flag decides which of the play and
 * pause buttons is visible. A value set before the view exists is applied in onCreateView, and
 * setPaused updates the buttons afterwards. A page view and an event are tracked every time the
 * view is created.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.StatTracker;
import com.peltevan.direct.business.pushflow.util.ViewHelper;
import com.peltevan.direct.library.util.AnalyticsUtil;

import java.util.Map;

public class MTFinishBottomDialog extends MTBaseBottomDialog {

    private LinearLayout playButton;
    private LinearLayout pauseButton;
    private StatTracker analytics = StatTracker.getInstance();

    /**
     * With the default false, the play button is shown and the pause button is hidden.
     */
    private boolean paused = false;


    private FinishActionListener listener;

    /**
     * Sets paused on this instance and on a separately created instance, which it returns with an
     * empty Bundle as arguments.
     */
    public MTFinishBottomDialog withPaused(boolean paused){
        this.paused = paused;
        Bundle arg = new Bundle();
        MTFinishBottomDialog dialog = new MTFinishBottomDialog();
        dialog.paused = paused;
        dialog.setArguments(arg);
        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Only gravity and width are changed, so the window keeps the height it already has.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup parent, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View root = inflater.inflate(R.layout.mt_bottom_dialog_finish, parent, false);
        ViewHelper.setupView(root);
        // Each tracking call gets its own fresh parameter map from buildStatParams.
        AnalyticsUtil.trackPageView(this, "直播控制弹层", buildStatParams());
        AnalyticsUtil.trackEvent(this, "直播控制弹层", "直播控制弹层", buildStatParams());

        TextView cancelText = (TextView) root.findViewById(R.id.dialog_finish_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is: log the click, request the close, then notify the listener. The
                // listener therefore runs after closeDialog was called, and a null listener only
                // closes the sheet.
                trackClick("取消");
                closeDialog(root);
                if(listener != null){
                    listener.onCancel(v);
                }
            }
        });

        playButton = (LinearLayout)root.findViewById(R.id.live_finish_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("开始直播");
                closeDialog(root);
                if(listener != null){
                    listener.onPlay(v);
                }
            }
        });

        pauseButton = (LinearLayout)root.findViewById(R.id.live_finish_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("暂停直播");
                closeDialog(root);
                if(listener != null){
                    listener.onPause(v);
                }
            }
        });

        // For example, paused = true hides the play button and shows the pause button, and false
        // does the reverse. setPaused repeats the same rule.
        if(paused){
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }else{
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

        LinearLayout leaveButton = (LinearLayout)root.findViewById(R.id.live_finish_outer);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("暂时离开");
                closeDialog(root);
                if(listener != null){
                    listener.onLeave(v);
                }
            }
        });

        LinearLayout stopButton = (LinearLayout)root.findViewById(R.id.live_finish_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("结束直播");
                closeDialog(root);
                if(listener != null){
                    listener.onStop(v);
                }
            }
        });

        return root;
    }

    /**
     * A new map is built on every call. liveId goes through AnalyticsUtil.putParam while
     * liveStatus is put directly, and both are fields from the base class.
     */
    private Map<String, Object> buildStatParams() {
        Map<String, Object> params = AnalyticsUtil.createParams();
        AnalyticsUtil.putParam(params, "liveId", liveId);
        params.put("liveStatus", liveStatus);
        return params;
    }

    private void trackClick(String action) {
        // Every click is logged under the same page name, with the button's label as the action.
        AnalyticsUtil.trackAction(this, "直播控制弹层", action, buildStatParams());
    }

    public void setListener(FinishActionListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;

        // Before onCreateView both buttons are null, so only the flag is stored and onCreateView
        // applies it later.
        if(playButton != null && pauseButton != null){
            if(paused){
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }else{
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * There is one callback per button, and each receives the clicked view.
     */
    public interface FinishActionListener{
        void onCancel(View view);
        void onLeave(View view);
        void onStop(View view);
        void onPlay(View view);
        void onPause(View view);
    }
}
