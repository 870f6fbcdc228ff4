/*
 * Looks up a page name in a fixed table of activity class names and starts that activity with an
 * explicit Intent. Every open and openPage overload ends in the four-argument open, which defaults
 * to a null bundle and no flags. closePages broadcasts the names to keep, and getPageName reverses
 * the table.
 */
package com.peltevan.direct.library.librarybase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltevan.direct.application.WDLiveApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the program's pages by their names; the table holds each page's activity by class name.
 */
public class PageRouter {

    /**
     * Filled once in the static block and only read afterwards; keys are page names and values are
     * full activity class names.
     */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        String main = "com.peltevan.direct.business.main.activity.";
        PAGES.put("MTLiveLoginEntracePage", main + "MTLoginEntraceActivity");
        PAGES.put("MTSelectShopPage", main + "MTSelectShopActivity");
        PAGES.put("MTLiveMainPage", main + "MTMainActivity");
        PAGES.put("MTLiveSettingPage", main + "MTSettingActivity");
        PAGES.put("MTLiveEnginnerPage", main + "MTEnginnerActivity");
        PAGES.put("MTFeedbackPage", main + "MTFeedbackActivity");
        PAGES.put("MTVideoConfigPage", main + "MTVideoConfigActivity");
        PAGES.put("MTAdministratorPage", main + "MTAdministratorActivity");
        PAGES.put("MTWebViewPage", "com.peltevan.direct.businessbase.webview.ui.activity.MTBaseWebViewActivity");
        PAGES.put("MTLiveConsolePage", "com.peltevan.direct.business.pushflow.MTConsoleActivity");
        PAGES.put("MTLiveAnchorPage", "com.peltevan.direct.business.pushflow.MTPushFlowActivity");
        PAGES.put("UnitAccountLoginInput", "com.jalnelix.android.lib.wdaccount.ui.activity.ACLoginHomeActivity");
    }

    public static void open(Context context, String name) {
        open(context, name, null, 0);
    }

    public static void open(Context context, String name, Bundle bundle) {
        open(context, name, bundle, 0);
    }

    /**
     * An unknown page name opens nothing and returns false.
     */
    public static boolean open(Context context, String name, Bundle bundle, int flags) {
        // The lookup is exact and case-sensitive, so a misspelled name returns false here rather
        // than failing at start time.
        String className = PAGES.get(name);
        if (className == null) {
            return false;
        }
        // setClassName takes the package from the context, so the component is resolved in this
        // application; the caller's flags go in first and NEW_TASK may be added on top.
        Intent intent = new Intent().setClassName(context, className).addFlags(flags);
        // The platform refuses to start an activity from a non-Activity context, such as the
        // application, unless the Intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        return true;
    }

    public static void openPage(Context context, String name) {
        open(context, name, null, 0);
    }

    public static void openPage(Context context, String name, Bundle bundle) {
        open(context, name, bundle, 0);
    }

    public static void openPageWithBundle(Context context, String name, Bundle bundle) {
        open(context, name, bundle, 0);
    }

    public static void openPageForResult(Context context, String name, Bundle bundle, int flags) {
        open(context, name, bundle, flags);
    }

    /**
     * Asks every open page to close unless its page name is in the list (the base activity's
     * close broadcast).
     */
    public static void closePages(String[] keep) {
        // The action and the extra key must match what the close receiver reads; pages named in
        // keep stay open.
        Intent intent = new Intent("com.peltevan.direct.action.closepage");
        intent.putExtra("pageNameArrayList", keep);
        // The application context is used, so no page has to be at hand, and delivery stays inside
        // the process.
        LocalBroadcastManager.getInstance(WDLiveApp.WDLiveAppContext).sendBroadcast(intent);
    }

    /**
     * The page name of an activity, or its class name when no page names it.
     */
    public static String getPageName(Activity activity) {
        String className = activity.getClass().getName();
        // Linear reverse lookup over the table; the values are distinct, so at most one entry
        // matches.
        for (Map.Entry<String, String> page : PAGES.entrySet()) {
            if (page.getValue().equals(className)) {
                return page.getKey();
            }
        }
        // An activity missing from the table gets back its fully qualified class name.
        return className;
    }
}
