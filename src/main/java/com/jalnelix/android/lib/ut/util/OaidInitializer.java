/*
 * Starts the OAID lookup on devices that pass shouldInit. It initialises JLibrary with the
 * context, then starts an OaidListener whose callback stores the result in DeviceIdManager. Every
 * Throwable from setup, including link and class-change errors, is caught and printed, so the
 * caller never sees one.
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager;
import com.jalnelix.android.lib.ut.helper.OaidListener;

public final class OaidInitializer {

    public static void init(Context context) {
        if (shouldInit()) {
            try {
                JLibrary.InitEntry(context);
                OaidListener oaidListener = new OaidListener(new OaidListener.OaidCallback() {
                    @Override
                    public void onOaidResult(String result) {
                        // The result arrives through the callback and is stored unchanged.
                        DeviceIdManager.getInstance().setOaid(result);
                    }
                });
                oaidListener.start(context);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IncompatibleClassChangeError e2) {
                e2.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * API 26 and up pass unless isSamsungQ matches. The 29+ and 26–28 checks give the same answer.
     * For example, API 27 with any brand gives true, and below 26 gives false.
     */
    private static boolean shouldInit() {
        if (isSamsungQ()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            return true;
        }
        return false;
    }

    private static boolean isSamsungQ() {
        if (Build.VERSION.SDK_INT >= 29) {
            // Compares the lowercased Build.BRAND, so case in the brand string does not matter.
            return !TextUtils.isEmpty(Build.BRAND) && TextUtils.equals(Build.BRAND.toLowerCase(), "samsung");
        }
        return false;
    }
}
