/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.util;

import android.util.Log;

public class ErrorLogger {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
