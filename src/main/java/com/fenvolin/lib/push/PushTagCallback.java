package com.fenvolin.lib.push;

/**
 * 获取推送标签的回调, 见 {@link WDObtainPushTagDelegate#obtainPushTag(PushTagCallback)}
 *
 * @deprecated 不再获取推送标签
 */
@Deprecated
public interface PushTagCallback {
}
