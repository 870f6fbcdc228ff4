/*
 * Runs queued image compression requests through a decode stage and an encode stage, either one
 * after another on the caller's thread or as separate tasks on an executor. Each request is cloned
 * and filled with default options and output settings from a shared Config. File and stream
 * sources have their format read from header bytes, are pre-decoded to size a memory reservation,
 * and are then decoded. An engine picked by target format then writes to a file or stream under a
 * second reservation. A lock-guarded state field moves from IDLE or COMPLETE to COMPRESSING and
 * back to COMPLETE. cancel(), also reached through the lifecycle's onDestroy, sets CANCEL, which
 * every stage checks.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.base.LogUtils;
import com.jalnelix.android.lib.imagecompress.base.Utils;
import com.jalnelix.android.lib.imagecompress.base.decoder.DecodeFactory;
import com.jalnelix.android.lib.imagecompress.base.decoder.ImageDecoder;
import com.jalnelix.android.lib.imagecompress.base.decoder.PreDecodeImageInfo;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressCallback;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngine;
import com.jalnelix.android.lib.imagecompress.base.engine.CompressEngineFactory;
import com.jalnelix.android.lib.imagecompress.base.engine.EngineCompressInfo;
import com.jalnelix.android.lib.imagecompress.base.error.AllocMemFailedException;
import com.jalnelix.android.lib.imagecompress.base.error.DecoderNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.error.EngineNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.error.FormatNotSupportException;
import com.jalnelix.android.lib.imagecompress.base.executor.DefaultCompressExecutor;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.format.ImageFormatChecker;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressInputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.FileCompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.MarkableFileInputStream;
import com.jalnelix.android.lib.imagecompress.base.memory.MemoryAllocManager;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.request.QualityCompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.BitmapImageData;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Best practice is to create one CompressManager instance to compress images, not multiple instances;
 * do not change CompressManager's config after calling a compressSync function;{@link #compressSync()} {@link #compressSync(boolean)}
 * <p/>
 * Lifecycle-aware: when lifecycle onDestroy, the compress task would cancel
 * <p/>
 * 1. addRequest or addRequestList.
 * 2. setCompressEngineFactory
 * 3. setDefaultOutputType or setDefaultOutputDir
 * 4. if custom input image decode, {@link #setDecodeFactory(DecodeFactory)}
 * 5. config default compress options, if the request compress options is null {@link #setDefaultCompressOptions(ImageFormat, CompressOptions)}
 * 6. if custom judge image format, {@link #setImageFormatChecker(ImageFormatChecker)}
 * 7. if custom decode alloc memory way,{@link #setDecodeMemMgr(MemoryAllocManager)}
 * 8. if custom compress alloc memory way, {@link #setCompressMemMgr(MemoryAllocManager)}
 * 9. add compress track listener to track compress status, {@link #addCompressTrackListener(CompressTrackListener)}
 * 10. call addRequest(request).compressSync()
 */

public class CompressManager implements LifecycleListener {
    // 1 << 0
    private static final int COMPRESS_STATE_IDLE = 1;
    // 1 << 1
    private static final int COMPRESS_STATE_COMPRESSING = 2;
    // 1 << 2
    private static final int COMPRESS_STATE_COMPLETE = 4;
    // 1 << 3
    private static final int COMPRESS_STATE_CANCEL = 8;

    /**
     * Holds the collaborators and defaults that compress() reads field by field for every request,
     * so a change made between requests of one run affects the requests that follow it.
     */
    public static class Config {
        private CompressEngineFactory engineFactory;
        private DecodeFactory decodeFactory;

        private CompressResult.OutputType defaultOutputType;
        private String defaultOutDirPath;

        private ImageFormatChecker imageFormatChecker;
        /**
         * Defaults keyed by format, used only for requests that carry no options of their own; the
         * manager's maxWidth, quality and similar setters change the option objects stored here in
         * place.
         */
        private Map<ImageFormat, CompressOptions> defaultOps;

        private MemoryAllocManager decodeMemMgr;
        private MemoryAllocManager compressMemMgr;

        public Config() {
            // Creating the map here lets setDefaultCompressOptions and the bulk setters use it on
            // a fresh Config without a null check.
            defaultOps = new HashMap<>();
        }

        public Config(Config config) {
            this();
            // Goes through update, so a copy made this way follows the same clone-or-share rules.
            update(config);
        }

        /**
         * A null argument leaves this config unchanged. The two factories and every options entry
         * are taken through clone(), while the format checker and both memory managers are shared
         * by reference with the source config.
         */
        public void update(Config config) {
            if (config == null) {
                return;
            }
            this.engineFactory = config.engineFactory == null ? null : config.engineFactory.clone();
            this.decodeFactory = config.decodeFactory == null ? null : config.decodeFactory.clone();
            this.defaultOutputType = config.defaultOutputType;
            this.defaultOutDirPath = config.defaultOutDirPath;

            this.imageFormatChecker = config.imageFormatChecker;
            // Clearing first makes this a replacement, not a merge: formats present here but
            // absent from the source config lose their defaults.
            this.defaultOps.clear();
            for (Map.Entry<ImageFormat, CompressOptions> entry : config.defaultOps.entrySet()) {
                this.defaultOps.put(entry.getKey(), entry.getValue().clone());
            }

            this.decodeMemMgr = config.decodeMemMgr;
            this.compressMemMgr = config.compressMemMgr;
        }

