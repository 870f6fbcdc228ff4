/*
 * Keeps log entries in the ut_log SQLite table through one shared instance. Each entry's log text
 * is AES-encrypted and Base64-encoded before insert, then decrypted when read back. Every write
 * runs in its own transaction, which is ended in a finally block, and most public methods are
 * synchronized on the instance so they share one helper. When the helper cannot open the database,
 * the open methods fall back to opening UT.db directly with write-ahead logging. queryEntries
 * returns rows for upload and deletes rows it cannot read, while trimOverflow and deleteOlderThan
 * keep the table size bounded.
 */
package com.jalnelix.android.lib.ut.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.LogEntry;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.AesCipher;
import com.jalnelix.android.lib.ut.core.Threads;
import com.jalnelix.android.lib.ut.core.upload.HttpUrlConnectionReporter;
import com.jalnelix.android.lib.ut.device.ReportBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogDatabase implements LogCallbacks<LogEntry> {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile LogDatabase instance;

    public static LogDatabase getInstance() {
        if (instance == null) {
            synchronized (LogDatabase.class) {
                if (instance == null) {
                    instance = new LogDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Built once in the constructor from WDUT.getApplication(), so the application must be set
     * before the first getInstance call.
     */
    private SQLiteOpenHelper helper;

    private LogDatabase() {
        helper = new UTDatabaseHelper(WDUT.getApplication());
    }

    /**
     * Returns the helper's readable database with write-ahead logging on. If opening throws before
     * a database is obtained, it opens UT.db directly instead. If only enableWriteAheadLogging
     * throws, the already opened database is returned as is. Returns null when both attempts fail.
     */
    private synchronized SQLiteDatabase openReadable() {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            db.enableWriteAheadLogging();
        } catch (Throwable e) {
            try {
                if (db == null) {
                    db = SQLiteDatabase.openDatabase("UT.db", null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                }
            } catch (Exception ignored) {
            }
        }
        return db;
    }

    /**
     * Works like openReadable, but goes through getWritableDatabase.
     */
    private synchronized SQLiteDatabase openWritable() {
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.enableWriteAheadLogging();
        } catch (Throwable e) {
            try {
                if (db == null) {
                    db = SQLiteDatabase.openDatabase("UT.db", null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                }
            } catch (Exception ignored) {

            }
        }
        return db;
    }

    /**
     * Encrypts the entry's log and inserts it with its event id, timestamp and priority. The new
     * row id is stored in entry.id, which remove and deleteAll later use as the key. The callback
     * runs on the caller's thread after the insert has been tried.
     */
    public synchronized void save(LogEntry entry, SaveCallback callback) {
        if (entry == null) {
            return;
        }
        SQLiteDatabase db = openWritable();
        String encryptLog;
        // encrypt log
        try {
            byte[] encrypt = AesCipher.encrypt(entry.log.getBytes("UTF-8"));
            encryptLog = Base64.encodeToString(encrypt, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            encryptLog = null;
        }
        if (TextUtils.isEmpty(encryptLog)) {
            if (callback != null) {
                callback.onResult(true, entry);
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("event_id", entry.eventId);
        values.put("timestamp", entry.timestamp);
        values.put("priority", entry.priority);
        values.put("log", encryptLog);

        try {
            db.beginTransaction();
            // insert returns -1 when no row is added, so entry.id becomes -1 and a later remove of
            // this entry returns false without querying.
            int insert = (int) db.insert("ut_log", null, values);
            entry.id = insert;
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            reportError(e.getMessage());
        } catch (Throwable e) {
            reportError(e.getMessage());
        } finally {
            try {
                // endTransaction rolls the insert back unless setTransactionSuccessful ran first.
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }

        if (callback != null) {
            callback.onResult(true, entry);
        }
    }

    /**
     * Deletes the row whose _id equals entry.id. Ids below 0, such as the -1 left by a failed
     * insert, return false without opening the database. Returns true even when no row matched.
     */
    public boolean remove(LogEntry entry) {
        int id = entry.id;
        if (id < 0) {
            return false;
        }

        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            String[] whereArgs = new String[]{String.valueOf(id)};
            db.delete("ut_log", "_id = ?", whereArgs);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * Deletes every listed row in a single transaction, so either all the deletes commit or none
     * do. Null entries and negative ids are skipped. Returns false for a null or empty list, and
     * when any delete throws.
     */
    public synchronized boolean deleteAll(List<LogEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }

        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            for (LogEntry entry : entries) {
                if (entry == null || entry.id < 0) {
                    continue;
                }
                String[] whereArgs = new String[]{String.valueOf(entry.id)};
                db.delete("ut_log", "_id = ?", whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    /**
     * Empties ut_log in one transaction and returns false if the delete throws.
     */
    public synchronized boolean clear() {
        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            db.delete("ut_log", null, null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
        return true;
    }


    /**
     * maxAge is in milliseconds. Rows whose timestamp is below now minus maxAge are deleted. For
     * example, with maxAge 604800000 (7 days) and now 1700000000000, rows stamped below
     * 1699395200000 go. Errors are swallowed.
     */
    public synchronized void deleteOlderThan(long maxAge) {
        long threshold = Math.abs(System.currentTimeMillis() - maxAge);
        SQLiteDatabase db = openWritable();
        try {
            db.beginTransaction();
            db.delete("ut_log", "timestamp < ?", new String[]{String.valueOf(threshold)});
            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
        } finally {
            try {
                db.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counts the rows in ut_log with DatabaseUtils.queryNumEntries.
     */
    public synchronized long count() {
        SQLiteDatabase db = openReadable();
        return DatabaseUtils.queryNumEntries(db, "ut_log");
    }


    /**
     * Returns at most nums rows, lowest priority value first. Rows that fail to decrypt, have an
     * eventId of 0 or less, or are not a JSON object are skipped and deleted, so they cannot fill
     * the limit of later calls.
     */
    public synchronized List<LogEntry> queryEntries(int nums) {
        SQLiteDatabase db = openReadable();
        List<LogEntry> entries = new ArrayList<>();
        List<LogEntry> unreadable = new ArrayList<>();
        Cursor cursor = null;
        try {
            String orderBy = "priority asc";
            // The limit is applied in SQL before any filtering, so the result can hold fewer than
            // nums entries even when more readable rows exist.
            cursor = db.query("ut_log", null, null, null, null, null, orderBy, String.valueOf(nums));
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String log = cursor.getString(cursor.getColumnIndex("log"));
                // Carries only the row id, which is all deleteAll needs to remove the row.
                LogEntry skipped = new LogEntry();
                skipped.id = id;
                // decrypt log
                try {
                    byte[] decrypt = AesCipher.decrypt(Base64.decode(log, Base64.DEFAULT));
                    log = new String(decrypt, "UTF-8");
                } catch (Exception e) {
                    unreadable.add(skipped);
                    continue;
                }
                if (eventId <= 0) {
                    unreadable.add(skipped);
                    continue;
                }
                try {
                    // Parsed only to check that the text is a JSON object; the entry keeps the
                    // decrypted string itself.
                    JSONObject object = new JSONObject(log);
                    LogEntry entry = new LogEntry();
                    entry.id = id;
                    entry.eventId = eventId;
                    entry.timestamp = timestamp;
                    entry.priority = priority;
                    entry.log = log;
                    entry.fromDatabase = true;
                    entries.add(entry);
                } catch (Exception ignored) {
                    unreadable.add(skipped);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after the cursor is closed. With no unreadable rows, deleteAll returns false at
        // once without opening a transaction.
        deleteAll(unreadable);
        return entries;
    }


    /**
     * Queues work on the async executor and returns at once, so the lock here covers only the
     * scheduling; count and deleteOlderThan take the lock again when they run. The current row
     * count is committed as event 6001. At 10000 rows or more, the 1000 lowest _id values are
     * deleted. From 1000 to 9999 rows, entries older than 7 days are deleted. Below 1000 rows
     * nothing is removed.
     */
    public synchronized void trimOverflow() {
        Threads.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 当前数据库数据量
                    long logCount = count();
                    WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(6001)
                            .setArg1("db").setArg2(String.valueOf(logCount)));
                    // 数量达到1万条，则直接删除前1000条数据
                    if (logCount >= 10000) {
                        SQLiteDatabase db = openWritable();
                        // Runs outside a transaction. With AUTOINCREMENT ids, the lowest _id
                        // values belong to the earliest inserted rows.
                        db.execSQL("DELETE FROM ut_log WHERE _id IN (SELECT _id FROM ut_log ORDER BY _id LIMIT 1000)");
                    } else if (logCount >= 1000) {
                        // 7 * 24 * 60 * 60 * 1000 = 604800000 ms, handed to deleteOlderThan as
                        // maxAge.
                        deleteOlderThan(7 * 24 * 60 * 60 * 1000L);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 上报SQLite异常信息。
     */
    private void reportError(String msg) {
        // Builds and sends the report on the async executor and sends it straight over HTTP, so it
        // does not depend on the database write that just failed.
        Threads.getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<LogEntry> entries = new ArrayList<LogEntry>();
                String content = ReportBuilder.create()
                        .setEventId(String.valueOf(6004))
                        .setArg1(String.valueOf(msg))
                        .fillDeviceInfo()
                        .toJson();
                // Only log is set; the other fields keep their defaults.
                LogEntry entry = new LogEntry();
                entry.log = content;
                entries.add(entry);
                // 上报SQLite出现错误信息
                new HttpUrlConnectionReporter().send(entries, null);
            }
        });
    }
}
