/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

public class CtAuthManager {
    private static final CtAuthManager INSTANCE = new CtAuthManager();

    public static CtAuthManager getInstance() {
        return INSTANCE;
    }

    public void login(String accessCode, VerifyListener listener) {
        listener.onResult(JVerificationInterface.UNAVAILABLE, null, "CT");
    }
}
