/*
 * Implements AccountService by forwarding each call to static AccountHelper methods with the given
 * context. Getters print any Exception and return false or null, login and logout return true once
 * the helper call returns, refreshToken prints and rethrows any Throwable, and isAvailable,
 * getUserName, getUserSecret and isRestricted return fixed values without calling AccountHelper.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.lib.adaptee.AccountService;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;

public class WDAccountAdapter implements AccountService {

    @Override
    public boolean isLogin(Context appContext) {
        try {
            return AccountHelper.isLoggedIn(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getUserId(Context appContext) {
        try {
            return AccountHelper.getUid(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDuid(Context appContext) {
        try {
            return AccountHelper.getDeviceUid(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getSessionId(Context appContext) {
        try {
            return AccountHelper.getSessionId(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean login(Context appContext, Bundle opts) {
        try {
            // Success means the router was obtained and routeToLoginHome returned without an
            // exception; it does not mean a login finished.
            AccountHelper.getRouter(appContext).routeToLoginHome();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean logout(Context appContext, Bundle opts) {
        try {
            AccountHelper.logout(appContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getUserToken(Context appContext) {
        try {
            return AccountHelper.getLoginToken(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean refreshToken(Context appContext) {
        try {
            // Unlike the other methods, any Throwable here is printed and then rethrown, so a
            // failed check reaches the caller instead of becoming false.
            return AccountHelper.checkLoginState(appContext);
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isAvailable(Context appContext) {
        return true;
    }

    @Override
    public String getUserName(Context appContext) {
        return null;
    }

    @Override
    public String getUserSecret(Context appContext) {
        return null;
    }

    @Override
    public boolean isRestricted(Context appContext) {
        return false;
    }

}
