/*
 * Holds the logger shared by the permission classes and reports the display width in the device's
 * natural orientation, undoing the current rotation.
 */
package com.fenvolin.lib.wdpermission;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class ScreenUtils {
    /**
     * Used by PermissionRequest and PermissionFragment to debug-log each requested name and each
     * result.
     */
    public static Logger logger = LoggerFactory.getLogger("WDPermission");
    public static final int getScreenWidth(Context context) {
        // The rect starts at 0,0, so width() equals the right edge set below. Example: a 1080x1920
        // portrait phone turned to landscape gets 1920x1080 from getSize, yet this still returns
        // 1080.
        Rect displayRect = getDisplayRect(context);
        return displayRect.width();
    }
    private static final Rect getDisplayRect(Context context) {
        // Determine if the screen is in landscape or portrait mode
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Rect deviceDimensions = new Rect();
        Point point = new Point();
        display.getSize(point);
        // Use the natural (0°) orientation: swap x and y when rotated by 90° or 270°
        if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            deviceDimensions.bottom = point.y;
            deviceDimensions.right = point.x;
        } else {
            deviceDimensions.bottom = point.x;
            deviceDimensions.right = point.y;
        }
        return deviceDimensions;
    }
}
