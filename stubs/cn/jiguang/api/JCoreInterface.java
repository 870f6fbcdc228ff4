/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
