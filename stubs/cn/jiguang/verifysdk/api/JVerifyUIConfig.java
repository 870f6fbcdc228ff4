/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

/**
 * The look of the one-tap page; this stand-in shows no page and keeps only the privacy state.
 */
public class JVerifyUIConfig {
    private final boolean privacyState;
    private final long createTime = System.currentTimeMillis();

    private JVerifyUIConfig(boolean privacyState) {
        this.privacyState = privacyState;
    }

    public boolean privacyState() {
        return privacyState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public static class Builder {
        private boolean privacyState;

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        /**
         * Like each setter below it except setPrivacyState, this ignores its value and returns the
         * builder, whereas in the JiGuang SDK these setters style the one-tap login page.
         */
        public Builder setNavColor(int value) {
            return this;
        }

        public Builder setNavText(String value) {
            return this;
        }

        public Builder setNavTextColor(int value) {
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            return this;
        }

        public Builder setLogoImgPath(String value) {
            return this;
        }

        public Builder setLogoHeight(int value) {
            return this;
        }

        public Builder setLogoWidth(int value) {
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            return this;
        }

        public Builder setNumberColor(int value) {
            return this;
        }

        public Builder setLogBtnText(String value) {
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean value) {
            return this;
        }

        public Builder setPrivacyTextSize(int value) {
            return this;
        }

        public Builder setPrivacyCheckboxSize(int value) {
            return this;
        }

        public Builder setPrivacyNavColor(int value) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyColor(int textColor, int linkColor) {
            return this;
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            return this;
        }

        public Builder addCustomView(View view, boolean finishAfter, JVerifyUIClickCallback callback) {
            return this;
        }

        /**
         * The config keeps only the privacy flag, plus the build time captured by its field
         * initialiser.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(privacyState);
        }
    }
}
