/*
 * Contract for supplying a ThorConfiguration for a given Android context.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

public interface ThorInitializer {
    ThorConfiguration getThorConfiguration(Context context);
}
