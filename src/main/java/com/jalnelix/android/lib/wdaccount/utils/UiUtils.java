/*
 * Static helpers for the account UI: loggers named under a shared prefix, cached screen sizes,
 * soft keyboard control, activity and network checks, and conversion of a JSON object into a
 * Bundle of strings. The screen sizes are held in static fields, filled by the first call and
 * reused afterwards. The JSON conversion goes through an intermediate string map that drops empty
 * values.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 通用工具
 */
public class UiUtils {

    private static Logger logger = LoggerFactory.getLogger("WDAccount-UI");

    private static int longSide   = 0;
    private static int shortSide  = 0;

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getLogger(String moduleName) {
        // An empty module name falls back to the shared logger; otherwise a logger named with the
        // module suffix is created.
        return TextUtils.isEmpty(moduleName) ? logger :
                LoggerFactory.getLogger("WDAccount-UI-" + moduleName);
    }

    /**
     * get current screen short side.
     */
    public static int getScreenShortSide(Context context) {
        // Measured once and cached for the life of the process; taking the smaller of width and
        // height gives the same value in portrait and landscape, e.g. 1080 for a 1080 by 1920
        // display.
        if(shortSide <= 0){
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if(display.getHeight() < display.getWidth()){
                shortSide = display.getHeight();
            }else{
                shortSide = display.getWidth();
            }
        }

        return shortSide;
    }

    /**
     * get current screen long side.
     */
    public static int getScreenLongSide(Context context) {
        // Same caching as the short side, but keeps the larger dimension, e.g. 1920 for a 1080 by
        // 1920 display.
        if(longSide <= 0){
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if(display.getHeight() < display.getWidth()){
                longSide = display.getWidth();
            }else{
                longSide = display.getHeight();
            }
        }

        return longSide;
    }

    /*
     * Hide an input method associated to a certain view.
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown forcibly; any error is only
            // logged.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            getLogger().error("ACUtil hideInputMethod error", e);
        }
    }

    /**
     * 显示键盘
     */
    public static boolean showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }

        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Returns whether the input method accepted the request; a missing manager or any
                // exception yields false.
                return imm.showSoftInput(view, 0);
            }

        } catch (Exception e) {
            getLogger().warn("ACUtil showInputMethod error", e);
        }
        return false;
    }

    public static boolean isActivityDead(Activity activity) {
        // isDestroyed exists only from API 17, so older devices fall back to isFinishing; on newer
        // ones an activity that is finishing but not yet destroyed also counts as dead.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  && activity.isDestroyed()) {
            return true;
        } else {
            return activity.isFinishing();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Any active network info counts as available; its connected state is not checked.
        if (info == null) {
            return false;
        }
        return true;
    }

    public static Bundle toBundle(JSONObject json) {
        return toBundle(toStringMap(json));
    }

    private static Map<String, String> toStringMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator iterator = json.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = json.optString(key);
            // Keys whose value is missing or empty are dropped, and kept values are trimmed;
            // optString turns non-string values into their text form.
            if (!TextUtils.isEmpty(value)) {
                map.put(key, value.trim());
            }
        }
        return map;
    }

    private static Bundle toBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        // A null JSON object gives a null map and so an empty Bundle.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
