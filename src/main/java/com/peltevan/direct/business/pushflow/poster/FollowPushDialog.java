/*
 * Shows the immediate-push dialog for one live id, with an auto-push switch and a button that asks
 * the server to push now. The switch flips PushSettings and the box at once and then sends the new
 * state. If the latest request fails, both go back to the last state the server accepted, which is
 * tracked with a request counter. show must run first, because it sets the activity, live id and
 * listener that every other method reads. The listener decides whether a push is allowed and is
 * told when the dialog is closed.
 */
package com.peltevan.direct.business.pushflow.poster;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.lib.design.widget.dialog.SafeDialog;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 立即推送Dialog
 */
public class FollowPushDialog {

    private MTBaseActivity activity;
    private PushSettings settings = PushSettings.getInstance();
    /**
     * Set in show; the failure callback writes to it, so it always refers to the most recently
     * shown dialog.
     */
    private CheckBox autoPushCheckBox;
    /**
     * The switch state the server last took, and the number of the latest switch request.
     */
    private boolean confirmedAutoPush;
    private int autoPushRequests;
    private long liveId;
    private FollowListener listener;

    /**
     * Each call builds a new dialog and overwrites activity, id and listener, so callbacks of
     * requests still pending use the new values.
     */
    public void show(MTBaseActivity the, long id, FollowListener cb) {
        this.activity = the;
        this.liveId = id;
        this.listener = cb;
        EventReporter.report("stream", 2201, "shopaddToFavorites", new HashMap());
        // The layout is set in onCreate, which Dialog.show runs, so the findViewById calls below
        // must come after show.
        final SafeDialog dialog = new SafeDialog(activity, R.style.peltevan_dialogstyle) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.mt_follow_dialog);
                // The width is 80% of the screen (for example, 1080 px gives 864), and the height
                // wraps the content.
                int width = (int) (DisplayUtils.getScreenWidth(activity) * 0.8);
                getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        };
        // Neither back nor a touch outside dismisses it; the close button is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.findViewById(R.id.live_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        autoPushCheckBox = dialog.findViewById(R.id.autopush_switch);
        autoPushCheckBox.setChecked(settings.isAutoPush());
        // Treats the stored setting as the server's state until a reply says otherwise.
        confirmedAutoPush = settings.isAutoPush();
        autoPushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic update: the setting and the box flip before the server answers, and
                // updateAutoPushStatus reads the new value.
                settings.setAutoPush(!settings.isAutoPush());
                autoPushCheckBox.setChecked(settings.isAutoPush());
                updateAutoPushStatus();
            }
        });

        TextView pushBtn = dialog.findViewById(R.id.push_btn);
        pushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener counts as not ready, so the button then only shows the toast.
                if (listener != null && listener.canPushNow()) {
                    //点击
                    EventReporter.report("stream", 2101, "immePush", new HashMap());
                    sendPush();
                } else {
                    ToastUtil.show(activity, "开播前无法使用，如果已开播请点击刷新按钮");
                }
            }
        });
    }

    //修改自动推送开关状态
    private void updateAutoPushStatus() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The report uses "1"/"2" for on/off, while the request below uses "1"/"0".
        map.put("nowtype", settings.isAutoPush() ? "1" : "2");
        EventReporter.report("stream", 2101, "autoPush", map);
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", "" + liveId);
        params.put("status", settings.isAutoPush() ? "1" : "0");
        // Captured so each callback knows which switch it answers. For example, with on as request
        // 1 then off as request 2, a failure of 1 rolls nothing back, and a failure of 2 returns
        // the switch to confirmedAutoPush.
        final boolean requested = settings.isAutoPush();
        final int request = ++autoPushRequests;
        ApiExecutor.getInstance().execute("live", "live.optionAutoPushStatue", "1.0"
                , params
                , null
                , new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // Any success, even an older one, updates the confirmed state; the box is
                        // left as it is.
                        confirmedAutoPush = requested;
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // Only the latest request's failure rolls back, to the state the server last
                        // took; an earlier failure leaves the switch to the later request.
                        if (request == autoPushRequests) {
                            settings.setAutoPush(confirmedAutoPush);
                            autoPushCheckBox.setChecked(confirmedAutoPush);
                        }
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = error.getMessage();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    private void sendPush() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", "" + liveId);
        // No local state changes; the outcome is only a toast.
        ApiExecutor.getInstance().execute("live", "live.sendConcernPush", "1.0"
                , map
                , null
                , new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        ToastUtil.show(activity, "推送成功");
                    }

                    @Override
                    public void onFail(ApiError error) {
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = error.getMessage();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Supplied by the caller of show; canPushNow gates the push button.
     */
    public interface FollowListener {
        void onCloseClick();

        boolean canPushNow();
    }
}
