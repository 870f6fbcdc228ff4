/*
 * A developer and tester screen with three kinds of controls. Three long-press toggles keep
 * booleans in the LIVE module's shared storage. Three environment rows rewrite AppConfig's
 * environment. Three entries open, in turn, a typed link, a connection test screen, or an
 * assistance panel for a typed live id. initView reads each stored flag once to choose its title,
 * then wires listeners that read storage again when they fire. A change of environment ends in a
 * non-cancelable dialog that clears the saved login and exits the app; that dialog is kept in
 * logoutDialog so onDestroy can dismiss it.
 */
package com.peltevan.direct.business.main.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.lib.design.widget.CellTextView;
import com.fenvolin.lib.design.widget.dialog.EditTextDialog;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.business.pushflow.poster.AssistancePanel;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.businessbase.jump.JumpRouter;
import com.peltevan.direct.library.channel.test.LinkDemoActivity;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;

public class MTEnginnerActivity extends MTBaseActivity {

    private static Logger logger = LoggerFactory.getLogger("WDLiveSettingActivity");

    private CellTextView mOnlineItemView;
    private CellTextView mPreItemView;
    private CellTextView mDailyItemView;

    /**
     * Set by openAssistancePanel after its login and shop checks pass; each later successful open
     * replaces the previous panel.
     */
    private AssistancePanel mMTAssistance;


    private CellTextView mLiveH5View;
    private CellTextView mDebugView;
    private CellTextView mSendTextSwitch;

    private CellTextView mTestLinkTV;
    private CellTextView mCacheDataSwitch;
    private CellTextView mAssistanceView;

