package com.jalnelix.android.lib.lifecycle.app;

/**
 * A page (fragment) that names itself for page tracking.
 */
public interface PageNameProvider {

  String getPageName();
}
