/*
 * A WebView whose five constructors all hand the caller's context through withDefaultConfiguration
 * before calling the matching WebView constructor. The view is therefore always built on a derived
 * context that carries a fresh, empty Configuration instead of the caller's own configuration. The
 * static helper can also be used on its own to get such a context.
 */
package com.peltevan.direct.businessbase.webview.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MTWebview extends WebView {
   public MTWebview(Context context) {
      super(withDefaultConfiguration(context));
   }

   public MTWebview(Context context, AttributeSet attrs) {
      super(withDefaultConfiguration(context), attrs);
   }

   public MTWebview(Context context, AttributeSet attrs, int defStyleAttr) {
      super(withDefaultConfiguration(context), attrs, defStyleAttr);
   }

   public MTWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(withDefaultConfiguration(context), attrs, defStyleAttr, defStyleRes);
   }

   public MTWebview(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
      super(withDefaultConfiguration(context), attrs, defStyleAttr, privateBrowsing);
   }

   public static Context withDefaultConfiguration(Context baseContext) {
      return baseContext.createConfigurationContext(new Configuration());
   }
}
