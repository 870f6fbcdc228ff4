/*
 * Context wrapper with theme resource 0 whose getSystemService falls back to LocalServiceRegistry
 * when the platform returns null, so locally registered services resolve by name like system ones.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.qualator.framework.service.LocalServiceRegistry;

public class ServiceContextWrapper extends ContextThemeWrapper {

    public ServiceContextWrapper(Context base) {
        super(base, 0);
    }

    /**
     * 系统服务为空时从本地服务注册表获取
     *
     * @param name 服务名
     */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        return service == null ? LocalServiceRegistry.getLocalService(this, name) : service;
    }

}
