/*
 * Process-wide entry point that lazily builds one default CompressManager.Config from InitConfig
 * on the first get or with call, lets callers adjust it through synchronized setters, and hands
 * out managers built from a clone of it. Registered applyers run on every manager returned by
 * with, so global tweaks reach each manager. The setters dereference defaultCompressConfig, which
 * only init assigns, so get or with must run before any setter.
 */
package com.jalnelix.android.lib.imagecompress;

import android.content.Context;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManagerFactory;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VDImageCompress {

    /**
     * Copy-on-write list, so applyers can be added or removed while getCompressManager iterates
     * it.
     */
    private static List<IManagerApplyer> sApplyList = new CopyOnWriteArrayList<IManagerApplyer>();

    public static void addManagerApplyer(IManagerApplyer applyer) {
        sApplyList.add(applyer);
    }

    public static void removeManagerApplyer(IManagerApplyer applyer) {
        sApplyList.remove(applyer);
    }

    public static void clearManagerApplyer() {
        sApplyList.clear();
    }

    private static VDImageCompress sInstance;

    /**
     * Every call runs init, but only the first call builds the defaults; contexts passed later are
     * ignored for configuration.
     */
    public static VDImageCompress get(Context context) {
        getInstance().init(context);
        return getInstance();
    }

    /**
     * Initialises if needed, then obtains a manager for this context from the factory with a fresh
     * copy of the defaults.
     */
    public static CompressManager with(Context context) {
        VDImageCompress.get(context);
        return VDImageCompress.getInstance().getCompressManager(context);
    }

    /**
     * Reads LogUtils' flag, which init sets to false.
     */
    public static boolean isDebug() {
        return LogUtils.isDebug();
    }





    /**
     * Volatile so the unlocked check in init sees the write made inside the lock.
     */
    private volatile boolean isInit = false;

    private Context appContext;


    private CompressManager.Config defaultCompressConfig;

    private CompressManagerFactory managerFactory;


    public interface IManagerApplyer {
        void onApply(CompressManager mgr);
    }



    /**
     * Stores the options in the shared default map; a key format that differs from the options'
     * compress format is only logged, not rejected.
     */
    public synchronized VDImageCompress setDefaultCompressOptions(ImageFormat format, CompressOptions options) {
        checkNullArg(format);
        checkNullArg(options);
        if (options.getCompressFormat(format) != format) {
            LogUtils.w("source image format not same as compress format");
        }
        defaultCompressConfig.getDefaultOps().put(format, options);
        return this;
    }

    public synchronized VDImageCompress setEngineFactory(CompressEngineFactory compressEngineFactory) {
        checkNullArg(compressEngineFactory);
        defaultCompressConfig.setEngineFactory(compressEngineFactory);
        return this;
    }
    public synchronized VDImageCompress setDecodeFactory(DecodeFactory decodeFactory) {
        checkNullArg(decodeFactory);
        defaultCompressConfig.setDecodeFactory(decodeFactory);
        return this;
    }

    public synchronized VDImageCompress setImageFormatChecker(ImageFormatChecker imageFormatChecker) {
        checkNullArg(imageFormatChecker);
        defaultCompressConfig.setImageFormatChecker(imageFormatChecker);
        return this;
    }

    public synchronized VDImageCompress setDecodeMemMgr(MemoryAllocManager decodeMemMgr) {
        checkNullArg(decodeMemMgr);
        defaultCompressConfig.setDecodeMemMgr(decodeMemMgr);
        return this;
    }

    public synchronized VDImageCompress setCompressMemMgr(MemoryAllocManager compressMemMgr) {
        checkNullArg(compressMemMgr);
        defaultCompressConfig.setCompressMemMgr(compressMemMgr);
        return this;
    }

    public synchronized VDImageCompress setDefaultOutDirPath(String path) {
        checkNullArg(path);
        defaultCompressConfig.setDefaultOutDirPath(path);
        return this;
    }

    /**
     * Returns the config's clone rather than the shared instance.
     */
    public synchronized CompressManager.Config getDefaultCompressConfigSnapshot() {
        return defaultCompressConfig.clone();
    }



    /**
     * Creates the singleton on first use, checking again under the class lock so concurrent first
     * calls build one instance.
     */
    private static VDImageCompress getInstance() {
        if (sInstance == null) {
            synchronized (VDImageCompress.class) {
                if (sInstance == null) {
                    sInstance = new VDImageCompress();
                }
            }
        }
        return sInstance;
    }

    private VDImageCompress() {

    }

    /**
     * A null context throws before any state is touched.
     */
    private void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("argument context should not be null");
        }

        if (!isInit) {
            // Locks the instance, the same monitor the synchronized setters use, so a setter waits
            // for a running init.
            synchronized (VDImageCompress.this) {
                if (!isInit) {

                    // Logging is turned off before defaults are built, so InitConfig's log lines
                    // are not emitted.
                    LogUtils.setDebug(false);
                    InitConfig config = InitConfig.createDefaultConfig(context);
                    // Only the application context is kept, not the caller's context.
                    appContext = context.getApplicationContext();

                    defaultCompressConfig = config.getMgrConfig();

                    managerFactory = new CompressManagerFactory();

                    // Set last, so a thread passing the unlocked check sees every field already
                    // assigned.
                    isInit = true;
                }
            }
        }
    }

    private CompressManager getCompressManager(Context context) {
        // Each manager gets its own clone of the defaults, then every registered applyer sees it
        // in registration order.
        CompressManager mgr = managerFactory.get(context, defaultCompressConfig.clone());
        for (IManagerApplyer applyer : sApplyList) {
            applyer.onApply(mgr);
        }
        return mgr;
    }

    /**
     * Rejects null with IllegalArgumentException.
     */
    private void checkNullArg(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException("argument should not be null!");
        }
    }


}
