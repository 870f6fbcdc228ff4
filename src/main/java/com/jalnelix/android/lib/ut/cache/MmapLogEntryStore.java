/*
 * Stores log entries as encrypted packets in a memory-mapped file managed by MmapLogStore, through
 * one shared instance. save encrypts and size-checks an entry on the caller's thread. It then
 * builds a LogPacket and writes it to a chunk on the mmap write executor, recording the chunk
 * position on the entry so remove can release it later. Writes, removals, clears and trimming are
 * queued there as PriorityTask jobs: saves use priority 100 and the others use 0. The static ready
 * flag, set by init and by the expand callback, gates saving and trimming. readAll and
 * queryEntries decode packets back into entries, dropping any that fail to decrypt or parse.
 */
package com.jalnelix.android.lib.ut.cache;

import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.defaults.ReportDefaults;
import com.jalnelix.android.lib.ut.core.AesCipher;
import com.jalnelix.android.lib.ut.core.LogQueue;
import com.jalnelix.android.lib.ut.core.PriorityTask;
import com.jalnelix.android.lib.ut.core.Threads;
import com.jalnelix.android.lib.ut.device.ReportBuilder;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 采用mmap内存映射文件来保存日志。
 */
public class MmapLogEntryStore implements LogCallbacks<LogEntry> {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MmapLogEntryStore instance;

    /**
     * Starts false, so every save reports failure until init has mapped the file successfully.
     */
    private static final AtomicBoolean ready = new AtomicBoolean(false);

    public static MmapLogEntryStore getInstance() {
        if (instance == null) {
            synchronized (MmapLogEntryStore.class) {
                if (instance == null) {
                    instance = new MmapLogEntryStore();
                }
            }
        }
        return instance;
    }

    /**
     * Passed to writeChunk and called when the mapping has to grow; its result replaces ready. On
     * failure it clears the in-memory LogQueue and commits event 6008 with the capacity in MB. The
     * capacity is divided as a long before formatting, so 4194304 becomes 4 and is sent as "4.00".
     */
    private MmapLogStore.ExpandCallback expandListener = new MmapLogStore.ExpandCallback() {

        @Override
        public void onExpand(boolean success, long capacity) {
            ready.set(success);
            if (!success) {
                LogQueue.getInstance().clear();
                DecimalFormat format = new DecimalFormat("#.00");
                String size = format.format(capacity / (1024 * 1024));
                WDUT.commitEvent(new TraceInfo.TraceBuilder().
                        setEventId(6008).setArg1("mmap expand").setArg2(size));
            }
        }
    };

    private MmapLogEntryStore() {
    }

    /**
     * Maps an existing log file at its current length so its stored chunks stay in range.
     * Otherwise it maps a new 4194304-byte (4 MB) file. The outcome is stored in ready, and a
     * failure is committed as event 6007.
     */
    public void init() {
        File logFile = MmapLogStore.getInstance().getLogFile();
        boolean result = false;
        if (logFile != null && logFile.exists()) {
            result = MmapLogStore.getInstance().mapFile(logFile.length());
        } else {
            // 默认申请4M的映射文件
            result = MmapLogStore.getInstance().mapFile(4 * 1024 * 1024);
        }
        ready.set(result);
        if (!result) {
            // 初始化失败
            WDUT.commitEvent(new TraceInfo.TraceBuilder().
                    setEventId(6007).setArg1("mmap init"));
        }
    }

    public boolean isReady() {
        return ready.get();
    }