    /**
     * Only the environment-change dialog is stored here; the link and live-id dialogs are local
     * variables, so onDestroy does not dismiss them.
     */
    private Dialog logoutDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here: the layout id goes to the base class before its onCreate, and
        // initView's findViewById lookups run only after super.onCreate returns.
        setLayoutId(R.layout.activity_enginner);

        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed keeps Android
        // from reporting a leaked window, and clearing the field drops the reference to this
        // activity.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
        super.onDestroy();
    }


    private void initView() {

        setTitle("工程模式");

        mOnlineItemView = (CellTextView) findViewById(R.id.online_item_view);
        mPreItemView = (CellTextView) findViewById(R.id.pre_item_view);
        mDailyItemView = (CellTextView) findViewById(R.id.daily_item_view);
        mLiveH5View = (CellTextView) findViewById(R.id.live_h5_view);
        mDebugView = (CellTextView) findViewById(R.id.live_debug_view);
        mSendTextSwitch = (CellTextView) findViewById(R.id.send_text_msg_switch);
        mTestLinkTV = (CellTextView) findViewById(R.id.testLinkTV);
        mCacheDataSwitch = (CellTextView) findViewById(R.id.send_catch_data);
        mAssistanceView = (CellTextView) findViewById(R.id.assistance_view);

        // A missing key reads as false, so on first use the title offers to turn automatic message
        // pushing on.
        boolean sendSwitch = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_sendMsgSwitch", false);
        if (!sendSwitch) {
            mSendTextSwitch.setTitle("打开自动推送消息");
        } else {
            mSendTextSwitch.setTitle("关闭自动推送消息");
        }
        mSendTextSwitch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reads the flag again instead of reusing the sendSwitch read during setup, so
                // repeated long presses keep alternating: false becomes true with the "close"
                // title, then back to false with the "open" title.
                boolean sendSwitch = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_sendMsgSwitch", false);
                if (sendSwitch) {
                    // commit writes synchronously, so the new value is stored before the title
                    // changes.
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_sendMsgSwitch", false).commit();
                    mSendTextSwitch.setTitle("打开自动推送消息");
                } else {
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_sendMsgSwitch", true).commit();
                    mSendTextSwitch.setTitle("关闭自动推送消息");
                }
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click on release and the warning toast appears after every toggle.
                return false;
            }
        });
        // A plain tap only shows a warning; the setting changes only on a long press.
        mSendTextSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(MTEnginnerActivity.this, "非开发测试人员请不要点击！！！");
            }
        });

        // Same read, title and long-press toggle pattern as the send switch, stored under
        // sp_key_cacheDataSwitch.
        boolean cacheData = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_cacheDataSwitch", false);
        if (!cacheData) {
            mCacheDataSwitch.setTitle("打开堆积数据展示");
        } else {
            mCacheDataSwitch.setTitle("关闭堆积数据展示");
        }
        mCacheDataSwitch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean cacheData = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_cacheDataSwitch", false);
                if (cacheData) {
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_cacheDataSwitch", false).commit();
                    mCacheDataSwitch.setTitle("打开堆积数据展示");
                } else {
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_cacheDataSwitch", true).commit();
                    mCacheDataSwitch.setTitle("关闭堆积数据展示");
                }
                return false;
            }
        });
        mCacheDataSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(MTEnginnerActivity.this, "非开发测试人员请不要点击！！！");
            }
        });

        // Same toggle pattern again, stored under sp_key_debugSwitch.
        boolean debugSwitch = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_debugSwitch", false);
        if (!debugSwitch) {
            mDebugView.setTitle("打开Debug开关");
        } else {
            mDebugView.setTitle("关闭Debug开关");
        }
        mDebugView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean debugSwitch = MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).getBoolean("sp_key_debugSwitch", false);
                if (debugSwitch) {
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_debugSwitch", false).commit();
                    mDebugView.setTitle("打开Debug开关");
                } else {
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_debugSwitch", true).commit();
                    mDebugView.setTitle("关闭Debug开关");
                }
                return false;
            }
        });
        mDebugView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(MTEnginnerActivity.this, "非开发测试人员请不要点击！！！");
            }
        });

        mOnlineItemView.setTitle("线上");
        mPreItemView.setTitle("预发");
        mDailyItemView.setTitle("日常");

        // Any environment other than daily_env or pre_env, including an unknown value, is marked
        // with the online row as current.
        if (AppConfig.getEnv().equals("daily_env")) {
            mDailyItemView.setTitle("日常（当前）");
        } else if (AppConfig.getEnv().equals("pre_env")) {
            mPreItemView.setTitle("预发（当前）");
        } else {
            mOnlineItemView.setTitle("线上（当前）");
        }

        mDailyItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The environment is saved before the dialog appears, and the dialog offers only a
                // confirm button that exits the app, so a tap here cannot be undone from this
                // screen.
                AppConfig.setEnv("daily_env");
                showEnvDialog();
            }
        });

        mPreItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setEnv("pre_env");
                showEnvDialog();
            }
        });

        mOnlineItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setEnv("online_env");
                showEnvDialog();
            }
        });

        mLiveH5View.setTitle("打开H5页面");
        mLiveH5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoH5View();
            }
        });

        mTestLinkTV.setTitle("测试长链接");
        mTestLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the long-connection test screen directly, with no extras.
                Intent intent = new Intent(MTEnginnerActivity.this, LinkDemoActivity.class);
                startActivity(intent);
            }
        });

        mAssistanceView.setTitle("打开助力榜");
        mAssistanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotAssistanceDialog();
            }
        });


    }


    /**
     * The dialog cannot be cancelled, so the user's only way out is confirm. Confirm clears the
     * saved login, exits the app through TimeUtils.exitApp, and then dismisses the dialog.
     */
    private void showEnvDialog() {

        Dialog dialog = new SimpleDialog.SimpleDialogBuilder(this).
                setTitle("调试环境发生改变，请退出星播助手，杀掉进程，重新启动！").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnitAccountHelper.clearSavedLogin();
                        TimeUtils.exitApp();
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        // Kept in the field so onDestroy can dismiss it if the activity goes away while the dialog
        // is still showing.
        logoutDialog = dialog;
        dialog.show();
    }

    private void gotoH5View() {
        Dialog dialog = new EditTextDialog.EditTextDialogBuilder(this).
                setTitle("输入页面地址").
                setText("").
                setNegativeButton("取消", null).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = ((EditTextDialog) dialog).getInputText();
                        // An empty entry returns before dismiss is reached, so this handler leaves
                        // the dialog untouched.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        if (url.startsWith("kdbridge://")) {
                            JumpRouter.openFromInnerLink(url);
                        } else if (url.startsWith("kdmitao://")) {
                            JumpRouter.openFromOuterLink(url);
                        } else if (url.startsWith("http://") || url.startsWith("https://")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url",url);
                            PageRouter.open(MTEnginnerActivity.this, "MTWebViewPage", bundle);
                        } else {
                            ToastUtil.show(MTEnginnerActivity.this, "请输入正确的跳转或链接");
                        }
                        dialog.dismiss();
                    }
                }, false).
                create();

        dialog.show();
    }

    /**
     * The typed text goes to openAssistancePanel without any checks; parsing and the error toast
     * happen there, and the dialog is dismissed in every case.
     */
    private void gotAssistanceDialog() {
        Dialog dialog = new EditTextDialog.EditTextDialogBuilder(this).
                setTitle("输入直播id").
                setText("").
                setNegativeButton("取消", null).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = ((EditTextDialog) dialog).getInputText();
                        openAssistancePanel(url);
                        dialog.dismiss();
                    }
                }, false).
                create();

        dialog.show();
    }

    /**
     * The input is parsed first: "123" becomes 123L, while "12a", an empty string or null throws
     * NumberFormatException and reaches the catch below. After that, the method returns without
     * any message when the user is not logged in or the shop id differs from the single allowed
     * value. Only then is a panel built and its list loaded.
     */
    private void openAssistancePanel(String liveIdCode) {

        try {
            final Long liveId = Long.parseLong(liveIdCode);

            if (!AppConfig.isLoggedIn()) {
                return;
            }

            //白名单控制
            if (!"1134839".equals(AppConfig.getShopId())) {
                return;
            }

            // The status listener does nothing, so showing and hiding the panel has no effect on
            // this screen.
            mMTAssistance = new AssistancePanel(this, liveId, new AssistancePanel.StatusListener() {
                @Override
                public void onStatusChanged(boolean isShowing) {
                }
            });
            mMTAssistance.loadAssistanceList();
        }catch (Throwable e) {
            e.printStackTrace();
            ToastUtil.show(MTEnginnerActivity.this, "直播id有错误！！");
        }

    }

}
