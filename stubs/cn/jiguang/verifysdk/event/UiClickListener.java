/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.event;

public interface UiClickListener {
    void onUiClick(UiClickEvent event);
}
