/*
 * Drives the account SDK through its screens and helpers. The dispatcher records each request's
 * path and URL-decoded body in paths and picks a canned reply by path substring, and two volatile
 * flags let a test make logout fail or make password login hit risk control. setUp starts the
 * server, initialises ThorManager and WDAccountSdk, and waits until country code 86 is known;
 * tearDown clears the stored login info, the property and the server. Replies arrive on other
 * threads, so the tests poll with waitFor, which idles the main looper between checks, and use
 * requested to find what was sent.
 */
package com.jalnelix.android.lib.wdaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.verifysdk.CtLoginActivity;

import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.jalnelix.android.lib.protocol.thor.ThorConfiguration;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;
import com.jalnelix.android.lib.wdaccount.core.utils.ACEnv;
import com.jalnelix.android.lib.wdaccount.core.utils.BroadcastActions;
import com.jalnelix.android.lib.wdaccount.export.AccountHelper;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestDefault;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.android.lib.wdaccount.export.hybrid.UrlInterceptor;
import com.jalnelix.android.lib.wdaccount.export.route.ACRouter;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.AppResources;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACLoginHomeActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACRegisterActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACSMSLoginActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACSetPwdActivity;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACWebViewActivity;
import com.jalnelix.android.lib.wdaccount.utils.ACUriUtils;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The account library against a local gateway: the thor.host setting points thor at a
 * MockWebServer that answers each account API from its path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {
    /**
     * A login result with uid u1, sid s1, token t1 and refresh token r1. Its cookie field is a
     * JSON array packed into an escaped string, holding one wdtoken cookie for .shop.example.
     */
    private static final String LOGIN = "{\"uid\":\"u1\",\"sid\":\"s1\",\"loginToken\":\"t1\",\"refreshToken\":\"r1\","
            + "\"cookie\":\"[{\\\"name\\\":\\\"wdtoken\\\",\\\"value\\\":\\\"t1\\\",\\\"domain\\\":\\\".shop.example\\\"}]\"}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Written on the server's dispatch thread and read by the test thread, hence the copy-on-write
     * list.
     */
    private final CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Both flags are read on the dispatch thread, so volatile makes a test's writes visible there.
     */
    private volatile boolean logoutFails;
    private volatile boolean loginRisky;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                try {
                    // The body is URL-decoded so tests can search for plain text such as a JSON
                    // field. UTF-8 is always supported, but the checked exception must still be
                    // caught.
                    paths.add(path + " " + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
                // The checks run in order and the first match wins. For example, the risk reply
                // comes before the generic login.phone reply so loginRisky can take over. Country
                // codes always fail, which forces the asset fallback.
                if (path.contains("get.countrycodes") || (logoutFails && path.endsWith("/logout/1.0"))) {
                    return status(500, "service busy", null);
                }
                if (path.contains("get.config")) {
                    // The regex is percent-encoded here and is expected to be stored decoded as
                    // ^.{6,}$.
                    return status(0, "", "{\"passwordConf\":{\"passwordRegex\":\"%5E.%7B6%2C%7D%24\"},"
                            + "\"pageUrlConf\":{\"canNotLoginPage\":\"https://help.example/login\"}}");
                }
                if (loginRisky && path.contains("login.phone")) {
                    // This reply has a status but no result, and its description carries the URL
                    // the verify page must open.
                    return new MockResponse().setBody("{\"status\":{\"code\":-1000000,\"message\":\"ACRiskControl\","
                            + "\"description\":\"https://verify.example/risk\"}}");
                }
                if (path.contains("check.phonestatus")) {
                    // Reporting the number as not registered lets the register flow continue to
                    // the SMS step.
                    return status(0, "", "{\"isRegisted\":false}");
                }
                if (path.contains("login.phone") || path.contains("login.vcode") || path.contains("register.phone")) {
                    return status(0, "", LOGIN);
                }
                if (path.contains("refresh.token") || path.contains("login.switch")) {
                    // The replacements turn the token into t2 (in the cookie too) and the sid into
                    // s2, while the refresh token stays r1.
                    return status(0, "", LOGIN.replace("t1", "t2").replace("s1", "s2"));
                }
                if (path.contains("get.loginstatus")) {
                    return status(0, "", "{}");
                }
                // Any other path succeeds with a null result.
                return status(0, "", null);
            }
        });
        server.start();
        // The property is set before ThorManager.init and the SDK build that follow.
        System.setProperty("thor.host", "http://127.0.0.1:" + server.getPort());
        ThorManager.getInstance().init(app, ThorConfiguration.newBuilder().env(1).json(1).build());
        WDAccountSdk.newBuilder().setContext(app).setEnv(ACEnv.DAILY).setDebug(false).build();
        // setUp waits here until the country list, loaded from the asset because the server
        // refuses it, knows code 86.
        waitFor(() -> CountryCodes.isKnownCode("86"));
    }

    @After
    public void tearDown() throws Exception {
        ACDataManager.INSTANCE.clearLoginInfo();
        System.clearProperty("thor.host");
        server.shutdown();
    }

    private static MockResponse status(int code, String message, String result) {
        // result is inserted raw, so it must already be JSON, and null becomes a JSON null;
        // message fills both message and description.
        return new MockResponse().setBody("{\"status\":{\"code\":" + code + ",\"message\":\"" + message
                + "\",\"description\":\"" + message + "\"},\"result\":" + result + "}");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, then one last check that
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private boolean requested(String api) {
        // Each entry is path plus decoded body, so api can match text in either.
        for (String path : paths) {
            if (path.contains(api)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startFallsBackToTheCountryAssetAndLoadsTheConfigOnFirstResume() throws Exception {
        // the gateway refuses get.countrycodes, so the list comes from the asset
        assertEquals("澳大利亚", CountryCodes.getCountryName(app, 61));
        assertEquals("美国/加拿大", CountryCodes.getCountryName(app, 1));

        // Resuming the SMS login page is what triggers the config load.
        Robolectric.buildActivity(ACSMSLoginActivity.class).setup();
        // the password config and the login-problem URL are saved one after the other
        waitFor(() -> ACDataManager.INSTANCE.loadPwdConfig() != null
                && "https://help.example/login".equals(ACDataManager.INSTANCE.loadLoginProblemWebUrl()));
        assertEquals("^.{6,}$", ACDataManager.INSTANCE.loadPwdConfig().passwordRegex);
        assertEquals("https://help.example/login", ACDataManager.INSTANCE.loadLoginProblemWebUrl());
    }

    @Test
    public void passwordLoginStoresTheSessionAndBroadcastsLoginSuccess() throws Exception {
        final CopyOnWriteArrayList<String> actions = new CopyOnWriteArrayList<>();
        // The filter adds CATEGORY_DEFAULT through a double-brace subclass, because an intent
        // matches only when the filter holds every category the intent carries.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(BroadcastActions.buildLoginSuccessAction()) {{
            addCategory(Intent.CATEGORY_DEFAULT);
        }});
        ActivityController<ACLoginHomeActivity> controller = Robolectric.buildActivity(ACLoginHomeActivity.class).setup();
        ACLoginHomeActivity activity = controller.get();

        // an empty phone number is refused before any request
        ((EditText) activity.findViewById(AppResources.WidgetIds.pwd_edit)).setText("secret1");
        activity.findViewById(AppResources.WidgetIds.login_btn).performClick();
        // Only a toast appears, and no login.phone request is recorded.
        assertEquals(app.getString(AppResources.StringIds.invalidPhoneNumber), ShadowToast.getTextOfLatestToast());
        assertFalse(requested("login.phone"));

        ((EditText) activity.findViewById(AppResources.WidgetIds.phone_edit)).setText("13800000000");
        activity.findViewById(AppResources.WidgetIds.login_btn).performClick();
        // The login-success broadcast marks the end of the flow. After it, the phone number must
        // appear in a sent body and the session fields must match LOGIN.
        waitFor(() -> !actions.isEmpty());
        assertTrue(requested("13800000000"));
        assertTrue(AccountHelper.isLoggedIn(app));
        assertEquals("u1", AccountHelper.getUid(app));
        assertEquals("s1", AccountHelper.getSessionId(app));
        assertEquals("t1", AccountHelper.getLoginToken(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void riskControlledLoginOpensTheVerifyPageInsteadOfLoggingIn() throws Exception {
        // Set before the click, so the dispatcher gives the risk reply to the login request.
        loginRisky = true;
        ACLoginHomeActivity activity = Robolectric.buildActivity(ACLoginHomeActivity.class).setup().get();
        ((EditText) activity.findViewById(AppResources.WidgetIds.phone_edit)).setText("13800000000");
        ((EditText) activity.findViewById(AppResources.WidgetIds.pwd_edit)).setText("secret1");
        activity.findViewById(AppResources.WidgetIds.login_btn).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The verify page opens with the reply's description as its url extra, while the user
        // stays logged out and the login screen stays open.
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(ACWebViewActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("https://verify.example/risk", verify.getStringExtra("url"));
        assertFalse(AccountHelper.isLoggedIn(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheLocalSessionEvenWhenTheRequestFails() throws Exception {
        // postResolve stores the session straight from LOGIN without any request.
        new ACLoginRelationResponse().postResolve(LOGIN);
        assertTrue(AccountHelper.isLoggedIn(app));
        // the login cookies reach the web views
        assertTrue(AccountHelper.restoreCookies());
        // String.valueOf turns a null cookie string into "null", so a missing cookie fails the
        // assertion instead of throwing.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(".shop.example")).contains("wdtoken=t1"));
        // From here on, the logout path answers with status 500.
        logoutFails = true;
        final boolean[] done = new boolean[1];
        // onRequestSuccess is awaited even though the server fails, and the session must be gone
        // afterwards.
        AccountHelper.logout(app, new ACRequestInterface() {
            @Override
            public void onRequestSuccess() {
                done[0] = true;
            }

            @Override
            public void onRequestFail(ACException exception) {
            }
        });
        waitFor(() -> done[0]);
        assertTrue(requested("/passport/logout/1.0"));
        assertFalse(AccountHelper.isLoggedIn(app));


        // a login page opened in a web view is taken over by the login screens
        assertTrue(new UrlInterceptor().matches("https://sso.shop.example/login/index.php?redirect=https%3A%2F%2Fh5.shop.example%2Fshop"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(ACLoginHomeActivity.class.getName(), login.getComponent().getClassName());
        // The redirect parameter is decoded and kept as the URL to return to.
        assertEquals("https://h5.shop.example/shop", ACUriUtils.getRedirectUrl());
        // routed from anywhere, the login page clears back to an open one instead of stacking a second
        int reuse = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(reuse, login.getFlags() & reuse);
        Thread.sleep(600); // past the router's 500 ms guard against a double tap
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so routing from it has a host activity, whose
        // shadow records the start.
        host.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        ACRouter.INSTANCE.routeToLoginHome(fragment);
        assertEquals(reuse, shadowOf(host).getNextStartedActivity().getFlags() & reuse);
    }

    @Test
    public void accountRoutesFromTheAppContextReuseAnOpenPage() {
        int reuse = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        ACRouter.INSTANCE.routeToLoginHomeForAutoLogin("86", "13800000000", "secret1");
        // Starting from the app context needs FLAG_ACTIVITY_NEW_TASK, so the flags must equal the
        // reuse flags plus that one.
        Intent autoLogin = shadowOf(app).getNextStartedActivity();
        assertEquals("13800000000", autoLogin.getStringExtra("autoLoginPhone"));
        assertEquals(reuse | Intent.FLAG_ACTIVITY_NEW_TASK, autoLogin.getFlags());
        ACLoginInfo info = new ACLoginInfo();
        info.setCountryCode("86");
        info.setPhone("13800000000");
        // Login info with a country code and phone is saved before routing to modify the password.
        ACDataManager.INSTANCE.saveLoginInfo(info);
        ACRouter.INSTANCE.routeToModifyPwd();
        Intent modifyPwd = shadowOf(app).getNextStartedActivity();
        assertEquals("1", modifyPwd.getStringExtra("setPassWordType"));
        assertEquals(reuse | Intent.FLAG_ACTIVITY_NEW_TASK, modifyPwd.getFlags());
    }

    @Test
    public void aFailedSubresourceLeavesTheLoadedPageShown() {
        ACWebViewActivity page = Robolectric.buildActivity(ACWebViewActivity.class,
                new Intent(app, ACWebViewActivity.class).putExtra("url", "https://verify.example/risk")).setup().get();
        // The WebView is found as the first child of webContainer.
        WebView web = (WebView) ((ViewGroup) page.findViewById(AppResources.WidgetIds.webContainer)).getChildAt(0);
        View errorView = page.findViewById(AppResources.WidgetIds.errorView);
        WebResourceError timeout = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -8;
            }

            @Override
            public CharSequence getDescription() {
                return "timeout";
            }
        };
        // An error for a URL other than the loaded page leaves the error view hidden; only an
        // error for the page's own URL shows it.
        web.getWebViewClient().onReceivedError(web, request("https://verify.example/logo.png"), timeout);
        assertEquals(View.GONE, errorView.getVisibility());
        web.getWebViewClient().onReceivedError(web, request("https://verify.example/risk"), timeout);
        assertEquals(View.VISIBLE, errorView.getVisibility());
    }

    private static WebResourceRequest request(String url) {
        // Every method on the proxy returns the Uri, so only URL lookups work on it; any method
        // with another return type would fail on the cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void tokenRefreshAndShopSwitchRenewTheStoredSession() throws Exception {
        new ACLoginRelationResponse().postResolve(LOGIN);
        final boolean[] refreshed = new boolean[1];
        // The check runs on its own thread and is joined for up to 5 s. join makes the write
        // visible here, and if the thread has not finished, refreshed stays false.
        Thread thread = new Thread(() -> refreshed[0] = AccountHelper.checkLoginState(app));
        thread.start();
        thread.join(5000);
        assertTrue(refreshed[0]);
        // The refresh request carries r1, and the reply's t2 replaces the stored token.
        assertTrue(requested("\"refreshToken\":\"r1\""));
        assertEquals("t2", AccountHelper.getLoginToken(app));

        final String[] switched = new String[1];
        AccountHelper.switchLogin("s2", new ACRequestDefault() {
            @Override
            public void onRequestSuccess(String result) {
                switched[0] = result;
            }
        });
        waitFor(() -> switched[0] != null);
        // The switch reply's s2 becomes the stored sid.
        assertEquals("s2", AccountHelper.getSid(app));
    }

    @Test
    public void wechatLoginWithoutTheWechatAppSaysSoAndForeignRepliesAreIgnored() {
        ACLoginHomeActivity activity = Robolectric.buildActivity(ACLoginHomeActivity.class).setup().get();
        // Without the app installed, the tap shows only the wxAuthFailed toast.
        activity.findViewById(AppResources.WidgetIds.wx_login).performClick();
        assertEquals(app.getString(AppResources.StringIds.wxAuthFailed), ShadowToast.getTextOfLatestToast());

        SendAuth.Resp reply = new SendAuth.Resp();
        reply.state = "not-ours";
        reply.code = "code1";
        // A reply whose state is not one the SDK issued sends no login.wechat request and leaves
        // the user logged out.
        AccountHelper.handleWxResponse(reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(requested("login.wechat"));
        assertFalse(AccountHelper.isLoggedIn(app));
    }

    @Test
    public void oneTapLoginFallsBackToTheRegisterPageWhichRegistersWithTheSmsCode() throws Exception {
        ACLoginHomeActivity activity = Robolectric.buildActivity(ACLoginHomeActivity.class).setup().get();
        // With the null and -1 arguments, loginAuth starts the register page instead.
        JVerifyManager.INSTANCE.loginAuth(activity, null, -1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ACRegisterActivity.class.getName(), next.getComponent().getClassName());
        // the operator's own login page has nothing to show without the SDK and closes
        assertTrue(Robolectric.buildActivity(CtLoginActivity.class).setup().get().isFinishing());

        // a new number is confirmed, gets its code and registers with a password
        ACRegisterActivity register = Robolectric.buildActivity(ACRegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(AppResources.WidgetIds.phone_edit)).setText("13900000000");
        // The agreement box is ticked before register is pressed.
        register.findViewById(AppResources.WidgetIds.agreement_box).performClick();
        register.findViewById(AppResources.WidgetIds.register_button).performClick();
        // The register tap opens a confirmation dialog, and pressing its positive button starts
        // the password page from the register activity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog);
        ShadowDialog.getLatestDialog().findViewById(com.fenvolin.lib.design.R.id.text_positive).performClick();
        ACSetPwdActivity setPwd = Robolectric.buildActivity(ACSetPwdActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        ((EditText) setPwd.findViewById(AppResources.WidgetIds.sms_code_edit)).setText("123456");
        ((EditText) setPwd.findViewById(AppResources.WidgetIds.pwd_edit)).setText("secret1");
        // Submitting the code and password must log the user in, and the vcode must appear in a
        // sent body.
        setPwd.findViewById(AppResources.WidgetIds.next).performClick();
        waitFor(() -> AccountHelper.isLoggedIn(app));
        assertTrue(requested("\"vcode\":\"123456\""));
    }
}
