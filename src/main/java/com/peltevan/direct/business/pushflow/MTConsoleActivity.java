/*
 * A seller's live-stream console screen: a small player view, a status dot and label, audience and
 * item counts, and grids of action buttons that open dialogs, web pages or server calls for one
 * live. The player view's listener, registered in onResume, delivers each fresh MTAllBean
 * snapshot; the snapshot drives the on/off labels, the PushSettings singleton and the choice among
 * three button panels (normal, finished, proxy). While resumed, a Timer polls realtime counts
 * every five seconds, and onPause stops it. initViews must run before any listener or sync touches
 * the labels, and mMTAccouncement must exist before the first player callback reaches
 * syncLiveData.
 */
package com.peltevan.direct.business.pushflow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.business.main.config.LiveUrls;
import com.peltevan.direct.business.pushflow.util.PushFlowHelper;
import com.peltevan.direct.business.pushflow.util.PushSettings;
import com.peltevan.direct.business.pushflow.util.TextFormatter;
import com.peltevan.direct.business.pushflow.module.MTAllBean;
import com.peltevan.direct.business.pushflow.module.MTInfoRequest;
import com.peltevan.direct.business.pushflow.module.MTRedPacket;
import com.peltevan.direct.business.pushflow.module.MTTweetBean;
import com.peltevan.direct.business.pushflow.poster.AnnouncementPresenter;
import com.peltevan.direct.business.pushflow.poster.AssistancePanel;
import com.peltevan.direct.business.pushflow.poster.FollowPushDialog;
import com.peltevan.direct.business.pushflow.poster.PosterShareManager;
import com.peltevan.direct.business.pushflow.widget.CouponDialogFragment;
import com.peltevan.direct.business.pushflow.widget.LiveGoodsDialog;
import com.peltevan.direct.business.pushflow.widget.MTLiveSmallView;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MTConsoleActivity extends MTBaseActivity {
    /**
     * Parsed from the "liveId" extra in onCreate and left at 0 when that extra is missing or not a
     * number. It is sent as the id in every server request and added to every reported event.
     */
    private long mLiveId;
    /**
     * Latest snapshot from the player view's callbacks, and null until the first one arrives. Each
     * handler that needs live info checks it first and shows the network-problem toast when it is
     * absent.
     */
    private MTAllBean mAllBean;
    /**
     * Process-wide PushSettings singleton. syncLiveData writes the assistance, auto-push and
     * notice flags into it, and the follow dialog's close callback and the announcement listener
     * read them back to set their labels.
     */
    private PushSettings statusHelper = PushSettings.getInstance();
    private AssistancePanel mMTAssistance;
    private AnnouncementPresenter mMTAccouncement;
    /**
     * In-flight guard for dealwithTick: false while a realtime request is outstanding, so
     * overlapping timer ticks skip instead of stacking requests.
     */
    private boolean mRealTimeDataEnable = true;
    /**
     * Live status as a string, taken first from the "status" extra and then from each player
     * callback; showFinishPanel and initViews compare it with "300".
     */
    private String mStatus = "";
    /**
     * Taken from the "proxyLive" extra and then from each player callback; only the value "1"
     * selects the proxy panel in showFinishPanel.
     */
    private String proxyLive = "";
    private final int ANN_LIMIT = 100;
    private final String PROXY_LIVE = "1";
    /**
     * A new Timer is made in every onResume because onPause cancels the old one, and a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer mTimer;
    private RelativeLayout mStatusDot;
    private TextView mStatusText;
    /**
     * Player view whose state listener is the only place mAllBean, mStatus and proxyLive are
     * refreshed after onCreate.
     */
    private MTLiveSmallView mLiveSmallView;
    private View mCloseView;

    /**
     * Goods and coupon counts come from syncLiveData. The online, scan and like counts come from
     * the realtime poll in dealwithTick.
     */
    private TextView mGoodsNumText;
    private TextView mCouponNumText;
    private TextView mOnlineNumText;
    private TextView mScanNumText;
    private TextView mLoveNumText;

    private View mSendGoods;
    private View mSendCoupon;
    private View mShare;
    private View mAnn;
    private TextView mAnnStatus;
    private View mOBSSetting;
    private View mEditLive;
    private View mAssistance;
    private TextView mAssistanceStatus;
    private View mFollow;
    private TextView mFollowStatus;
    private View mDraw;
    private TextView mDrawStatus;
    /**
     * Kept so that a second tap while a dialog is still attached does not open another one;
     * sendGoods and sendCoupon test isAdded before creating a new instance.
     */
    private LiveGoodsDialog mGoodsDialog;
    private CouponDialogFragment mCouponDialog;

    //完成后的界面
    private View mAssistanceList;
    /**
     * These views are wired to the same actions as their counterparts in the normal panel. The
     * draw label here is not updated by getLiveDrawStatus.
     */
    private View mShare2;
    private View mDraw2;
    private TextView mDraw2Status;
    private View mConsoleAdministrator;
    private View mConsoleAdministrator2;
    //代播界面
    private View mConsoleAdministratorProxy;
    /**
     * Proxy-panel views, shown when proxyLive is "1". The status labels among them are kept in
     * step with the normal-panel labels by syncLiveData and the panel listeners.
     */
    private View mSendGoodsProxy;
    private View mShareProxy;
    private View mAnnProxy;
    private TextView mAnnStatusProxy;
    private View mOBSSettingProxy;
    private View mEditLiveProxy;
    private View mAssistanceProxy;
    private TextView mAssistanceStatusProxy;
    private View mFollowProxy;
    private TextView mFollowStatusProxy;
    private View mBlacklistProxy;

    /**
     * Red-packet entry. Its label is filled in initViews from the status cached in PushSettings
     * and again when getRedPacketInfo succeeds.
     */
    private View mRedPacket;
    private TextView mRedPacketStatus;

    /**
     * Adds the live id under "liveId", overwriting any key of that name in the caller's map, and
     * reports under page "console" with event id 9999. A null map is replaced by an empty one, so
     * sendUTEvent("close", null) with mLiveId 42 reports {liveId=42}.
     */
    private void sendUTEvent(String eventName, Map<String, Object> paramsMap) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        paramsMap.put("liveId", mLiveId);
        EventReporter.report("console", 9999, eventName, paramsMap);
    }

    /**
     * Dismisses whichever send dialog has been created. The field references are kept, so
     * sendGoods and sendCoupon decide whether to rebuild a dialog by its isAdded state, not by
     * null.
     */
    public void closeSendItemBottomDialog() {
        if (mGoodsDialog != null) {
            mGoodsDialog.dismiss();
        }
        if (mCouponDialog != null) {
            mCouponDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in initViews and showFinishPanel,
        // which would otherwise return null.
        setContentView(R.layout.activity_console);

        // Clear the shared red-packet status before initViews reads it, so a status left
        // over from an earlier console is not shown. It stays empty until getRedPacketInfo
        // answers.
        PushSettings.getInstance().setRedPacketStatus("");

        try {
            // When the extra is absent, getStringExtra returns null and parseLong throws, which
            // the catch swallows, so mLiveId keeps 0.
            mLiveId = Long.parseLong(getIntent().getStringExtra("liveId"));
        } catch (Throwable t) {
        }
        // Both extras may be null. "300".equals(null) and Objects.equals(null, "1") are false, so
        // a missing extra falls through to the normal panel.
        mStatus = getIntent().getStringExtra("status");
        proxyLive = getIntent().getStringExtra("proxyLive");
        initData();
        // initViews binds every label that the listeners below and syncLiveData write to, so it
        // has to run before the panels are created.
        initViews();

        // Picks the panel from the intent extras alone, before any server data has arrived; the
        // player callbacks pick it again once a snapshot comes in.
        showFinishPanel();

        // Both the normal and proxy labels are updated, so the text is right whichever panel is
        // currently visible.
        mMTAssistance = new AssistancePanel(this, mLiveId, new AssistancePanel.StatusListener() {
            @Override
            public void onStatusChanged(boolean isOpen) {
                if (isOpen) {
                    mAssistanceStatus.setText("已开启");
                    mAssistanceStatusProxy.setText("已开启");
                } else {
                    mAssistanceStatus.setText("已关闭");
                    mAssistanceStatusProxy.setText("已关闭");
                }
            }
        });
        // The presenter is also used by syncLiveData through setNotice, so it must exist before
        // onResume registers the player listener.
        mMTAccouncement = new AnnouncementPresenter(MTConsoleActivity.this, mLiveId, new AnnouncementPresenter.AnnouncementListener() {
            @Override
            public void onNoticeChanged() {
                // This matches syncLiveData, which calls setNoticeOpen(true) when noticeStatus is "1".
                if (statusHelper.isNoticeOpen()) {
                    mAnnStatus.setText("已开启");
                    mAnnStatusProxy.setText("已开启");
                } else {
                    mAnnStatus.setText("已关闭");
                    mAnnStatusProxy.setText("已关闭");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a failed parse this passes "0". Each of the five callbacks below does the same
        // steps and differs only in the dot colour and the label text.
        mLiveSmallView.setLive(mLiveId + "", new MTLiveSmallView.LiveStateListener() {

            @Override
            public void onPlayFailed(MTAllBean info) {
                // The snapshot is replaced, the labels and PushSettings flags are synced, then
                // mStatus and proxyLive are recomputed and the panel is chosen again. If info or
                // its live info is null, syncLiveData returns early and only the dot and label
                // change.
                mAllBean = info;
                syncLiveData();
                mStatusDot.setBackgroundResource(R.drawable.live_console_dot_grey_bg);
                mStatusText.setText("已断开");
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    // Appending "" turns the numeric status into the string that showFinishPanel
                    // compares; for example, 300 becomes "300" and the finished panel is selected.
                    mStatus = mAllBean.getLiveInfo().getLiveNewStatus() + "";
                    proxyLive = mAllBean.getLiveInfo().getProxyLive() + "";
                    showFinishPanel();
                }
            }

            @Override
            public void onEnded(MTAllBean info) {
                mAllBean = info;
                syncLiveData();
                mStatusDot.setBackgroundResource(R.drawable.live_console_dot_grey_bg);
                mStatusText.setText("已结束");
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    mStatus = mAllBean.getLiveInfo().getLiveNewStatus() + "";
                    proxyLive = mAllBean.getLiveInfo().getProxyLive() + "";
                    showFinishPanel();
                }
            }

            @Override
            public void onWaiting(MTAllBean info) {
                mAllBean = info;
                syncLiveData();
                mStatusDot.setBackgroundResource(R.drawable.live_console_dot_grey_bg);
                mStatusText.setText("暂时离开");
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    mStatus = mAllBean.getLiveInfo().getLiveNewStatus() + "";
                    proxyLive = mAllBean.getLiveInfo().getProxyLive() + "";
                    showFinishPanel();
                }
            }

            @Override
            public void onPaused(MTAllBean info) {
                mAllBean = info;
                syncLiveData();
                // Unlike the disconnected, ended and waiting states, this state uses the green
                // dot.
                mStatusDot.setBackgroundResource(R.drawable.live_console_dot_green_bg);
                mStatusText.setText("未开始");
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    mStatus = mAllBean.getLiveInfo().getLiveNewStatus() + "";
                    proxyLive = mAllBean.getLiveInfo().getProxyLive() + "";
                    showFinishPanel();
                }
            }

            @Override
            public void onStarted(MTAllBean info) {
                mAllBean = info;
                syncLiveData();
                // Only the started state uses the red dot.
                mStatusDot.setBackgroundResource(R.drawable.live_console_dot_red_bg);
                mStatusText.setText("直播中");
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    mStatus = mAllBean.getLiveInfo().getLiveNewStatus() + "";
                    proxyLive = mAllBean.getLiveInfo().getProxyLive() + "";
                    showFinishPanel();
                }
            }
        });

        mTimer = new Timer();
        // TimerTask.run executes on the Timer's own background thread, not the UI thread, so
        // dealwithTick starts off the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dealwithTick();
            }
        }, 100, 5000);
        // Both lookups run on every resume, so the draw and red-packet labels refresh each time
        // the screen returns to the front.
        getLiveDrawStatus();
        getRedPacketInfo();
    }

    @Override
    protected void onPause() {
        // Cancelling stops only future ticks; a realtime request already sent is left alone.
        mTimer.cancel();
        mLiveSmallView.stopPlayer();
        super.onPause();
    }

    /**
     * Maps each flag of the snapshot onto the shared PushSettings and onto both panels' labels.
     * Only the string "1" counts as on; any other value, including null, counts as off.
     */
    private void syncLiveData() {
        if (mAllBean == null || mAllBean.getLiveInfo() == null) {
            return;
        }
        if ("1".equals(mAllBean.getLiveInfo().getAssist())) {
            statusHelper.setAssistanceOpen(true);
            mAssistanceStatus.setText("已开启");
            mAssistanceStatusProxy.setText("已开启");
        } else {
            statusHelper.setAssistanceOpen(false);
            mAssistanceStatus.setText("已关闭");
            mAssistanceStatusProxy.setText("已关闭");
        }

        if ("1".equals(mAllBean.getLiveInfo().getAutoPush())) {
            statusHelper.setAutoPush(true);
            mFollowStatus.setText("已开启");
            mFollowStatusProxy.setText("已开启");
        } else {
            statusHelper.setAutoPush(false);
            mFollowStatus.setText("已关闭");
            mFollowStatusProxy.setText("已关闭");
        }

        if ("1".equals(mAllBean.getLiveInfo().getNoticeStatus())) {
            statusHelper.setNoticeOpen(true);
            // The announcement text is handed to the presenter only when the notice is on;
            // otherwise the presenter gets an empty notice.
            mMTAccouncement.setNotice(mAllBean.getLiveInfo().getNotice() + "");
            mAnnStatus.setText("已开启");
            mAnnStatusProxy.setText("已开启");
        } else {
            statusHelper.setNoticeOpen(false);
            mMTAccouncement.setNotice("");
            mAnnStatus.setText("已关闭");
            mAnnStatusProxy.setText("已关闭");
        }
        // The totals are shown as plain numbers, without the count formatting used for the
        // realtime figures.
        mGoodsNumText.setText(mAllBean.getItemTotalAmount() + "");
        mCouponNumText.setText(mAllBean.getCouponTotalAmount() + "");

    }

    private void initViews() {
        // Every view used by the listeners and by syncLiveData is bound here, so nothing that
        // writes to a label may run before this method.
        mLiveSmallView = findViewById(R.id.live_small_view);
        mStatusDot = findViewById(R.id.live_console_status_dot);
        mStatusText = findViewById(R.id.live_console_status_tv);
        mCloseView = findViewById(R.id.live_console_close_view);
        mGoodsNumText = findViewById(R.id.live_console_goods_num_tv);
        mCouponNumText = findViewById(R.id.live_console_coupon_num_tv);
        mOnlineNumText = findViewById(R.id.live_console_online_num_tv);
        mScanNumText = findViewById(R.id.live_console_scan_num_tv);
        mLoveNumText = findViewById(R.id.live_console_love_num_tv);
        mSendGoods = findViewById(R.id.live_console_send_goods);
        mSendCoupon = findViewById(R.id.live_console_send_coupon);
        mShare = findViewById(R.id.live_console_share);
        mAnn = findViewById(R.id.live_console_ann);
        mAnnStatus = findViewById(R.id.live_console_ann_status_txt);
        mOBSSetting = findViewById(R.id.live_console_obs);
        mEditLive = findViewById(R.id.live_console_edit);
        mAssistance = findViewById(R.id.live_console_assistance);
        mAssistanceStatus = findViewById(R.id.live_console_assistance_status_txt);
        mFollow = findViewById(R.id.live_console_follow);
        mFollowStatus = findViewById(R.id.live_console_follow_status_txt);
        mDraw = findViewById(R.id.live_console_draw);
        mDrawStatus = findViewById(R.id.live_console_draw_status_txt);
        mConsoleAdministrator = findViewById(R.id.live_console_administrator);

        mAssistanceList = findViewById(R.id.live_console_assistance_2);
        mShare2 = findViewById(R.id.live_console_share_2);
        mDraw2 = findViewById(R.id.live_console_draw_2);
        mDraw2Status = findViewById(R.id.live_console_draw_status_txt_2);
        mConsoleAdministrator2 = findViewById(R.id.live_console_administrator_2);
        mRedPacket = findViewById(R.id.live_console_redpacket);
        mRedPacketStatus = findViewById(R.id.live_console_redpacket_status_txt);

        mSendGoodsProxy = findViewById(R.id.live_console_send_goods_proxy);
        mShareProxy = findViewById(R.id.live_console_share_proxy);
        mAnnProxy = findViewById(R.id.live_console_ann_proxy);
        mAnnStatusProxy = findViewById(R.id.live_console_ann_status_proxy_txt);
        mOBSSettingProxy = findViewById(R.id.live_console_obs_proxy);
        mEditLiveProxy = findViewById(R.id.live_console_edit_proxy);
        mAssistanceProxy = findViewById(R.id.live_console_assistance_proxy);
        mAssistanceStatusProxy = findViewById(R.id.live_console_assistance_status_txt_proxy);
        mFollowProxy = findViewById(R.id.live_console_follow_proxy);
        mFollowStatusProxy = findViewById(R.id.live_console_follow_status_txt_proxy);
        mBlacklistProxy = findViewById(R.id.live_console_blacklist_proxy);
        mConsoleAdministratorProxy = findViewById(R.id.live_console_administrator_proxy);

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                sendUTEvent("close", params);
                finish();
            }
        });

        // This row opens the same goods flow as the send-goods button.
        findViewById(R.id.live_console_2_line_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveGoods();
            }
        });
        mSendGoods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveGoods();
            }
        });

        mSendCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coupons are refused for status 300 (ended toast) and for status 200
                // (not-yet-started toast); every other status opens the coupon dialog.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 200) {
                        ToastUtil.show(MTConsoleActivity.this, "开播前无法使用，"
                                + "如果已开播请点击刷新按钮");
                        return;
                    }

                    sendCoupon();
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is passed as a string together with the shop name and logo from the
                // same snapshot.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    PosterShareManager shareManager = new PosterShareManager();
                    shareManager.shareLiveById(MTConsoleActivity.this, mLiveId,
                            mAllBean.getLiveInfo().getLiveNewStatus() + "", mAllBean.getLiveInfo(),
                            mAllBean.getShopInfo().getShopName(), mAllBean.getShopInfo().getShopLogo(),
                            true);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mAnn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 300 is blocked here; unlike coupons, a live with status 200 can
                // still edit its announcement.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    mMTAccouncement.showDialog();
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mEditLive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "edit" event is reported before the status check, so taps on an ended live
                // are still counted.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    Map<String, Object> params = new HashMap<>();
                    sendUTEvent("edit", params);
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The edit URL is built from the snapshot's own id, not from mLiveId.
                    bundle.putString("url", LiveUrls.getEditLiveUrl(mAllBean.getLiveInfo().getId()));
                    PageRouter.open(MTConsoleActivity.this, "MTWebViewPage", bundle);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mOBSSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OBS dialog receives the whole snapshot and the player view; the "obspush"
                // event is reported even when status 300 then blocks the dialog.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    Map<String, Object> params = new HashMap<>();
                    sendUTEvent("obspush", params);
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    PushFlowHelper.showObsSettingDialog(MTConsoleActivity.this, mAllBean, mLiveSmallView);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        // No snapshot check is made here; the assistance panel works from the live id it was built
        // with.
        mAssistance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMTAssistance.toggleAssistance();

            }
        });

        mFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local snapshot is checked for status 300 first; then a fresh status is
                // requested from the server and checked again, so a live that ended after the last
                // player callback is also refused.
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    final Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("id", mLiveId + "");
                    ApiExecutor.getInstance().execute(
                        "live", "live.getLiveStatus", "1.0",
                        paramsMap, null, new ApiCallbacks.Callback2<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // The status string is captured by the dialog listener below and
                                // read whenever the dialog asks canPushNow.
                                String status = result.getString("liveNewStatus");
                                if ("300".equals(status)) {
                                    ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                                    return;
                                }
                                FollowPushDialog dialog = new FollowPushDialog();
                                dialog.show(MTConsoleActivity.this, mLiveId, new FollowPushDialog.FollowListener() {
                                    @Override
                                    public boolean canPushNow() {
                                        // Pushing is refused only for "200". A missing status is
                                        // null, and !"200".equals(null) is true, so pushing is
                                        // allowed.
                                        return !"200".equals(status);
                                    }

                                    @Override
                                    public void onCloseClick() {
                                        // Closing the dialog re-reads the auto-push flag from
                                        // PushSettings; this handler updates only the normal-panel
                                        // label, and the proxy handler updates only the proxy
                                        // label.
                                        if (statusHelper.isAutoPush()) {
                                            mFollowStatus.setText("已开启");
                                        } else {
                                            mFollowStatus.setText("已关闭");
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFail(ApiError error) {
                                // The toast text falls back in order: error detail, then error
                                // message, then the default network-error string resource.
                                String errorMsg = error.getDetail();
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = error.getMessage();
                                }
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = getResources().getString(R.string.ac_def_network_error_desc);
                                }
                                ToastUtil.show(MTConsoleActivity.this, errorMsg);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        // A fresh AssistancePanel whose listener ignores status changes is stored in mMTAssistance
        // in place of the one built in onCreate, and then its assistance list is loaded.
        mAssistanceList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMTAssistance = new AssistancePanel(MTConsoleActivity.this, mLiveId,
                    new AssistancePanel.StatusListener() {
                        @Override
                        public void onStatusChanged(boolean isOpen) {
                            //no-op
                        }
                    });
                mMTAssistance.loadAssistanceList();
            }
        });
        mShare2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    PosterShareManager shareManager = new PosterShareManager();
                    shareManager.shareLiveById(MTConsoleActivity.this, mLiveId,
                            mAllBean.getLiveInfo().getLiveNewStatus() + "", mAllBean.getLiveInfo(),
                            mAllBean.getShopInfo().getShopName(), mAllBean.getShopInfo().getShopLogo(),
                            true);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        // The lottery event is reported after navigation is attempted, including when gotoDrawPage
        // only shows the network toast.
        mDraw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDrawPage();
                Map<String, Object> params = new HashMap<>();
                sendUTEvent("LiveLottery", params);
            }
        });
        mDraw2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoDrawPage();
                Map<String, Object> params = new HashMap<>();
                sendUTEvent("LiveLottery", params);
            }
        });

        // The red-packet page URL carries the snapshot's id and status as strings.
        mRedPacket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", PushFlowHelper.getCreateRedpacketBreakUrl(mAllBean.getLiveInfo().getId() + "",
                            mAllBean.getLiveInfo().getLiveNewStatus() + ""));
                    PageRouter.open(MTConsoleActivity.this, "MTWebViewPage", bundle);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }
            }
        });
        // This shows the red-packet status cached in PushSettings. Because onCreate has just
        // cleared it, the label starts from an empty status.
        PushFlowHelper.setRedpacketStatus(statusHelper.getRedPacketStatus(), mRedPacketStatus);

        // The blacklist page needs no live data, so this button works even before the first
        // snapshot arrives.
        findViewById(R.id.live_console_blacklist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBlackListUrl();
            }
        });
        findViewById(R.id.live_console_blacklist_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBlackListUrl();
            }
        });

        // Each proxy-panel handler below repeats the checks of its normal-panel counterpart, so
        // changes to one gate should be mirrored in the other.
        mSendGoodsProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveGoods();
            }
        });

        mShareProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    PosterShareManager shareManager = new PosterShareManager();
                    shareManager.shareLiveById(MTConsoleActivity.this, mLiveId,
                            mAllBean.getLiveInfo().getLiveNewStatus() + "", mAllBean.getLiveInfo(),
                            mAllBean.getShopInfo().getShopName(), mAllBean.getShopInfo().getShopLogo(),
                            true);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mAnnProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    mMTAccouncement.showDialog();
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        // Same rule as the normal OBS button: the event is reported first, and then status 300
        // blocks the dialog.
        mOBSSettingProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    Map<String, Object> params = new HashMap<>();
                    sendUTEvent("obspush", params);
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    PushFlowHelper.showObsSettingDialog(MTConsoleActivity.this, mAllBean, mLiveSmallView);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        mEditLiveProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    Map<String, Object> params = new HashMap<>();
                    sendUTEvent("edit", params);
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", LiveUrls.getEditLiveUrl(mAllBean.getLiveInfo().getId()));
                    PageRouter.open(MTConsoleActivity.this, "MTWebViewPage", bundle);
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });
        mAssistanceProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMTAssistance.toggleAssistance();

            }
        });

        // Same two-stage status check as the normal follow button, but the close callback writes
        // the proxy label.
        mFollowProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllBean != null && mAllBean.getLiveInfo() != null) {
                    if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                        ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                        return;
                    }
                    final Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("id", mLiveId + "");
                    ApiExecutor.getInstance().execute(
                        "live", "live.getLiveStatus", "1.0",
                        paramsMap, null, new ApiCallbacks.Callback2<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                String status = result.getString("liveNewStatus");
                                if ("300".equals(status)) {
                                    ToastUtil.show(MTConsoleActivity.this, "直播结束，该功能无法使用");
                                    return;
                                }
                                FollowPushDialog dialog = new FollowPushDialog();
                                dialog.show(MTConsoleActivity.this, mLiveId, new FollowPushDialog.FollowListener() {
                                    @Override
                                    public boolean canPushNow() {
                                        return !"200".equals(status);
                                    }

                                    @Override
                                    public void onCloseClick() {
                                        if (statusHelper.isAutoPush()) {
                                            mFollowStatusProxy.setText("已开启");
                                        } else {
                                            mFollowStatusProxy.setText("已关闭");
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFail(ApiError error) {
                                String errorMsg = error.getDetail();
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = error.getMessage();
                                }
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = getResources().getString(R.string.ac_def_network_error_desc);
                                }
                                ToastUtil.show(MTConsoleActivity.this, errorMsg);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                } else {
                    ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
                }

            }
        });

        mBlacklistProxy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBlackListUrl();
            }
        });

        // All three administrator buttons open the same page with the shop id from AppConfig and
        // do not depend on the live snapshot.
        mConsoleAdministrator.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("shopId", AppConfig.getShopId());
            PageRouter.open(MTConsoleActivity.this, "MTAdministratorPage", bundle);
        });
        mConsoleAdministrator2.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("shopId", AppConfig.getShopId());
            PageRouter.open(MTConsoleActivity.this, "MTAdministratorPage", bundle);
        });
        mConsoleAdministratorProxy.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("shopId", AppConfig.getShopId());
            PageRouter.open(MTConsoleActivity.this, "MTAdministratorPage", bundle);
        });

        // For an ended live from the intent, the panel is chosen here; onCreate calls
        // showFinishPanel again right after initViews returns.
        if ("300".equals(mStatus)) {
            showFinishPanel();
        }
    }

    /**
     * Only status 200 is blocked here; an ended live (300) still reaches sendGoods, and the dialog
     * receives that status through setLiveInfo.
     */
    private void liveGoods() {
        if (mAllBean == null || mAllBean.getLiveInfo() == null) {
            ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
            return;
        }
        if (mAllBean.getLiveInfo().getLiveNewStatus() == 200) {
            ToastUtil.show(MTConsoleActivity.this, "开播前无法使用，"
                    + "如果已开播请点击刷新按钮");
            return;
        }
        sendGoods();
    }

    //上架商品
    private void sendGoods() {
        if (mAllBean != null &&
                mAllBean.getLiveInfo() != null) {
            // A new dialog is built when none exists or the previous one is no longer added, for
            // example after it was dismissed. The "streamGoodsClick" event with platform "1" is
            // reported only when a dialog actually opens.
            if (mGoodsDialog == null || !mGoodsDialog.isAdded()) {
                mGoodsDialog = new LiveGoodsDialog();
                mGoodsDialog.setLiveInfo(mLiveId, mAllBean.getLiveInfo().getLiveNewStatus());
                mGoodsDialog.show(getSupportFragmentManager(), "goodsDialog");
                Map<String, Object> params = new HashMap<>();
                params.put("platform", "1");
                sendUTEvent("streamGoodsClick", params);
            }
        }
    }

    //上架优惠券
    private void sendCoupon() {
        if (mAllBean != null &&
                mAllBean.getLiveInfo() != null) {
            // Same reuse rule as the goods dialog, reporting "streamCouponClick" when a new coupon
            // dialog opens.
            if (mCouponDialog == null || !mCouponDialog.isAdded()) {
                mCouponDialog = new CouponDialogFragment();
                mCouponDialog.setLiveInfo(mLiveId, mAllBean.getLiveInfo().getLiveNewStatus());
                mCouponDialog.show(getSupportFragmentManager(), "couponDialog");
                Map<String, Object> params = new HashMap<>();
                params.put("platform", "1");
                sendUTEvent("streamCouponClick", params);
            }
        }
    }

    /**
     * Called on the Timer thread. It skips while a request is outstanding, and it stops requesting
     * once the snapshot's status is 300, although the timer keeps ticking until onPause.
     */
    private void dealwithTick() {
        if (mRealTimeDataEnable == false) {
            return;
        }
        if (mAllBean != null && mAllBean.getLiveInfo() != null) {
            if (mAllBean.getLiveInfo().getLiveNewStatus() == 300) {
                return;
            }
        }
        // The guard is cleared before the request, so with a 7-second reply the tick at 100 ms
        // sends, the tick at 5100 ms returns early, and the tick at 10100 ms sends again.
        mRealTimeDataEnable = false;
        MTInfoRequest requestObj = new MTInfoRequest();
        requestObj.setId(mLiveId);
        ApiExecutor.getInstance().execute(
            "live", "live.realTimeData", "1.0", requestObj,
            new ApiCallbacks.Callback2<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // The reply is converted through its JSON string into MTTweetBean, and the
                        // like, online and page-view counts are formatted before display.
                        MTTweetBean bean = JSON.parseObject(result.toJSONString(), MTTweetBean.class);
                        mLoveNumText.setText(TextFormatter.formatCount(bean.getLike()));
                        mOnlineNumText.setText(TextFormatter.formatCount(bean.getOnlineAmt()));
                        mScanNumText.setText(TextFormatter.formatCount(bean.getPv()));
                        mRealTimeDataEnable = true;
                        // If no player callback has delivered a snapshot yet, the player view is
                        // asked to load the live info again.
                        if (mAllBean == null) {
                            if (mLiveSmallView != null) {
                                mLiveSmallView.loadLiveInfo();
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                }

                @Override
                public void onFail(ApiError error) {
                    mRealTimeDataEnable = true;
                }

                @Override
                public void onFinished() {
                    mRealTimeDataEnable = true;
                }
            });
    }

    /**
     * Visibility table: proxyLive "1" shows only the proxy panel whatever the status. Otherwise
     * status "300" shows panel 2 and any other status shows panel 1. For example, proxyLive "0"
     * with status "300" shows panel 2.
     */
    private void showFinishPanel() {
        if (Objects.equals(proxyLive, "1")) {
            findViewById(R.id.console_panel_layout_proxy).setVisibility(View.VISIBLE);
            findViewById(R.id.console_panel_1_layout).setVisibility(View.GONE);
            findViewById(R.id.console_panel_2_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.console_panel_layout_proxy).setVisibility(View.GONE);
            if ("300".equals(mStatus)) {
                findViewById(R.id.console_panel_1_layout).setVisibility(View.GONE);
                findViewById(R.id.console_panel_2_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.console_panel_1_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.console_panel_2_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The draw-list URL is built from the snapshot's id and status; without a snapshot only the
     * network toast appears.
     */
    private void gotoDrawPage() {
        if (mAllBean != null && mAllBean.getLiveInfo() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", PushFlowHelper.getDrawListBreakUrl(mAllBean.getLiveInfo().getId() + "",
                    mAllBean.getLiveInfo().getLiveNewStatus() + ""));
            PageRouter.open(MTConsoleActivity.this, "MTWebViewPage", bundle);
        } else {
            ToastUtil.show(MTConsoleActivity.this, "网络似乎存在问题，请检查后重试");
        }
    }

    /**
     * Queries the seller's draw status and updates only the normal-panel draw label. Codes other
     * than "0", "1" and "2", a missing key or a failure leave the current text unchanged.
     */
    private void getLiveDrawStatus() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("liveId", mLiveId + "");
        ApiExecutor.getInstance().execute(
            "live", "award.checkStatusForSeller", "1.0", paramsMap, new ApiCallbacks.Callback2<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result != null && result.containsKey("awardStatus")) {
                            String status = result.getString("awardStatus");
                            String statusText = "";
                            if ("0".equals(status)) { //0:待发布 1:抽奖进行中 2:全部开奖
                                statusText = "待发布";
                            } else if ("1".equals(status)) {
                                statusText = "抽奖进行中";
                            } else if ("2".equals(status)) {
                                statusText = "全部开奖";
                            }
                            if (!TextUtils.isEmpty(statusText)) {
                                mDrawStatus.setText(statusText);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onFail(ApiError error) {

                }

                @Override
                public void onFinished() {

                }
            });
    }

    /**
     * On success with a non-empty hongbaoId, the status is cached in PushSettings and shown on the
     * label. Without an id, or on failure, only the cache is cleared and the label keeps its text.
     * A parse failure is swallowed and changes neither.
     */
    private void getRedPacketInfo() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("liveId", mLiveId + "");
        ApiExecutor.getInstance().execute(
            "live", "hongbao.queryForSeller", "1.0", paramsMap, null, new ApiCallbacks.Callback2<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        MTRedPacket redPacket = JSON.parseObject(result.toJSONString(), MTRedPacket.class);
                        if (redPacket != null && !TextUtils.isEmpty(redPacket.hongbaoId)) {
                            PushSettings.getInstance().setRedPacketStatus(redPacket.status);
                            PushFlowHelper.setRedpacketStatus(redPacket.status, mRedPacketStatus);
                        } else {
                            PushSettings.getInstance().setRedPacketStatus("");
                        }
                    } catch (Throwable t) {

                    }
                }

                @Override
                public void onFail(ApiError error) {
                    PushSettings.getInstance().setRedPacketStatus("");
                }

                @Override
                public void onFinished() {

                }
            });
    }

    /**
     * Opens the comment blacklist page in the web view; the URL comes from PushFlowHelper and does
     * not depend on the live.
     */
    private void gotoBlackListUrl() {
        Bundle bundle = new Bundle();
        bundle.putString("url", PushFlowHelper.getCommentBlacklistUrl());
        PageRouter.open(MTConsoleActivity.this, "MTWebViewPage", bundle);
    }

    private void initData() {

    }
}
