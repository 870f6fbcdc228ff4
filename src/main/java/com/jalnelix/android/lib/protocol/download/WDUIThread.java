package com.jalnelix.android.lib.protocol.download;

/**
 * 运行在UI线程的下载回调标记接口
 */

public interface WDUIThread {
}
