/*
 * Shows the live-stream tools sheet. Each row reports a click under the same page name used for
 * page and exposure tracking, forwards the tap to an optional ToolsListener, and closes the
 * dialog. onCreateView binds every row's icon and status text from current state. That state comes
 * from the PushSettings singleton, the beauty flag in XMagicSharedStorage and ClarityHelper's
 * current clarity. onCreateView also swaps admin, blacklist and red-packet rows based on
 * liveStatus. setEditingSticker decides whether a sticker tap uploads at once or asks for
 * confirmation first. Handlers read the listener and the editing flag when tapped, so both setters
 * may be called after the view is built.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.wdutils.DisplayUtils;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.sticker.StickerConfirmDialog;
import com.peltevan.direct.business.pushflow.util.ClarityHelper;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.library.report.EventReporter;
import com.tencent.xmagic.XMagicSharedStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具栏弹窗
 */
public class MTTXToolsBottomDialog extends MTBaseBottomDialog {

	/**
	 * Shared PushSettings instance. Every status row reads its on/off flag from here when it is
	 * bound, so the row shows the value at that moment.
	 */
	private PushSettings liveSettings = PushSettings.getInstance();
	private ToolsListener listener;
	/* 编辑贴图模式 */
	private boolean editingSticker = false;

	/**
	 * Attaches an empty Bundle so getArguments() returns a Bundle rather than null.
	 */
	public static MTTXToolsBottomDialog newInstance() {
		Bundle args = new Bundle();
		MTTXToolsBottomDialog fragment = new MTTXToolsBottomDialog();
		fragment.setArguments(args);
		return fragment;
	}

	public void setEditingSticker(boolean editingSticker) {
		this.editingSticker = editingSticker;
	}