    /**
     * Runs on the mmap write executor at priority 0. Only when MmapLogStore reports no free
     * chunks, the file exists and it is at least 10485760 bytes (10 MB), and ready is set, does it
     * read every entry, hand it to LogQueue and zero the mapping.
     */
    public void trimIfOversized() {
        Threads.getMmapWriteExecutor().execute(new PriorityTask(0) {
            @Override
            public void run() {
                File logFile = MmapLogStore.getInstance().getLogFile();
                // 文件已满 && 文件大小达到10MB
                if (!MmapLogStore.getInstance().hasNoFreeChunks() || logFile == null || !logFile.exists() || logFile.length() < 10485760L) {
                    return;
                }

                // 映射不可用时不处理
                if (!isReady()) {
                    return;
                }

                // 变更超时时间为4秒
                ReportDefaults.defaultTimeoutMillis = 4 * 1000;

                // readAll is synchronized on this instance, so it waits for any running
                // queryEntries call.
                List<LogEntry> entries = readAll();
                if (entries == null || entries.isEmpty()) {
                    // 日志为空、不处理
                    return;
                }
                // 将日志进行消费
                for (LogEntry entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    // position置为-1，消费后不再从mmap中删除
                    entry.position = -1;
                    // Because remove refuses negative positions, consuming these entries later
                    // cannot release chunks that zeroAll has already cleared.
                    LogQueue.getInstance().enqueue(entry);
                }
                // 入队后清空mmap日志
                MmapLogStore.getInstance().zeroAll();
            }
        });
    }

    /**
     * Encryption and the size check run on the caller's thread, and the chunk write runs later on
     * the mmap write executor. So the callback fires from that executor on the normal path, but
     * synchronously on the caller's thread when encryption fails or the packet is too large.
     */
    public void save(final LogEntry logEntry, final SaveCallback callback) {
        if (logEntry == null) {
            return;
        }
        String encryptString;
        try {
            byte[] encrypt = AesCipher.encrypt(logEntry.log.getBytes("UTF-8"));
            encryptString = Base64.encodeToString(encrypt, Base64.DEFAULT);
        } catch (Exception e) {
            encryptString = null;
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(encryptString)) {
            if (callback != null) {
                callback.onResult(false, logEntry);
            }
            return;
        }
        // A final copy, so the anonymous task below can capture it.
        final String encryptLog = encryptString;
        // 限制封包大小，若单条encryptLog字符串数据大于限制的封包大小，将确定为不合理数据、不保存此日志
        if (encryptLog.getBytes(Charset.forName("UTF-8")).length > LogPacket.PACKET_LENGTH) {
            // 上报日志过大错误
            String msg = ReportBuilder.create().setEventId("6010")
                    .setArg1(logEntry.log)
                    .setArg2(String.valueOf(logEntry.log.getBytes(Charset.forName("UTF-8")).length))
                    .fillDeviceInfo().toJson();
            // The error entry goes to LogDatabase instead of this store. Its priority of 0 puts it
            // ahead of higher priority values in LogDatabase.queryEntries, which sorts ascending.
            LogEntry errorEntry = new LogEntry();
            errorEntry.log = msg;
            errorEntry.eventId = 6010;
            errorEntry.priority = 0;
            // 存储错误日志到数据库
            LogDatabase.getInstance().save(errorEntry, null);
            if (callback != null) {
                // 回调保存失败
                callback.onResult(false, logEntry);
            }
            return;
        }
        Threads.getMmapWriteExecutor().execute(new PriorityTask(100) {
            @Override
            public void run() {
                if (TextUtils.isEmpty(encryptLog)) {
                    return;
                }

                // Checked again on the executor because an earlier write's failed expansion can
                // clear ready after this task was queued.
                if (!isReady()) {
                    if (callback != null) {
                        callback.onResult(false, logEntry);
                    }
                    return;
                }

                // 封包内容
                byte[] packet = LogPacket.create().setEntry(logEntry).setLog(encryptLog).build();
                if (packet == null) {
                    return;
                }

                // 分配chunk存储
                int position = MmapLogStore.getInstance().writeChunk(packet, expandListener);
                if (position < 0) {
                    if (callback != null) {
                        // 写入失败
                        callback.onResult(false, logEntry);
                    }
                    return;
                }

                // 写入成功
                logEntry.position = position;

                if (callback != null) {
                    callback.onResult(true, logEntry);
                }
            }
        });
    }

    /**
     * Returns true once the release is queued, not after it has run. Entries with a negative
     * position, including those marked -1 by trimIfOversized, return false.
     */
    public boolean remove(final LogEntry logEntry) {
        if (logEntry == null) {
            return false;
        }

        if (logEntry.position < 0) {
            return false;
        }

        Threads.getMmapWriteExecutor().execute(new PriorityTask(0) {
            @Override
            public void run() {
                MmapLogStore.getInstance().releaseChunk(logEntry.position);
            }
        });
        return true;
    }

