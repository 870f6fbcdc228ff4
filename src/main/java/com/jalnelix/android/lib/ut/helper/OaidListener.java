/*
 * Starts the device-identifier SDK through MdidSdkHelper.InitSdk, registering itself as the
 * listener. It then passes the OAID that the SDK hands to OnSupport on to the callback given at
 * construction.
 */
package com.jalnelix.android.lib.ut.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * listener to oaid
 */
public class OaidListener implements IIdentifierListener {
    public OaidListener(OaidCallback callback) {
        mCallback = callback;
    }

    /**
     * Only logs the SDK's return code. The OAID itself is not returned here; it comes through
     * OnSupport.
     */
    public void start(Context context) {
        long beginTime = System.currentTimeMillis();
        int errCode = initSdk(context);
        long endTime = System.currentTimeMillis();
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the call without invoking the callback, and isSupport is not
        // checked. A null or empty OAID is passed on as "".
        if (_supplier == null) return;
        String oaid = _supplier.getOAID();
        if (mCallback != null) {
            String val = TextUtils.isEmpty(oaid) ? "" : oaid;
            mCallback.onOaidResult(val);
        }
    }

    private OaidCallback mCallback;

    /**
     * 获取到新的oaid的回调
     */
    public interface OaidCallback {
        void onOaidResult(String oaid);
    }
}
