/*
 * Static helpers for the push-stream screen: two modal dialogs and a set of builders for H5 page
 * addresses. The OBS dialog shows the stream server address and key with copy-to-clipboard
 * buttons. It also has a checkbox whose click sends the new screen status to the
 * live.optionScreenStatus API; only once the server answers status 1 is that status written back
 * into the bean and into the small live view's render mode. The start-choice dialog hands the
 * user's pick to a StartChoiceListener. Each URL builder picks a base address by AppConfig
 * environment, passes it through ConfigManager under a url/h5/stream key, then appends query
 * values.
 */
package com.peltevan.direct.business.pushflow.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.module.MTAllBean;
import com.peltevan.direct.business.pushflow.widget.MTLiveSmallView;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.HashMap;

public class PushFlowHelper {

    /**
     * OBS设置
     */
    public static void showObsSettingDialog(Activity activity, final MTAllBean bean, final MTLiveSmallView liveView) {
        // The dialog needs the bean's live info both to fill its views and to update it later;
        // without it only a network hint toast is shown and no dialog opens.
        if (bean == null || bean.getLiveInfo() == null) {
            ToastUtil.show(activity, "网络似乎存在问题，请检查后重试");
        } else {
            final SafeDialog dialog = new SafeDialog(activity, R.style.peltevan_dialogstyle) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    setContentView(R.layout.mt_obs_setting_dialog);
                    // The dialog takes 80% of the screen width, cast down to int, so a 1080 px
                    // wide screen gives 864 px; its height follows the content.
                    int width = (int) (DisplayUtils.getScreenWidth(activity)
                            * 0.8);
                    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            };

            // Neither the back key nor a touch outside closes it, so the close view is the only
            // way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // show() must come before the findViewById calls below: the content view is set in
            // onCreate, which runs on the first show, and lookups made earlier would return null.
            dialog.show();

            final TextView hostTv = dialog.findViewById(R.id.obs_host_tv);
            TextView hostCopyTv = dialog.findViewById(R.id.obs_host_cp_tv);
            final TextView tokenTv = dialog.findViewById(R.id.obs_token_tv);
            TextView tokenCopyTv = dialog.findViewById(R.id.obs_token_cp_tv);

            // An empty address or key leaves the layout's own text in place, and the copy buttons
            // then copy that text instead.
            if(!TextUtils.isEmpty(bean.getLiveInfo().getObsStreamUrl())){
                hostTv.setText("" + bean.getLiveInfo().getObsStreamUrl());
            }
            if(!TextUtils.isEmpty(bean.getLiveInfo().getObsStreamToken())){
                tokenTv.setText("" + bean.getLiveInfo().getObsStreamToken());
            }

            hostCopyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clipboard errors are caught broadly and only printed, so a failed copy shows
                    // no toast.
                    try {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("OBS服务器地址", hostTv.getText().toString());
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);

                        ToastUtil.show(activity, "复制成功");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            tokenCopyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("OBS串流密钥", tokenTv.getText().toString());
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);

