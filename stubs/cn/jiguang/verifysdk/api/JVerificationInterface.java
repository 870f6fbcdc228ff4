/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.api;

import android.content.Context;

/**
 * Verification is never available here: init and pre-login answer with a failure code, and
 * loginAuth reports 6001 (no token), so callers take their SMS or password pages.
 */
public class JVerificationInterface {
    public static final int UNAVAILABLE = 6001;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(UNAVAILABLE, "verify sdk stand-in");
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        listener.onResult(UNAVAILABLE, "verify sdk stand-in", null, null);
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        VerifySDK.getInstance().setCustomUIConfig(config);
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        listener.onResult(UNAVAILABLE, null, null);
    }
}
