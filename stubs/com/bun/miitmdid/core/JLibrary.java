/*
 * Stand-in for the OAID SDK (com.bun.miitmdid), which no registry serves: loads nothing.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
