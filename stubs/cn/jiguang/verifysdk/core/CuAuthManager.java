/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

public class CuAuthManager {
    private static final CuAuthManager INSTANCE = new CuAuthManager();

    public static CuAuthManager getInstance(Context context) {
        return INSTANCE;
    }

    public void login(String appId, String appSecret, VerifyListener listener) {
        listener.onResult(JVerificationInterface.UNAVAILABLE, null, "CU");
    }
}
