package com.quaberel.sdk.aidl;

import android.content.Context;
import android.content.Intent;

/**
 * 服务端结果的回调, 按 action 注册
 */
public interface ICallbackResult {

    void onResult(Context context, Intent intent);
}