        public CompressEngineFactory getEngineFactory() {
            return engineFactory;
        }

        public Config setEngineFactory(CompressEngineFactory engineFactory) {
            this.engineFactory = engineFactory;
            return this;
        }

        public DecodeFactory getDecodeFactory() {
            return decodeFactory;
        }

        public Config setDecodeFactory(DecodeFactory decodeFactory) {
            this.decodeFactory = decodeFactory;
            return this;
        }

        public CompressResult.OutputType getDefaultOutputType() {
            return defaultOutputType;
        }

        public Config setDefaultOutputType(CompressResult.OutputType defaultOutputType) {
            this.defaultOutputType = defaultOutputType;
            return this;
        }

        public String getDefaultOutDirPath() {
            return defaultOutDirPath;
        }

        public Config setDefaultOutDirPath(String defaultOutDirPath) {
            this.defaultOutDirPath = defaultOutDirPath;
            return this;
        }

        public ImageFormatChecker getImageFormatChecker() {
            return imageFormatChecker;
        }

        public Config setImageFormatChecker(ImageFormatChecker imageFormatChecker) {
            this.imageFormatChecker = imageFormatChecker;
            return this;
        }

        public Map<ImageFormat, CompressOptions> getDefaultOps() {
            // Returns the live map, so puts through it, as setDefaultCompressOptions does, change
            // this config directly.
            return defaultOps;
        }

        public Config setDefaultOps(Map<ImageFormat, CompressOptions> defaultOps) {
            // Stores the given map object itself, so later edits to that map by the caller show up
            // in this config.
            this.defaultOps = defaultOps;
            return this;
        }

        public MemoryAllocManager getDecodeMemMgr() {
            return decodeMemMgr;
        }

        public Config setDecodeMemMgr(MemoryAllocManager decodeMemMgr) {
            this.decodeMemMgr = decodeMemMgr;
            return this;
        }

        public MemoryAllocManager getCompressMemMgr() {
            return compressMemMgr;
        }

        public Config setCompressMemMgr(MemoryAllocManager compressMemMgr) {
            this.compressMemMgr = compressMemMgr;
            return this;
        }

        @Override
        public Config clone() {
            // Built through the copy constructor, so clone() applies the same factory and options
            // cloning as update.
            return new Config(this);
        }
    }

    /**
     * Created on the first add and never cleared here, so each compress call processes every
     * request added so far, including ones already compressed.
     */
    private List<CompressRequest> compressRequestList;
    /**
     * Kept by reference: edits to the Config object passed to the constructor after construction
     * also reach this manager.
     */
    private Config config;
    private Lifecycle lifecycle;
    private List<CompressTrackListener> compressTrackListenerList;
    /**
     * When set, it replaces the source format as the key into defaultOps, but only for requests
     * that arrive without options.
     */
    private ImageFormat forceDefaultCompressFormat;

    /**
     * Holds one of the single-bit COMPRESS_STATE values; it is read and written only inside
     * methods or blocks synchronized on this manager.
     */
    private int compressState;

