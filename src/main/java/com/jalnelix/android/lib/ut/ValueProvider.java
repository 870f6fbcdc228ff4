package com.jalnelix.android.lib.ut;

/**
 * Supplies a string value on demand.
 */
public interface ValueProvider {
    /**
     * 获取具体的值内容
     *
     * @return 具体值
     */
    String getValue();

}
