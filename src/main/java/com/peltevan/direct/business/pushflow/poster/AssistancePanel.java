/*
 * Controls the live room's assistance board for one live id: it switches the board on or off on
 * the server and fetches the board list to show in a dialog fragment. The on/off state is read
 * from and written to the shared PushSettings singleton. Only a successful server reply changes
 * that state, and the StatusListener is then told the new value. Closing asks for confirmation
 * first, while opening sends the request at once. Loading parses the reply into an
 * MTAssistanceBean and shows the dialog on the main thread, unless one is still added.
 */
package com.peltevan.direct.business.pushflow.poster;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.UiUtils;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTAssistanceBean;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.business.pushflow.widget.AssistanceDialogFragment;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.report.EventReporter;

import java.util.HashMap;

/**
 * 助力榜管理
 */
public class AssistancePanel {

    /**
     * Host used for dialogs, toasts, resources and the fragment manager for every call on this
     * object.
     */
    private MTBaseActivity activity;
    private PushSettings settings = PushSettings.getInstance();
    private long liveId;
    /**
     * Last dialog created by loadAssistanceList, kept so that a repeat load while it is still
     * added shows no second copy.
     */
    private AssistanceDialogFragment assistDialog;
    /**
     * May be null; every use is guarded, so a null listener only skips the notification.
     */
    private StatusListener listener;

    public AssistancePanel(MTBaseActivity activity, long id, StatusListener l) {
        this.activity = activity;
        this.liveId = id;
        this.listener = l;
    }

    /**
     * Reads the current state from PushSettings and requests the opposite one; nothing changes
     * locally until the server accepts it.
     */
    public void toggleAssistance() {
        //关闭助力榜
        if (settings.isAssistanceOpen()) {
            // Closing hides the board from the room, so it goes through a non-cancelable confirm
            // dialog, and only the positive button sends the request.
            new SimpleDialog.SimpleDialogBuilder(activity)
                    .setTitle("确定关闭助力榜？")
                    .setMessage("关闭后直播间将隐藏助力榜")
                    .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The state is read again at click time, so the request is the inverse
                            // of whatever PushSettings holds when the user confirms.
                            updateAssistanceStatus(!settings.isAssistanceOpen());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            //开启助力榜
            updateAssistanceStatus(!settings.isAssistanceOpen());
        }
    }

    //修改助力榜开关状态
    private void updateAssistanceStatus(final boolean show) {
        // The id goes as a decimal string and the state as "1" for on, "0" for off.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", "" + liveId);
        map.put("statue", show ? "1" : "0");
        ApiExecutor.getInstance().execute("live", "live.optionAssistStatue", "1.0"
                , map
                , null
                , new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        // The local flag is set only here, so a failed request leaves PushSettings
                        // and the listener untouched.
                        settings.setAssistanceOpen(show);
                        if (listener != null) {
                            listener.onStatusChanged(settings.isAssistanceOpen());
                        }
                        // The toast follows the state just stored; for example, show = false gives
                        // the closed message.
                        ToastUtil.show(activity, settings.isAssistanceOpen() ? "助力榜开启成功" : "助力榜关闭成功");
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // The text falls back from the error detail to its message and then to the
                        // generic network error string, so the toast is never empty.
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

    //拉取助力榜列表
    public void loadAssistanceList() {
        // Uses the same id format as the status request, and role is always sent as "1".
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", "" + liveId);
        map.put("role", "1");
        ApiExecutor.getInstance().execute("live", "live.getAssistList", "1.0"
                , map
                , null
                , new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        try {
                            // The reply is turned back into text and parsed into the bean; a parse
                            // failure goes to the catch below and shows nothing.
                            final MTAssistanceBean assistance = JSON.parseObject(obj.toJSONString(), MTAssistanceBean.class);
                            // Dialog work is posted to the main thread, so the fragment is shown
                            // there whatever thread this callback runs on.
                            UiUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A new dialog is made only when none exists or the last one
                                    // is no longer added, so a load while the dialog is open does
                                    // nothing.
                                    if (assistDialog == null || !assistDialog.isAdded()) {
                                        assistDialog = AssistanceDialogFragment.newInstance();
                                        assistDialog.setData(assistance, new AssistanceDialogFragment.AssistanceCallback() {
                                            @Override
                                            public void onNotice() {
                                                // The rules dialog is built on the activity, not the
                                                // fragment, and it closes only through its button.
                                                new SimpleDialog.SimpleDialogBuilder(activity)
                                                        .setTitle("助力榜规则")
                                                        .setMessage("1.每邀请一个好友进入直播间助力人数+1\n2.最低邀请1人即可上榜,重复邀请不计入\n注:公共榜单仅展示前50")
                                                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .setCancelable(false)
                                                        .show();
                                                //区块埋点
                                                EventReporter.report(null, 2101, "caption", new HashMap());
                                            }

                                            @Override
                                            public void onClose() {

                                            }
                                        });
                                        assistDialog.show(activity.getSupportFragmentManager(), "AssistanceShowDialog");
                                    }
                                }
                            });
                        } catch (Throwable e) {
                            // Errors here are only printed; the user gets no toast for a reply
                            // that cannot be parsed or shown.
                            e.printStackTrace();
                        }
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
     * Receives the new board state after each change the server accepts.
     */
    public interface StatusListener {
        void onStatusChanged(boolean enable);
    }
}
