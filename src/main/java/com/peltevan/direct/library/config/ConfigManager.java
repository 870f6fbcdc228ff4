package com.peltevan.direct.library.config;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.configcenter.ConfigCenter;

/**
 * Values of the remote config (config centre) by their key path, or the given default when the
 * config holds none.
 */
public class ConfigManager {

    public static String getString(Context context, String defaultValue, String... keys) {
        String value = ConfigCenter.getInstance().getConfigParams(context, defaultValue, keys);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
