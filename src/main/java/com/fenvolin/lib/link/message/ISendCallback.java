/*
 * Result callback. Because it is Serializable, it travels inside the message across processes.
 */
package com.fenvolin.lib.link.message;

import java.io.Serializable;

/**
 * 发送结果回调，随消息跨进程传递
 */
public interface ISendCallback extends Serializable {

    void onSuccess(LinkMessage message);

    void onFailed(LinkMessage message, int errorCode, String errorMessage);
}