	/**
	 * After the base onStart, pins the window to the bottom at full width with a transparent
	 * ColorDrawable(0) background, the same as the share sheet.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.BOTTOM; // 底部
		attr.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attr);
		window.setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.live_tx_bottom_dialog_tools,
				container, false);
		DialogStyler.styleView(root);
		// Page and exposure events each get their own freshly built map carrying liveId and, under
		// proxyLive, liveStatus.
		EventReporter.report("更多功能弹层", 2001, "更多功能弹层", buildLiveParams());
		EventReporter.report("更多功能弹层", 2201, "更多功能弹层", buildLiveParams());
		// 取消
		LinearLayout cancel = (LinearLayout) root
				.findViewById(R.id.dialog_tools_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel(v);
				}
				closeDialog(root);
			}
		});
		// 美颜
		LinearLayout beautyLayout = root.findViewById(R.id.live_dialog_tools_beauty);
		TextView beautyStatus = root.findViewById(R.id.live_dialog_tools_beauty_status_txt);
		ImageView beautyImg = root.findViewById(R.id.live_dialog_tools_beauty_img);
		TextView beautyText = root.findViewById(R.id.live_dialog_tools_beauty_txt);
		// This is the initial binding. The click handler binds again after onBeauty so the row
		// reflects the stored flag the listener may have changed.
		bindBeautyState(beautyImg, beautyText, beautyStatus);
		beautyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("美颜");
				if (listener != null) {
					listener.onBeauty(v);
					bindBeautyState(beautyImg, beautyText, beautyStatus);
				}
				closeDialog(root);
			}
		});
		// 闪光灯
		LinearLayout lampLayout = root.findViewById(R.id.live_dialog_tools_lamp);
		ImageView lampImg = root.findViewById(R.id.live_dialog_tools_lamp_img);
		TextView lampText = root.findViewById(R.id.live_dialog_tools_lamp_txt);
		TextView lampStatus = root.findViewById(R.id.live_dialog_tools_lamp_status_txt);
		// Lamp and mirror follow the same order: bind, notify, bind again. The lamp handler also
		// reports event 2101 with moreType 4, but only when a listener exists.
		bindLampState(lampImg, lampText, lampStatus);
		lampLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("闪光灯");
				if (listener != null) {
					listener.onLamp(v);
					bindLampState(lampImg, lampText, lampStatus);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("moreType", 4);
					EventReporter.report(null, 2101, "more", map);
				}
				closeDialog(root);
			}
		});
		// 镜像
		LinearLayout mirrorLayout = root.findViewById(R.id.live_dialog_tools_mirror);
		ImageView mirrorImg = root.findViewById(R.id.live_dialog_tools_mirror_img);
		TextView mirrorText = root.findViewById(R.id.live_dialog_tools_mirror_txt);
		TextView mirrorStatus = root.findViewById(R.id.live_dialog_tools_mirror_status_txt);
		bindMirrorState(mirrorImg, mirrorText, mirrorStatus);
		mirrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("镜像");
				if (listener != null) {
					listener.onMirror(v);
					bindMirrorState(mirrorImg, mirrorText, mirrorStatus);
				}
				closeDialog(root);
			}
		});
		// 切换摄像头
		LinearLayout camera = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("切换摄像头");
				// Here the 2101 report with moreType 2 is sent before onSwitchCamera. It is
				// skipped when no listener is set, though the click is still tracked and the
				// dialog still closes.
				if (listener != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("moreType", 2);
					EventReporter.report(null, 2101, "more", map);
					listener.onSwitchCamera(v);
				}
				closeDialog(root);
			}
		});
		// 直播公告
		LinearLayout announcement = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_accouncement);
		announcement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("直播公告");
				if (listener != null) {
					listener.onAnnouncement(v);
				}
				closeDialog(root);
			}
		});
		// 消息重连
		LinearLayout reconnect = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_reconnect);
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("消息重连");
				if (listener != null) {
					listener.onReconnect(v);
				}
				closeDialog(root);
			}
		});
		// 直播清晰度
		LinearLayout clarity = root.findViewById(R.id.live_dialog_tools_clarity);
		TextView clarity_tx = root.findViewById(R.id.live_dialog_tools_clarity_txt);
		// Shows the name of the current clarity when the sheet opens. The text is not rebound
		// after a tap because the dialog closes.
		clarity_tx.setText(ClarityHelper.getClarityName(ClarityHelper.getCurrentClarity()));
		clarity.setOnClickListener(v -> {
			onClarityClicked(root, v);
		});
		// 直播助力榜
		LinearLayout assistance = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_assistance);
		ImageView assistanceImg = root
				.findViewById(R.id.live_dialog_tools_assistance_img);
		TextView assistanceStatus = root
				.findViewById(R.id.live_dialog_tools_assistance_status_txt);
		assistance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("助力榜");
				if (listener != null) {
					listener.onAssistance(v);
				}
				closeDialog(root);
			}
		});

		// Both branches make the status visible; only the text and the icon change with the
		// assistance flag.
		if (liveSettings.isAssistanceOpen()) {
			assistanceStatus.setVisibility(View.VISIBLE);
			assistanceStatus.setText("已开启");
			assistanceImg
					.setImageResource(R.mipmap.live_dialog_tools_assistance_on);
		} else {
			assistanceStatus.setVisibility(View.VISIBLE);
			assistanceStatus.setText("已关闭");
			assistanceImg
					.setImageResource(R.mipmap.live_dialog_tools_assistance_off);
		}

		// 引导关注
		LinearLayout follow = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_follow);
		ImageView followImg = root
				.findViewById(R.id.live_dialog_tools_follow_img);
		TextView followStatus = root
				.findViewById(R.id.live_dialog_tools_follow_status_txt);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("引导关注");
				if (listener != null) {
					listener.onFollow(v);
				}
				closeDialog(root);
			}
		});

		if (liveSettings.isAutoPush()) {
			followStatus.setVisibility(View.VISIBLE);
			followStatus.setText("已开启");
			followImg.setImageResource(R.mipmap.live_dialog_tools_follow_on);
		} else {
			followStatus.setVisibility(View.VISIBLE);
			followStatus.setText("已关闭");
			followImg.setImageResource(R.mipmap.live_dialog_tools_follow_off);
		}

		// 直播间直播公告开关
		ImageView iv_accouncement = (ImageView) root
				.findViewById(R.id.live_dialog_tools_accouncement_img);
		TextView live_accouncement = (TextView) root
				.findViewById(R.id.live_dialog_tools_accouncement_status_txt);
		// The announcement icon is set as a view background through setBackgroundResource, while
		// assistance and follow use setImageResource.
		if (liveSettings.isNoticeOpen()) {
			iv_accouncement
					.setBackgroundResource(R.mipmap.live_dialog_accouncement_on);
			live_accouncement.setVisibility(View.VISIBLE);
			live_accouncement.setText("已开启");
		} else {
			iv_accouncement
					.setBackgroundResource(R.mipmap.live_dialog_accouncement_off);
			live_accouncement.setVisibility(View.VISIBLE);
			live_accouncement.setText("已关闭");
		}

		// 直播间红包开关
		LinearLayout redPacketLayout = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_redpacket);
		LinearLayout blackListV2 = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_blackList_v2);
		TextView redPacketStatus = (TextView) root
				.findViewById(R.id.live_dialog_tools_redpacket_status_txt);
		// PushFlowHelper fills in the red-packet status text from PushSettings' current value.
		PushFlowHelper.setRedpacketStatus(liveSettings.getRedPacketStatus(), redPacketStatus);
		redPacketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("直播红包");
				if (listener != null) {
					listener.onRedPacket(v);
				}
				closeDialog(root);
			}
		});

		// 评论黑名单
		LinearLayout blackList = (LinearLayout) root
				.findViewById(R.id.live_dialog_tools_blackList);
		blackList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("评论黑名单");
				if (listener != null) {
					listener.onBlacklist(v);
				}
				closeDialog(root);
			}
		});
		// The V2 blacklist row behaves exactly like the original row. Which of the two is visible
		// depends on the liveStatus check below.
		blackListV2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportClick("评论黑名单");
				if (listener != null) {
					listener.onBlacklist(v);
				}
				closeDialog(root);
			}
		});
		//上传贴图
        LinearLayout mSticker = root.findViewById(R.id.live_dialog_tools_sticker);
        mSticker.setOnClickListener(v->{
            onStickerClicked(root, v);
        });

		LinearLayout adminV2 = root.findViewById(R.id.live_dialog_tools_admin_v2);
		LinearLayout tools2_1 = root.findViewById(R.id.tools2_1);

		// 管理员
		LinearLayout admin = root.findViewById(R.id.live_dialog_tools_admin);
		// When liveStatus is 1, the red-packet row is hidden and the V2 admin and blacklist rows
		// replace the originals. Otherwise the layout's default visibilities stand. Both admin
		// rows get click handlers in either case.
		if (liveStatus == 1) {
			// 直播工具栏直播红包，代开直播时屏蔽
			redPacketLayout.setVisibility(View.GONE);
			adminV2.setVisibility(View.VISIBLE);
			admin.setVisibility(View.GONE);
			blackList.setVisibility(View.GONE);
			blackListV2.setVisibility(View.VISIBLE);
		}
		// 管理员
		admin.setOnClickListener(v->{
			this.onAdminClicked(root, v);
		});
		adminV2.setOnClickListener(v->{
			this.onAdminV2Clicked(root, v);
		});

		/*
		 * 左边的空白处，宽度为屏幕宽度的7/8
		 */
		LinearLayout ll_left_space = root.findViewById(R.id.dialog_tools_left_space);
		ViewGroup.LayoutParams params = ll_left_space.getLayoutParams();
		// Multiplying before dividing keeps integer precision. A 1080-pixel screen gives 1080*7/8
		// = 945; a 1081-pixel screen gives 7567/8 = 945 after truncation.
		params.width = DisplayUtils.getScreenWidth(WDLiveApp.WDLiveAppContext) * 7 / 8;
		ll_left_space.setLayoutParams(params);

