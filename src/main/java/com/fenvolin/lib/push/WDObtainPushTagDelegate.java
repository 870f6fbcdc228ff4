/*
 * Keeps the deprecated tag-fetching delegate available: the constructor only stores the context,
 * and obtainPushTag has an empty body, so the callback passed to it is never called.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * 标签系统获取代理
 *
 * @deprecated 不再获取推送标签, 获取推送标签的请自行实现逻辑,
 * 并使用 {@link com.fenvolin.lib.push.LegacyPushTagDelegate} 接口.
 */
@Deprecated
public class WDObtainPushTagDelegate implements LegacyPushTagDelegate {

    private static Logger logger = LoggerFactory.getLogger("push");

    private Context mContext;

    public WDObtainPushTagDelegate(Context context) {
        mContext = context;
    }

    public void obtainPushTag(PushTagCallback callback) {
    }
}
