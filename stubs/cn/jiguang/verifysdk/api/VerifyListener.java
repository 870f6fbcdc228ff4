/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator);
}
