/*
 * Uploads one file, either as a single piece or as 512 KB blocks, and reports through a listener
 * that wraps the caller's. run first builds the File, rewriting it to a cache copy when a bytes
 * provider is given; startUpload then lists the parts and uploadPart sends them one at a time,
 * each accepted part's server callback starting the next send. Static collections keep accepted
 * part keys and a file's seq_id across task instances, so a later BLOCK task for the same path and
 * content reuses the taskId and sends previously accepted parts last. The wrapper listener deletes
 * the uploaded file when it is a copy at a different path.
 */
package com.fenvolin.net.upload;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传数据任务
 */
class UploadDataTask implements Runnable {
    /**
     * Shares UploadSender's logger, so task and sender messages go to the same log.
     */
    private static Logger logger = UploadSender.getLogger();

    /**
     * Keys of parts the server accepted, as taskId_index, shared by all tasks; startUpload marks a
     * listed part UPLOADED, so it is picked only after every UNSTARTED part.
     */
    private static final Set<String> uploadedParts = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Maps cacheKey(filePath) to a taskId after a partly successful BLOCK upload; clearTaskCache
     * removes it by this key.
     */
    private static final Map<String, String> uploadedBlocks = new ConcurrentHashMap<String, String>();

    private UploadDataHelper.UploadPolicy policy;
    /**
     * Optional; when set, the file is rewritten to a cache copy before upload.
     */
    private UploadDataHelper.FileBytesProvider fileProcessor;
    private Context context;

    private File file;
    /**
     * One PartInfo per part, rebuilt by each startUpload call and then changed through
     * setPartStatus.
     */
    private List<PartInfo> parts;

    // 用于标识和记录任务块的唯一id
    private String taskId;

    // 默认每一块的数据量为512k
    private static int blockSize = 512 * 1024;

    // 初始化上传接口参数
    private MediaType mediaType;
    /**
     * Extra entries that UploadSender.buildParams merges into the 'param' JSON; may be null.
     */
    private Map<String, String> params;

    private String filePath;
    /**
     * callback forwards each event to userCallback first, then adds cleanup and seq_id
     * bookkeeping.
     */
    private UploadListener callback, userCallback;

    /**
     * taskId must exist before run, because processFile names the cache copy after it and partKey
     * prefixes every part key with it.
     */
    UploadDataTask(Context context, String filePath, MediaType mediaType, UploadDataHelper.UploadPolicy policy,
            Map<String, String> params, UploadDataHelper.FileBytesProvider fileProcessor, UploadListener userCallback) {
        this.context = context;
        this.filePath = filePath;
        this.mediaType = mediaType;
        this.policy = policy;
        this.params = params;
        this.fileProcessor = fileProcessor;
        this.userCallback = userCallback;
        // A file left partly uploaded keeps its seq_id, so the server goes on from its parts.
        String seqId = uploadedBlocks.get(cacheKey(filePath));
        this.taskId = seqId != null ? seqId : UUID.randomUUID().toString();
    }