    /**
     * @param lifecycle not null
     */
    public CompressManager(Config config, Lifecycle lifecycle) {
        // Both arguments are required because compress() reads config on every request and the
        // lifecycle is subscribed to immediately.
        if (config == null) {
            throw new IllegalArgumentException("config should not be null");
        }

        if (lifecycle == null) {
            throw new IllegalArgumentException("lifecycle should not be null");
        }

        this.config = config;
        this.lifecycle = lifecycle;
        this.compressState = COMPRESS_STATE_IDLE;

        // Subscribing here is what lets onDestroy cancel a running compression.
        lifecycle.addListener(this);

        // In debug builds a logging listener is attached before any caller listeners, so it is
        // notified first.
        if (LogUtils.isDebug()) {
            //add default track
            addCompressTrackListener(new CompressLogTrack());
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // After this, a manager that was idle or mid-run sits in CANCEL and rejects any further
        // compress call; one already COMPLETE keeps that state.
        lifecycle.removeListener(this);
        cancel();
    }

    /**
     * update compressManager config when compressManager in idle state.
     * <p/>
     * 1. before compressSync
     * <p/>
     * if call #compressAsync, maybe compressing status when update config;
     *
     * @param config the new Config
     * @return this
     */
    public CompressManager updateConfig(Config config) {
        // A null config is ignored rather than rejected.
        if (config == null) {
            return this;
        }

        // Merges into the existing Config through update, so the argument object itself is not
        // kept.
        this.config.update(config);
        return this;
    }

    public Config getConfig() {
        return config;
    }

    public CompressManager addRequest(String filePath) {
        // A path string is wrapped in a File and handled like the File overload.
        return addRequest(CompressRequest.from(new File(filePath)));
    }

    public CompressManager addRequest(File file) {
        return addRequest(CompressRequest.from(file));
    }

    public CompressManager addRequest(CompressRequest request) {
        // The list is created lazily, so addRequest and addRequestList can be called in any order.
        if (compressRequestList == null) {
            compressRequestList = new ArrayList<>();
        }

        compressRequestList.add(request);
        return this;
    }

    public CompressManager addRequestList(List<CompressRequest> requestList) {
        if (compressRequestList == null) {
            compressRequestList = new ArrayList<>();
        }

        // Requests keep their insertion order, which compressSync preserves in its result list.
        compressRequestList.addAll(requestList);
        return this;
    }

    /*
     * setting configs
     */

    public CompressManager setCompressEngineFactory(CompressEngineFactory compressEngineFactory) {
        // Like the other config setters, this writes into the Config held by reference, so it also
        // changes the Config object the caller passed to the constructor.
        this.config.setEngineFactory(compressEngineFactory);
        return this;
    }

    public CompressManager setDefaultOutputType(CompressResult.OutputType outputType) {
        this.config.setDefaultOutputType(outputType);
        return this;
    }

    public CompressManager setDefaultOutputDir(String outPutDir) {
        this.config.setDefaultOutDirPath(outPutDir);
        return this;
    }

    public CompressManager setDecodeFactory(DecodeFactory decodeFactory) {
        this.config.setDecodeFactory(decodeFactory);
        return this;
    }


    public CompressManager setDefaultCompressOptions(ImageFormat format,
                                                     CompressOptions compressOptions) {
        // Replaces any options already stored for this format; the bulk setters below only touch
        // entries that exist when they are called.
        this.config.getDefaultOps().put(format, compressOptions);
        return this;
    }

    public CompressManager setImageFormatChecker(ImageFormatChecker imageFormatChecker) {
        this.config.setImageFormatChecker(imageFormatChecker);
        return this;
    }

    public CompressManager setDecodeMemMgr(MemoryAllocManager decodeMemMgr) {
        this.config.setDecodeMemMgr(decodeMemMgr);
        return this;
    }

    public CompressManager setCompressMemMgr(MemoryAllocManager compressMemMgr) {
        this.config.setCompressMemMgr(compressMemMgr);
        return this;
    }

    public CompressManager addCompressTrackListener(CompressTrackListener trackListener) {
        if (compressTrackListenerList == null) {
            compressTrackListenerList = new CopyOnWriteArrayList<>();
        }

        compressTrackListenerList.add(trackListener);
        return this;
    }

    public CompressManager removeCompressTrackListener(CompressTrackListener trackListener) {
        if (compressTrackListenerList == null) {
            return this;
        }

        compressTrackListenerList.remove(trackListener);
        return this;
    }

    public CompressManager convertDefaultCompressTo(ImageFormat forceDefaultCompressFormat) {
        // A null argument goes back to looking up defaults by the detected source format.
        this.forceDefaultCompressFormat = forceDefaultCompressFormat;
        return this;
    }

    /**
     * Max width compressed.
     */
    public CompressManager maxWidth(int width) {
        // Only option objects already in defaultOps are changed, so setDefaultCompressOptions must
        // come first; requests that bring their own options are unaffected.
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxWidth(width);
            }
        }

