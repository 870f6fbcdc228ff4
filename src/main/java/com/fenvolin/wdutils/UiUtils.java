/*
 * Small UI helpers: posting work to the main thread, hiding the soft keyboard, copying text to the
 * clipboard, converting dp to pixels and ending the current process. The posting methods share one
 * Handler bound to the main looper, created when the class loads; the other helpers catch and log
 * failures instead of throwing.
 */
package com.fenvolin.wdutils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class UiUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void runDelayed(Runnable job, long delay) {
    mainHandler.postDelayed(job, delay);
  }

  /**
   * Always posts, even when called on the main thread, so the job runs after the current message
   * finishes rather than inline.
   */
  public static void runOnMainThread(Runnable job) {
    runDelayed(job, 0);
  }

  /**
   * Kills this app's own process by its pid.
   */
  public static void killProcess() {
    try {
      android.os.Process.killProcess(android.os.Process.myPid());
    } catch (Exception e) {
      logger.logError("e=" + e + ":message=" + e.getMessage());
    }
  }

  public static void hideKeyboard(Context context, View view) {
    try {
      if (context == null || view == null) {
        return;
      }
      InputMethodManager inputMethodManager = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
      logger.logError("e=" + e + ":message=" + e.getMessage());
    }
  }

  /**
   * Below API 11 it tries the android.text clipboard first, otherwise the android.content one
   * first, and switches to the other on NoClassDefFoundError. Any exception or error, such as from
   * a null context, returns false; true means setText returned normally.
   */
  public static boolean copyToClipboard(Context context, String text) {
    try {
      if (Build.VERSION.SDK_INT < 11) {
        try {
          android.text.ClipboardManager clip = (android.text.ClipboardManager) context
              .getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setText(text);
        } catch (NoClassDefFoundError err) {
          android.content.ClipboardManager clip = (android.content.ClipboardManager) context
              .getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setText(text);
        }
      } else {
        try {
          android.content.ClipboardManager clip = (android.content.ClipboardManager) context
              .getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setText(text);
        } catch (NoClassDefFoundError err) {
          android.text.ClipboardManager clip = (android.text.ClipboardManager) context
              .getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setText(text);
        }
      }
      return true;
    } catch (Exception e) {
      logger.logError("e=" + e + ":message=" + e.getMessage());
    } catch (Error err) {
      logger.logError("error=" + err + ":message=" + err.getMessage());
    }
    return false;
  }

  public static int dpToPx(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28
    // px.
    return (int) (dpValue * scale + 0.5f);
  }

}
