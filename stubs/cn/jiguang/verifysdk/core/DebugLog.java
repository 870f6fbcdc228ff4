/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import android.util.Log;

public class DebugLog {
    public static void log(int level, String message) {
        Log.d("JVerify", message);
    }
}
