package com.jalnelix.android.lib.ut;

/**
 * UT 标记接口类
 */
public interface UTMarker {

}
