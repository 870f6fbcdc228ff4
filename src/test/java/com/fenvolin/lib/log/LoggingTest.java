/*
 * Exercises the logging library under Robolectric. ShadowLog captures console output, so
 * assertions read it by logger tag. setUp gives LogConfig the application context, turns logging
 * on and reports external storage as mounted so the log directory can be written. It also clears
 * captured logs and registers a plain console appender; tearDown drops the context again. The
 * tests cover console format, filters and the global switch, the buffered file appender, the crash
 * logger's direct write, and key/value formatting.
 */
package com.fenvolin.lib.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.fenvolin.log.appender.AppLogAppender;
import com.fenvolin.log.appender.ConsoleLogAppender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LogConfig.setContext(app);
        LogConfig.setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowLog.clear();
        // The filter test registers another appender under this same name and expects only one
        // printed line. Registration by name is therefore expected to leave a single console
        // appender.
        AppenderRegistry.register(new ConsoleLogAppender("append_console"));
    }

    @After
    public void tearDown() {
        LogConfig.setContext(null);
    }

    @Test
    public void consoleAppenderPrintsLevelAndMessageUnderTheLoggerTag() {
        Logger logger = LoggerFactory.getLogger("console-test");
        // Loggers are cached by name, so both lookups must return the same instance.
        assertTrue(logger == LoggerFactory.getLoggerByName("console-test"));

        logger.warn("disk low");

        ShadowLog.LogItem item = ShadowLog.getLogsForTag("console-test").get(0);
        assertEquals(Log.WARN, item.type);
        // The console line is the level name, " - ", the message and a newline, logged at the
        // matching android.util.Log priority.
        assertEquals("WARN - disk low\n", item.msg);
    }

    @Test
    public void disabledLoggingAndFilteredEntriesPrintNothing() {
        ConsoleLogAppender appender = new ConsoleLogAppender("append_console");
        // The filter matches DEBUG entries, and the test expects those to be dropped, so a true
        // result means skip the entry.
        appender.setFilter(bean -> bean.level == LogLevel.DEBUG);
        AppenderRegistry.register(appender);
        try {
            Logger logger = LoggerFactory.getLogger("filter-test");
            logger.debug("dropped");
            logger.error("kept");
            // With logging off, even an error prints nothing. The finally block turns logging back
            // on so that later tests are not silenced if an assertion throws.
            LogConfig.setEnabled(false);
            logger.error("disabled");
        } finally {
            LogConfig.setEnabled(true);
        }
        assertEquals(1, ShadowLog.getLogsForTag("filter-test").size());
        assertEquals("ERROR - kept\n", ShadowLog.getLogsForTag("filter-test").get(0).msg);
    }

    @Test
    public void fileAppenderWritesBufferedEntriesUnderTheLogDir() throws Exception {
        AppLogAppender appender = new AppLogAppender("file-appender");
        AppenderRegistry.register(appender);
        Logger logger = LoggerFactory.getLogger("file-test");
        logger.info("written to file");

        File dir = new File(LogConfig.getLogDir());
        // The file appender buffers entries, so this polls up to 100 times, 20 ms apart (about two
        // seconds), flushing every logger until an applog_ file appears.
        for (int i = 0; i < 100 && appenderBufferEmpty(dir); i++) {
            Thread.sleep(20);
            LoggerFactory.flushAll();
        }
        File[] files = dir.listFiles((d, name) -> name.startsWith("applog_"));
        String text = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(text.contains("INFO - written to file"));
    }

    /**
     * Returns true while the directory has no applog_ file or cannot be listed (listFiles gives
     * null).
     */
    private static boolean appenderBufferEmpty(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("applog_"));
        return files == null || files.length == 0;
    }

    @Test
    public void crashLoggerWritesTheTraceAndCrashTimeAtOnce() throws Exception {
        long before = System.currentTimeMillis();
        // No flush or wait follows, so the crashlog logger is expected to write its file during
        // this call.
        LoggerFactory.getLoggerByName("crashlog").errorThrowable("boom", new IllegalStateException("bad state"));

        File[] files = new File(LogConfig.getLogDir()).listFiles((d, name) -> name.startsWith("crashlog_"));
        String text = new String(Files.readAllBytes(files[0].toPath()));
        // The first line is "ERROR - boom crashed time" with a full-width colon and a timestamp
        // running up to the first newline. The stack trace follows.
        assertTrue(text.startsWith("ERROR - boom crashed time："));
        assertTrue(text.contains("java.lang.IllegalStateException: bad state"));
        String stamp = text.substring(text.indexOf('：') + 1, text.indexOf('\n'));
        // The timestamp is parsed in the local time zone with second precision and must fall
        // within 5 s of the test's start.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp).getTime();
        assertTrue(Math.abs(at - before) < 5000);
    }

    @Test
    public void fieldMethodsFormatKeyValuePairs() {
        // The first argument goes in brackets and the second after a dash. Then each key/value
        // pair becomes [key:value]. The pair whose value is null and the unpaired trailing "x" add
        // nothing, giving "[login]-done-[id:7]".
        LoggerFactory.getLogger("fields-test").infoFields("login", "done", "id", 7, "name", null, "x");
        assertEquals("INFO - [login]-done-[id:7]\n", ShadowLog.getLogsForTag("fields-test").get(0).msg);
        LoggerFactory.getLogger("fields-test").debugFields("push", "shown");
        // Index 1 because both calls log under the same tag; with no pairs, only "[push]-shown"
        // remains.
        assertEquals("DEBUG - [push]-shown\n", ShadowLog.getLogsForTag("fields-test").get(1).msg);
    }
}
