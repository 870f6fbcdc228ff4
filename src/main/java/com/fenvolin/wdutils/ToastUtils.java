/*
 * Shows short messages through ToastHelper, doing nothing for a null context or empty message and
 * printing any exception instead of throwing.
 */
package com.fenvolin.wdutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.ui.common.toast.ToastHelper;

public class ToastUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  public static void showToast(Context context, String message) {
    showToastWithDuration(context, message, Toast.LENGTH_SHORT);
  }

  /**
   * Concatenating with "" passes ToastHelper a String, which also flattens a styled CharSequence
   * to plain text.
   */
  public static void showToastWithDuration(Context context, CharSequence message, int duration) {
    if (!TextUtils.isEmpty(message) && context != null) {
      try {
        ToastHelper.show(context, "" + message);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }
}
