package com.jalnelix.android.lib.nativeloader;

import android.content.Context;

/**
 * 解析 .so 存放路径
 */
public interface ApkPathResolver {

    /**
     * 查找 .so 文件的压缩包路径
     *
     * @param context Context
     * @param abi 当前CPU abi
     * @param libName so库名，通常不含 ".so" 后缀，也不含 "lib" 前缀
     * @return 存放 .so 的压缩包路径，默认为 apk 路径
     */
    String apkPath(Context context, String abi, String libName);

}
