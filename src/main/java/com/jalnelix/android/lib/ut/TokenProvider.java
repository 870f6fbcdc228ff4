package com.jalnelix.android.lib.ut;

/**
 * Supplies a token string on demand.
 */
public interface TokenProvider {
    /**
     * 获取Token值
     *
     * @return token值
     */
    String getToken();
}
