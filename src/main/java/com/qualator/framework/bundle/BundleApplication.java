/*
 * Base application class for plugin bundles: it stores the bundle's PluginInfo, builds a context
 * from it, and gives subclasses no-op lifecycle hooks and a null init-task list to override.
 * setPluginInfo has to run before getBundleContext, or a context wrapping the host is returned.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.install.HostContext;

import java.util.List;

/**
 * 插件的Application，所有的Bundle的Application都必须继承该类
 *
 */
@Export
public class BundleApplication extends Application implements IBundleCallback,IPluginInit{

    private BundleContext mBundleContext;// 此bundle的Context，获取资源相关
    private PluginInfo mPluginInfo; // 此bundle的信息

    /**
     * 保存bundle信息
     *
     * @param pInfo PluginInfo
     */
    public void setPluginInfo(PluginInfo pInfo) {
        mPluginInfo = pInfo;
    }

    /**
     * 获取此Bundle的Context
     *
     */
    public Context getBundleContext() {
        // Builds a new context object on every call; with no PluginInfo it wraps the host context
        // instead of building a bundle context.
        if(mPluginInfo == null){ // 在宿主自己APP，返回包装宿主Context的HostAppContext
            return new HostAppContext(HostContext.context);
        }
        return new BundleContext(HostContext.application,mPluginInfo);
    }

    public void onCreateWhenInit() {

    }


    @Override
    public void onCreate(PluginBundle bundle) {

    }

    @Override
    public void onDestroy(PluginBundle bundle) {

    }


    /**
     * 自定义插件初始化
     */
    @Override
    public List<InitTask> getInitTaskList() {
        return null;
    }

    @Override
    public void onUpgrade(PluginBundle bundle) {

    }
}
