/*
 * Stand-in for the effects SDK's licence check (a licence server, not served). It always refuses:
 * every check finishes with an error code and no licence is ever granted.
 */
package com.tencent.xmagic.telicense;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TELicenseCheck {
    public static final int ERROR_OK = 0;
    public static final int ERROR_LICENSE_REFUSED = -1;

    public interface TELicenseCheckListener {
        void onLicenseCheckFinish(int errorCode, String msg);
    }

    private static final TELicenseCheck INSTANCE = new TELicenseCheck();

    public static TELicenseCheck getInstance() {
        return INSTANCE;
    }

    public void setXMagicLicense(Context context, String url, String key, TELicenseCheckListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onLicenseCheckFinish(ERROR_LICENSE_REFUSED, "licence refused"));
    }
}
