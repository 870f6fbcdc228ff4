/*
 * Supplies the process's Application object without needing a Context, by finding it once through
 * reflection on framework classes and caching it in a static field. getApplication runs
 * findApplication only while the cache is null, so a lookup that returned null is tried again on
 * the next call.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * 获取Application
 */
public class ApplicationHolder {

    /**
     * Stays null until a reflective lookup returns an instance.
     */
    private static Application cachedApplication;

    public static Application getApplication() {
        if (cachedApplication == null) {
            cachedApplication = findApplication();
        }
        return cachedApplication;
    }

    /**
     * 采用反射来获取当前的application对象，通过两钟方式获取：
     * 1、android.app.AppGlobals类的getInitialApplication方法
     * 2、android.app.ActivityThread类的currentApplication方法
     */
    private static Application findApplication() {
        Application app = null;
        //1、android.app.AppGlobals类的getInitialApplication方法
        try {
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method currentApplicationMethod = appGlobalsClass.getDeclaredMethod("getInitialApplication");
            currentApplicationMethod.setAccessible(true);
            // The method is static, hence the null receiver. Only a thrown exception leads to the
            // second path; a null result from this call is returned as is.
            app = (Application) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            //2、android.app.ActivityThread类的currentApplication方法
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method currentApplicationMethod = activityThreadClass.getDeclaredMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
                app = (Application) currentApplicationMethod.invoke(null);
            } catch (Exception e2) {
                // Both routes threw, so the method returns null.
                e2.printStackTrace();
            }
        }

        return app;
    }
}