    @Override
    public void run() {
        // Also creates callback, so the checks below can report through it.
        prepareFile();

        // A null file here means the bytes provider returned nothing or the cache write failed.
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onFailure(filePath, new UploadRequestError("file not found"));
            }
            return;
        }

        if (callback != null) {
            callback.onStart();
        }

        // Later parts are started from the sender's callbacks rather than from a loop.
        startUpload();
    }

    /**
     * 文件预处理，比如缓存到临时文件等
     */
    private synchronized void prepareFile() {
        // Starts from the caller's path; the File is replaced below when a bytes provider is
        // present.
        file = new File(filePath);

        // 文件预处理
        if (fileProcessor != null) {
            file = processFile(context, file, fileProcessor);
        }

        callback = new UploadListener() {
            public void onSuccess(String path, MediaType.UploadResult result) {
                if (userCallback != null) {
                    userCallback.onSuccess(path, result);
                }
                // Success removes this taskId's part keys and the saved seq_id, so a later upload
                // of the same content starts fresh.
                clearTaskCache();
                //删除临时文件
                if (file != null && file.exists() && !file.getAbsolutePath().equals(path)) {
                    file.delete();
                    logger.debug("delete temp file success");
                }
            }

            public void onFailure(String path, Throwable error) {
                if (userCallback != null) {
                    userCallback.onFailure(path, error);
                }
                // Only a BLOCK failure with at least one accepted part saves the taskId under the
                // file's content key; the next task for that path and content takes it as seq_id.
                if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
                    // 如果有成功的块，需要记录下来，下次上传使用同一个seqId
                    if (hasSuccessPart()) {
                        uploadedBlocks.put(cacheKey(filePath), taskId);
                    }
                }
                // 删除临时文件
                if (file != null && file.exists() && !file.getAbsolutePath().equals(path)) {
                    file.delete();
                    logger.debug("delete temp file success");
                }

            }

            public void onProgress(long percent, long total) {
                if (userCallback != null) {
                    userCallback.onProgress(percent, total);
                }
            }

            public void onStart() {
                if (userCallback != null) {
                    userCallback.onStart();
                }
            }
        };
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        // 将文件分割成一块块并标记状态
        parts = new ArrayList<UploadDataTask.PartInfo>();
        // countParts reads the file length on each pass; in BLOCK mode a zero-length file gives no
        // parts, and uploadPart then fails with 'Unable to get the file contents'.
        for (int i = 0; i < countParts(policy); i++) {
            PartInfo info = new PartInfo();
            info.index = i + 1;

            // Keys in the shared set come from an earlier task that used the same taskId.
            if (uploadedParts.contains(partKey(info.index))) {
                info.status = PartStatus.UPLOADED;
            } else {
                info.status = PartStatus.UNSTARTED;
            }
            parts.add(info);
        }

        // Sends only the first pending part; each success or repeat callback calls uploadPart
        // again for the next one.
        uploadPart(policy);
        logger.debug("upload data by " + policy.name());
    }

    /**
     * 上传分块
     */
    private void uploadPart(final UploadDataHelper.UploadPolicy policy) {
        try {
            // 获取下一块
            final PartInfo part = nextPendingPart();
            // With no UNSTARTED or UPLOADED part left, the task is reported as a failure.
            if (part == null) {
                if (callback != null) {
                    callback.onFailure(filePath, new UploadRequestError("Unable to get the file contents"));
                }
                return;
            }

            final PartParams partParams = new PartParams();
            partParams.filePath = file.getAbsolutePath();
            // Every part carries the same seq_id; UploadSender also hashes the whole file at this
            // path.
            partParams.seqId = taskId;

            // 整体上传时不读取分块数据
            if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
                // WHOLE leaves data null; with splitNum 1 UploadSender sends the file itself, and
                // md5_cur falls back to the whole-file md5.
                partParams.data = readPart(part.index, getBlockSize(policy));
            }

            partParams.splitNum = countParts(policy);
            partParams.curIndex = part.index;

            // 分块上传时，如果上传文件为空，则失败
            if (policy == UploadDataHelper.UploadPolicy.BLOCK && (partParams.data == null || partParams.data.length == 0)) {
                // A BLOCK part that reads back null or empty stops the upload here, before any
                // request is made.
                if (callback != null) {
                    callback.onFailure(filePath, new UploadRequestError("Unable to get the file contents"));
                }
                return;
            }

            // 通知服务器上传
            UploadSender.upload(context, mediaType, params, partParams, new PartUploadCallback() {
                // Reached when the server reports all blocks merged, or for any GIF reply, so the
                // task ends here.
                public void onSuccess(String result, MediaType.UploadResult urls) {
                    logger.debug("file upload success, file path:" + filePath + " result[" + urls.toString() + "]");
                    if (callback == null) {
                        return;
                    }
                    callback.onSuccess(filePath, urls);
                }

                // Marks the part SUCCESS and recurses into uploadPart; nextPendingPart never
                // returns SUCCESS parts, so the sequence moves on.
                public void onPartSuccess(PartParams params) {
                    logger.debug("part upload success, parts:" + params.splitNum + " part index:" + params.curIndex);
                    if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
                        setPartStatus(params.curIndex, PartStatus.SUCCESS);
                    }
                    // 上传下一块
                    uploadPart(UploadDataHelper.UploadPolicy.BLOCK);
                }

                // Ends the task as a failure even though the parts were accepted.
                public void onMergeFailure(PartParams params) {
                    logger.debug("part upload success but merger fail");

                    if (callback == null) {
                        return;
                    }
                    callback.onFailure(filePath, new UploadRequestError("part upload success but merger fail"));
                }

                // A part the server already had counts as accepted, handled the same as
                // onPartSuccess.
                public void onPartRepeat(PartParams params) {
                    logger.debug("Although the block repeat but also identified as successful" + ", parsts:" + params.splitNum + " part index:"
                            + params.curIndex);
                    if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
                        setPartStatus(params.curIndex, PartStatus.SUCCESS);
                    }
                    // 上传下一块
                    uploadPart(UploadDataHelper.UploadPolicy.BLOCK);
                }

                public void onPartFailure(Throwable error) {
                    logger.debug("part upload fail, error[" + (error == null ? "unknown exception" : error.getMessage()) + "]");
                    if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
                        // Uses the outer partParams because this callback gets no PartParams; a
                        // FAIL part is never picked again.
                        setPartStatus(partParams.curIndex, PartStatus.FAIL);
                    }
                    if (callback == null) {
                        return;
                    }
                    callback.onFailure(filePath, error);
                }

                // BLOCK progress scales the part's percent by its position with integer division:
                // 50 percent of part 2 of 4 reports 50 * 2 / 4 = 25.
                public void onProgress(long percent, long total, PartParams params) {
                    if (callback == null) {
                        return;
                    }
                    // 整体上传时直接回调进度
                    if (policy == UploadDataHelper.UploadPolicy.WHOLE) {
                        // 当前实际上传的字节数百分比
                        callback.onProgress(percent, total);
                    } else {
                        // 计算当前假设的百分比
                        callback.onProgress(percent * params.curIndex / params.splitNum, total);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while preparing or sending a part ends the task as a failure.
            logger.error("upload data error", e);
            if (callback != null) {
                callback.onFailure(filePath, e);
            }
        }
    }

    /**
     * 读取数据块
     *
     * @param index     块索引
     * @param blockSize 每个块的大小
     * @return 块数据
     */
    private byte[] readPart(int index, int blockSize) {
        // Returns null when the file is missing, the offset is past the end, or the read throws; a
        // short last block is trimmed to the bytes read.
        byte[] buffer = null;

        if (file != null && file.exists()) {
            FileInputStream fos = null;
            try {
                fos = new FileInputStream(file);
                FileChannel fileChannel = fos.getChannel();
                // index is 1-based, so part 1 starts at offset 0.
                fileChannel.position((long) (index - 1) * blockSize);
                // Allocates a full block on each call; in the 3-part example under countParts, the
                // last read returns 151,424 bytes and the buffer is trimmed to that length.
                ByteBuffer byteBuffer = ByteBuffer.allocate(blockSize);
                int length = fileChannel.read(byteBuffer);
                if (length == -1) {
                    return null;
                }
                buffer = byteBuffer.array();
                if (length != blockSize) {
                    buffer = Arrays.copyOf(buffer, length);
                }
            } catch (Exception e) {
                logger.error("get part data error", e);
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * 计算一个文件要上传分成多少块
     */
    private int countParts(UploadDataHelper.UploadPolicy policy) {
        // BLOCK rounds up: 1,200,000 bytes / 524,288 gives 2 full blocks and a remainder of
        // 151,424, so 3 parts; an exact multiple adds no extra part.
        if (policy == UploadDataHelper.UploadPolicy.WHOLE) {
            return 1;
        } else if (policy == UploadDataHelper.UploadPolicy.BLOCK) {
            long length = file.length();
            return (int) (length / getBlockSize(policy) + (length % getBlockSize(policy) == 0 ? 0 : 1));
        }
        return 1;
    }

    /**
     * 获取一块的大小
     */
    private int getBlockSize(UploadDataHelper.UploadPolicy policy) {
        // WHOLE treats the whole file as one block, cast to int; BLOCK uses the shared 512 KB
        // value.
        if (policy == UploadDataHelper.UploadPolicy.WHOLE) {
            return (int) file.length();
        }
        return blockSize;
    }

    /**
     * 标识一个块的状态
     *
     * @param index  块索引
     * @param status 块状态
     */
    private void setPartStatus(int index, PartStatus status) {
        // Only SUCCESS is added to the shared set, so it alone carries over to a later task with
        // the same taskId.
        if (status == PartStatus.SUCCESS) {
            uploadedParts.add(partKey(index));
        }

        // Linear search by 1-based index; an index not in the list leaves every PartInfo
        // unchanged.
        for (int i = 0; i < parts.size(); i++) {
            PartInfo part = parts.get(i);
            if (part.index == index) {
                part.status = status;
                break;
            }
        }
    }

    /**
     * 获取下一个待上传块
     */
    private PartInfo nextPendingPart() {
        // UNSTARTED parts come first in index order; only when none remain is the first UPLOADED
        // part returned, and SUCCESS or FAIL parts are never returned.
        if (parts == null || parts.size() == 0) {
            return null;
        }

        // 先取没有上传过的
        for (int i = 0; i < parts.size(); i++) {
            PartInfo part = parts.get(i);

            if (part.status == PartStatus.UPLOADED) {
                logger.debug("The current block has uploaded");
                continue;
            } else if (part.status == PartStatus.UNSTARTED) {
                return part;
            }
        }

        // 如果上传过，但是没有成功，继续上传
        for (int i = 0; i < parts.size(); i++) {
            PartInfo part = parts.get(i);

            if (part.status == PartStatus.UPLOADED) {
                return part;
            }
        }
        return null;
    }

    /**
     * 是否已经有成功的part存在
     *
     * @return true - 有part存在，false不存在
     */
    private boolean hasSuccessPart() {
        // Looks only at SUCCESS set during this task; parts carried in as UPLOADED do not count.
        if (parts == null || parts.size() == 0) {
            return false;
        }

        for (int i = 0; i < parts.size(); i++) {
            PartInfo part = parts.get(i);
            if (part.status == PartStatus.SUCCESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * 任务块状态
     */
    static class PartInfo {
        /**
         * 1-based position of the part, sent to the server as cur_idx.
         */
        public int index;
        public PartStatus status;
    }

    /**
     * 任务完成之后清理本地缓存
     */
    private void clearTaskCache() {
        Set<String> ids = new HashSet<String>();
        // Iterating a synchronized set needs its lock held; the removal runs afterwards on a
        // separate copy of the matching keys.
        synchronized (uploadedParts) {
            for (String key : uploadedParts) {
                // Matches every key built by partKey for this taskId.
                if (key.startsWith(taskId)) {
                    ids.add(key);
                }
            }
        }
        if (ids.size() > 0) {
            uploadedParts.removeAll(ids);
        }
        // The key combines the path with the file's current content, so this removes the entry
        // saved for that content.
        uploadedBlocks.remove(cacheKey(filePath));
    }

    /**
     * 处理上传的文件
     *
     * @param file          原始文件
     * @param fileProcessor 文件处理器
     * @return 处理之后的文件
     */
    private File processFile(Context ctx, File file, UploadDataHelper.FileBytesProvider fileProcessor) {
        File processedFile = null;
        // Bytes from the caller's provider are written under taskId in the app cache; a null or
        // empty result yields a null file.
        byte[] uploadBytes = fileProcessor.readBytes(file);
        // 将处理之后的内容缓存到临时文件中
        processedFile = UploadSender.saveToCache(ctx, taskId, uploadBytes);
        return processedFile;
    }

    /**
     * UPLOADED is assigned only from the shared set at start; SUCCESS and FAIL are set from server
     * replies.
     */
    enum PartStatus {
        // 未开始
        UNSTARTED,
        // 已上传，但是不一定完整上传成功
        UPLOADED,
        // 上传成功
        SUCCESS,
        // 上传失败
        FAIL
    }

    /**
     * 缓存key
     *
     * @param filePath 文件路径
     */
    private String cacheKey(String filePath) {
        // Hashes the path together with the file's md5, so after the file at that path changes its
        // saved seq_id is no longer found.
        return NetUtils.md5OfString(filePath + NetUtils.md5OfFile(new File(filePath)));
    }

    private String partKey(int index) {
        // For example, taskId 'abc' and index 2 give 'abc_2'.
        return taskId + "_" + index;
    }

    /**
     * 分块上传参数
     */
    public static class PartParams {
        public String filePath;
        /**
         * Sent as seq_id; it equals the task's taskId.
         */
        public String seqId;
        /**
         * 1 for WHOLE and the block count for BLOCK; UploadSender sends the file from disk when
         * this is 1.
         */
        public int splitNum;
        public int curIndex;
        /**
         * Null for WHOLE uploads.
         */
        public byte[] data;
    }

    /**
     * Implemented in uploadPart; UploadSender maps each server reply onto these calls.
     */
    public interface PartUploadCallback {
        void onProgress(long percent, long total, PartParams partParams);

        void onPartSuccess(PartParams partParams);

        void onSuccess(String filePath, MediaType.UploadResult result);

        void onPartFailure(Throwable error);

        void onMergeFailure(PartParams partParams);

        void onPartRepeat(PartParams partParams);
    }

}
