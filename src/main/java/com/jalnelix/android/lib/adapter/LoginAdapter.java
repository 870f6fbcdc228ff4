/*
 * Answers account queries and actions by calling the WdLogin singleton, with WDAccountAdapter as
 * its base. Most methods print and swallow any Exception, returning false or null; checkLoginState
 * instead prints and rethrows, and the class is marked deprecated.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.login.WdLogin;

/**
 * WdLogin Adapter
 */
@Deprecated
public final class LoginAdapter extends WDAccountAdapter {

    /**
     * Naming WdLogin.class makes the class load, so building this adapter without that library
     * fails at once with a NoClassDefFoundError whose message names the dependency to add.
     */
    public LoginAdapter() {
        try {
            Class clazz= WdLogin.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.jalnelix.android.lib:vlogin-core:${latest_version}')");
        }
    }

    @Override
    public boolean isLoggedIn(Context appContext) {
        try {
            return WdLogin.getInstance().isLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getUid(Context appContext) {
        try {
            return WdLogin.getInstance().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSessionId(Context appContext) {
        try {
            // The session id given to callers is WdLogin's seller id.
            return WdLogin.getInstance().getSellerId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean login(Context appContext, Bundle opts) {
        try {
            // True means only that the jump to the login page started without an exception, not
            // that the user signed in.
            WdLogin.getInstance().jumpToLoginPage(appContext);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean logout(Context appContext, Bundle opts) {
        try {
            WdLogin.getInstance().logout();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getLoginToken2(Context appContext) {
        try {
            return WdLogin.getInstance().getAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized boolean checkLoginState(Context appContext) {
        try {
            return WdLogin.getInstance().doRefreshTokenSync();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isSupported(Context appContext) {
        return true;
    }

}
