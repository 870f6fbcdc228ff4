/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String message, String unMaskNumber, String operatorType);
}
