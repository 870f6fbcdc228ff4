/*
 * Login landing screen. On create it asks for the login risk-control state and keeps the parsed
 * response, then wires three entry views: the login home, register through one-click auth, and
 * WeChat. It also builds a two-page guide pager with a tab strip and finally tries an automatic
 * phone login from intent extras. The WeChat click checks the stored risk response at click time
 * before calling sendWxLoginRequest. mClickWx blocks repeated WeChat requests until onPause clears
 * it, and a long press on any entry hands a cancel to the SDK failure callback.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.PermissionRequester;
import com.fenvolin.lib.wdpermission.handler.AbstractPermissionHandler;
import com.jalnelix.android.lib.wdaccount.WDAccountSdk;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.WxAuthHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.Task;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.ui.view.ACPagerSlidingTabStrip;
import com.jalnelix.android.lib.wdaccount.ui.view.ACScaleImageView;
import com.jalnelix.android.lib.wdaccount.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微店登录主界面
 *
 */
public class ACWDLoginActivity extends ACBaseActivity {

    /**
     * Bound to this activity. Only the register entry uses it, to ask for phone-state permission
     * before one-click auth.
     */
    private PermissionRequester mWdPermission;
    /**
     * Static, so the register debounce window is shared by every instance of this activity in the
     * process. Its initial 0 lets the first click through.
     */
    private static long mLastClickTime;
    private View mWeixinEntry;
    /**
     * Minimum gap, in milliseconds, between two accepted register clicks.
     */
    private static final int INTERVAL_TIME = 1500;
    /**
     * Set when a WeChat login request is sent, so further taps do nothing until onPause resets it.
     */
    private boolean mClickWx = false;
    /**
     * Risk-control response. It stays null unless the callback below receives a non-empty
     * response, and while null the WeChat click skips its check entirely.
     */
    private ACLoginExceptionResponse exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWdPermission = new PermissionRequester(this);
        // The WeChat click reads the stored field when it is tapped, so it can only restrict login
        // once this callback has run.
        requestLoginException(new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String response) {
                //保存登录风控信息,点击微信登录时据此判断是否允许

                if (!TextUtils.isEmpty(response)) {
                    exception = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACLoginExceptionResponse.class);
                }
            }
        });

        //扩大入口的点击区域
        int padding = (int) (0.016491754f * UiUtils.getScreenLongSide(getApplicationContext()) + 0.5f);

        View view = findViewById(AppResources.WidgetIds.loginHomeEntry);
        // Only top and bottom padding are set; left and right are reset to zero.
        view.setPadding(0, padding, 0, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACWDLoginActivity.this, ACLoginHomeActivity.class);
                startActivity(intent);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });

        View btmView = findViewById(AppResources.WidgetIds.registerEntry);
        btmView.setPadding(0, padding, 0, padding);
        btmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click counts only if more than 1500 ms have passed since the last accepted
                // one. With the last accepted at t=10000, a click at 11200 (gap 1200) is dropped
                // and one at 11600 (gap 1600) goes through.
                if (System.currentTimeMillis() - mLastClickTime > INTERVAL_TIME) {
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "login-register-click");
                    // For known apps, phone-state permission is requested first. If granted,
                    // one-click auth runs; if denied, the flow goes to gotoOriginPage instead.
                    // Other apps go straight to auth without asking.
                    if (ACUtil.isKnownApp()) {
                        mWdPermission.request(new AbstractPermissionHandler() {
                            @Override
                            public void onAllGranted() {
                                JVerifyManager.INSTANCE.loginAuth(ACWDLoginActivity.this, null, -1);
                            }

                            @Override
                            public void onDenied(PermissionRequester permissionRequester, List<Permission> deniedList) {
                                JVerifyManager.INSTANCE.gotoOriginPage(ACWDLoginActivity.this, null, -1);
                            }
                        }, new String[]{"android.permission.READ_PHONE_STATE"});
                    } else {
                        JVerifyManager.INSTANCE.loginAuth(ACWDLoginActivity.this, null, -1);
                    }

                    // Recorded only for accepted clicks, so ignored clicks never extend the
                    // window.
                    mLastClickTime = System.currentTimeMillis();
                }
            }
        });
        btmView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });

        //微信登录入口
        mWeixinEntry = findViewById(AppResources.WidgetIds.weixinEntry);
        mWeixinEntry.setPadding(0, padding, 0, padding);
        mWeixinEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //风控禁止微信登录时,提示showCopy的文案,不发起授权
                if (exception != null && !TextUtils.isEmpty(exception.loginStatus)) {
                    try {
                        // loginStatus is itself a JSON string, decoded here into a map. A
                        // login_wechat value that is not a Boolean throws during the cast, lands
                        // in the catch below, and the WeChat request still goes ahead.
                        Map<String, Object> map = (Map<String, Object>) ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(exception.loginStatus, Map.class);
                        // Only an explicit false blocks WeChat login. A missing or null
                        // login_wechat lets it continue.
                        if (map != null && map.get("login_wechat") != null && !((boolean) map.get("login_wechat"))) {
                            //弹出文案
                            ACException e = new ACException(1, "", exception.showCopy);
                            ToastUtils.showToast(ACWDLoginActivity.this, getErrorDesc(e));
                            return;
                        }
                    } catch (Exception e) {
                        // A parse failure is reported but does not block login; control falls
                        // through to the request below.
                        e.printStackTrace();
                        ACMonitorManager.INSTANCE.getMonitor().reportError("loginStatus", e.getMessage());
                    }
                }
                if (!mClickWx) {
                    mClickWx = true;
                    sendWxLoginRequest();
                }
            }
        });
        mWeixinEntry.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });

        // Visibility is only ever raised to VISIBLE here. Without WeChat installed, the entry
        // keeps the visibility set by the layout.
        if (WxAuthHelper.isWxInstalled()) {
            mWeixinEntry.setVisibility(View.VISIBLE);
        }

        ViewPager pager = findViewById(AppResources.WidgetIds.guidePager);
        pager.setAdapter(new GuideAdapter());
        ACPagerSlidingTabStrip tabs = findViewById(AppResources.WidgetIds.guideTabs);
        tabs.setViewPager(pager);

        // Runs after every view is wired, so a failed auto login leaves a fully working screen.
        autoLoginIfNeeded();

    }

    /**
     * Returns true, consuming the long press, only when a failure callback is registered.
     * Otherwise false leaves the long press unhandled.
     */
    private boolean processIconLongClick() {
        if (WDAccountSdk.getInstance().getFailureCallback() != null) {
            WDAccountSdk.getInstance().getFailureCallback().onCancel();
            return true;
        }
        return false;
    }

    private void autoLoginIfNeeded() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String code = intent.getStringExtra("autoLoginCode");
        String phone = intent.getStringExtra("autoLoginPhone");
        String password = intent.getStringExtra("autoLoginPwd");
        // All three extras must be non-empty. If any is missing, the method returns before showing
        // the loading indicator.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }
        ACPhoneLoginRequest request = new ACPhoneLoginRequest();
        request.code = code;
        request.phone = phone;
        request.pwd = password;

        showLoading();
        // onRiskRedirect is the success path here. dismissLoading and loginSuccess run only when
        // the page-event callback executes the Task passed to onAccountStart. On error, the base
        // handling runs first, then loading is dismissed and the error text is toasted.
        ACCoreConfig.getInstance().getNetworkClient().phoneLogin(request, new RiskControlHandler() {
            @Override
            public void onRiskRedirect(String response) {
                WDAccountSdk.getInstance().getPageEventCallback().onAccountStart(new Task() {
                    @Override
                    public void execute() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void handleRiskError(ACException e) {
                super.handleRiskError(e);
                dismissLoading();
                ToastUtils.showToast(ACWDLoginActivity.this, getErrorDesc(e));
            }
        });
    }

    /**
     * Supplies the two guide pages to the pager and the same icon for every tab in the strip.
     */
    private class GuideAdapter extends PagerAdapter implements ACPagerSlidingTabStrip.IconTabProvider {

        /**
         * Pages are built once and reused. instantiateItem attaches the stored view and
         * destroyItem detaches it, so pages are never re-inflated.
         */
        ArrayList<View> views = new ArrayList<>(3);
        int screenWidth;

        public GuideAdapter() {
            try {
                screenWidth = UiUtils.getScreenShortSide(getApplicationContext());
                // Horizontal padding scaled from the short screen side. For 1080 px: 0.14473684 ×
                // 1080 + 0.5 ≈ 156.8, which the casts below truncate to 156 px.
                float dm = 0.14473684f * screenWidth + 0.5f;
                View item;
                ACScaleImageView iv;

                item = getLayoutInflater().inflate(AppResources.LayoutIds.guideItem, null);
                item.setPadding((int) dm, 0, (int) dm, 0);
                iv = item.findViewById(AppResources.WidgetIds.guideImageFirst);
                iv.setImageResource(AppResources.DrawableIds.guidePage1First);
                iv = item.findViewById(AppResources.WidgetIds.guideImageSecond);
                iv.setImageResource(AppResources.DrawableIds.guidePage1Second);
                View secondItem = getLayoutInflater().inflate(AppResources.LayoutIds.guideItem, null);
                secondItem.setPadding((int) dm, 0, (int) dm, 0);
                iv = secondItem.findViewById(AppResources.WidgetIds.guideImageFirst);
                iv.setImageResource(AppResources.DrawableIds.guidePage2First);
                iv = secondItem.findViewById(AppResources.WidgetIds.guideImageSecond);
                iv.setImageResource(AppResources.DrawableIds.guidePage2Second);
                // Both pages are added only after both are fully built. An exception during
                // inflation leaves the list empty, and the pager then shows no pages.
                views.add(item);
                views.add(secondItem);
            } catch (Throwable e) {
                UiUtils.getLogger().error("ACWDLoginActivity GuideAdapter error", e);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return v == o;
        }

        @Override
        public int getPageIconResId(int position) {
            return AppResources.DrawableIds.guideTabIcon;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.activityWdLogin, container, false);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag when the screen leaves the foreground, for example to WeChat, lets the
        // entry send a new request after the user returns.
        mClickWx = false;
    }

    @Override
    public void onBackPressed() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "login-back");
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded to the WeChat helper. The log records whether a WeChat request was
        // still pending.
        WxAuthHelper.onActivityResume(this);
        UiUtils.getLogger().debug("微信登录-onResume-mClickWx：" + mClickWx);
    }
}
