/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.event.UiClickListener;

/**
 * Builds the operator login page; the stand-in has no page, so show fails and the page closes.
 */
public class UiHelper {
    public enum Operator {
        OPERATOR_CU, OPERATOR_CT
    }

    public UiHelper(Operator operator, String phoneNumber, boolean privacyChecked, int orientation,
                    boolean loginDisabled, View.OnClickListener clickListener,
                    CompoundButton.OnCheckedChangeListener checkedListener) {
    }

    public void setUiClickListener(UiClickListener listener) {
    }

    public boolean show(Activity activity) {
        return false;
    }

    public JVerifyUIConfig getUIConfig() {
        return null;
    }

    public void showPrivacyTip(Context context) {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void dismissLoading() {
    }

    public void updateLoginButton(boolean enabled) {
    }

    public void release() {
    }
}
