/*
 * Runs WeChat OAuth for this SDK. startWxLogin sets login mode and sends a SendAuth request that
 * carries a freshly generated state. The response comes back through handleWxResponse, which
 * AccountHelper forwards to, and it is accepted only if its state equals the last one generated.
 * In login mode the code goes to the weakly held listener; in bind mode it is posted to the server
 * in a phone-bind request. All state is static and shared: the API instance, pending state, mode,
 * force flag, listener and bind callback.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.callback.RiskControlHandler;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneBindWxRequest;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

public class WxAuthHelper {

    public interface WxAuthListener {
        void onWxAuthSuccess(String code);
        
        void onWxAuthFail(ACException exception);
    }

    /**
     * Held weakly so that this static field does not keep a listener such as a login page alive;
     * once it is collected, get() returns null and results meant for it are dropped.
     */
    private static WeakReference<WxAuthListener> listenerRef;

    public static void setListener(WxAuthListener l) {
        listenerRef = new WeakReference<>(l);
    }

    /**
     * The resumed login page hears the next WeChat authorisation.
     */
    public static void onActivityResume(WxAuthListener l) {
        setListener(l);
    }

    public static void clearListener() {
        // After this, every response finds no listener until setListener is called again.
        listenerRef = null;
    }

    private static IWXAPI wxApi;

    /**
     * Copied into the force field of each bind request; being static, it stays set for later binds
     * until reassigned.
     */
    public static boolean forceBind = false;

    public interface BindCallback {
        void onBindSuccess();

        void onBindFail(ACException exception);
    }

    /**
     * State of the most recent request; generateState overwrites it, so only a response to the
     * latest request can match.
     */
    private static String authState;

    private static BindCallback bindCallback;

    // 1 为微信登录，2 为绑定微信
    private static int authMode = 1;

    /**
     * Throws rather than returning when the app id is empty; otherwise the API object is created
     * once and reused.
     */
    public static void ensureApi() {
        String appId = ACCoreConfig.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("wechat appid is not init");
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ACUtil.getContext(), ACCoreConfig.getInstance().getAppId(), false);
        }
    }

    public static void startWxLogin() {
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("WXLOGIN", "login-WxLogin");
        authMode = 1;
        sendAuthRequest();
    }


    public static void handleWxResponse(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // While authState is empty (no request sent yet), every auth response is rejected.
            if (!TextUtils.isEmpty(authState) && authState.equals(authResp.state)) {
                // In login mode with no live listener, control falls to the else branch, which
                // only binds in mode 2, so the code is dropped.
                if (listenerRef != null && listenerRef.get() != null && authMode == 1) {
                    listenerRef.get().onWxAuthSuccess(authResp.code);
                } else {
                    if (authMode == 2) bindWithCode(authResp.code);
                }
            } else if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onWxAuthFail(new ACException());
            }
        } else if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onWxAuthFail(new ACException());
        }
    }

    private static void bindWithCode(String code) {
        ACPhoneBindWxRequest request = new ACPhoneBindWxRequest();
        request.code = code;
        request.force = forceBind;
        // Success is reported from onRiskRedirect, and the redirect URL is ignored.
        ACThorClient.INSTANCE.execute(request, new RiskControlHandler() {


            @Override
            public void onRiskRedirect(String redirectUrl) {
                if (bindCallback != null) {
                    bindCallback.onBindSuccess();
                }
            }

            @Override
            public void handleRiskError(ACException error) {
                // The superclass error handling runs only when a bind callback is set.
                if (bindCallback != null) {
                    super.handleRiskError(error);
                    bindCallback.onBindFail(error);
                }
            }
        });
    }

    private static void sendAuthRequest() {
        // If WeChat is not installed, no request is sent and the state is not regenerated; the
        // error goes to the bind callback in preference to the listener.
        if (!isWxInstalled()) {
            ACException exception = new ACException();
            exception.setCode(-2000000);
            exception.setDescription("\u60a8\u7684\u624b\u673a\u4e0a\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef");
            if (bindCallback != null) {
                bindCallback.onBindFail(exception);
            } else if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onWxAuthFail(exception);
            }
            return;
        }
        // wxApi is non-null here, because isWxInstalled returns true only after creating it.
        wxApi.registerApp(ACCoreConfig.getInstance().getAppId());
        String state = generateState();
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = state;
        wxApi.sendReq(request);
    }


    /**
     * Unlike ensureApi, a missing app id is reported to the monitor and returns false instead of
     * throwing.
     */
    public static boolean isWxInstalled() {
        if (wxApi == null) {
            if (TextUtils.isEmpty(ACCoreConfig.getInstance().getAppId())) {
                ACMonitorManager.INSTANCE.getMonitor().reportError("ACWxUtils", "wechat appid is not init-isWxInstalled");
                return false;
            }
            wxApi = WXAPIFactory.createWXAPI(ACUtil.getContext(), ACCoreConfig.getInstance().getAppId(), false);
        }
        return wxApi.isWXAppInstalled();
    }


    private static String generateState() {
        String nonce = "wx_auth_" + new SecureRandom().nextInt();
        // Uses the calling thread's running time in milliseconds, not wall-clock time. For
        // example, a time of 1234 and a hash ending in a1b2c3 give acme1234a1b2c3.
        String curTime = String.valueOf(SystemClock.currentThreadTimeMillis());
        String md5Str = StringUtils.md5HexOfString(nonce + curTime);
        authState = "acme" + curTime + md5Str.substring(md5Str.length() - 6);
        return authState;
    }
}
