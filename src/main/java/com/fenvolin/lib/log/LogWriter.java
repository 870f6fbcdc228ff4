/*
 * Singleton background writer for file-based appenders. Entries are posted as message 100 to a
 * handler on a background-priority HandlerThread, where each is appended by looking up its
 * appender name in AppenderRegistry. Message 101 reschedules itself every 30 seconds to check for
 * idleness. After more than five minutes without a write and with no queued entries, the writer
 * flushes all loggers, quits its looper and clears the singleton, so the next getInstance starts a
 * fresh thread.
 */
package com.fenvolin.lib.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.fenvolin.log.appender.LogAppender;

class LogWriter {

	private static final String	threadName		= LogConfig.getAppName();

	private WriteHandler		handler;

	private Looper				looper;

	private static LogWriter	instance		= null;

	/**
	 * This value is static, so it survives a writer being replaced. 0 means nothing has been
	 * written yet, and checkIdle never shuts down in that state.
	 */
	private static long			lastWriteTime	= 0;

	private class LogMessage {
		public LogBean	bean;
		public String	tag;
	}

	private LogWriter() {
		HandlerThread thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		this.looper = thread.getLooper();
		this.handler = new WriteHandler(looper);
		// Starts the idle-check cycle 30 seconds after the thread starts.
		this.handler.sendEmptyMessageDelayed(101, 30 * 1000);
	}

	public static synchronized LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}

	public void enqueue(String appenderName, LogBean bean) {
		LogMessage message = new LogMessage();
		message.tag = appenderName;
		message.bean = bean;
		// This is the same lock checkIdle holds while deciding to destroy. An entry is therefore
		// either queued before the pending-message check, which keeps the writer alive, or sent
		// after destroy to the new instance.
		synchronized (LogWriter.class) {
			// A writer that has shut down hands the entry to the current one.
			Handler target = handler != null ? handler : getInstance().handler;
			Message handlerMessage = target.obtainMessage(100);
			handlerMessage.obj = message;
			handlerMessage.sendToTarget();
		}
	}

	private class WriteHandler extends Handler {

		public WriteHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				LogMessage message = (LogMessage) msg.obj;
				// Entries without an appender name are dropped.
				if (message == null || TextUtils.isEmpty(message.tag)) {
					return;
				}
				// Only appenders registered in AppenderRegistry under that name are found. Any
				// other name is skipped silently.
				LogAppender appender = AppenderRegistry.getAppender(message.tag);
				if (appender == null) {
					return;
				}
				appender.append(message.bean);
				// Records the write time for the idle check.
				lastWriteTime = System.currentTimeMillis();
				break;
			case 101:
				checkIdle();
				break;
			}
		}

	}

	private void checkIdle() {
		// Until the first write, the check just reschedules itself.
		if (lastWriteTime == 0) {
			handler.sendEmptyMessageDelayed(101, 30 * 1000);
			return;
		}
		// 5 * 60 * 1000 = 300000 ms of quiet since the last write.
		if ((System.currentTimeMillis() - lastWriteTime) > 5 * 60 * 1000) {
			synchronized (LogWriter.class) {
				// Queued entries postpone shutdown to a later check.
				if (instance != null && !handler.hasMessages(100)) {
					instance.destroy();
					return;
				}
			}
		}
		// After a shutdown the method has already returned. This guard only reschedules while a
		// handler exists.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(101, 30 * 1000);
		}
		InternalLog.debug("check log thread IDLE");
	}

	private void destroy() {
		// Flushing runs on the writer thread itself, before the looper quits.
		LoggerFactory.flushAll();
		this.looper.quit();
		// A null handler makes later enqueue calls on this object go to a newly created instance.
		this.handler = null;
		instance = null;
		InternalLog.debug("log thread destroyed");
	}

}