    /**
     * Queues zeroAll and returns true before it has run.
     */
    public boolean clearAll() {
        Threads.getMmapWriteExecutor().execute(new PriorityTask(0) {
            @Override
            public void run() {
                MmapLogStore.getInstance().zeroAll();
            }
        });
        return true;
    }

    /**
     * Reads every chunk (-1 asks readChunks for all of them) and decodes each packet. Packets that
     * fail to decrypt, have an eventId of 0 or less, or are not a JSON object are skipped. The
     * packet's flag becomes the entry's position and its type becomes version. Returns an empty
     * list, not null, when nothing is read.
     */
    public synchronized List<LogEntry> readAll() {
        List<byte[]> chunks = MmapLogStore.getInstance().readChunks(-1);
        List<LogEntry> logs = new ArrayList<>();
        if (chunks == null || chunks.isEmpty()) {
            return logs;
        }

        for (int k = 0; k < chunks.size(); k++) {
            byte[] data = chunks.get(k);
            if (data == null) {
                continue;
            }
            // 解析封包
            int flag = LogPacket.readFlag(data);
            int type = LogPacket.readType(data);
            int logLength = LogPacket.readLogLength(data);
            int eventId = LogPacket.readEventId(data);
            long timestamp = LogPacket.readTimestamp(data);
            int priority = LogPacket.readPriority(data);
            String encryptLog = LogPacket.readLog(data);

            String log = null;
            // 数据解密
            try {
                byte[] decrypt = AesCipher.decrypt(Base64.decode(encryptLog, Base64.DEFAULT));
                log = new String(decrypt, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(log) || eventId <= 0) {
                continue;
            }

            try {
                // Parsed only to check that the text is a JSON object; the object itself is
                // discarded.
                JSONObject json = new JSONObject(log);
            } catch (Exception e) {
                continue;
            }

            // 解析数据为日志对象
            LogEntry entry = new LogEntry();
            entry.log = log;
            entry.eventId = eventId;
            entry.priority = priority;
            entry.timestamp = timestamp;
            // The flag read from the packet is what remove later hands to releaseChunk.
            entry.position = flag;
            entry.version = type;
            entry.length = logLength;
            logs.add(entry);
        }
        return logs;
    }

    /**
     * Decodes like readAll, but reads at most count chunks and returns null instead of an empty
     * list when none are read, so callers must check for null. Skipped packets still count toward
     * the limit, so fewer than count entries can come back.
     */
    public synchronized List<LogEntry> queryEntries(int count) {
        List<byte[]> chunks = MmapLogStore.getInstance().readChunks(count);
        if (chunks == null || chunks.isEmpty()) {
            return null;
        }

        List<LogEntry> logs = new ArrayList<>();
        for (int k = 0; k < chunks.size(); k++) {
            byte[] data = chunks.get(k);
            if (data == null) {
                continue;
            }
            // 解析封包
            int flag = LogPacket.readFlag(data);
            int type = LogPacket.readType(data);
            int logLength = LogPacket.readLogLength(data);
            int eventId = LogPacket.readEventId(data);
            long timestamp = LogPacket.readTimestamp(data);
            int priority = LogPacket.readPriority(data);
            String encryptLog = LogPacket.readLog(data);

            // 数据解密
            String log = null;
            try {
                byte[] decrypt = AesCipher.decrypt(Base64.decode(encryptLog, Base64.DEFAULT));
                log = new String(decrypt, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(log) || eventId <= 0) {
                continue;
            }

            try {
                JSONObject json = new JSONObject(log);
            } catch (Exception e) {
                continue;
            }

            // 解析数据为日志对象
            LogEntry entry = new LogEntry();
            entry.log = log;
            entry.eventId = eventId;
            entry.priority = priority;
            entry.timestamp = timestamp;
            entry.position = flag;
            entry.version = type;
            entry.length = logLength;
            logs.add(entry);
        }
        return logs;
    }
}