		return root;
	}

	private void onClarityClicked(View root, View view) {
		if (listener != null) {
			listener.onClarity(view);
		}
		closeDialog(root);
	}

	/**
	 * In editing mode nothing is reported or forwarded here. The click report, upload callback and
	 * close happen later in uploadSticker.
	 */
	private void onStickerClicked(View root, View view) {
    	if (editingSticker) {
			//编辑模式
			confirmEditSticker(root);
			return;
		}
		reportClick("上传贴图");
		if (listener != null) {
			listener.onStickerUpload(view);
		}
		closeDialog(root);
	}

	/**
	 * Identical to onAdminV2Clicked. Both admin rows track the same click name and forward to
	 * onAdmin.
	 */
	private void onAdminClicked(View root, View view) {
		reportClick("直播管理员");
		if (listener != null) {
			listener.onAdmin(view);
		}
		closeDialog(root);
	}

	private void onAdminV2Clicked(View root, View view) {
		reportClick("直播管理员");
		if (listener != null) {
			listener.onAdmin(view);
		}
		closeDialog(root);
	}

	/**
	 * Builds a new map on every call so each tracked event has its own parameters: liveId
	 * and liveStatus.
	 */
	private Map<String, Object> buildLiveParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("liveId", liveId);
		map.put("proxyLive", liveStatus);
		return map;
	}

	private void reportClick(String name) {
		EventReporter.report("更多功能弹层", 2101, name, buildLiveParams());
	}

	/**
	 * Passes uploadSticker as the callback for StickerConfirmDialog and leaves this dialog open in
	 * the meantime.
	 */
	private void confirmEditSticker(View root) {
		StickerConfirmDialog.show(getContext(),
				"确定编辑贴图？",
				"编辑期间, 观众端将暂不显示现有贴图",
				() -> uploadSticker(root));
	}

	/**
	 * Gives root to onStickerUpload instead of the tapped row, because the confirmation callback
	 * has no tapped view available.
	 */
	private void uploadSticker(View root) {
		reportClick("上传贴图");
		if (listener != null) {
			listener.onStickerUpload(root);
		}
		closeDialog(root);
	}

	/**
	 * The stored flag defaults to true, so a device that never saved it shows beauty as on. The
	 * status text is always made visible.
	 */
	private void bindBeautyState(ImageView beautyImg, TextView txt, TextView stTxt) {
		//获取美颜美型兜底开关值
		boolean isBeautyOpen = XMagicSharedStorage.getSharedStorage(getContext()).getBoolean("xmagic_key_sp_beauty_status_", true);
		if (isBeautyOpen) {
			beautyImg
					.setBackgroundResource(R.mipmap.live_dialog_tools_beauty_on);
		} else {
			beautyImg
					.setBackgroundResource(R.mipmap.live_dialog_tools_beauty_off);
		}

		stTxt.setVisibility(View.VISIBLE);
		if (isBeautyOpen) {
			stTxt.setText("已开启");
		} else {
			stTxt.setText("已关闭");
		}
	}

	/**
	 * isLampOn is read twice, once for the icon and once for the status. Both branches make the
	 * status visible.
	 */
	private void bindLampState(ImageView img, TextView txt, TextView stTxt) {
		if (liveSettings.isLamp()) {
			img.setBackgroundResource(R.mipmap.live_dialog_tools_lamp_on);
		} else {
			img.setBackgroundResource(R.mipmap.live_dialog_tools_lamp_off);
		}
		if (liveSettings.isLamp()) {
			stTxt.setVisibility(View.VISIBLE);
			stTxt.setText("已开启");
		} else {
			stTxt.setVisibility(View.VISIBLE);
			stTxt.setText("已关闭");
		}
	}

	/**
	 * Unlike the other binders, it leaves the status view's visibility as the layout sets it and
	 * resets the label to its fixed text on every bind.
	 */
	private void bindMirrorState(ImageView img, TextView txt, TextView stTxt) {
		if (liveSettings.isMirror()) {
			img.setImageResource(R.mipmap.live_dialog_tools_mirror_on);
			txt.setText("镜像");
			stTxt.setText("已开启");
		} else {
			img.setImageResource(R.mipmap.live_dialog_tools_mirror_off);
			txt.setText("镜像");
			stTxt.setText("已关闭");
		}
	}
    /**
     * Handlers read this field at tap time. With a null listener, most rows still report the click
     * and close, but none of the rebinding or 2101 reports happen.
     */
    public void setListener(ToolsListener listener) {
		this.listener = listener;
	}
    /**
     * 功能点击监听事件.
     */
    public interface ToolsListener {
        void onCancel(View v);

		void onBeauty(View v);

		void onMirror(View v);

        void onSwitchCamera(View v);

        void onLamp(View v);

        void onAnnouncement(View v);

        void onReconnect(View v);

		void onClarity(View v);

        void onAssistance(View v);

        void onFollow(View v);

        void onRedPacket(View v);

        void onBlacklist(View v);

        void onAdmin(View v);

        void onStickerUpload(View v);
    }
}
