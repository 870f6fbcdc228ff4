/*
 * Stores the token carried by a server Intent in the private "push" preferences, keeping the
 * earlier token when the extra is missing or empty.
 */
package com.quaberel.sdk.aidl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 服务端通知 token 变更时保存新 token, 之后的请求都带上它
 */
public class ChcidChangedCallback implements ICallbackResult {

    @Override
    public void onResult(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        if (!TextUtils.isEmpty(token)) {
            context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        }
    }
}
