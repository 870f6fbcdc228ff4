package com.tencent.xmagic;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.tencent.xmagic.module.XmagicResParser;
import com.tencent.xmagic.telicense.TELicenseCheck;

/**
 * The broadcast screen's beauty engine: once the effects licence is granted it runs the camera
 * frames through the effects SDK, while beauty is switched on; otherwise frames pass unchanged.
 */
public class XMagicImpl {
    private static final String KEY_BEAUTY_STATUS = "xmagic_key_sp_beauty_status_";
    /**
     * The app carries no effects licence of its own, so the check is asked with none.
     */
    private static final String LICENSE_URL = "";
    private static final String LICENSE_KEY = "";

    private final Context context;
    private XmagicApi api;
    private boolean destroyed;

    public XMagicImpl(Activity activity, RelativeLayout panelLayout) {
        this.context = activity.getApplicationContext();
        TELicenseCheck.getInstance().setXMagicLicense(context, LICENSE_URL, LICENSE_KEY, (errorCode, msg) -> {
            if (errorCode == TELicenseCheck.ERROR_OK && !destroyed) {
                api = new XmagicApi(context, XmagicResParser.getResPath());
            }
        });
    }

    /**
     * The texture to push for this camera frame.
     */
    public int process(int textureId, int width, int height) {
        if (api == null || !XMagicSharedStorage.getSharedStorage(context).getBoolean(KEY_BEAUTY_STATUS, true)) {
            return textureId;
        }
        return api.process(textureId, width, height);
    }

    public void onResume() {
        if (api != null) {
            api.onResume();
        }
    }

    public void onPause() {
        if (api != null) {
            api.onPause();
        }
    }

    public void onDestroy() {
        destroyed = true;
        if (api != null) {
            api.onDestroy();
            api = null;
        }
    }
}
