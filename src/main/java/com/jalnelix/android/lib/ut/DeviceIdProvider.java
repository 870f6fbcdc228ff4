/*
 * Deprecated interface whose one method returns a device id as a string.
 */
package com.jalnelix.android.lib.ut;

/**
 * 设备ID获取接口
 */
@Deprecated
public interface DeviceIdProvider {
    String getDeviceId();
}
