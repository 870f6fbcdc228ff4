package com.jalnelix.android.lib.imagecompress.base.source;

import java.io.Closeable;

/**
 * 用于表示图像的数据源
 */
public interface ImageSource extends Closeable {

}
