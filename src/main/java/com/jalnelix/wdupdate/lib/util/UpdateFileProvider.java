package com.jalnelix.wdupdate.lib.util;

import androidx.core.content.FileProvider;

/**
 * 7.0的文件权限需要加上这个.
 */
public class UpdateFileProvider extends FileProvider {
}
