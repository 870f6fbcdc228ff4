/*
 * Decodes image bytes into a Bitmap that fits a width and height box while keeping the aspect
 * ratio. decodeSampledBitmap first reads only the bounds and gets the target box from
 * calculateTargetSize, called twice with the axes swapped. It then decodes with a power-of-two
 * sample size and scales exactly if the result is still too large.
 */
package com.fenvolin.net.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

class BitmapUtils {
	
    public static Bitmap decodeSampledBitmap(Context context, byte[] datas,
            int reqWidth, int reqHeight) {

    	if(reqWidth == 0 && context != null) {
    		reqWidth = getDisplayWidth(context);
    	}
    	if(reqHeight == 0 && context != null) {
    		reqHeight = getDisplayHeight(context);
    	}
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        
        
        // Calculate inSampleSize
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Example: a 1280x720 image with a 640x960 request gives 640 wide and, through the swapped
        // call, 640/(1280/720) = 360 high.
        int targetWidth = calculateTargetSize(reqWidth, reqHeight, outWidth, outHeight);
        int targetHeight = calculateTargetSize(reqHeight, reqWidth, outHeight, outWidth);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(outWidth, outHeight, targetWidth, targetHeight);

        // Decode bitmap with inSampleSize set
        Bitmap result = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
        // Sampling only divides by powers of two, so a 1000x1000 image fitted to 640x640 decodes
        // at full size and is scaled here; the unscaled copy is recycled to free its pixels.
        if(result != null && (result.getWidth() > targetWidth || result.getHeight() > targetHeight)) {
        	Bitmap bitmap = Bitmap.createScaledBitmap(result, targetWidth, targetHeight, true);
        	result.recycle();
        	result = bitmap;
        }
        return result;
    }
    
    public static int calculateInSampleSize(int width, int height,
            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The smaller ratio keeps the sampled image at least as big as the target on both axes;
        // ratios of 2 give 2, and a ratio of 1.56 gives 1.
        double ratio = Math.min((double)width / reqWidth, (double)height / reqHeight)  ;

        while (inSampleSize * 2 <= ratio) {
            inSampleSize *= 2;
        }
        
        return inSampleSize;
    }
    
    /**
     * 获取屏幕在自然方向（未旋转）下的宽度
     * @param context
     * @return
     */
    public static int getDisplayWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int rotation = display.getRotation();

        
        // At 90 or 270 degrees the display's height is returned as the width; getDisplayHeight
        // swaps the same way.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
        	width = display.getWidth();
        } else {
        	width = display.getHeight();
        }
        return width;
    }
    
    /**
     * 获取屏幕在自然方向（未旋转）下的高度
     * @param context
     * @return
     */
    public static int getDisplayHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height =  display.getHeight();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
        	height = display.getHeight();
        } else {
        	height = display.getWidth();
        }
        return height;
    }
    
    public static int calculateTargetSize(int reqWidth, int reqHeight, int width, int height) { 
        // Both zero keeps the source size; only this axis unbounded scales it by the other axis's
        // ratio; only the other unbounded returns the request; both bounded fits the size within
        // the box.
        if(reqWidth == 0 && reqHeight == 0) {
            return width;
        } 
        if(reqWidth == 0) {
            return  (int) (width * ((double) reqHeight / height));
        }
        
        if(reqHeight == 0) {
            return  reqWidth;
        }
        double ratio = (double)height / width;
        
        return reqWidth * ratio > reqHeight ? (int) (reqHeight / ratio) : reqWidth;
    }

}
