package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * 诊断数据处理
 */
public interface ThorDiagnosticsHandler {
    /**
     * 处理诊断数据
     */
    void onDiagnostics(Context context, ThorDiagnosticsContext thorDiagnosticsContext);
}
