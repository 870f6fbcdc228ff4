/*
 * Sends each library log message to two places: the logger named "link" from the shared logging
 * factory, and, when one is registered, the LogCallback held by the LinkHelper singleton. The
 * callback receives the android.util.Log priority, the tag "link" and any Throwable. The callback
 * is looked up on every call, so registering or clearing it takes effect on the next message.
 * exception is an alias that routes through error.
 */
package com.fenvolin.lib.link.util;

import android.util.Log;

import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.api.LogCallback;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class LinkLog {

    private static Logger logger = LoggerFactory.getLoggerByName("link");

    public static void debug(String msg){
        // Read before the internal logger writes, so the callback current at the start of the call
        // is the one notified.
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.debug(msg);
        if(logCallback != null){
            logCallback.log(Log.DEBUG, "link", msg, null);
        }
    }

    public static void debug(String msg, Throwable e){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        // Throwable overloads use the logger's Throwable variants and pass the same Throwable on
        // to the callback; message-only overloads pass null instead.
        logger.debugThrowable(msg, e);
        if(logCallback != null){
            logCallback.log(Log.DEBUG, "link", msg, e);
        }
    }

    public static void exception(String msg, Throwable e){
        error(msg, e);
    }

    public static void info(String msg){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.info(msg);
        if(logCallback != null){
            logCallback.log(Log.INFO, "link", msg, null);
        }
    }

    public static void warn(String msg){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.warn(msg);
        if(logCallback != null){
            logCallback.log(Log.WARN, "link", msg, null);
        }
    }

    public static void warn(String msg, Throwable e){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.warnThrowable(msg, e);
        if(logCallback != null){
            logCallback.log(Log.WARN, "link", msg, e);
        }
    }

    public static void error(String msg){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.error(msg);
        if(logCallback != null){
            logCallback.log(Log.ERROR, "link", msg, null);
        }
    }

    public static void error(String msg, Throwable e){
        LogCallback logCallback = LinkHelper.getInstance().getLogger();
        logger.errorThrowable(msg, e);
        if(logCallback != null){
            logCallback.log(Log.ERROR, "link", msg, e);
        }
    }

}
