/*
 * Drives the live-streaming home screen, which swaps between an empty-state guide with a protocol
 * checkbox and a two-tab list of the merchant's own lives and lives under review. getLiveCount is
 * the hub: it calls the create-check API and, in list mode, picks guide or list layout, otherwise
 * decides whether to show the create dialog or a refusal dialog. onResume resyncs time and
 * session, reloads the count after a create page returns (bCreate), refreshes the visible tab,
 * runs the daily or forced update check and reloads shop info. The timer started in onResume is
 * cancelled in onPause.
 */
package com.peltevan.direct.business.main.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.wdutils.UiUtils;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.main.config.LiveStatus;
import com.peltevan.direct.business.main.config.LiveUrls;
import com.peltevan.direct.business.main.config.UpdateHelper;
import com.peltevan.direct.business.main.model.MTLiveCheckInfo;
import com.peltevan.direct.business.main.view.LiveCreateDialog;
import com.peltevan.direct.business.main.view.MTLiveMainListView;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.network.NetworkUtil;
import com.peltevan.direct.library.report.EventReporter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.wdupdate.lib.UpdateContext;

import java.util.HashMap;
import java.util.Map;

public class MTMainActivity extends MTBaseActivity {
    private static Logger logger = LoggerFactory.getLogger("WDLiveMainActivity");
    /**
     * 24 * 60 * 60 * 1000 = 86400000; onResume runs the update check only after more than this
     * many milliseconds have passed since the stored timestamp.
     */
    private final long ONE_DAY_TIME = 86400000;             // 一天的毫秒数
    private CircleImageView mShopLogoView;
    private TextView mShopNameTv;
    private View mHeadOperateLayout;
    private View mGuideLayout;
    private MTLiveMainListView mMyTabView;
    private MTLiveMainListView mCheckTabView;
    private ImageView mCheckImgView;
    private View mProtocalTv;
    /**
     * Tracks the protocol checkbox; the create button in the guide layout refuses to proceed while
     * this is false.
     */
    private boolean mProtocalSelect = false;
    private View mCreateLivBtn;
    private View mRequirement;
    private TextView mMyliveText;
    private TextView mCheckliveText;
    private View mMyLiveIndicate;
    private View mCheckLiveIndicate;
    private View mLiveCreateView;
    private View mGuideSpaceLayout;
    private View mListSpaceLayout;
    private View mBannerLayout;
    private ImageView mBannerView;
    /**
     * Set by each create option in showCreateDialog; the next onResume switches to the list
     * layout, reloads the count in list mode and clears it.
     */
    private boolean bCreate = false;
    /**
     * Holds the "tab" extra; only the value "checkingTab" selects the review tab after a list-mode
     * load, and any other value, empty or null selects the own-lives tab.
     */
    private String toTab = "";
    private String mBannerUrl = "";
    private String mBannerOnclickUrl = "";

    /**
     * Set when the shop logo or name opens the settings page; the next onResume forces one full
     * refresh of the own-lives tab if it is visible.
     */
    private boolean bNeedRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is set before super.onCreate, and initView runs only after it, because
        // initView looks up every view by id from this layout.
        setLayoutId(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent has extras but no "tab" key this stores null, which the later
            // TextUtils.isEmpty checks treat the same as empty.
            toTab = bundle.getString("tab");
        }

        // 拉取直播主直播状态
        MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_have_living_live", false).commit();
        // Loads in list mode so the first screen shown is the guide or the list, depending on the
        // returned total.
        getLiveCount(true);

