/*
 * Picks the text to show for a failed request: the exception's own description when usable,
 * otherwise a fallback string.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

/**
 * 错误信息处理
 */
public class ErrorMessages {
    public static String getErrorMessage(Context context, ACException exception) {
        // A positive code selects the server-error fallback; any other code selects the
        // request-error fallback.
        return getErrorMessage(exception, exception.getCode() > 0 ? context.getResources()
                .getString(com.jalnelix.android.lib.wdaccount.ui.AppResources.StringIds.server_error) :
                context.getResources().getString(com.jalnelix.android.lib.wdaccount.ui.AppResources
                        .StringIds.request_error));
    }

    public static String getErrorMessage(ACException exception, String unknown) {
        // 服务端抛出预期的错误信息
        if (exception != null
                && !TextUtils.isEmpty(exception.getDescription())
                && exception.getCode() >= 0) {
            return exception.getDescription();
        } else {
            return unknown;
        }
    }
}
