/*
 * Routes account checks and account events between the Thor layer and the host app. Login and
 * token checks go to the AccountService that ThorManager's AdapteeManager supplies, and they
 * answer false when no service is registered. The four dispatch methods hand a ThorStatus to the
 * account handler in ThorManager's configuration, and do nothing when no configuration or handler
 * is set. The single instance keeps no state of its own; it looks everything up through
 * ThorManager on each call.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;
import android.os.Looper;

import com.jalnelix.android.lib.adaptee.AccountService;

final class ThorLogin {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ThorLogin sInstance;

    static ThorLogin getInstance() {
        if (sInstance == null) {
            synchronized (ThorLogin.class) {
                // Checked again under the lock so that two threads which both saw null do not each
                // create an instance.
                if (sInstance == null) {
                    sInstance = new ThorLogin();
                }
            }
        }
        return sInstance;
    }

    private ThorLogin() {
        super();
    }

    boolean isLogin(Context context) {
        // The service is fetched on every call rather than cached, so the result follows whatever
        // AdapteeManager returns now.
        AccountService LoginService = ThorManager.getInstance().getAdapteeManager().getLogin();
        if (LoginService == null) {
            return false;
        } else {
            return LoginService.isLogin(context);
        }
    }

    /**
     * Refreshes only when a service exists, reports itself available for this context and says the
     * user is logged in. Any failed check returns false without calling refreshToken.
     */
    boolean refreshToken(Context context) {
        AccountService LoginService = ThorManager.getInstance().getAdapteeManager().getLogin();
        if (LoginService == null) {
            return false;
        } else if (!LoginService.isAvailable(context)) {
            return false;
        } else if (!isLogin(context)) {
            return false;
        }
        return LoginService.refreshToken(context);
    }

    void dispatchNeedLogin(final ThorStatus status) {
        if (ThorManager.getInstance().getConfiguration() == null) {
            return;
        }
        if (ThorManager.getInstance().getConfiguration().getAccountHandler() == null) {
            return;
        }
        // On the main looper's thread the handler runs before this method returns. On any other
        // thread it goes to ThreadUtils.postOnUiThread and runs after this method has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedLogin(ThorManager.getInstance().getContext(), status);
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable looks up the configuration, handler and context again
                    // when it runs, not when it was posted.
                    ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedLogin(ThorManager.getInstance().getContext(), status);
                }
            });
        }
    }

    /**
     * Same checks and thread handling as dispatchNeedLogin, but calls onNeedRefreshToken.
     */
    void dispatchNeedRefreshToken(final ThorStatus status) {
        if (ThorManager.getInstance().getConfiguration() == null) {
            return;
        }
        if (ThorManager.getInstance().getConfiguration().getAccountHandler() == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedRefreshToken(ThorManager.getInstance().getContext(), status);
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedRefreshToken(ThorManager.getInstance().getContext(), status);
                }
            });
        }
    }

    /**
     * Same pattern as dispatchNeedLogin, routed to onNeedAccessRight.
     */
    void dispatchNeedAccessRight(final ThorStatus status) {
        if (ThorManager.getInstance().getConfiguration() == null) {
            return;
        }
        if (ThorManager.getInstance().getConfiguration().getAccountHandler() == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedAccessRight(ThorManager.getInstance().getContext(), status);
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedAccessRight(ThorManager.getInstance().getContext(), status);
                }
            });
        }
    }

    /**
     * Same pattern as dispatchNeedLogin, routed to onNeedRealCertify.
     */
    void dispatchNeedRealCertify(final ThorStatus status) {
        if (ThorManager.getInstance().getConfiguration() == null) {
            return;
        }
        if (ThorManager.getInstance().getConfiguration().getAccountHandler() == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedRealCertify(ThorManager.getInstance().getContext(), status);
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThorManager.getInstance().getConfiguration().getAccountHandler().onNeedRealCertify(ThorManager.getInstance().getContext(), status);
                }
            });
        }
    }

}
