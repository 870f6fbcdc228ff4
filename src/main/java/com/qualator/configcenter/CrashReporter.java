/*
 * Tags the crash-reporting scene, then posts a caught exception, ignoring anything the reporter
 * itself throws.
 */
package com.qualator.configcenter;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

class CrashReporter {
    static void reportException(Context context, Throwable throwable){
        try {
            CrashReport.setUserSceneTag(context, 89729);
            CrashReport.postCatchedException(throwable);
        }catch (Throwable t){
        }
    }
}
