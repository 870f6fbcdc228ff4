/*
 * Gives screen width and height from the default display's reported size, and reports whether
 * external storage is mounted. Both size getters build a fresh Rect on each call through
 * getScreenRect, which leaves left and top at 0 so width() and height() equal the stored right and
 * bottom.
 */
package com.fenvolin.wdutils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.Map;

public class DisplayUtils {

  private static Logger logger = LoggerFactory.getLogger("wdutils");

  public static final int getScreenWidth(Context context) {
    Rect rect = getScreenRect(context);
    return rect.width();
  }

  public static final int getScreenHeight(Context context) {
    Rect rect = getScreenRect(context);
    return rect.height();
  }

  /**
   * True only when the external storage state string is exactly MEDIA_MOUNTED; a read-only mount
   * reports a different state and yields false.
   */
  public static boolean isSdCardMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private static String ROM_KEY = "sp_key_rom_string";
  private static Map<String, String> romCache = null;
  private static boolean romCacheLoaded = false;
  private static String romName = "";
  private static String romVersion = "";

  /**
   * Display.getSize reports the area available to the app, which can be smaller than the physical
   * panel when system decorations are left out.
   */
  private static final Rect getScreenRect(Context context) {
    final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    final Display display = wm.getDefaultDisplay();
    int rotation = display.getRotation();
    Rect rect = new Rect();
    Point size = new Point();
    display.getSize(size);
    // The size already follows the current rotation, so it is stored as reported in every rotation.
    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
      rect.bottom = size.y;
      rect.right = size.x;
    } else {
      rect.bottom = size.y;
      rect.right = size.x;
    }
    return rect;
  }
}
