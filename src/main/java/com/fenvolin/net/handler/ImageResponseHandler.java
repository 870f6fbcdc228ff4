/*
 * Decodes an image response into a Bitmap bounded by a maximum width and height, then hands it to
 * the subclass's three-argument onSuccess. Limits given to the constructor apply when positive.
 * Otherwise the display size is used, or 640x960 when AppContext has no Context.
 */
package com.fenvolin.net.handler;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolin.net.AppContext;
import com.fenvolin.net.request.NetRequest;

import org.apache.http.Header;

public abstract class ImageResponseHandler extends DefaultResponseHandler {
	
	private static final int DEFAULT_MAX_WIDTH  = 640;
	private static final int DEFAULT_MAX_HEIGHT = 960;
	
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	
	public ImageResponseHandler() {
	}
	
	public ImageResponseHandler(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	@Override
	public final void onSuccess(NetRequest request, int statusCode, Header[] headers,
			byte[] responseBody) {
		// The bitmap is null when BitmapFactory can't decode the bytes, so subclasses must accept
		// null.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(AppContext.getContext(), responseBody, getMaxWidth(), getMaxHeight());
		onSuccess(statusCode, headers, bitmap);
	}

	
	private int getMaxWidth() {
		if(mMaxWidth > 0) {
			return mMaxWidth;
		}
		Context context = AppContext.getContext();
		return context == null ? DEFAULT_MAX_WIDTH : BitmapUtils.getDisplayWidth(context);
	}
	
	private int getMaxHeight() {
		if(mMaxHeight > 0) {
			return mMaxHeight;
		}
		Context context = AppContext.getContext();
		return context == null ? DEFAULT_MAX_HEIGHT : BitmapUtils.getDisplayHeight(context);
	}
	
	public abstract void onSuccess(int statusCode, Header[] headers,
			Bitmap bitmap);
}
