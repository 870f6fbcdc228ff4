/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import android.content.Context;

public class AuthHelperFactory {
    public static AuthHelper create(Context context, String operator) {
        return new AuthHelper();
    }
}
