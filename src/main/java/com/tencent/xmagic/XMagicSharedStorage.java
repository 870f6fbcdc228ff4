package com.tencent.xmagic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The beauty settings kept between lives, such as whether beauty is on.
 */
public class XMagicSharedStorage {
    private static final String NAME = "xmagic_shared_storage";

    public static SharedPreferences getSharedStorage(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
