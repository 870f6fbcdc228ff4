/*
 * Builds the bottom tools sheet for a live push screen: a set of tiles (beauty, lamp, mirror,
 * camera, announcement, reconnect, assistance, follow, red packet, black list, admin) whose taps
 * are forwarded to a ToolsListener given through setListener, after which the sheet dismisses
 * itself. onCreateView reads each tile's on/off state once, from the PushSettings singleton or,
 * for beauty, from XMagicSharedStorage. Beauty, lamp and mirror are repainted again after their
 * listener call. When liveStatus is 1, the red packet tile is hidden and the v2 admin and black
 * list tiles take the place of the originals. onStart pins the window to the bottom at full width.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.wdutils.DisplayUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.library.report.EventReporter;
import com.tencent.xmagic.XMagicSharedStorage;

import java.util.HashMap;
import java.util.Map;

public class LiveToolsDialog extends BaseBottomDialog {
    /**
     * Stays null until setListener is called; every tile handler checks it, so with no listener a
     * tap only dismisses the sheet and skips the state refresh and event report.
     */
    private ToolsListener listener;
    /**
     * Settings singleton captured at construction; it supplies the lamp, mirror, assistance,
     * follow, notice and red-packet states shown on the tiles.
     */
    private PushSettings config = PushSettings.getInstance();

    /**
     * The argument Bundle is created empty; nothing is passed through it.
     */
    public static LiveToolsDialog newInstance() {
        Bundle args = new Bundle();
        LiveToolsDialog fragment = new LiveToolsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart, so the bottom gravity and full width are
        // applied here, again on every start.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Swaps the default window background for a transparent one so only the inflated layout
        // draws.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog默认的titleBar(会默认加上一个透明的背景)
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.live_tx_bottom_dialog_tools, container, false);
        DialogStyler.styleView(root);

        LinearLayout cancelTV = root.findViewById(R.id.dialog_tools_cancel);
        // Cancel forwards to the listener first and then dismisses, the same order every tile
        // handler below follows.
        cancelTV.setOnClickListener(v -> {
            if (null != listener) {
                listener.onCancelClick(v);
            }
            dismissDialog(root);
        });

        LinearLayout beautyLL = root.findViewById(R.id.live_dialog_tools_beauty);
        TextView beautyStatusTxt = root.findViewById(R.id.live_dialog_tools_beauty_status_txt);
        ImageView beautyImg = root.findViewById(R.id.live_dialog_tools_beauty_img);
        TextView beautyTxt = root.findViewById(R.id.live_dialog_tools_beauty_txt);
        // Paints the initial beauty state before the click handler is attached.
        updateBeautyState(beautyImg, beautyTxt, beautyStatusTxt);

        beautyLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onBeautyClick(v);
                // Re-reads the stored beauty flag after the listener has handled the tap, so the
                // tile reflects the new value.
                updateBeautyState(beautyImg, beautyTxt, beautyStatusTxt);
            }
            dismissDialog(root);
        });

        LinearLayout lampLL = root.findViewById(R.id.live_dialog_tools_lamp);
        ImageView lampImg = root.findViewById(R.id.live_dialog_tools_lamp_img);
        TextView lampTxt = root.findViewById(R.id.live_dialog_tools_lamp_txt);
        TextView lampStatusTxt = root.findViewById(R.id.live_dialog_tools_lamp_status_txt);

        updateLampState(lampImg, lampTxt, lampStatusTxt);

        lampLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onLampClick(v);
                updateLampState(lampImg, lampTxt, lampStatusTxt);

                // Reports the tap as event 2101 "more" with moreType 4; the camera tile reports
                // the same event with moreType 2.
                Map<String, Object> params = new HashMap<>();
                params.put("moreType", 4);
                EventReporter.report(null, 2101, "more", params);
            }
            dismissDialog(root);
        });


        LinearLayout mirrorLL = root.findViewById(R.id.live_dialog_tools_mirror);
        ImageView mirrorImg = root.findViewById(R.id.live_dialog_tools_mirror_img);
        TextView mirrorTxt = root.findViewById(R.id.live_dialog_tools_mirror_txt);
        TextView mirrorStatusTxt = root.findViewById(R.id.live_dialog_tools_mirror_status_txt);


        updateMirrorState(mirrorImg, mirrorTxt, mirrorStatusTxt);

        mirrorLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onMirrorClick(v);
                updateMirrorState(mirrorImg, mirrorTxt, mirrorStatusTxt);
            }
            dismissDialog(root);
        });


        LinearLayout cameraLL = root.findViewById(R.id.live_dialog_tools_camera);

        cameraLL.setOnClickListener(v -> {
            if (null != listener) {
                Map<String, Object> params = new HashMap<>();
                params.put("moreType", 2);
                // Unlike the lamp tile, the camera tile reports the event before calling the
                // listener.
                EventReporter.report(null, 2101, "more", params);
                listener.onCameraClick(v);
            }
            dismissDialog(root);
        });


        LinearLayout announceLL = root.findViewById(R.id.live_dialog_tools_accouncement);

        announceLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onAnnouncementClick(v);
            }
            dismissDialog(root);
        });

        LinearLayout reconnectLL = root.findViewById(R.id.live_dialog_tools_reconnect);

        reconnectLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onReconnectClick(v);
            }
            dismissDialog(root);
        });

        LinearLayout assistanceLL = root.findViewById(R.id.live_dialog_tools_assistance);
        ImageView assistanceImg = root.findViewById(R.id.live_dialog_tools_assistance_img);
        TextView assistanceStatusTxt = root.findViewById(R.id.live_dialog_tools_assistance_status_txt);

        // The assistance tile's state is set once below from config.isAssistanceOpen() and is not
        // repainted after the tap.
        assistanceLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onAssistanceClick(v);
            }
            dismissDialog(root);
        });

        //已开启
        if (config.isAssistanceOpen()) {
            assistanceStatusTxt.setVisibility(View.VISIBLE);
            assistanceStatusTxt.setText("已开启");
            assistanceImg.setImageResource(R.mipmap.live_dialog_tools_assistance_on);
        } else {
            assistanceStatusTxt.setVisibility(View.VISIBLE);
            assistanceStatusTxt.setText("已关闭");
            assistanceImg.setImageResource(R.mipmap.live_dialog_tools_assistance_off);
        }


        LinearLayout followLL = root.findViewById(R.id.live_dialog_tools_follow);
        ImageView followImg = root.findViewById(R.id.live_dialog_tools_follow_img);
        TextView followStatusTxt = root.findViewById(R.id.live_dialog_tools_follow_status_txt);

        followLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onFollowClick(v);
            }
            dismissDialog(root);
        });

        //已开启
        if (config.isAutoPush()) {
            // Follow state comes from config.isAutoPush(); like assistance, it is painted once and
            // not refreshed on tap.
            followStatusTxt.setVisibility(View.VISIBLE);
            followStatusTxt.setText("已开启");
            followImg.setImageResource(R.mipmap.live_dialog_tools_follow_on);
        } else {

            followStatusTxt.setVisibility(View.VISIBLE);
            followStatusTxt.setText("已关闭");
            followImg.setImageResource(R.mipmap.live_dialog_tools_follow_off);
        }


        ImageView accouncementImg = root.findViewById(R.id.live_dialog_tools_accouncement_img);
        TextView accouncementStatusTxt = root.findViewById(R.id.live_dialog_tools_accouncement_status_txt);

        // The announcement tile shows its "on" image and "已开启" when config.isNoticeOpen() is true.
        if (config.isNoticeOpen()) {
            accouncementImg.setBackgroundResource(R.mipmap.live_dialog_accouncement_on);
            accouncementStatusTxt.setVisibility(View.VISIBLE);
            accouncementStatusTxt.setText("已开启");
        } else {
            accouncementImg.setBackgroundResource(R.mipmap.live_dialog_accouncement_off);
            accouncementStatusTxt.setVisibility(View.VISIBLE);
            accouncementStatusTxt.setText("已关闭");
        }

        LinearLayout redPacketLL = root.findViewById(R.id.live_dialog_tools_redpacket);
        // Looked up early because both black list tiles are wired further down and one is swapped
        // for the other by liveStatus.
        LinearLayout blackListV2LL = root.findViewById(R.id.live_dialog_tools_blackList_v2);


        TextView redPacketStatusTxt = root.findViewById(R.id.live_dialog_tools_redpacket_status_txt);

        // The red-packet status label is filled from the red-packet status in the settings.
        PushFlowHelper.setRedpacketStatus(config.getRedPacketStatus(), redPacketStatusTxt);


        redPacketLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onRedPacketClick(v);
            }
            dismissDialog(root);
        });

        LinearLayout blackListLL = root.findViewById(R.id.live_dialog_tools_blackList);
        // Both black list tiles forward to the same onBlackListClick, so the listener cannot tell
        // them apart except by the view passed in.
        blackListLL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onBlackListClick(v);
            }
            dismissDialog(root);
        });

        //可以踢人
        blackListV2LL.setOnClickListener(v -> {
            if (null != listener) {
                listener.onBlackListClick(v);
            }
            dismissDialog(root);
        });


        LinearLayout adminV2LL = root.findViewById(R.id.live_dialog_tools_admin_v2);
        LinearLayout tools2LL = root.findViewById(R.id.tools2_1);
        LinearLayout adminLL = root.findViewById(R.id.live_dialog_tools_admin);

        //管理员设置
        adminLL.setOnClickListener(v -> {
            // Both admin tiles route through helpers that call the same listener.onAdminClick.
            onAdminClick(root, v);
        });

        //新的管理员设置
        adminV2LL.setOnClickListener(v -> {
            onAdminV2Click(root, v);
        });

        // Only liveStatus 1 changes the tile set; for any other value the visibilities from the
        // layout are left as they are.
        if (liveStatus == 1) {

            //隐藏红包
            redPacketLL.setVisibility(View.GONE);

            //显示新的管理员面板
            adminV2LL.setVisibility(View.VISIBLE);
            adminLL.setVisibility(View.GONE);


            //踢人
            blackListLL.setVisibility(View.GONE);
            blackListV2LL.setVisibility(View.VISIBLE);
        }

        //左侧留白宽度设置为屏幕宽度的 7/8
        LinearLayout leftSpaceLL = root.findViewById(R.id.dialog_tools_left_space);
        ViewGroup.LayoutParams params = leftSpaceLL.getLayoutParams();
        // Multiplying before dividing keeps integer precision; a 1080 px wide screen gives 1080 *
        // 7 / 8 = 945, and 1081 gives 7567 / 8 = 945 after truncation.
        params.width = DisplayUtils.getScreenWidth(WDLiveApp.WDLiveAppContext) * 7 / 8;
        leftSpaceLL.setLayoutParams(params);

        return root;
    }

    /**
     * Forwards the original admin tile's tap, then dismisses even when no listener is set.
     */
    private void onAdminClick(View root, View v) {
        if (null != listener) {
            listener.onAdminClick(v);
        }
        dismissDialog(root);
    }

    /**
     * Same forwarding as onAdminClick, for the v2 admin tile.
     */
    private void onAdminV2Click(View root, View v) {
        if (null != listener) {
            listener.onAdminClick(v);
        }
        dismissDialog(root);
    }


    /**
     * 更新 美颜状态
     */
    private void updateBeautyState(ImageView beautyImg, TextView beautyTxt, TextView beautyStatusTxt) {
        // Reads the beauty flag from XMagic shared storage, defaulting to true when the key is
        // absent, so the tile shows beauty as on until a value is stored.
        boolean isOpen = XMagicSharedStorage.getSharedStorage(getContext()).getBoolean("xmagic_key_sp_beauty_status_", true);

        // The image is set as the background here, while the mirror and assistance tiles use
        // setImageResource.
        beautyImg.setBackgroundResource(isOpen ? R.mipmap.live_dialog_tools_beauty_on : R.mipmap.live_dialog_tools_beauty_off);
        beautyStatusTxt.setVisibility(View.VISIBLE);
        if (isOpen) {
            beautyStatusTxt.setText("已开启");
        } else {
            beautyStatusTxt.setText("已关闭");
        }
    }


    /**
     * 更新 闪光灯状态
     */
    private void updateLampState(ImageView lampImg, TextView lampTxt, TextView lampStatusTxt) {
        // Reads config.isLamp() separately for the image and for the status label.
        lampImg.setBackgroundResource(config.isLamp() ? R.mipmap.live_dialog_tools_lamp_on : R.mipmap.live_dialog_tools_lamp_off);
        if (config.isLamp()) {
            lampStatusTxt.setVisibility(View.VISIBLE);
            lampStatusTxt.setText("已开启");
        } else {
            lampStatusTxt.setVisibility(View.VISIBLE);
            lampStatusTxt.setText("已关闭");
        }
    }


    /**
     * 更新 镜像状态
     */
    private void updateMirrorState(ImageView mirrorImg, TextView mirrorTitle, TextView mirrorStatusTxt) {
        // Sets the image and status label from config.isMirror(); the title gets the same text in
        // both branches.
        if (config.isMirror()) {
            mirrorImg.setImageResource(R.mipmap.live_dialog_tools_mirror_on);
            mirrorTitle.setText("镜像");
            mirrorStatusTxt.setText("已开启");
        } else {
            mirrorImg.setImageResource(R.mipmap.live_dialog_tools_mirror_off);
            mirrorTitle.setText("镜像");
            mirrorStatusTxt.setText("已关闭");
        }
    }


    /**
     * Replaces any previous listener; the handlers read the field at tap time, so it can be set
     * before or after the sheet is shown.
     */
    public void setListener(ToolsListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per tile, except that both black list tiles share onBlackListClick and both
     * admin tiles share onAdminClick.
     */
    public interface ToolsListener {

        public void onCancelClick(View view);

        public void onBeautyClick(View view);

        public void onMirrorClick(View view);

        public void onCameraClick(View view);

        public void onLampClick(View view);

        public void onAnnouncementClick(View view);

        public void onReconnectClick(View view);

        public void onAssistanceClick(View view);

        public void onFollowClick(View view);

        public void onRedPacketClick(View view);

        public void onBlackListClick(View view);

        public void onAdminClick(View view);
    }
}