                        ToastUtil.show(activity, "复制成功");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.findViewById(R.id.live_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Any screen status other than 0 shows as checked.
            final CheckBox checkBox = dialog.findViewById(R.id.obs_h_switch_checkbox);
            if(bean.getLiveInfo().getScreenStatus() == 0){
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this click listener runs the checkbox has already toggled, so
                    // isChecked is the state the user asked for, not the old one.
                    final boolean isChecked = checkBox.isChecked();
                    HashMap<String, String> args = new HashMap<>();
                    args.put("id", "" + bean.getLiveInfo().getId());
                    // The requested state is sent as "1" or "0" with the live id; the bean is not
                    // touched until the server confirms.
                    args.put("screenStatus", isChecked ? "1" : "0");
                    ApiExecutor.getInstance().execute("live", "live.optionScreenStatus", "1.0",
                            args, null, new ApiCallbacks.Callback2<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // Prefixing "" turns a missing status into the string "null", so only
                            // an explicit status of 1 counts as success; status 0 and no status
                            // both revert the checkbox.
                            if(("" + result.getString("status")).equals("1")){
                                String message = null;
                                // On success the bean, the live view render mode and the checkbox
                                // end up in the same state: 1 for landscape on, 0 for off.
                                bean.getLiveInfo().setScreenStatus(isChecked ? 1 : 0);
                                message = isChecked ? "已开启横屏模式" : "已关闭横屏模式";
                                if(liveView != null){
                                    liveView.setRenderMode(isChecked ? 1 : 0);
                                }
                                ToastUtil.show(activity, message);
                            } else {
                                String message = null;
                                // Rejected by the server: flip the checkbox back to the state it
                                // had before the click.
                                checkBox.setChecked(!isChecked);
                                message = "操作失败";
                                ToastUtil.show(activity, message);
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            // On a failed request, undo the toggle, then show the first non-empty
                            // text among the error detail, the error message and the app's default
                            // network error string.
                            checkBox.setChecked(!isChecked);
                            String message = error.getDetail();
                            if (TextUtils.isEmpty(message)) {
                                message = error.getMessage();
                            }
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getResources().getString(R.string.ac_def_network_error_desc);
                            }
                            ToastUtil.show(activity, message);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        }
    }

    /**
     * 点击开始/暂不开始 选择弹窗
     */
    public static void showStartChoiceDialog(Activity activity, final MTAllBean bean,
                                 final StartChoiceListener listener) {
        if (bean == null || bean.getLiveInfo() == null) {
            ToastUtil.show(activity, "网络似乎存在问题，请检查后重试");
        } else {
            final SafeDialog dialog = new SafeDialog(activity, R.style.peltevan_dialogstyle) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    setContentView(R.layout.mt_push_flow_h_dialog);
                    int width = (int) (DisplayUtils.getScreenWidth(activity)
                            * 0.8);
                    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            };

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            TextView startBtn = dialog.findViewById(R.id.h_start_btn);
            TextView noStartBtn = dialog.findViewById(R.id.h_no_start_btn);

            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismissal and the callback both happen only when a listener was given;
                    // with a null listener the buttons do nothing and, since the dialog cannot be
                    // cancelled, it stays open.
                    if(listener != null){
                        dialog.dismiss();
                        listener.onStart();
                    }
                }
            });
            noStartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        dialog.dismiss();
                        listener.onNoStart();
                    }
                }
            });
        }
    }

    /**
     * Gets the choice from showStartChoiceDialog right after the dialog is dismissed, one method
     * per button click.
     */
    public interface StartChoiceListener{
        void onStart();

        void onNoStart();
    }

    /**
     * 获取钓鱼连接
     */
    public static String getDrawListUrl(String liveId, String liveType){
        String fishUrl = "";
        // The environment picks the fallback base: daily_env and pre_env get their own hosts, and
        // any other value gets the production host.
        fishUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/draw-list.html#/?liveId="
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/draw-list.html#/?liveId="
                : "https://www.shop.example/m/h5-live/draw-list.html#/?liveId=");
        // The environment base is handed to ConfigManager with the key path
        // url/h5/stream/liveDrawUrl, and the string it returns becomes the base the query is
        // appended to.
        fishUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, fishUrl,
                "url", "h5", "stream", "liveDrawUrl");
        // For example, liveId "123" and liveType "1" append "123&break=0&liveStatus=1", so the
        // base must end ready to take the id value.
        fishUrl = fishUrl + liveId + "&break=0&liveStatus=" + liveType;
        return fishUrl;
    }

    /**
     * 获取钓鱼连接
     */
    public static String getDrawListBreakUrl(String liveId, String liveType){
        String fishUrl = "";
        fishUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/draw-list.html#/?liveId="
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/draw-list.html#/?liveId="
                : "https://www.shop.example/m/h5-live/draw-list.html#/?liveId=");
        fishUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, fishUrl,
                "url", "h5", "stream", "liveDrawUrl");
        // Built the same way as getDrawListUrl, but with break=1 instead of break=0.
        fishUrl = fishUrl + liveId + "&break=1&liveStatus=" + liveType;
        return fishUrl;
    }

    /**
     * 获取红包连接
     */
    public static String getCreateRedpacketUrl(String liveId, String liveType){
        String redpacketUrl = "";
        redpacketUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/create-redpacket.html?liveId="
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/create-redpacket.html?liveId="
                : "https://www.shop.example/m/h5-live/create-redpacket.html?liveId=");
        // The base is looked up under the key path url/h5/stream/redpacketUrl.
        redpacketUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, redpacketUrl,
                "url", "h5", "stream", "redpacketUrl");
        // Only the id and break=0 go on the end; for example, liveId "123" gives the base plus
        // "123&break=0".
        redpacketUrl = redpacketUrl + liveId + "&break=0";
        return redpacketUrl;
    }

    /**
     * 获取红包连接
     */
    public static String getCreateRedpacketBreakUrl(String liveId, String liveType){
        String redpacketUrl = "";
        redpacketUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/create-redpacket.html?liveId="
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/create-redpacket.html?liveId="
                : "https://www.shop.example/m/h5-live/create-redpacket.html?liveId=");
        redpacketUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, redpacketUrl,
                "url", "h5", "stream", "redpacketUrl");
        // Differs from getCreateRedpacketUrl only by break=1.
        redpacketUrl = redpacketUrl + liveId + "&break=1";
        return redpacketUrl;
    }

    /**
     * 设置红包状态
     */
    public static void setRedpacketStatus(String redpacketStatus, TextView statusTv){
        if(statusTv == null){
            return;
        }
        // Comparing with the constant first keeps a null status from throwing; null or any unknown
        // code shows the not-configured text.
        String message = "未配置";
        // 0：未开始  1：抢包中 2：抢包完
        if ("0".equals(redpacketStatus)) {
            message = "等待开抢";
        } else if ("1".equals(redpacketStatus)) {
            message = "疯抢中";
        } else if ("2".equals(redpacketStatus)) {
            message = "已抢完";
        } else {
            message = "未配置";
        }
        statusTv.setText(message);
    }

    /**
     * 获取红包信息连接
     */
    public static String getRedpacketInfoUrl(String liveId, String liveType, String activityId){
        String redpacketInfoUrl = "";
        // This base already carries type=2 and break=1, so only activityId is appended to it.
        redpacketInfoUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/redpacket-list.html?type=2&break=1&activityId="
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/redpacket-list.html?type=2&break=1&activityId="
                : "https://www.shop.example/m/h5-live/redpacket-list.html?type=2&break=1&activityId=");
        // The base is looked up under the key path url/h5/stream/redpacketInfoUrl.
        redpacketInfoUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, redpacketInfoUrl,
                "url", "h5", "stream", "redpacketInfoUrl");
        redpacketInfoUrl = redpacketInfoUrl + activityId;
        return redpacketInfoUrl;
    }

    /**
     * 评论黑名单
     */
    public static String getCommentBlacklistUrl(){
        String blacklistUrl = "";
        // No query is appended here; the result is the configured or environment address under the
        // key blackListUrl.
        blacklistUrl = AppConfig.getEnv().equals("daily_env") ? "https://www.daily.shop.example/m/h5-live/comment-blacklist.html"
                : (AppConfig.getEnv().equals("pre_env") ? "https://www.pre.shop.example/m/h5-live/comment-blacklist.html"
                : "https://www.shop.example/m/h5-live/comment-blacklist.html");
        blacklistUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, blacklistUrl,
                "url", "h5", "stream", "blackListUrl");
        return blacklistUrl;
    }
}
