package com.peltevan.direct.library.librarybase.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.peltevan.direct.application.WDLiveApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The program's clock in milliseconds.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The clock is the system's, which the platform keeps in time: there is nothing to fetch.
     */
    public static void syncTime() {
    }

    /**
     * Ends the program's process (after an environment switch).
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the program's launch screen in a new task and ends this process.
     */
    public static void restartApp() {
        Context context = WDLiveApp.WDLiveAppContext;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        exitApp();
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
