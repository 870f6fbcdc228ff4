/*
 * Supplies upload settings and user services by reading them from the ThorManager singleton. Every
 * method except refreshToken catches any Throwable, prints its stack trace and falls back: ONLINE
 * for env, false for the boolean queries and null for the string ones, while track and report
 * simply do nothing. refreshToken has no catch, so a missing or uninitialized Thor reaches its
 * caller as an exception. DEFAULT is a ready-made shared instance.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.ErrorHandler;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironment;

import java.util.Map;

/**
 * 采用 Thor 机制的 配置提供者；采用 Thor 机制来获取主工程提供的配置
 */
class UploadThorProvider implements UploadProvider {

    static final UploadProvider DEFAULT = new UploadThorProvider();

    @Override
    public int env(Context context) {
        try {
            // The three Thor environments map one to one, and an environment matching none of them
            // falls through to the ONLINE default below, as does any failure.
            switch (ThorManager.getInstance().getEnv()) {
                case ThorEnvironment.ONLINE:
                    return UploadEnvironment.ONLINE;
                case ThorEnvironment.PRE:
                    return UploadEnvironment.PRE;
                case ThorEnvironment.DAILY:
                    return UploadEnvironment.DAILY;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return UploadEnvironment.ONLINE;
    }

    @Override
    public boolean isDebug(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getConfiguration().isDebug();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isLogin(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getAdapteeManager().getLogin().isLogin(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getUserId(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getAdapteeManager().getLogin().getUserId(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDUID(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getAdapteeManager().getLogin().getDuid(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getToken(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getAdapteeManager().getLogin().getUserToken(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean autoRefresh(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            // The answer is the login adaptee's isAvailable result, so automatic refresh is on
            // whenever that adaptee reports itself available.
            return thor.getAdapteeManager().getLogin().isAvailable(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean refreshToken(Context context) {
        ThorManager thor = ThorManager.getInstance();
        return thor.getAdapteeManager().getLogin().refreshToken(context);
    }

    @Override
    public boolean login(Context context) {
        try {
            ThorManager thor = ThorManager.getInstance();
            return thor.getAdapteeManager().getLogin().login(context, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void track(String name, Map<String, String> params) {
        try {
            ThorManager thor = ThorManager.getInstance();
            // Events go to the monitor adaptee under the given name and parameters, and any
            // failure is caught here so tracking does not throw to the caller.
            thor.getAdapteeManager().getMonitor().report(name, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void report(Throwable throwable) {
        try {
            ThorManager thor = ThorManager.getInstance();
            ErrorHandler handler = thor.getAdapteeManager().getCrashReporter();
            // With no crash reporter configured, the throwable is dropped without output.
            if (handler != null) {
                handler.report(throwable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
