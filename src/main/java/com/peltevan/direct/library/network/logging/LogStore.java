/*
 * Keeps recent responses in memory as LogRecords of trace id, URL and JSON text, for lookup by URL
 * fragment. log serializes off the main thread: when called on the main thread, it hands its
 * arguments to an AsyncTask, which calls log again from a background thread. One lazily created
 * instance is shared through a synchronized getInstance.
 */
package com.peltevan.direct.library.network.logging;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 基于thor的日志追踪
 */
public class LogStore {
    private static LogStore instance;
    ConcurrentLinkedQueue<LogRecord> records = new ConcurrentLinkedQueue<LogRecord>();

    public static synchronized LogStore getInstance(){
        if (instance==null){
            instance = new LogStore();
        }
        return instance;
    }


    public <T> void log(String traceId,String url,T data){
        if (Looper.getMainLooper() == Looper.myLooper()){
            new LogTask().execute(traceId,url,data);
            return;
        }

        String dataString = null;

        try {
            dataString = JSON.toJSONString(data);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dataString = JSON.toJSONString(data);
            } catch (Exception e2){
                e2.printStackTrace();
            }
        }

        // If serialization fails or yields an empty string, no record is added.
        if (!TextUtils.isEmpty(dataString)){
            addRecord(traceId, url, dataString);
        }
    }


    /**
     * Caps the queue at 100: when it already holds 100 or more records, the oldest is dropped
     * before the new one is added.
     */
    public void addRecord(String traceId,String url,String data){
        LogRecord record = new LogRecord(traceId, url, data);
        if(records.size()>99){
            records.poll();
        }
        records.add(record);
    }

    /**
     * Returns the oldest matching record, since the queue iterates from oldest to newest, or null
     * when no URL contains the text.
     */
    public LogRecord findRecord(String url){
        for (LogRecord record: records){
            if (record.getUrl().contains(url))
             return record;
        }
        return null;
    }


    static class LogTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            return writeLog(params);
        }
        protected Void writeLog(Object... params) {
            // Null trace ids and URLs become empty strings before log is called again on this
            // background thread.
            String traceId = params[0] != null ?params[0].toString():"";
            String url = params[1] != null ?params[1].toString():"";
            LogStore.getInstance().log(traceId,url,params[2]);
            return null;
        }
    }
}
