/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.event;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

public class UiClickEvent {
    public JVerifyUIClickCallback callback;
    public boolean finishAfter;
    public View extra;
}
