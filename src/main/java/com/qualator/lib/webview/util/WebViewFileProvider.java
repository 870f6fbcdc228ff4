package com.qualator.lib.webview.util;

import androidx.core.content.FileProvider;

/**
 * WebView专用FileProvider
 */
public class WebViewFileProvider extends FileProvider {
}
