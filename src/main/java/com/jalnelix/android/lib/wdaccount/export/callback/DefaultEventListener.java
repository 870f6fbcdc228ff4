/*
 * Base ServiceEventListener that runs each lifecycle callback's Task immediately through runTask,
 * except onAccountDone, which ignores its Task. Subclasses can override runTask to delay or drop
 * the tasks of every event at once. onServiceMessage reacts only to logout notices from
 * ACLogoutService. Type "1" or "2" shows the bundled message as a toast, and any other type opens
 * the login home page. The Task passed to onServiceMessage is never run.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.utils.ACUtil;
import com.jalnelix.android.lib.wdaccount.core.utils.ToastUtils;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;

public abstract class DefaultEventListener implements ServiceEventListener {

    /**
     * This is the single hook behind all five lifecycle callbacks, so overriding it changes how
     * every task runs.
     */
    public void runTask(Task task) {
        task.execute();
    }

    @Override
    public void onAccountStart(Task task) {
        runTask(task);
    }

    @Override
    public void onAccountSuccess(Task task) {
        runTask(task);
    }

    @Override
    public void onAccountFail(Task task) {
        runTask(task);
    }

    @Override
    public void onAccountCancel(Task task) {
        runTask(task);
    }

    @Override
    public void onAccountTimeout(Task task) {
        runTask(task);
    }


    @Override
    public void onServiceMessage(Task task, String type, String target, Bundle data) {
        // type and target must be non-null, since equals is called on them; messages from any
        // other sender are ignored.
        if (type.equals("service") && target.equals("ACLogoutService")) {
            String logoutType = data.getString("type");
            String logoutMessage = data.getString("message");
            if (!TextUtils.isEmpty(logoutType) && (logoutType.equals("1") || logoutType.equals("2"))) {
                // Without a context, neither the toast nor the navigation happens.
                if (ACUtil.getContext() != null) {
                    //直接弹提示语
                    ToastUtils.showToast(ACUtil.getContext(), logoutMessage);
                }
            } else {
                if (ACUtil.getContext() != null) {
                    //其他情况 直接跳到登陆页
                    AccountHelper.getRouter(ACUtil.getContext()).routeToLoginHome();
                }
            }
        }
    }

    @Override
    public void onAccountDone(Task task) {
    }
}
