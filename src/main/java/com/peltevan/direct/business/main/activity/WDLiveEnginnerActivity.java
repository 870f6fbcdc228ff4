/*
 * Engineering screen for switching the debug environment and opening the live page. Each
 * environment row writes its key to EnvConfig and then shows a dialog that cannot be cancelled.
 * Confirming it returns to the launch page and closes routed pages. Half a second later it kills
 * the app's other listed processes and stops ThreadUtil's threads. initView marks the current
 * environment in its row title, and onDestroy dismisses the dialog if it is still showing.
 */
package com.peltevan.direct.business.main.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import lib.common.core.thread.pool.ThreadUtil;
import lib.common.support.ui.widget.dialog.AlertDialogWrapper;
import lib.common.support.ui.widget.dialog.builder.DialogBuilder;
import lib.common.support.log.Logger;
import lib.common.support.log.LoggerFactory;
import lib.live.base.env.EnvConfig;
import lib.live.base.route.nav.ActivityNavigator;
import lib.live.base.page.router.core.EnvHelper;

import com.fenvolin.lib.design.widget.CellTextView;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;

import java.util.List;

/**
 * @desc: 工程模式页面，切换调试环境
 */
public class WDLiveEnginnerActivity extends WDLiveBaseActivity {
    public static Logger LOG = LoggerFactory.getLogger("WDLiveSettingActivity");
    public CellTextView onlineItem;
    public CellTextView preItem;
    public CellTextView dailyItem;
    public CellTextView liveItem;
    public Dialog dialog = null;
    /**
     * Builds and shows the restart prompt, keeping it in the dialog field so onDestroy can close
     * it.
     */
    public final void showResetDialog(){
        DialogBuilder b = new DialogBuilder(this);
        b.setMessage("调试环境发生改变，请退出星河助手，杀掉进程，重新启动！");
        AlertDialogWrapper w = ((DialogBuilder) b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ActivityNavigator.exitToLaunch();
                EnvHelper.closePages((String[]) null);
                // The cleanup waits 500 ms, so the navigation calls above are issued well before
                // any process is killed.
                ThreadUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) WDLiveApp.WDLiveAppContext.getSystemService(
                                    Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                            int myPid = Process.myPid();
                            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                                // The current process is skipped, so this runnable keeps running
                                // and reaches ThreadUtil.stopAll below.
                                if (myPid != appProcess.pid) {
                                    // Each kill has its own try, so one failure is logged and the
                                    // loop moves on to the next process.
                                    try {
                                        Process.killProcess(appProcess.pid);
                                    } catch (Throwable e) {

                                        LOG.debug("e="+e+":message="+e.getMessage());
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();

                        }
                        try {
                            ThreadUtil.stopAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }


                    }
                }, 500);
                // Here dialog is the click's DialogInterface parameter, which shadows the field,
                // so this dismisses the clicked dialog while the field still holds it.
                dialog.dismiss();
            }
        })).create();
        // Not cancelable, so back or outside touches cannot dismiss it. The only way out is the
        // confirm button, and the new environment is already saved by then.
        w.setCancelable(false);
        dialog = w;
        w.show();
    }

    public final void initView(){
        setTitle("工程模式");
        onlineItem = (CellTextView)findViewById(R.id.online_item_view);
        preItem = (CellTextView)findViewById(R.id.pre_item_view);
        dailyItem = (CellTextView)findViewById(R.id.daily_item_view);
        liveItem = (CellTextView)findViewById(R.id.live_item_view);
       onlineItem.setTitle("线上");
        preItem.setTitle("预发");
        dailyItem.setTitle("日常");

        // Only "dialy_env" and "pre_env" are matched; any other value, "online_env" included,
        // marks the online row as current.
        if (EnvConfig.getEnv().equals("dialy_env")) {
            dailyItem.setTitle("日常（当前）");
        } else if (EnvConfig.getEnv().equals("pre_env")) {
            preItem.setTitle("预发（当前）");
        } else{
            onlineItem.setTitle("线上（当前）");
        }
       dailyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is saved before the dialog appears, so it stays stored even though the
                // restart happens later.
                EnvConfig.setEnv("dialy_env");
                showResetDialog();
            }
        });
        preItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnvConfig.setEnv("pre_env");
                showResetDialog();
            }
        });
        onlineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnvConfig.setEnv("online_env");
                showResetDialog();
            }
        });
        liveItem.setTitle("去直播");
        liveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page registered as "WDLiveDirect" without changing the environment.
                EnvHelper.openPage(WDLiveEnginnerActivity.this, "WDLiveDirect");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.activity_enginner);
        super.onCreate(savedInstanceState);
        // initView comes after super.onCreate because its findViewById lookups need the layout
        // from setLayoutId to be in place.
        initView();
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed and the reference dropped before super.onDestroy.
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
