package com.jalnelix.android.lib.protocol.thor;

import java.util.Map;

/**
 * Builds the context map for one request from the login state and tokens; keys and value types are
 * up to the implementation.
 */
public interface ThorContext {

    /**
     * 创建上下文
     *
     * @param login     try-login
     * @param uid       uid
     * @param wdToken   wdToken
     * @param fvToken   fvToken
     * @return 上下文
     */
    Map<String, Object> create(boolean login, String uid, String wdToken, String fvToken);

}
