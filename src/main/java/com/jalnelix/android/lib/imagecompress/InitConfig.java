/*
 * Builds the library's default setup: a debug flag plus a CompressManager.Config whose size
 * limits, memory budgets and output folder are worked out from the screen size, the VM heap limit
 * and whether external storage is mounted. createDefaultConfig wraps createDefaultMgrConfig, and
 * every setter returns this so calls can be chained.
 */
package com.jalnelix.android.lib.imagecompress;

import android.content.Context;
import android.os.Environment;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.format.DefaultImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressManager;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigCompressFactory;
import com.jalnelix.android.lib.imagecompress.factory.NativeConfigDecodeFactory;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.imagecompress.webp.WebpCompressOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InitConfig {

    /**
     * Cap in pixels on each screen side; a 1440x3040 display is treated as 1200x1200.
     */
    private static final int MAX_SCREEN_SIZE = 1200;

    /**
     * Number of full-screen 4-byte-per-pixel buffers one task's memory budget is sized for.
     */
    private static final int DEFAULT_CACHE_SCREEN_SIZE = 2;



    private boolean debug;

    private CompressManager.Config mgrConfig;


    // 构建默认的初始化配置
    public static InitConfig createDefaultConfig(Context context) {
        InitConfig config = new InitConfig();
        config.setDebug(false);
        config.setMgrConfig(createDefaultMgrConfig(context));
        return config;
    }

    // 构建默认的会话初始化的配置
    public static CompressManager.Config createDefaultMgrConfig(Context context) {
        Map<ImageFormat, CompressOptions> defaultOptionsMap = new HashMap<>();
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
        int widthLimit = Math.min(MAX_SCREEN_SIZE, deviceWidth);
        int heightLimit = Math.min(MAX_SCREEN_SIZE, deviceHeight);
        // The larger clamped side becomes both max width and max height, while maxArea keeps the
        // true product: for 1080x1200 that is 1200, 1200 and 1,296,000.
        int deviceMaxSize = Math.max(widthLimit, heightLimit);
        // JPEG, PNG and WEBP all get the same three limits; only the JPEG and PNG options are
        // logged below.
        defaultOptionsMap.put(ImageFormat.JPEG,
                new JpegCompressOptions.Builder()
                        .maxArea(widthLimit * heightLimit)
                        .maxWidth(deviceMaxSize)
                        .maxHeight(deviceMaxSize)
                        .build()
        );
        defaultOptionsMap.put(ImageFormat.PNG,
                new PngCompressOptions.Builder()
                        .maxArea(widthLimit * heightLimit)
                        .maxWidth(deviceMaxSize)
                        .maxHeight(deviceMaxSize)
                        .build()

        );
        defaultOptionsMap.put(ImageFormat.WEBP,
                new WebpCompressOptions.Builder()
                        .maxArea(widthLimit * heightLimit)
                        .maxHeight(deviceMaxSize)
                        .maxWidth(deviceMaxSize)
                        .build()
        );
        LogUtils.i("Default jpeg options: %s", defaultOptionsMap.get(ImageFormat.JPEG));
        LogUtils.i("Default PNG options: %s", defaultOptionsMap.get(ImageFormat.PNG));
        // Bytes for one clamped screen at 4 bytes per pixel; 1080x1200 gives 5,184,000.
        int deviceAreaBfSize = widthLimit * heightLimit * 4;
        // Two screen buffers plus one byte, 10,368,001 in that example.
        long maxTaskSize = DEFAULT_CACHE_SCREEN_SIZE
                * deviceAreaBfSize + 1;
        // The heap limit is a long and is clamped to int range before the share is taken.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        float memorySize;
        // Above 16 MiB of heap, 2/5 of it goes to image buffers, otherwise 3/10; a 256 MiB heap
        // gives about 107.4 million bytes.
        if (maxMemory > 16 * 1024 * 1024) {
            memorySize = maxMemory / 5f * 2;
        } else {
            memorySize = maxMemory / 10f * 3;
        }
        // Decoding gets two thirds of that share, capped at maxTaskSize; with the numbers above
        // the cap wins and the budget is 10,368,001.
        long decodeMgrSize = Math.min(maxTaskSize, (long) (memorySize / 3f * 2));
        MemoryAllocManager decodeMemMgr = new MemoryAllocManager(decodeMgrSize);
        // Compression gets what is left of memorySize after the decode budget, again capped at
        // maxTaskSize.
        MemoryAllocManager compressMemMgr = new MemoryAllocManager(Math.min(maxTaskSize, (long) (memorySize - decodeMemMgr.getMaxSize())));
        LogUtils.i("Default decode mem size: %d", decodeMemMgr.getMaxSize());
        LogUtils.i("Default compress mem size: %d", compressMemMgr.getMaxSize());
        File outDir;
        boolean sdCardExist = false;
        // A failure while querying storage state is printed and treated as no mounted card.
        try {
            sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The external cache directory is used only when the state is MEDIA_MOUNTED; otherwise the
        // internal cache directory is used.
        if (sdCardExist) {
            outDir = context.getExternalCacheDir();
        } else {
            outDir = context.getCacheDir();
        }
        // Output goes into a "compressOut" subfolder; only its path is stored, nothing is created
        // here.
        outDir = new File(outDir, "compressOut");
        String outDirPath = outDir.getAbsolutePath();
        LogUtils.i("Default output path: %s", outDirPath);
        // Ties the native decode and compress factories, the default format checker and file-path
        // output to the memory managers, limits and folder computed above.
        return new CompressManager.Config()
                .setDecodeMemMgr(decodeMemMgr)
                .setCompressMemMgr(compressMemMgr)
                .setDecodeFactory(new NativeConfigDecodeFactory())
                .setEngineFactory(new NativeConfigCompressFactory())
                .setDefaultOps(defaultOptionsMap)
                .setDefaultOutputType(CompressResult.OutputType.FilePath)
                .setImageFormatChecker(new DefaultImageFormatChecker())
                .setDefaultOutDirPath(outDirPath);
    }

    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public InitConfig setMgrConfig(CompressManager.Config mgrConfig) {
        this.mgrConfig = mgrConfig;
        return this;
    }

    public CompressManager.Config getMgrConfig() {
        return mgrConfig;
    }
}
