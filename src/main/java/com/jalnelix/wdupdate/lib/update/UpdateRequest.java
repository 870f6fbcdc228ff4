/*
 * Serializable holder for the device and process bitness flags and whether the check was started
 * manually.
 */
package com.jalnelix.wdupdate.lib.update;

import java.io.Serializable;

/**
 * 请求检查更新需要的信息
 */
public class UpdateRequest implements Serializable {
    public int is64Device;
    public int is64Process;
    public boolean manualUpdate;
}
