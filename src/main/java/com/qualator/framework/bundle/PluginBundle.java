/*
 * Runtime side of one installed plugin: it ties a PluginInfo to the plugin's class loader, its
 * local services and the broadcast receivers it declares. The constructor hands itself to
 * ClassLoaderCreator.createAsync and, for a completed install, registers with BundlePackageIndex
 * and LocalServiceRegistry and schedules application init; getClassLoader or ensureClassLoader
 * later fetch the loader from ClassLoaderCreator by package name. launchApplication registers
 * receivers on a background task and stopApplication unregisters them and the services. The
 * receivers list and its stop flag, both under the list's lock, let a stop cut short a
 * registration still running. canStart gates start-up on application readiness and blocking init
 * tasks.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskDispatcher;
import com.qualator.framework.install.HostContext;
import com.qualator.framework.monitor.Monitor;
import com.qualator.framework.service.LocalServiceRegistry;
import com.qualator.framework.runtime.AppUtils;
import com.qualator.framework.runtime.Logger;
import com.qualator.framework.runtime.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Export
public class PluginBundle extends BaseBundle implements Cloneable {

    private volatile BundleClassLoader classLoader;// Each bundle has its own classloader
    /**
     * Receivers this bundle registered with the host Application, kept so stopApplication can
     * unregister them; the list object is also the lock for itself and for receiversStopped.
     */
    private List<BroadcastReceiver> receivers = new ArrayList<>();
    private boolean receiversStopped = false;// guarded by receivers
    /**
     * Set from outside through setLoaded; isReady reports it unchanged.
     */
    private boolean loaded = false;
    /**
     * Monitor for the double-checked creation in getClassLoader.
     */
    private Object lock = new Object();

    public PluginBundle(PluginInfo pluginInfo, boolean isCompleted) {
        super(pluginInfo);
        ClassLoaderCreator.createAsync(this);
        // Only a completed install is indexed, gets its services registered and has its
        // application init scheduled; the status below becomes INSTALLED either way.
        if (isCompleted) {
            BundlePackageIndex.register(this);
            registerService();
            scheduleApplicationInit();
        }
        pluginInfo.status = PluginInfo.Status.INSTALLED;
    }

    public void launchApplication() {
        // Receivers are the only thing started here; services were already registered in the
        // constructor for a completed install.
        registerReceivers();
    }


    //停止该bundle 相关的操作
    public void stopApplication() {
        // Receivers go first, which also sets the stop flag that halts a registration task still
        // running in the background.
        unregisterReceivers();
        unregisterService();
    }

    @Override
    public ClassLoader getClassLoader() {
        // Double-checked creation under lock. The duration is reported on every call, including
        // cache hits. The field is volatile.
        long start=System.currentTimeMillis();
        if (classLoader == null) {
            synchronized (this.lock) {
                if (classLoader == null) {
                    classLoader = ClassLoaderCreator.getClassLoader(pluginInfo.packageName);
                }
            }
        }
        Monitor.reportPluginDuration("getClassloader",System.currentTimeMillis()-start,pluginInfo);
        return classLoader;
    }

    public void ensureClassLoader() {
        // Returns at once when a loader is already held, so unlike getClassLoader no duration is
        // reported on that path.
        if (classLoader != null) {
            return;
        }
        log.debug("wait for bundle classLoader:"+pluginInfo.packageName);
        long start = System.currentTimeMillis();
        // Fetched from ClassLoaderCreator by package name, the same source getClassLoader uses.
        classLoader = ClassLoaderCreator.getClassLoader(pluginInfo.packageName);
        long cost=System.currentTimeMillis()-start;

        Monitor.reportPluginDuration("getClassloader",cost,pluginInfo);
        log.debug("[" + pluginInfo.packageName + "]bundle classLoader create spent time:" + cost );
    }

    public final boolean getLoaded() {
        return loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Readiness is just the loaded flag set through setLoaded.
     */
    public boolean isReady() {
        if(getLoaded()) {
            return true;
        }
        return false;
    }

    public boolean canStart() {
        // application is not ready
        if(!isApplicationReady()) {
            return false;
        }
        // not blocking
        List<InitTask> initTaskBlocks = InitTaskDispatcher.getTasks(pluginInfo.packageName);
        // An absent or empty task list means nothing can block, so the plugin may start.
        if(initTaskBlocks == null || initTaskBlocks.size() == 0) {
            return true;
        }
        for(InitTask initTask:initTaskBlocks) {
            // Only a task that is both blocking and not yet executed holds the start back; pending
            // non-blocking tasks are ignored.
            if(!initTask.isExecuted() && initTask.isBlocking()) {
                return false;
            }
        }
        return true;
    }

    private void registerService() {
        LocalServiceRegistry.registerPlugin(pluginInfo);
    }

    private void unregisterService() {
        LocalServiceRegistry.unregisterService(pluginInfo.packageName);
    }
    private void registerReceivers() {
        // With no declared receiver filters nothing is scheduled and the stop flag is left as it
        // is.
        if (pluginInfo.receiverFilters == null || pluginInfo.receiverFilters.size()==0) {
            return;
        }
        synchronized (receivers) {
            // Cleared before the task is queued so that an earlier stopApplication does not stop
            // this new registration.
            receiversStopped = false;
        }
        AppUtils.runAsync(new TaskExecutor.LoggedTask(new Runnable() {
            @Override
            public void run() {
                for(String className : pluginInfo.receiverFilters.keySet()) {
                    // Receiver classes the host already registers are skipped, so the same class
                    // is not registered a second time by the plugin.
                    if(!isReceiverRegistered(className)) {
                        List<IntentFilter> intentFilterList = pluginInfo.receiverFilters.get(className);
                        // A fresh receiver instance is created for each filter, so a class with
                        // two filters yields two registered instances.
                        for (int i=0; i<intentFilterList.size(); i++) {
                            BroadcastReceiver broadcastReceiver;
                            try {
                                Class<? extends BroadcastReceiver> clazz = (Class<? extends BroadcastReceiver>) loadClass(className);
                                broadcastReceiver = clazz.newInstance();
                                synchronized (receivers) {
                                    // Checked under the same lock unregisterReceivers takes, so
                                    // after a stop nothing new is registered or added; the return
                                    // ends the whole task, not just this filter.
                                    if (receiversStopped) {
                                        return;
                                    }
                                    HostContext.application.registerReceiver(broadcastReceiver, intentFilterList.get(i));
                                    receivers.add(broadcastReceiver);
                                }
                                logReceiver(broadcastReceiver, intentFilterList.get(i));
                            } catch (Throwable t) {
                                log.errorWithThrowable("register receiver ["+ className+ "] error", t);
                                Monitor.reportMessage("can't create broadcastReceiver");
                            }
                        }
                    } else {
                        log.debug("receiver[" + className + "] had registered in host");
                    }
                }
            }
        }, "registerReceivers[" + pluginInfo.packageName + "]"));
    }

    private void logReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // The message is built only when debug logging is on, and null arguments are skipped.
        if(!Logger.isDebug() || broadcastReceiver==null || intentFilter==null) {
            return;
        }
        Iterator actionIterator = intentFilter.actionsIterator();
        if(actionIterator == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("register receiver[" + broadcastReceiver.getClass().getName() + "], action[");
        while (actionIterator.hasNext()) {
            stringBuffer.append(actionIterator.next() + " ");
        }
        log.info(stringBuffer.toString());
    }

    /**
     * The list is cleared afterwards, and the async registration stops adding receivers once
     * this has run.
     */
    private void unregisterReceivers() {
        synchronized (receivers) {
            // Set before the empty check so that a registration task that has not registered
            // anything yet still stops when it next takes the lock.
            receiversStopped = true;
            if (receivers == null || receivers.size() == 0) {
                return;
            }
            for (BroadcastReceiver receiver : receivers) {
                HostContext.application.unregisterReceiver(receiver);
            }
            receivers.clear();
        }
    }

    public void notifyCreated() {
        Application application = getApplication();
        // instanceof is false for null as well; only an Application implementing IBundleCallback
        // is told of the creation, with this bundle as argument.
        if (application != null && application instanceof IBundleCallback) {
            ((IBundleCallback) application).onCreate(this);
        }
    }

    private boolean isReceiverRegistered(String className) {
        // Asks the host bundle whether the host itself declares a receiver of this class.
        HostBundle hostBundle = HostBundle.getInstance(HostContext.application);
        return hostBundle.hasReceiver(className);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The clone gets its own PluginInfo copy; PluginInfo.copy is a field-by-field clone, so
        // the two copies still share that record's lists and maps.
        PluginBundle result = (PluginBundle) super.clone();
        result.pluginInfo = pluginInfo.copy();
        return result;
    }

    public PluginBundle copy() {
        try {
            PluginBundle bundle = (PluginBundle) clone();
            return bundle;
        } catch (CloneNotSupportedException e) {
        }
        // If cloning is refused the same instance comes back, so callers cannot rely on getting a
        // separate object.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PluginBundle)) {
            return false;
        }
        // Equality and hashCode both rest on the package name, since PluginInfo.equals compares
        // only packageName, so two bundles of one package are equal.
        return pluginInfo.equals(((PluginBundle) o).pluginInfo);
    }

    @Override
    public int hashCode() {
        return pluginInfo.packageName.hashCode();
    }
}
