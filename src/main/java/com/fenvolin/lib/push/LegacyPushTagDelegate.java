package com.fenvolin.lib.push;

/**
 * 获取推送标签的委托类, 由 {@link WDObtainPushTagDelegate} 实现.
 *
 * @deprecated 不再获取推送标签
 */
@Deprecated
public interface LegacyPushTagDelegate {
}
