/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import android.app.Activity;

import cn.jiguang.verifysdk.util.ErrorLogger;

/**
 * The operator authorisation behind the login page; here it only records the page's result code.
 */
public class AuthHelper {
    private int result;

    public void notifyResult(int code) {
        result = code;
        ErrorLogger.error("AuthHelper", "login page result " + code);
    }

    public int getResult() {
        return result;
    }

    public void attach(Activity activity) {
    }

    public void pause() {
    }

    public void release() {
    }
}
