/*
 * Implemented by the caller: given a context, host and update_id, returns a path string.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * Apk路径提供者，由调用者提供存放apk文件的路径。
 */
public interface ThorApkProvider {

    String apkPath(Context context, String host, String update_id);
}