        // WDUT 页面属性
        Map<String, String> pageMap = new HashMap<String, String>();
        pageMap.put("shopId", AppConfig.getShopId());
        pageMap.put("userId", AppConfig.getUserId());
        WDUT.appendPageProperty(this, pageMap);        //维护页面属性
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            toTab = bundle.getString("tab");
        }

        // A new intent reloads the layout only when it names a tab, so the reload can select that
        // tab.
        if (!TextUtils.isEmpty(toTab)) {
            getLiveCount(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TimeUtils.syncTime();
        AppConfig.refreshSession();
		LiveStatus.fetchLiveStatus(); // 拉取直播状态

        // Coming back from a create page: the list layout is forced on before the reload, so the
        // guide does not flash while the request is pending.
        if (bCreate) {
            mGuideSpaceLayout.setVisibility(View.GONE);
            mGuideLayout.setVisibility(View.GONE);
            mListSpaceLayout.setVisibility(View.VISIBLE);
            mHeadOperateLayout.setVisibility(View.VISIBLE);
            mLiveCreateView.setVisibility(View.VISIBLE);
            if (shouldShowBanner()) {
                mBannerLayout.setVisibility(View.VISIBLE);
            } else {
                mBannerLayout.setVisibility(View.GONE);
            }

            getLiveCount(true);
            bCreate = false;
        }

        // Only the visible tab is refreshed; the hidden one is left alone until selected.
        if (mMyTabView.getVisibility() == View.VISIBLE) {
            mMyTabView.refreshIfNeeded();

            if (bNeedRefresh) {
                bNeedRefresh = false;
                mMyTabView.onRefresh();
            }
        } else if (mCheckTabView.getVisibility() == View.VISIBLE) {
            mCheckTabView.refreshIfNeeded();
        }

        // The timer is scheduled on each resume and cancelled in onPause, so it runs only while
        // this screen is in front.
        if (mMyTabView != null) {
            mMyTabView.scheduleTimerCheck();
        }

        // 首页展示埋点
        EventReporter.report("home", 9999, "homeShow",
                null);

        // Defaults to 0, so on a first run the elapsed time always exceeds one day and the check
        // runs whenever the network is up.
        long lastCheckUpdateTime = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getLong
                ("sp_key_last_check_update_time", 0L);

        // 需要显示强制升级窗口
        if (UpdateContext.getInstance().isForceUpdate()) {
             // Re-runs on every resume while the force flag is set, and does not touch the stored
             // check time.
             showForceUpdateDialog();
        }
        // 每24小时检查一次更新
        else if (NetworkUtil.isNetworkAvailable(this) && TimeUtils.currentTimeMillis() - lastCheckUpdateTime > ONE_DAY_TIME) {
            UpdateHelper.checkUpdate(this, false, null);
            // The timestamp is saved as soon as the check starts, whatever its outcome, so a
            // failed check is not retried for another day.
            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putLong
                    ("sp_key_last_check_update_time", TimeUtils.currentTimeMillis()).commit();
        }

        // Fetched on every resume; upodateShopLogo in initView has already shown any cached name
        // and logo before this returns.
        loadShopInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMyTabView != null) {
            mMyTabView.cancelTimerCheck();
        }
    }

    private void initView() {
        // 标题：商铺信息
        mShopLogoView = (CircleImageView) findViewById(R.id.shop_logo_view);
        mShopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        mHeadOperateLayout = findViewById(R.id.head_operate_layout);
        // 引导页
        mGuideLayout = findViewById(R.id.guide_layout);
        mMyTabView = (MTLiveMainListView) findViewById(R.id.live_mylive_layout);
        mCheckImgView = (ImageView) findViewById(R.id.live_check_img);
        mCheckTabView = (MTLiveMainListView) findViewById(R.id.live_checklive_layout);
        // Banner and tap targets below are read from remote config with an empty default; a
        // missing key leaves the banner hidden through shouldShowBanner.
        mCheckImgView = (ImageView) findViewById(R.id.live_check_img);
        mProtocalTv = findViewById(R.id.live_protocal_tv);
        mCreateLivBtn = findViewById(R.id.create_live_btn);
        mRequirement = findViewById(R.id.live_requirement_layout);
        // 列表页
        mMyliveText = (TextView) findViewById(R.id.my_live_text);
        mCheckliveText = (TextView) findViewById(R.id.check_live_text);
        mMyLiveIndicate = findViewById(R.id.my_live_indicate);
        mCheckLiveIndicate = findViewById(R.id.check_live_indicate);
        mLiveCreateView = findViewById(R.id.create_live_icon_view);
        mGuideSpaceLayout = findViewById(R.id.guide_space_layout);
        mListSpaceLayout = findViewById(R.id.list_space_layout);
        // 横幅
        mBannerLayout = findViewById(R.id.banner_layout);
        mBannerView = (ImageView) findViewById(R.id.banner_view);

        mBannerUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, "", "url", "h5", "home",
                "banner_image_url");
        mBannerOnclickUrl = ConfigManager.getString(WDLiveApp.WDLiveAppContext, "", "url", "h5", "home",
                "banner_link_url");
        // bannerView 的 w:h = 71:24
        int bannerWidth = DisplayUtils.getScreenWidth(this) - UiUtils.dpToPx(this, 20.0F);
        int bannerHeight = bannerWidth * 24 / 71;
        ViewGroup.LayoutParams bannerParams = mBannerView.getLayoutParams();
        bannerParams.width = bannerWidth;
        bannerParams.height = bannerHeight;
        mBannerView.setLayoutParams(bannerParams);
        // The image loads only when both the image URL and the link URL are set, matching the
        // visibility rules in onResume and getLiveCount.
        if (shouldShowBanner()) {
            ImageManager.getInstance().loadInto(mBannerUrl, mBannerView);
        }

        upodateShopLogo();
        mShopLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter.openPage(MTMainActivity.this, "MTLiveSettingPage");
                bNeedRefresh = true;
            }
        });

        mShopNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter.openPage(MTMainActivity.this, "MTLiveSettingPage");
                bNeedRefresh = true;
            }
        });

        mCheckImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and swaps the check and uncheck icons together, so the icon
                // always shows the current flag value.
                if (!mProtocalSelect) {
                    mCheckImgView.setImageResource(R.mipmap.live_check);
                    mProtocalSelect = true;
                } else {
                    mCheckImgView.setImageResource(R.mipmap.live_uncheck);
                    mProtocalSelect = false;
                }
            }
        });

        mProtocalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getUserServiceUrl());
                PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
            }
        });

        mCreateLivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating from the guide needs the protocol accepted; the permission check then
                // runs in non-list mode and ends in a dialog.
                if (mProtocalSelect) {
                    EventReporter.report("home", 9999,
                            "homeNoLiveCreate", null);
                    getLiveCount(false);
                } else {
                    ToastUtil.show(MTMainActivity.this, "请先同意直播服务协议");
                }
            }
        });

        mRequirement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getLiveBoundaryUrl());
                PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
            }
        });

        mMyliveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(true);
            }
        });

        mCheckliveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(false);
            }
        });

        mLiveCreateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportOperation("create");
                EventReporter.report("home", 9999,
                        "homeHasLiveCreate", null);
                // The create icon in the list layout skips the protocol check and goes straight to
                // the permission check.
                getLiveCount(false);
            }
        });

        mBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the link URL separately because the layout's click listener is set even
                // when the banner is hidden.
                if (!TextUtils.isEmpty(mBannerOnclickUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mBannerOnclickUrl);
                    PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
                }
            }
        });
    }

    //获取直播数量 && 创建直播权限人口
    private void getLiveCount(final boolean isListMode) {
        showLoading();
        ApiExecutor.getInstance().execute("live",
                "live.allTypeCreateCheck", "1.0", null, new ApiCallbacks.Callback2<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                hideLoading();
                MTLiveCheckInfo info = JSON.parseObject(data.toJSONString(),
                        MTLiveCheckInfo.class);
                // If parsing yields null, nothing changes on screen beyond hiding the loading
                // indicator.
                if (info != null) {
                    // list mode
                    if (isListMode) {
                        // 直播关注页1 - 空页面
                        if (info.total == 0) {
                            mGuideLayout.setVisibility(View.VISIBLE);
                            mGuideSpaceLayout.setVisibility(View.VISIBLE);
                            mListSpaceLayout.setVisibility(View.GONE);
                            mHeadOperateLayout.setVisibility(View.GONE);
                            mLiveCreateView.setVisibility(View.GONE);
                            mBannerLayout.setVisibility(View.GONE);
                        } else {
                            // 直播关注页2 - 列表页
                            mListSpaceLayout.setVisibility(View.VISIBLE);
                            mHeadOperateLayout.setVisibility(View.VISIBLE);
                            mLiveCreateView.setVisibility(View.VISIBLE);
                            if (shouldShowBanner()) {
                                mBannerLayout.setVisibility(View.VISIBLE);
                            } else {
                                mBannerLayout.setVisibility(View.GONE);
                            }
                            mGuideLayout.setVisibility(View.GONE);
                            mGuideSpaceLayout.setVisibility(View.GONE);

							// 如果toTab为查看开播页面，则显示查看开播
                            if (!TextUtils.isEmpty(toTab) && toTab.equals("checkingTab")) {
                                selectTab(false);
                            } else {
                                selectTab(true);
                            }
                        }
                    } else {
                        // Encodes allowed kinds as bits: 1 for common, plus 2 for knowledge pay.
                        // Example: both allowed gives 3, only knowledge pay gives 2, neither gives
                        // 0, which shows the refusal dialog.
                        int commonKnew = 0;
                        String reason = "";
                        if (info.checkMap != null && info.checkMap.common != null) {
                            if (info.checkMap.common.canCreate) {
                                commonKnew = 1;
                            } else {
                                reason = info.checkMap.common.reason;
                            }
                            // Knowledge pay is only checked when the common entry exists; a
                            // non-empty knowledge-pay reason replaces the common one, so the
                            // refusal shows the later reason.
                            if (info.checkMap.knowledgePay != null) {
								//区分创建knew直播的原因
                                if (info.checkMap.knowledgePay.canCreate) {
                                    commonKnew += 2;
                                } else if (!TextUtils.isEmpty(info.checkMap.knowledgePay.reason)) {
                                    reason = info.checkMap.knowledgePay.reason;
                                }
                            }
                        }

                        if (commonKnew > 0) { // 弹出创建直播窗口
                            showCreateDialog(commonKnew);
                        } else {
                            // Falls back to a fixed threshold message when neither entry supplies
                            // a reason, so the dialog and report never carry an empty string.
                            if (TextUtils.isEmpty(reason)) {
                                reason = "您还未达到直播门槛";
                            }
                            showCantCreateLivedialog(reason);
                            Map<String, Object> paramBody = new HashMap<String, Object>();
                            paramBody.put("cantReason", reason);
                            EventReporter.report("home", 9999,
                                    "homeCreateReject", paramBody);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onFail(final ApiError error) {
                hideLoading();
                // List mode shows an inline error layout with a retry button; non-list mode,
                // triggered by a button tap, shows only a toast.
                if (isListMode) {
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error layout is looked up each time and its retry listener is
                            // replaced, so repeated failures do not stack listeners.
                            final View view = findViewById(R.id.live_error_layout);
                            final View errorBtn = view.findViewById(R.id.live_error_btn);
                            view.setVisibility(View.VISIBLE);
                            mGuideLayout.setVisibility(View.GONE);

                            // Error text falls back from detail to message to a fixed network
                            // message, so the error shown is never empty.
                            String errorString = error.getDetail();
                            if (TextUtils.isEmpty(errorString)) {
                                errorString = error.getMessage();
                            }
                            if (TextUtils.isEmpty(errorString)) {
                                errorString = "当前网络不可用，请稍后再试";
                            }
                            TextView errorTextView = (TextView) view.findViewById(R.id
                                    .live_error_text_view);
                            if (errorTextView != null) {
                                errorTextView.setText(errorString);
                            }
                            errorBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.setVisibility(View.GONE);
                                    // Retry hides the error layout first, then reloads in list
                                    // mode, whose success path sets the guide or list visibility
                                    // again.
                                    getLiveCount(true);
                                }
                            });
                        }
                    });
                } else {
                    String errorString = error.getDetail();
                    if (TextUtils.isEmpty(errorString)) {
                        errorString = error.getMessage();
                    }
                    if (TextUtils.isEmpty(errorString)) {
                        errorString = "当前网络不可用，请稍后再试";
                    }
                    ToastUtil.show(MTMainActivity.this, errorString);
                }
            }
        });
    }

    /**
     * Switches the visible list, the indicator under each label, and label weight and size; only
     * the tab being shown gets setShowLive.
     */
    private void selectTab(boolean isMy) {
        if (isMy) {
            mMyTabView.setVisibility(View.VISIBLE);
            mCheckTabView.setVisibility(View.GONE);
            mMyTabView.setShowLive(true);
            mCheckLiveIndicate.setVisibility(View.INVISIBLE);
            mMyLiveIndicate.setVisibility(View.VISIBLE);
            mMyliveText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            mCheckliveText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mMyliveText.setTextSize(18);
            mCheckliveText.setTextSize(16);
        } else {
            mMyTabView.setVisibility(View.GONE);
            mCheckTabView.setVisibility(View.VISIBLE);
            mCheckTabView.setShowLive(false);
            mCheckLiveIndicate.setVisibility(View.VISIBLE);
            mMyLiveIndicate.setVisibility(View.INVISIBLE);
            mMyliveText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            mCheckliveText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            mMyliveText.setTextSize(16);
            mCheckliveText.setTextSize(17);

        }
    }

    /**
     * Bails out when the activity is finishing or destroyed, since the API callback can arrive
     * after the screen has gone and showing a dialog then would fail.
     */
    private void showCantCreateLivedialog(String msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        SimpleDialog.SimpleDialogBuilder builder = new SimpleDialog.SimpleDialogBuilder
                (MTMainActivity.this).setTitle(msg).setPositiveButton("知道了", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Not cancelable by back or outside touch, so the only way out is the acknowledge button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean isNeedAppbar() {
        return false;
    }

    @Override
    protected void webAskRefresh() {
        // Re-applies setShowLive to whichever tab is visible, with the same argument selectTab
        // uses for that tab.
        if (mMyTabView.getVisibility() == View.VISIBLE) {
            mMyTabView.setShowLive(true);
        } else if (mCheckTabView.getVisibility() == View.VISIBLE) {
            mCheckTabView.setShowLive(false);
        }
    }

    /**
     * True only when both the image URL and the link URL are non-empty; either missing hides the
     * banner.
     */
    private boolean shouldShowBanner() {
        return !TextUtils.isEmpty(mBannerUrl) && !TextUtils.isEmpty(mBannerOnclickUrl);
    }

    private void loadShopInfo() {
        ApiExecutor.getInstance().execute("wdshop",
                "shop.service.getInfo", "1.0", null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onFinished() {
            }

            // Failures are ignored, leaving the last stored name and logo on screen.
            @Override
            public void onFail(ApiError error) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The shop name and logo are written to AppConfig before the views are updated, so
                // later screens and the next launch can read them.
                String shopLogoUrl = data.getString("shop_logo");
                String shopName = data.getString("shop_name");
                AppConfig.setShopName(shopName);
                AppConfig.setShopLogo(shopLogoUrl);
                upodateShopLogo();
            }
        });
    }

    private void upodateShopLogo() {
        // Empty values are skipped rather than cleared, so an empty result does not wipe a name or
        // logo already shown.
        if (!TextUtils.isEmpty(AppConfig.getShopLogo())) {
            ImageManager.getInstance().loadInto(AppConfig.getShopLogo(), mShopLogoView);
        }
        if (!TextUtils.isEmpty(AppConfig.getShopName())) {
            mShopNameTv.setText(AppConfig.getShopName());
        }
    }

	//创建窗口
    private void showCreateDialog(int commonKnew) {
        // Same finishing or destroyed guard as the refusal dialog, since this also runs from the
        // API callback.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            LiveCreateDialog dialog = LiveCreateDialog.newInstance();
            // Passes the bit value from getLiveCount (1, 2 or 3), which tells the dialog which
            // create kinds were allowed.
            dialog.setType(commonKnew);
            dialog.show(getSupportFragmentManager(), "createDialog");
            // The listener is attached right after show; each create option opens its own web
            // page, reports its event and sets bCreate for the next onResume.
            dialog.setListener(new LiveCreateDialog.CreateDialogListener() {
                @Override
                public void onCreateLive() {//普通直播创建
                    Bundle bundle = new Bundle();
                    bundle.putString("url", LiveUrls.getCreateLiveUrl());
                    PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
                    EventReporter.report("home", 9999,
                            "homeCreate", null);
                    bCreate = true;
                }

                @Override
                public void onCreateTestLive() {//测试直播创建
                    Bundle bundle = new Bundle();
                    bundle.putString("url", LiveUrls.getCreateTestLiveUrl());
                    PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
                    EventReporter.report("home", 9999,
                            "homeCreateTest", null);
                    bCreate = true;
                }

                @Override
                public void onCreateKnowledgePay() { //知识付费直播创建
                    Bundle bundle = new Bundle();
                    bundle.putString("url", LiveUrls.getCreateLiveUrlOnKnew());
                    PageRouter.openPageWithBundle(MTMainActivity.this, "MTWebViewPage", bundle);
                    EventReporter.report("home", 9999,
                            "homeCreateKnowledgePay", null);
                    bCreate = true;
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (Exception e) { // 忽略弹窗显示异常
        }
    }

    private void showForceUpdateDialog() {
        // Uses the same call as the daily check; onResume calls this on every resume while the
        // update context reports a forced update.
        UpdateHelper.checkUpdate(this, false, null);
    }

}
