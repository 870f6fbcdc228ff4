/*
 * Keeps a SQLite record of received push messages so payload repeats can be found. A singleton,
 * created on first use, holds a static open helper for the table push. hasReceived looks a message
 * up by its push id, or by the MD5 of its JSON text when it has none, and saveMessage inserts a
 * row after deleting rows older than 3 days. Both catch every exception, so a database failure
 * reads as not received and a failed save is only logged.
 */
package com.fenvolin.lib.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.monitor.AppMonitorAgaent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 负责将收到的推送消息持久化
 * 保存新消息时删除3天以前的记录
 */

class PushMessageStore {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    /**
     * These statics are set by the one constructor call made under the synchronized getInstance;
     * contexts passed to later calls are ignored.
     */
    private static SQLiteOpenHelper dbHelper;
    private static PushMessageStore instance;
    private static Context appContext;

    private PushMessageStore(Context context) {
        dbHelper = new PushMessageStore.PushDbHelper(context);
        appContext = context.getApplicationContext();
    }

    public static synchronized PushMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageStore(context);
        }

        return instance;
    }



    private static class PushDbHelper extends SQLiteOpenHelper {

        public PushDbHelper(Context context) {
            super(context.getApplicationContext(), "kdpush.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Version 1 schema; with onUpgrade empty, a higher version number leaves the existing
            // table as it is.
            db.execSQL("create table push(_id integer primary key,push_id text,content text,md5 text,date integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * 判断此推送消息是否已接收过
     */
    boolean hasReceived(Context context, JSONObject msgObj) {
        boolean jResult = false;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // PushId is tried first, then pushId; optString yields an empty string when both are
            // missing.
            String pushId = msgObj.optString("PushId");

            if(TextUtils.isEmpty(pushId)) {
                pushId = msgObj.optString("pushId");
            }

            String selection = null;
            String[] selectionArgs = null;
            if(!TextUtils.isEmpty(pushId)) {
                selection = "push_id=?";
                selectionArgs = new String[]{pushId};
            }else {
                // Without an id the whole JSON text is hashed, so only a message whose text gives
                // the same MD5 counts as a match.
                String signMsg = Md5Util.md5(msgObj.toString());
                selection = "md5=?";
                selectionArgs = new String[]{signMsg};
            }

            Cursor cursor = db.query("push", new String[]{"_id"}, selection, selectionArgs, null, null, null, null);

            if (cursor != null) {
                // One matching row or more means received.
                jResult = cursor.getCount() > 0;
                logger.debug("push[" + pushId + "] message count:" + cursor.getCount());
                cursor.close();
            }
        }catch (Exception e) {
            logger.error("check has received error", e);
        }

        return jResult;
    }

    /**
     * 将推送消息的唯一ID存入数据库
     */
    void saveMessage(Context context, JSONObject msgObj) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String pushId = msgObj.optString("PushId");

            if(TextUtils.isEmpty(pushId)) {
                pushId = msgObj.optString("pushId");
            }

            long timestamp = getTimestamp(pushId);

            // Before each insert, rows dated more than 259200000 ms (3 × 86400000, 3 days) before
            // now are deleted; getTimestamp ignores pushId and returns the current time.
            int count = db.delete("push", "date<" + (timestamp - 259200000L), null);
            logger.debug("delete count:" + count);

            String jMsg = msgObj.toString();
            ContentValues cv = new ContentValues();
            cv.put("date", timestamp);
            cv.put("md5", Md5Util.md5(jMsg));
            // Without an id the current millisecond time is stored as push_id, and lookups for
            // id-less messages go by md5 instead.
            cv.put("push_id", TextUtils.isEmpty(pushId) ? System.currentTimeMillis() + "" : pushId);
            long id = db.insert("push", null, cv);
            if(TextUtils.isEmpty(pushId)) {
                Map<String, String> param = new HashMap<>();
                param.put("type", "pushID is empty");
                // Each id-less message is also reported as a push_error event.
                AppMonitorAgaent.trackEvent("push_error", param);
            }
            logger.debug("[" + id + "]has insert one push message\uff1a[" + jMsg + "]-[" + pushId + "]");
        }catch (Exception e) {
            logger.error("insert push message error", e);
        }
    }

    private long getTimestamp(String pushId){
        return System.currentTimeMillis();
    }
}