        return this;
    }

    /**
     * Max height compressed.
     */
    public CompressManager maxHeight(int height) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxHeight(height);
            }
        }

        return this;
    }

    /**
     * Max height * width.
     */
    public CompressManager maxArea(int area) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxArea(area);
            }
        }

        return this;
    }

    /**
     * Max height and width compressed.
     */
    public CompressManager maxImageSize(int size) {
        // Example: size 1080 sets max width and height to 1080, max area to 1166400, and scale
        // strategy to 1 on every stored options object.
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxWidth(size);
                options.setMaxHeight(size);
                options.setMaxArea(size * size);
                options.setScaleStrategy(1);
            }
        }

        return this;
    }


    /**
     * auto rotate when the decoded image is rotated by exif in jpg
     */
    public CompressManager autoRotate(boolean autoRotate) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setAutoRotate(autoRotate);
            }
        }

        return this;
    }

    /**
     * Max file size compressed.
     */
    public CompressManager maxFileSize(long maxFileSize) {
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setMaxFileSize(maxFileSize);
            }
        }

        return this;
    }

    /**
     * Quality of the default quality compress options.
     */
    public CompressManager quality(int quality) {
        // Entries that are not QualityCompressOptions are skipped without error, so quality has no
        // effect on them.
        for (CompressOptions options : config.defaultOps.values()) {
            if (options instanceof QualityCompressOptions) {
                ((QualityCompressOptions) options).setQuality(quality);
            }
        }

        return this;
    }

    /**
     * scale strategy.
     */
    public CompressManager scaleStrategy(int scaleStrategy) {
        // Overrides any scale strategy earlier set by maxImageSize on the same options.
        for (CompressOptions options : config.defaultOps.values()) {
            if (options != null) {
                options.setScaleStrategy(scaleStrategy);
            }
        }

        return this;
    }

    /*
     * compress functions
     */

    /**
     * compress all requests sync and return the first result, null if there is none
     */
    public CompressResult compressSingleSync() {
        // The first result is returned whether it succeeded or failed; with several requests the
        // rest are still compressed and their results dropped.
        List<CompressResult> resultList = compressSync();
        if (resultList.isEmpty()) {
            return null;
        }

        return resultList.get(0);
    }

    /**
     * compress all request sync
     */
    public List<CompressResult> compressSync() {
        // Keeps going after failed requests; each failure appears as an error result in the list.
        return compressSync(false);
    }

    /**
     * compress all request sync
     *
     * @param stopCompressWhileFail is stop when some compress fail
     */
    public List<CompressResult> compressSync(boolean stopCompressWhileFail) {
        // The state check and the move to COMPRESSING happen under one lock, so when two calls
        // race, the second sees COMPRESSING and throws IllegalStateException.
        synchronized (this) {
            checkState(COMPRESS_STATE_IDLE | COMPRESS_STATE_COMPLETE);

            // An idle or completed manager moves to COMPRESSING, so cancel() can stop this run.
            compressState = COMPRESS_STATE_COMPRESSING;
        }

        List<CompressRequest> requestList = Utils.getSnapshot(compressRequestList);
        // An empty run still passes through compressComplete, leaving the state COMPLETE so the
        // manager can be used again.
        if (requestList.isEmpty()) {
            compressComplete();
            return new ArrayList<>();
        }

        List<CompressResult> resultList = new ArrayList<>();
        // Requests run one at a time on the caller's thread, and compress reports per-request
        // failures as error results, so results line up with request order.
        for (CompressRequest request : requestList) {
            CompressResult result = compress(request);
            resultList.add(result);

            // Example: with three requests and stopCompressWhileFail true, if the second fails the
            // list holds the first success and the second error, and the third never runs.
            if (!result.isSuccess() && stopCompressWhileFail) {
                break;
            }
        }

        // If cancel arrived during the loop, the state stays CANCEL here, and later compress calls
        // throw.
        compressComplete();
        return resultList;
    }

    /**
     * Compress images async on the default compress executor; the callback is delivered
     * through the default main executor.
     * Use {@link #compressAsync(Executor, Executor, CompressCallback)} to execute callback at
     * specific executor.
     */
    public void compressAsync(final CompressCallback callback) {
        // Uses the shared default executors from DefaultCompressExecutor for both the work and the
        // callback.
        compressAsync(DefaultCompressExecutor.getCompressExecutor(),
                DefaultCompressExecutor.getMainExectuor(), callback);
    }

    /**
     * Compress images async.
     *
     * @param compressExecutor  the executor to perform compression
     * @param notifyExecutor    the executor to execute callback, the callback runs on the compress thread if null.
     * @param callback          cannot be null.
     */
    public void compressAsync(Executor compressExecutor,
                              final Executor notifyExecutor,
                              final CompressCallback callback) {
        // Same guard as the sync path; a second call while tasks are still running throws on the
        // caller's thread.
        synchronized (this) {
            checkState(COMPRESS_STATE_IDLE | COMPRESS_STATE_COMPLETE);

            compressState = COMPRESS_STATE_COMPRESSING;
        }

        final List<CompressRequest> requestList = Utils.getSnapshot(compressRequestList);
        // Both a null and an empty snapshot finish at once with an empty result list.
        if (requestList == null || requestList.isEmpty()) {
            compressComplete();

            // With no notify executor, the empty result is delivered synchronously before
            // compressAsync returns.
            if (notifyExecutor == null) {
                callback.onCompressResult(new ArrayList<CompressResult>());
            } else {
                notifyExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompressResult(new ArrayList<CompressResult>());
                    }
                });
            }
            return;
        }

        // Shared by all tasks of this run and guarded by its own monitor, not the manager's lock.
        final List<CompressResult> resultList = new ArrayList<>();
        for (final CompressRequest request : requestList) {
            // Each request is a separate task, so with a multi-thread executor several requests
            // decode and encode at once and draw on the same memory managers.
            compressExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CompressResult compressResult = compress(request);
                    boolean isCompressFinish;

                    // Adding and counting under one lock means only one task observes the final
                    // count. With three requests, only the task whose add brings the size to 3
                    // reports completion.
                    synchronized (resultList) {
                        resultList.add(compressResult);
                        // Results are appended in completion order, which can differ from the
                        // order of the requests.
                        isCompressFinish = (resultList.size() == requestList.size());
                    }

                    // The task that finishes last completes the state and delivers the callback;
                    // with a null notify executor the callback runs on that task's thread.
                    if (isCompressFinish) {
                        compressComplete();
                        if (notifyExecutor == null) {
                            callback.onCompressResult(resultList);
                        } else {
                            notifyExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCompressResult(resultList);
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * cancel the compress pipeline
     */
    public synchronized void cancel() {
        // Only IDLE or COMPRESSING move to CANCEL, and a COMPLETE manager can still start a new
        // run. In-flight requests are not interrupted; each fails at its next checkCancel point
        // with an error result.
        if (compressState == COMPRESS_STATE_IDLE || compressState == COMPRESS_STATE_COMPRESSING) {
            compressState = COMPRESS_STATE_CANCEL;
        }
    }

    /**
     * Compress a single request; failures are returned as an error result.
     */
    @SuppressWarnings("all")
    private CompressResult compress(CompressRequest originRequest) {
        // These locals live outside the try so the finally block can release whatever was opened
        // or reserved before a failure.
        CompressTrackInfo compressTrackInfo = new CompressTrackInfo();
        DecodeImageSource decodeImageSource = null;
        FileInputStream sourceFileStream = null;
        CompressOutputStream fileOutputStream = null;
        // These count only allocations that succeeded, so finally frees exactly what was reserved,
        // or zero when alloc failed or was never reached.
        long decMemSize = 0;
        long cmpMemSize = 0;

        try {
            // A null request still yields an error result through the catch block, with a null
            // request inside it.
            if (originRequest == null) {
                throw new IllegalArgumentException("CompressRequest should not be null");
            }

            //request clone
            CompressRequest compressRequest = originRequest.clone();
            // Defaults are written into the clone, leaving the caller's request untouched, while
            // the returned result still refers to originRequest.
            compressTrackInfo.filterRequest = compressRequest;

            //every time compress start
            notifyCompressStart(compressTrackInfo);
            // Checked after the start notification, so listeners of a cancelled request see a
            // start followed by a failure.
            checkCancel();

            //check config
            checkConfig();

            //---- decode [-------------

            //begin decode source to bitmap
            //update compress options and outputType
            ImageDecoder imageDecoder;
            // Stays null for Bitmap sources, which skip header detection.
            ImageFormat srcFormat = null;
            PreDecodeImageInfo preDecodeImageInfo;

            long decodeTime = 0;
            long preDecodeTime = 0;
            long decodeStartTime;

            // A bitmap is already decoded, so no memory is reserved for decoding and defaults are
            // chosen from its pixel config.
            if (compressRequest.getSourceType() == CompressRequest.SourceType.Bitmap) {
                //a bitmap source needs no decode
                Bitmap bitmap = (Bitmap) compressRequest.getSource();
                updateCompressRequestByDefault(bitmap, compressRequest);
                decodeImageSource = new DecodeImageSource(new BitmapImageData(bitmap));
            } else if (compressRequest.getSourceType() == CompressRequest.SourceType.File
                    || compressRequest.getSourceType() == CompressRequest.SourceType.InputStream) {
                CompressInputStream inputStream;
                if (compressRequest.getSourceType() == CompressRequest.SourceType.File) {
                    // The raw file stream is also kept in sourceFileStream so finally closes it
                    // even when decoding fails; the MarkableFileInputStream wrapper is what makes
                    // the later reset calls work for files.
                    sourceFileStream = new FileInputStream((File) compressRequest.getSource());
                    inputStream = new CompressInputStream(
                            new MarkableFileInputStream(sourceFileStream));
                } else {
                    // A caller-supplied stream is used as is; whether mark and reset work depends
                    // on that stream.
                    inputStream = new CompressInputStream((InputStream) compressRequest.getSource());
                }

                //judge image format
                byte[] header = new byte[config.imageFormatChecker.getHeaderSize()];

                // Marking with Integer.MAX_VALUE lets both later reset calls rewind to the first
                // header byte, however many bytes pre-decode and decode consume.
                if (inputStream.markSupported()) {
                    inputStream.mark(Integer.MAX_VALUE);
                }
                // readSize can be smaller than the header buffer for short input, so it is passed
                // on and the checker can ignore the unfilled tail.
                int readSize = inputStream.read(header);

                srcFormat = config.imageFormatChecker.determineFormat(header, readSize);

                if (srcFormat != ImageFormat.UNKNOWN) {
                    compressTrackInfo.srcImgFormat = srcFormat;
                    notifyImageFormatCheck(compressTrackInfo);

                    // Defaults are applied only once the format is known, since they are looked up
                    // by format.
                    updateCompressRequestByDefault(srcFormat, compressRequest);
                } else {
                    //format not support
                    StringBuilder headerHexBuilder = new StringBuilder();
                    headerHexBuilder.append("From Source Header: ");
                    // Every byte of the buffer is printed, including any that read() did not fill;
                    // bytes 0x89 and 0x00 print as "8900".
                    for (byte b : header) {
                        headerHexBuilder.append(String.format("%02x", b));
                    }
                    throw new FormatNotSupportException(srcFormat, headerHexBuilder.toString());
                }

                // The decoder is picked by the detected source format.
                imageDecoder = config.decodeFactory.getDecoder(srcFormat);
                if (imageDecoder != null) {
                    compressTrackInfo.decoder = imageDecoder;
                } else {
                    throw new DecoderNotSupportException(srcFormat);
                }
                // Rewinds past the header bytes just read so the decoder sees the input from its
                // start.
                inputStream.reset();

                EncodeImageSource encodeImageSource = new EncodeImageSource(inputStream);


                //pre decode to get the memory size needed by decode
                decodeStartTime = System.currentTimeMillis();
                preDecodeImageInfo = imageDecoder.preDecode(encodeImageSource,
                        srcFormat, compressRequest.getCompressOptions());
                preDecodeTime += System.currentTimeMillis() - decodeStartTime;

                // The pre-decoded size is reserved before decoding; decMemSize grows only on
                // success, so a failed reservation frees nothing later.
                if (config.decodeMemMgr.alloc(preDecodeImageInfo.getSize(), true)) {
                    decMemSize += preDecodeImageInfo.getSize();
                } else {
                    throw new AllocMemFailedException(preDecodeImageInfo.getSize(), "decode");
                }

                // Checked before the costly full decode so a cancelled request does no decode
                // work.
                checkCancel();

                //begin decode
                decodeStartTime = System.currentTimeMillis();

                // A second rewind is needed because pre-decode consumed input.
                inputStream.reset();
                decodeImageSource = imageDecoder.decode(encodeImageSource,
                        srcFormat, compressRequest.getCompressOptions(), preDecodeImageInfo);

                // The input is no longer needed once decoded; the pixels live in
                // decodeImageSource, which finally closes.
                inputStream.close();

                // The tracked decodeTime excludes pre-decode, but the local value then adds it
                // back to seed the total compressTime.
                decodeTime = System.currentTimeMillis() - decodeStartTime;
                compressTrackInfo.decodeTime = decodeTime;
                compressTrackInfo.sourceSize = inputStream.getReadSize();
                decodeTime += preDecodeTime;
                notifyImageDecode(compressTrackInfo);
            } else {
                // Any other source type becomes an error result.
                throw new IllegalArgumentException(
                        "CompressRequest's source: " + compressRequest.getSource() + " not support");
            }

            //---- decode -------------]

            //---- compress [-------------

            checkCancel();

            //judge supported compress format
            ImageFormat cmpFormat = compressRequest.getCompressOptions().getCompressFormat(srcFormat);
            compressTrackInfo.compressImgFormat = cmpFormat;
            compressTrackInfo.sourceWidth = decodeImageSource.getImageData().getWidth();
            compressTrackInfo.sourceHeight = decodeImageSource.getImageData().getHeight();

            // The engine is chosen by the target format, which can differ from the source format
            // when the options convert between formats.
            CompressEngine compressEngine = config.engineFactory.getCompressEngine(cmpFormat);
            if (compressEngine != null) {
                compressTrackInfo.compressEngine = compressEngine;
            } else {
                throw new EngineNotSupportException(cmpFormat);
            }

            //begin compress
            long cmpStartTime = System.currentTimeMillis();

            // The engine estimates the memory it needs for this image, options and output type
            // before any encoding.
            long preCmpMemSize = compressEngine.preCmpMemSize(decodeImageSource, compressRequest.getCompressOptions(),
                    compressRequest.getOutputType());
            // compressTime is a running total. With pre-decode 5 ms, decode 40 ms, estimate 2 ms
            // and encode 60 ms, it reaches 107 ms while decodeTime records 40 ms.
            long compressTime = decodeTime + (System.currentTimeMillis() - cmpStartTime);

            // The compress reservation mirrors the decode one: cmpMemSize grows only when alloc
            // succeeds.
            if (config.compressMemMgr.alloc(preCmpMemSize, true)) {
                cmpMemSize += preCmpMemSize;
            } else {
                throw new AllocMemFailedException(preCmpMemSize, "compress");
            }

            CompressOutputStream compressOutputStream;
            String outputFilePath = null;

            // The last checkpoint before any output is created or written.
            checkCancel();

            //compress
            cmpStartTime = System.currentTimeMillis();
            switch (compressRequest.getOutputType()) {
                case FilePath:
                    // The output path is resolved and its parent folder checked or created before
                    // the stream opens. The stream is also kept in fileOutputStream so finally
                    // closes it on failure.
                    outputFilePath = getOutputPath(compressRequest, cmpFormat);
                    createNewFileIfNotExist(outputFilePath);
                    compressOutputStream = fileOutputStream = new FileCompressOutputStream(new File(outputFilePath));
                    break;
                case OutputStream:
                    // This is the request's own stream, already checked non-null by
                    // updateCompressRequestByDefault.
                    compressOutputStream = compressRequest.getOutputStream();
                    break;
                default:
                    throw new IllegalArgumentException(
                            "OutputType: " + compressRequest.getOutputType() + ", not support");
            }

            EngineCompressInfo engineCompressInfo = compressEngine.compressToOutputStream(
                    decodeImageSource, compressRequest.getCompressOptions(), compressOutputStream);

            // Adds only the encoding itself; decode, pre-decode and the estimate are already
            // counted.
            compressTime += (System.currentTimeMillis() - cmpStartTime);

            //---- compress -------------]

            compressTrackInfo.compressSize = compressOutputStream.size();
            compressTrackInfo.compressWidth = engineCompressInfo.getWidth();
            compressTrackInfo.compressHeight = engineCompressInfo.getHeight();
            compressTrackInfo.compressTime = compressTime;
            // When the engine reports no final options, the options the request started with are
            // tracked instead.
            compressTrackInfo.finalCompressOptions = engineCompressInfo.getFinalCompressOptions();
            if (compressTrackInfo.finalCompressOptions == null) {
                compressTrackInfo.finalCompressOptions = compressRequest.getCompressOptions();
            }

            //ready to return
            CompressResult compressResult;
            // File output results carry the written path; stream output results carry the stream
            // itself.
            if (compressRequest.getOutputType() == CompressResult.OutputType.FilePath) {
                compressResult = CompressResult.success(originRequest, outputFilePath,
                        cmpFormat, compressTrackInfo);
            } else {
                compressResult = CompressResult.success(originRequest, compressOutputStream,
                        cmpFormat, compressTrackInfo);
            }

            //must call after CompressResult construct
            compressOutputStream.close();
            // Cleared after a successful close so finally does not close the file stream a second
            // time.
            fileOutputStream = null;

            // A cancel that arrives during encoding still turns the finished output into an error
            // result, and the end notification is skipped.
            checkCancel();
            notifyCompressEnd(compressTrackInfo);

            return compressResult;
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions end as error results; failure
            // listeners hear the filtered throwable.
            Throwable throwable = filterError(t);
            notifyCompressFailure(compressTrackInfo, throwable);
            return CompressResult.error(originRequest, compressTrackInfo, throwable);
        } finally {
            // Runs on both success and failure: the decoded image is released and both streams are
            // closed, ignoring any error from closing.
            if (decodeImageSource != null) {
                decodeImageSource.close();
            }

            if (sourceFileStream != null) {
                try {
                    sourceFileStream.close();
                } catch (Exception ignored) {
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }

            // Null checks are needed here because checkConfig may have thrown before either
            // manager was verified.
            if (config.decodeMemMgr != null) {
                config.decodeMemMgr.free(decMemSize);
            }

            if (config.compressMemMgr != null) {
                config.compressMemMgr.free(cmpMemSize);
            }
        }
    }

    /**
     * update compressRequest compress options by default info
     */
    private void updateCompressRequestByDefault(Bitmap bitmap, CompressRequest compressRequest) {
        // RGB_565 bitmaps take the JPEG defaults; ARGB_8888 and every other config take the PNG
        // defaults.
        switch (bitmap.getConfig()) {
            case RGB_565:
                updateCompressRequestByDefault(ImageFormat.JPEG, compressRequest);
                break;
            case ARGB_8888:
            default:
                updateCompressRequestByDefault(ImageFormat.PNG, compressRequest);
                break;
        }
    }

    /**
     * Fills only what the request leaves unset; options the request already carries are kept even
     * when a forced default format is set.
     */
    private void updateCompressRequestByDefault(ImageFormat srcFormat,
                                                CompressRequest compressRequest) {
        if (compressRequest.getCompressOptions() == null) {
            if (forceDefaultCompressFormat != null) {
                compressRequest.setCompressOptions(config.defaultOps.get(forceDefaultCompressFormat));
            } else {
                compressRequest.setCompressOptions(config.defaultOps.get(srcFormat));
            }
        }

        // Fails when no default is stored under the chosen key, which is either the forced format
        // or the source format.
        if (compressRequest.getCompressOptions() == null) {
            throw new IllegalArgumentException(
                    "CompressRequest's compress options is null\uff0cformat:" + srcFormat + " not support in " +
                            "defaultCompressOptions map");
        }

        // The options must map this source format to a concrete target, since that target selects
        // the engine and the file extension.
        if (compressRequest.getCompressOptions().getCompressFormat(srcFormat) == null
                || compressRequest.getCompressOptions().getCompressFormat(srcFormat) == ImageFormat.UNKNOWN) {
            throw new IllegalStateException("Compress ImageFormat not assign for source format: " + srcFormat);
        }

        // A request without an output type takes the config default.
        if (compressRequest.getOutputType() == null) {
            compressRequest.setOutputType(config.defaultOutputType);
        }

        switch (compressRequest.getOutputType()) {
            case FilePath:
                // The default name is the current time in milliseconds plus the target format's
                // extension, placed in the default output folder. Auto-append is turned off
                // because the extension is already part of the name. With a null folder,
                // java.io.File resolves the name against the working directory.
                if (TextUtils.isEmpty(compressRequest.getOutPath())) {
                    compressRequest.setOutPath(new File(config.defaultOutDirPath,
                            String.valueOf(System.currentTimeMillis())
                                    + compressRequest.getCompressOptions().getCompressFormat(srcFormat).fileExtension
                    ).getAbsolutePath(), false);

                }
                if (TextUtils.isEmpty(compressRequest.getOutPath())) {
                    throw new IllegalArgumentException("ImageRequest out type is File but outPath not set");
                }
                break;
            case OutputStream:
                // Stream output needs a stream before any decoding starts, so a missing one fails
                // early.
                if (compressRequest.getOutputStream() == null) {
                    throw new IllegalArgumentException(
                            "ImageRequest out type is OutputStream but getOutputStream return null");
                }
                break;
            default:
                throw new IllegalArgumentException("ImageRequest out type is not set");
        }
    }


    /**
     * Runs for each request, so a missing collaborator fails every request with an error result
     * instead of stopping a sync run.
     */
    private void checkConfig() {
        if (config.decodeMemMgr == null) {
            throw new IllegalStateException("decodeMemMgr not set");
        }

        if (config.compressMemMgr == null) {
            throw new IllegalStateException("compressMemMgr not set");
        }

        if (config.decodeFactory == null) {
            throw new IllegalStateException("decodeFactory not set");
        }

        if (config.engineFactory == null) {
            throw new IllegalStateException("engineFactory not set");
        }

        if (config.imageFormatChecker == null) {
            throw new IllegalStateException("Image format check not set");
        }
    }

    /**
     * The format's fileExtension is appended as is; this method adds no separator of its own.
     */
    private String getOutputPath(CompressRequest request, ImageFormat format) {
        if (request.isAutoAppendExtension()) {
            return request.getOutPath() + format.fileExtension;
        } else {
            return request.getOutPath();
        }
    }

    /**
     * Only rejects a directory or an unusable parent and creates missing parent folders; the file
     * itself is opened later by FileCompressOutputStream. A bare name such as "a.jpg" has no
     * parent and is rejected.
     */
    private void createNewFileIfNotExist(String outFilePath) {
        File file = new File(outFilePath);
        if (file.isDirectory()) {
            throw new IllegalStateException("outPath: " + outFilePath + " is a directory");
        }
        File parentFile = file.getParentFile();
        if (parentFile == null || parentFile.isFile()) {
            throw new IllegalStateException("outPath: " + outFilePath + " is not a legal path");
        }
        if (!parentFile.exists()) {
            boolean succeed = parentFile.mkdirs();
            if (!succeed) {
                throw new IllegalStateException("outPath: " + outFilePath + " is not a legal path");
            }
        }
    }


    /**
     * Passes only when the current state's bit is inside the mask. With the mask 1|4 = 5, COMPLETE
     * (4 & 5 = 4) passes, while COMPRESSING (2 & 5 = 0) and CANCEL (8 & 5 = 0) throw.
     */
    private synchronized void checkState(int runnableState) {
        if ((compressState & runnableState) != compressState) {
            throw new IllegalStateException(
                    "Compress state is " + compressState + ", check state is " + runnableState);
        }
    }

    /**
     * Only a running state completes; a CANCEL set during the run is kept, so later compress calls
     * throw.
     */
    private synchronized void compressComplete() {
        if (compressState == COMPRESS_STATE_COMPRESSING) {
            compressState = COMPRESS_STATE_COMPLETE;
        }
    }

    /**
     * The exception thrown here is caught in compress and returned as that request's error result.
     */
    private synchronized void checkCancel() {
        if (compressState == COMPRESS_STATE_CANCEL) {
            throw new IllegalStateException("The compress request is cancel");
        }
    }

    /**
     * Listeners sit in a CopyOnWriteArrayList, so they can be added or removed from another thread
     * while a notification loop runs.
     */
    private void notifyCompressStart(CompressTrackInfo trackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener listener : compressTrackListenerList) {
            listener.onCompressStart(trackInfo);
        }
    }

    private void notifyImageFormatCheck(CompressTrackInfo trackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener listener : compressTrackListenerList) {
            listener.onImageFormatCheck(trackInfo);
        }
    }

    private void notifyImageDecode(CompressTrackInfo trackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener listener : compressTrackListenerList) {
            listener.onImageDecode(trackInfo);
        }
    }

    private void notifyCompressEnd(CompressTrackInfo trackInfo) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener listener : compressTrackListenerList) {
            listener.onCompressEnd(trackInfo);
        }
    }

    private void notifyCompressFailure(CompressTrackInfo trackInfo,
                                       Throwable throwable) {
        if (compressTrackListenerList == null) {
            return;
        }

        for (CompressTrackListener listener : compressTrackListenerList) {
            listener.onCompressFailure(trackInfo, throwable);
        }
    }

    /**
     * UnsatisfiedLinkError is wrapped in FakeException before it reaches listeners and the result;
     * every other throwable passes through unchanged.
     */
    private Throwable filterError(Throwable t) {
        if (t instanceof UnsatisfiedLinkError) {
            return new FakeException(t);
        }

        return t;
    }
}
