/*
 * Sends an Intent through the AndroidX LocalBroadcastManager singleton for the given context, so
 * it reaches only receivers registered with that manager inside this process.
 */
package com.fenvolin.wdutils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class BroadcastUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  public static void sendLocalBroadcast(Context context, Intent intent) {
    getLocalBroadcastManager(context).sendBroadcast(intent);
  }

  private static LocalBroadcastManager getLocalBroadcastManager(Context context) {
    return LocalBroadcastManager.getInstance(context);
  }
}
