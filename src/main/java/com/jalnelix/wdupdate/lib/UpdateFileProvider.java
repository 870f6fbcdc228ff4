/*
 * An empty subclass of androidx FileProvider; all of its behavior is inherited unchanged.
 */
package com.jalnelix.wdupdate.lib;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
