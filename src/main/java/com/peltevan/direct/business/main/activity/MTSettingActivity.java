/*
 * Drives the personal-center settings screen: it fills a shop header and an account line from
 * values cached in AppConfig, and wires each row to an action. Most rows open MTWebViewPage
 * through PageRouter, passing a LiveUrls address under the bundle key "url". Other rows open the
 * system app settings, run an update check, or open a confirm dialog that leads to startLogout.
 * Two switches handle live sharing: the exclusive-share switch is stored locally in AppConfig and
 * decides whether the live layout is shown. The navigate-to-mini switch inside that layout is sent
 * to the server through LiveStatus and flipped back if the request fails.
 */
package com.peltevan.direct.business.main.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.AppUtils;
import com.fenvolin.lib.design.widget.CellTextView;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.main.config.LiveStatus;
import com.peltevan.direct.business.main.config.LiveUrls;
import com.peltevan.direct.business.main.config.UpdateHelper;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;
import com.peltevan.direct.library.report.EventReporter;

public class MTSettingActivity extends MTBaseActivity {

    /**
     * Tagged with its own string rather than taken from the class name.
     */
    private static Logger logger = LoggerFactory.getLogger("WDLiveSettingActivity");

    private CircleImageView mHeadView;
    private TextView mHeadTextView;
    private TextView mHeadSubTextView;
    private CellTextView mDrawItemView;
    private CellTextView item_view_live_record;
    private CellTextView mHelpItemView;
    private CellTextView mPlaybackItemView;
    private CellTextView mLiveProtocolItemView;
    private CellTextView mUpdateItemView;
    private TextView mLogoutView;
    private CellTextView mPrivacyItemView;
    private CheckBox mCheckBox;
    private CheckBox mLiveCheckBox;
    private CellTextView mPermissionItemView;
    private CellTextView mUnbandItemView;
    private RelativeLayout liveLayout;
    private View mTopBar;
    /**
     * Counts top-bar taps in the current one-second window; the top-bar listener restarts it at 1
     * when a window opens.
     */
    private int mClickNum = 0;
    /**
     * Start time of the current tap window, in the units of TimeUtils.currentTimeMillis. It begins
     * at 0, so the first tap always opens a new window.
     */
    private long mLastClickTime = 0;
    /**
     * Built lazily by the logout button's first click and then reused; onDestroy dismisses it and
     * clears it.
     */
    private Dialog logoutDialog = null;
    /**
     * Built lazily by the unbind row's first click and reused in the same way as logoutDialog.
     */
    private Dialog unbandDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is handed over before super.onCreate. initView runs after it, so its
        // findViewById lookups find the inflated views.
        setLayoutId(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first creation, so live status is
        // refetched each time the page comes to the front.
        LiveStatus.fetchLiveStatus();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity goes away, so Android does
        // not report a leaked window. Clearing the field drops the dialog's reference to this
        // activity.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
        if (unbandDialog != null) {
            if (unbandDialog.isShowing()) {
                unbandDialog.dismiss();
            }
            unbandDialog = null;
        }
        super.onDestroy();
    }

