/*
 * Contract for loading a library by name with a given Android context.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

public interface ThorLibraryLoader {
    void loadLibrary(Context context, String libName);
}
