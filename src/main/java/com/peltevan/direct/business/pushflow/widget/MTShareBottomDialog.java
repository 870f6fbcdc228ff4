/*
 * Shows a share sheet pinned to the bottom of the screen. Each row passes its tap to an optional
 * ShareListener and then closes the dialog through closeDialog. onCreateView reads the title and
 * isProxy arguments, wires up every row, and sets the mini-program mode and hint text from
 * AppState. onStart then stretches the window to full width at the bottom with a transparent
 * background. Each handler checks the listener for null, so a tap still dismisses the sheet when
 * no listener is present.
 */
package com.peltevan.direct.business.pushflow.widget;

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
import com.peltevan.direct.application.AppState;
import com.peltevan.direct.business.pushflow.util.ViewHelper;

public class MTShareBottomDialog extends MTBaseBottomDialog{

    //是否是小程序分享模式
    private boolean miniProgramMode = true;

    private String title = "";

    /**
     * Taken from the isProxy argument. When true, the URL share row and the dialog_share_view view
     * are hidden.
     */
    private boolean proxy = false;

    /**
     * Callbacks fired by the sheet's rows. The boolean given to the share and save callbacks is
     * the value of miniProgramMode at the moment of the tap.
     */
    public interface ShareListener {
        //是否拉起小程序
        void onFriendsShare(View v, boolean useMp);

        void onCircleShare(View v, boolean useMp);

        void onUrlShare(View v);

        void onCancel(View v);

        //保存
        void onSaveImage(View v, boolean useMp);
    }

    private ShareListener listener;

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the base onStart, when the dialog window is available. BOTTOM gravity with
     * MATCH_PARENT width gives a full-width sheet, and ColorDrawable(0) is fully transparent, so
     * only the layout's own background shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getBottomDialog().getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM; // 底部
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the dialog must be given an arguments
        // Bundle. Missing keys fall back to an empty title and false.
        title = getArguments().getString("title", "");
        proxy = getArguments().getBoolean("isProxy", false); //是否代开直播
        // Window features must be requested before the dialog's content is set, which is why this
        // runs while the view is being created.
        getBottomDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.live_bottom_dialog_share, container, false);
        ViewHelper.adapt(root);
        TextView tv_cancel = (TextView) root.findViewById(R.id.dialog_share_cancel);
        TextView title_tv = (TextView) root.findViewById(R.id.share_title_tv);
        // An empty title leaves the text defined in the layout unchanged.
        if (!title.isEmpty()) {
            title_tv.setText(title);
        }
        //取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(v);
                }
                closeDialog(root);
            }
        });
        //好友分享
        LinearLayout ll_friends = (LinearLayout) root.findViewById(R.id.dialog_share_friends);
        ll_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendsShare(v, miniProgramMode);
                }
                closeDialog(root);
            }
        });
        //朋友圈分享
        LinearLayout ll_circel = (LinearLayout) root.findViewById(R.id.dialog_share_circel);
        ll_circel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCircleShare(v, miniProgramMode);
                }
                closeDialog(root);
            }
        });
        //保存
        LinearLayout ll_save = (LinearLayout) root.findViewById(R.id.dialog_share_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveImage(v, miniProgramMode);
                }
                closeDialog(root);
            }
        });
        //分享链接
        LinearLayout ll_url = root.findViewById(R.id.dialog_share_url);
        View s_url = root.findViewById(R.id.dialog_share_view);
        ll_url.setOnClickListener(v->{
            onUrlClicked(root, v);
        });

        //分享渠道提示
        TextView mShareChannel = root.findViewById(R.id.share_channel_tv);
        // Enabled and exclusive gives miniProgramMode false and the exclusive-program hint.
        // Enabled but not exclusive gives true and the other hint. Disabled hides the hint and
        // keeps the default true.
        if (AppState.isMiniProgramEnabled()) {
            miniProgramMode = !AppState.isExclusiveMiniProgram();
            if (miniProgramMode) {
                mShareChannel.setText("分享至微店+小程序，修改请前往个人中心");
            } else {
                mShareChannel.setText("分享至专享小程序，修改请前往个人中心");
            }
            mShareChannel.setVisibility(View.VISIBLE);
        } else {
            mShareChannel.setVisibility(View.GONE);
        }

        // Proxy mode only hides these views; the URL row's click handler stays attached.
        if (proxy) {
            ll_url.setVisibility(View.GONE);
            s_url.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Called from the URL row's lambda. It notifies onUrlShare with the tapped view, then closes
     * the dialog using root.
     */
    private void onUrlClicked(View root, View view) {
        if (listener != null) {
            listener.onUrlShare(view);
        }
        closeDialog(root);
    }
}