    private void initView() {
        setTitle("个人中心");

        mHeadView = findViewById(R.id.head_img_view);
        mHeadTextView = findViewById(R.id.head_tv_view);
        mHeadSubTextView = findViewById(R.id.head_sub_tv_view);
        mDrawItemView = findViewById(R.id.draw_record_item_view);
        item_view_live_record = findViewById(R.id.item_view_live_record);
        mHelpItemView = findViewById(R.id.help_item_view);
        mPlaybackItemView = findViewById(R.id.play_back_item_view);
        mLiveProtocolItemView = findViewById(R.id.live_protocol_item_view);
        mUpdateItemView = findViewById(R.id.check_update_item_view);
        mLogoutView = findViewById(R.id.logout_button);
        mPrivacyItemView = findViewById(R.id.privacy_item_view);
        mCheckBox = findViewById(R.id.switch_checkbox);
        mLiveCheckBox = findViewById(R.id.switch_checkbox_live);
        mPermissionItemView = findViewById(R.id.permission_item_view);
        mUnbandItemView = findViewById(R.id.unband_item_view);
        liveLayout = findViewById(R.id.live_layout);
        // Hidden up front; the exclusive-share block near the end of initView decides the layout's
        // final visibility.
        liveLayout.setVisibility(View.GONE);
        if (AppConfig.shouldShowShopHeader()) {
            findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
            // Fills the header from the shop logo and name already cached in AppConfig. Nothing is
            // fetched here.
            upodateShopLogo();
        } else {
            findViewById(R.id.head_layout).setVisibility(View.GONE);
        }

        // A non-empty sub-account name takes priority and gets the sub-account prefix; for
        // example, a sub-account "A" shows as "子账号：A". Otherwise the main account name is used
        // with the plain account prefix. If both are empty the line is hidden.
        String subDesc;
        if (!TextUtils.isEmpty(AppConfig.getSubAccountName())) {
            if (!TextUtils.isEmpty(AppConfig.getSubAccountName())) {
                subDesc = AppConfig.getSubAccountName();
            } else {
                subDesc = AppConfig.getAccountName();
            }
            if (!TextUtils.isEmpty(subDesc)) {
                subDesc = "子账号：" + subDesc;
            }
        } else {
            subDesc = AppConfig.getAccountName();
            if (!TextUtils.isEmpty(subDesc)) {
                subDesc = "账号：" + subDesc;
            }
        }
        if (!TextUtils.isEmpty(subDesc)) {
            mHeadSubTextView.setVisibility(View.VISIBLE);
            mHeadSubTextView.setText(subDesc);
        } else {
            mHeadSubTextView.setVisibility(View.GONE);
        }

        mDrawItemView.setTitle("开奖记录");
        item_view_live_record.setTitle("直播记录");
        mHelpItemView.setTitle("帮助中心");
        mPlaybackItemView.setTitle("回放剪辑");
        mLiveProtocolItemView.setTitle("直播使用服务协议");
        mUpdateItemView.setTitle("检查升级");
        mPrivacyItemView.setTitle("咪淘导播隐私声明");
        mPermissionItemView.setTitle("系统权限");
        mUnbandItemView.setTitle("解除绑定及注销账号");

        // Shown with a "v" prefix, so version 1.2.0 appears as "v1.2.0" on the update row.
        String version = AppUtils.getAppVersion(WDLiveApp.WDLiveAppContext);
        mUpdateItemView.setText("v" + version);

        // Each web row follows one pattern: report an operation event, then open MTWebViewPage
        // with the target address under "url". The live-record row below skips the event report.
        mDrawItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportOperation("draw");

                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getDrawRecordUrl());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });

        item_view_live_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getLiveRecordShareUrl());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });

        mHelpItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportOperation("help");

                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getHelpCenterUrl());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });
        // Long-pressing the help row opens the feedback page. Returning true consumes the press,
        // so the help-center click does not also fire.
        mHelpItemView.setOnLongClickListener(v -> {
            PageRouter.openPage(MTSettingActivity.this, "MTFeedbackPage");
            return true;
        });

        mPlaybackItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportOperation("playBack");

                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getReplyEditUrl());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });

        mLiveProtocolItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportOperation("agreement");

                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getUserServiceLink());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });

        mUpdateItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the check to UpdateHelper with this activity as the context.
                UpdateHelper.checkUpdate(MTSettingActivity.this, true, null);
            }
        });

        mPrivacyItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.reportOperation("upGrade");

                Bundle bundle = new Bundle();
                bundle.putString("url", LiveUrls.getPrivacyPolicyUrl());
                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
            }
        });

        mPermissionItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this app's own package, where the user can
                // change permissions. The new-task flag starts it in its own task.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        mUnbandItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only once and shown again on later clicks. Its confirm
                // button runs the same startLogout as the logout button.
                if (unbandDialog == null) {
                    unbandDialog = new SimpleDialog.SimpleDialogBuilder(MTSettingActivity.this)
                            .setTitle("您是否解除当前咪淘账号与微店的账号绑定，并注销咪淘账号？")
                            .setPositiveButton("确认注销", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startLogout();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // Back and outside taps cannot close it, so only one of its two buttons ends
                    // it.
                    unbandDialog.setCancelable(false);
                    unbandDialog.setCanceledOnTouchOutside(false);
                }
                unbandDialog.show();
            }
        });

        mLogoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built and reused in the same way as the unbind dialog. Only the title and button
                // labels differ, and confirming also runs startLogout.
                if (logoutDialog == null) {
                    logoutDialog = new SimpleDialog.SimpleDialogBuilder(MTSettingActivity.this)
                            .setTitle("你确定要退出登录吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startLogout();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    logoutDialog.setCancelable(false);
                    logoutDialog.setCanceledOnTouchOutside(false);
                }
                logoutDialog.show();
            }
        });

        // Five taps on the top bar, each within a second of the first, open the engineer page
        mTopBar = getTopbar();
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: taps at 0, 200, 400, 600 and 900 ms after the first bring the
                // count to 5 and open the page. A tap at 1100 ms would instead start a new window
                // with the count back at 1.
                if (TimeUtils.currentTimeMillis() - mLastClickTime > 1000) {
                    mLastClickTime = TimeUtils.currentTimeMillis();
                    mClickNum = 1;
                } else {
                    mClickNum++;
                }

                // The count is not reset after the page opens, so any further tap within the same
                // window opens it again.
                if (mClickNum >= 5) {
                    PageRouter.openPage(MTSettingActivity.this, "MTLiveEnginnerPage");
                }
            }
        });


        // Sets the starting state of both switches from AppConfig. When exclusive sharing is on,
        // the live layout holding the navigate-to-mini switch stays hidden.
        if (AppConfig.isExclusiveShareEnabled()) {
            mCheckBox.setChecked(true);
            liveLayout.setVisibility(View.GONE);
        } else {
            mCheckBox.setChecked(false);
            liveLayout.setVisibility(View.VISIBLE);
            if (AppConfig.isNavigateToMiniEnabled()) {
                mLiveCheckBox.setChecked(true);
            } else {
                mLiveCheckBox.setChecked(false);
            }
        }
        // A CheckBox flips itself before this listener runs, so every branch sets the checked
        // state explicitly from AppConfig rather than trusting the toggle. If exclusive sharing is
        // on, it is turned off. If it is off and an exclusive mini program exists, it is turned
        // on. Otherwise it stays off and a toast tells the user what must be set up first.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning exclusive sharing off shows the live layout again, restores the mini
                // switch from AppConfig, and shows a dialog whose button adds a toast.
                if (AppConfig.isExclusiveShareEnabled()) {
                    mCheckBox.setChecked(false);
                    AppConfig.setExclusiveShareEnabled(false);
                    liveLayout.setVisibility(View.VISIBLE);
                    if (AppConfig.isNavigateToMiniEnabled()) {
                        mLiveCheckBox.setChecked(true);
                    } else {
                        mLiveCheckBox.setChecked(false);
                    }

                    new SimpleDialog.SimpleDialogBuilder(MTSettingActivity.this)
                            .setTitle("关闭后，分享直播将分享至微店+小程序")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtil.show(MTSettingActivity.this, "当前直播分享渠道切换为微店+小程序");
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else if (AppConfig.hasExclusiveMiniProgram()) {
                    // Turning sharing on requires hasExclusiveMiniProgram. The live layout is
                    // hidden because its switch does not apply while exclusive sharing is on.
                    mCheckBox.setChecked(true);
                    AppConfig.setExclusiveShareEnabled(true);
                    liveLayout.setVisibility(View.GONE);

                    new SimpleDialog.SimpleDialogBuilder(MTSettingActivity.this)
                            .setTitle("开启后，分享直播将分享至专享小程序")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtil.show(MTSettingActivity.this, "当前直播分享渠道切换为专享小程序");
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // Neither on nor eligible: the setting is written back as false and the
                    // click's own toggle is undone.
                    mCheckBox.setChecked(false);
                    AppConfig.setExclusiveShareEnabled(false);
                    liveLayout.setVisibility(View.VISIBLE);
                    if (AppConfig.isNavigateToMiniEnabled()) {
                        mLiveCheckBox.setChecked(true);
                    } else {
                        mLiveCheckBox.setChecked(false);
                    }
                    ToastUtil.show(MTSettingActivity.this, "请开通专享小程序，并集成「咪淘导播助手」插件");
                }
            }
        });

        mLiveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the checkbox state after its own click toggle, that is, the
                // state the user just chose.
                LiveStatus.updateNavigateToMiniSwitch(mLiveCheckBox.isChecked(), new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A null body is ignored. Any error while reading the "toast" field or
                        // showing it is caught and printed, so a malformed reply cannot crash the
                        // screen.
                        if (json != null) {
                            try {
                                String tip = json.getString("toast");
                                mLiveCheckBox.setChecked(mLiveCheckBox.isChecked());
                                ToastUtil.show(MTSettingActivity.this, tip);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(ApiError e) {
                        // Revert the switch when the request fails
                        mLiveCheckBox.setChecked(!mLiveCheckBox.isChecked());
                        // Shows the ApiError message to the user.
                        ToastUtil.show(MTSettingActivity.this, e.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });

        // The info icon next to the exclusive-share switch explains its effect. Its positive
        // button opens the handbook in MTWebViewPage before dismissing.
        findViewById(R.id.exlusive_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleDialog.SimpleDialogBuilder(MTSettingActivity.this)
                        .setTitle("开启后，直播将分享至专享小程序，关闭则分享至微店+小程序。开关切换后立即生效，请在分享前仔细检查。")
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("查看操作手册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", LiveUrls.getHandbookUrl());
                                PageRouter.openPage(MTSettingActivity.this, "MTWebViewPage", bundle);
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Both the logout and the unbind confirmations end here. Each hands the work to
     * UnitAccountHelper.logout, passing null.
     */
    private void startLogout() {
        UnitAccountHelper.logout(null);
    }

    /**
     * Requests version "1.0" of shop.service.getInfo from the "wdshop" service with no parameters.
     * On success it caches the shop name and logo in AppConfig, then redraws the header. On
     * failure nothing is changed, so the header keeps its cached values.
     */
    private void loadShopInfo() {
        ApiExecutor.getInstance().execute("wdshop", "shop.service.getInfo", "1.0", null, new ApiCallbacks.Callback2<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String shopLogo = data.getString("shop_logo");
                AppConfig.setShopName(data.getString("shop_name"));
                AppConfig.setShopLogo(shopLogo);
                upodateShopLogo();
            }

            @Override
            public void onFail(ApiError e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Each value is applied only when non-empty, so a missing logo or name leaves whatever the
     * view already shows.
     */
    private void upodateShopLogo() {
        if (!TextUtils.isEmpty(AppConfig.getShopLogo())) {
            ImageManager.getInstance().loadInto(AppConfig.getShopLogo(), mHeadView);
        }
        if (!TextUtils.isEmpty(AppConfig.getShopName())) {
            mHeadTextView.setText(AppConfig.getShopName());
        }
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }
}
