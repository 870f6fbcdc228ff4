/*
 * Shows a bottom-anchored action panel with cancel, play or pause, outer-area and stop targets.
 * Each tap first closes the panel through dismissDialog on the inflated view, then passes the
 * tapped view to the FinishListener if one is set. The isPlaying flag decides which one of the
 * play and pause rows is visible. onCreateView applies it when the layout is built, and setPlaying
 * changes both the flag and, once the rows exist, their visibility. The listener is read at click
 * time, so setListener works whether it is called before or after the panel is shown.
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

import androidx.annotation.Nullable;

import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushSettings;

public class LiveFinishDialog extends BaseBottomDialog {
    private FinishListener listener;

    private PushSettings settings = PushSettings.getInstance();

    /**
     * true shows the pause row and hides the play row, and false does the reverse; onCreateView
     * and setPlaying both apply this same rule.
     */
    private boolean isPlaying = false;

    /**
     * Both rows stay null until onCreateView runs, which is why setPlaying checks them before
     * touching visibility.
     */
    private LinearLayout playLayout;
    private LinearLayout pauseLayout;

    /**
     * Sets isPlaying on the returned fragment, so the new dialog starts with the matching button;
     * setPlaying on the result can still change it later.
     */
    public LiveFinishDialog newInstance(boolean isPlaying) {
        Bundle arguments = new Bundle();
        LiveFinishDialog fragment = new LiveFinishDialog();
        fragment.isPlaying = isPlaying;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The window exists only once the dialog has started, so gravity, full width and the
     * transparent background are applied here rather than at creation; the transparent drawable
     * lets the layout's own background show at the edges.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, and
        // onCreateView runs before that happens, so the title bar is dropped here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.mt_bottom_dialog_finish, container, false);
        DialogStyler.styleView(contentView);

        TextView cancelTextView = contentView.findViewById(R.id.dialog_finish_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is dismissed even when no listener is set; the callback only follows
                // the dismissal.
                dismissDialog(contentView);
                if (listener != null) {
                    listener.onCancelClick(view);
                }
            }
        });

        playLayout = contentView.findViewById(R.id.live_finish_play);
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(contentView);
                if (listener != null) {
                    listener.onPlayClick(view);
                }
            }
        });

        pauseLayout = contentView.findViewById(R.id.live_finish_pause);
        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(contentView);
                if (listener != null) {
                    listener.onPauseClick(view);
                }
            }
        });

        // The row choice uses whatever isPlaying holds at inflation time, whether it came from
        // newInstance or from an earlier setPlaying call.
        if (isPlaying) {
            playLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
        }

        // A tap on the live_finish_outer view closes the panel just as the buttons do and reports
        // it through onOuterClick.
        LinearLayout outerLayout = contentView.findViewById(R.id.live_finish_outer);
        outerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(contentView);
                if (listener != null) {
                    listener.onOuterClick(view);
                }
            }
        });

        LinearLayout stopLayout = contentView.findViewById(R.id.live_finish_stop);
        stopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(contentView);
                if (listener != null) {
                    listener.onStopClick(view);
                }
            }
        });

        return contentView;
    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    /**
     * There is one callback per clickable area, and each receives the view that was clicked after
     * dismissDialog has already been called.
     */
    public interface FinishListener {
        public void onCancelClick(View view);

        public void onPlayClick(View view);

        public void onPauseClick(View view);

        public void onOuterClick(View view);

        public void onStopClick(View view);
    }

    /**
     * Before onCreateView only the flag is stored, and the rows pick it up at inflation;
     * afterwards, setPlaying(true) hides the play row and shows the pause row at once.
     */
    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (playLayout == null || pauseLayout == null) {
            return;
        }

        if (this.isPlaying) {
            playLayout.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.VISIBLE);
        } else {
            playLayout.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
        }
    }
}
