/*
 * Implements the account service by delegating to ACHelper: login state and the user id, sid and
 * token come from its stored login info, while logout and token refresh turn its asynchronous
 * callbacks into blocking boolean results. User name, login and availability return fixed answers.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.android.lib.kdaccount.outward.ACHelper;
import com.fenvolin.android.lib.kdaccount.outward.ACRequestInterface;
import com.jalnelix.android.lib.adaptee.AccountService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Account adapter
 */
@Deprecated
public final class AccountAdapter implements AccountService {

    public AccountAdapter() {
        try {
            // fails fast when the account library is missing
            Class acHelperClass = ACHelper.class;
        } catch (NoClassDefFoundError e) {
            // The rethrown error names the dependency to add, in place of the class loader's own
            // message.
            throw new NoClassDefFoundError("please compile('com.fenvolin.android.lib:kdaccount:${latest_version}')");
        }
    }

    @Override
    public boolean isLogin(Context context) {
        return ACHelper.isLogin(context);
    }

    @Override
    public String getUserId(Context context) {
        return ACHelper.loadLoginInfo(context).getUserId();
    }

    @Override
    public String getUserName(Context context) {
        return "";
    }

    @Override
    public String getSid(Context context) {
        return ACHelper.loadLoginInfo(context).getSid();
    }

    @Override
    public boolean logout(Context context, Bundle bundle) {
        // The callback may run on another thread, so the outcome and the wake-up go through an
        // AtomicBoolean and a one-count latch. A code of 0 counts as success and any other code as
        // failure.
        final AtomicBoolean result = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ACHelper.startLogout(context, new ACRequestInterface() {
            @Override
            public void onComplete(int i, String s, Object o) {
                if (i == 0) {
                    result.set(true);
                }
                countDownLatch.countDown();
            }
        });
        try {
            // Waits with no time limit, so the caller blocks until ACHelper reports completion. An
            // interrupt lands in the catch and gives false.
            countDownLatch.await();
            return result.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getToken(Context context) {
        return ACHelper.loadLoginInfo(context).getToken();
    }

    @Override
    public synchronized boolean refreshToken(Context context) {
        final AtomicBoolean result = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ACHelper.startRefreshToken(context, new ACRequestInterface() {
            @Override
            public void onComplete(int i, String s, Object o) {
                if (i == 0) {
                    result.set(true);
                }
                countDownLatch.countDown();
            }
        });
        try {
            // Waits at most 5 seconds and ignores the await result, so on timeout the flag is
            // returned as it stands, which is false unless the callback has already set it.
            countDownLatch.await(5, TimeUnit.SECONDS);
            return result.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean login(Context context, Bundle bundle) {
        return false;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

}
