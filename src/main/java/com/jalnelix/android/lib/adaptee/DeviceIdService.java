package com.jalnelix.android.lib.adaptee;

import android.content.Context;

/**
 * Supplies the device ids sent with each request.
 */
public interface DeviceIdService {
    String getCuid(Context appContext);

    String getSuid(Context appContext);

    String getOaid(Context appContext);
}
