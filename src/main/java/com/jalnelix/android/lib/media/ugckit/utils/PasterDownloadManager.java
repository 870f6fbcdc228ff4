/*
 * Keeps a download queue, two insertion-ordered maps and a downloading flag, and clear() resets
 * all four to their initial empty, idle state. DownloadException wraps another throwable's message
 * and carries an integer code that is set after construction.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 贴纸下载队列管理器
 */
public class PasterDownloadManager{
    // 下载队列
    private Queue<String> downloadQueue = new LinkedList<>();
    private Map<String, String> urlMap = new LinkedHashMap<>();
    private Map<String, Object> resultMap = new LinkedHashMap<>();

    private boolean downloading = false;

    public void clear() {
        Log.e("TAG++", "clear....");
        downloadQueue.clear();
        urlMap.clear();
        resultMap.clear();
        downloading = false;
    }

    public static class DownloadException extends Exception {
        private int errCode;

        /**
         * Only the message of err is kept, not err itself as the cause, and a null err throws
         * NullPointerException here; errCode stays 0 until setErrCode is called.
         */
        public DownloadException(Throwable err) {
            super(err.getMessage());
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public int getErrCode() {
            return errCode;
        }
    }
}
