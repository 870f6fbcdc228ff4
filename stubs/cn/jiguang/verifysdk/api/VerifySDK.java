/* Stand-in for the JiGuang one-tap verify SDK (a sign-in service, not served): it never authenticates. */
package cn.jiguang.verifysdk.api;

public class VerifySDK {
    private static final VerifySDK INSTANCE = new VerifySDK();
    private JVerifyUIConfig config = new JVerifyUIConfig.Builder().build();

    public static VerifySDK getInstance() {
        return INSTANCE;
    }

    void setCustomUIConfig(JVerifyUIConfig config) {
        this.config = config;
    }

    public JVerifyUIConfig getCustomUIConfig(int orientation) {
        return config;
    }

    public void releaseUIConfig(long createTime) {
    }
}
