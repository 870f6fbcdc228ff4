/*
 * Forwards info and error messages to one shared logger under the tag "channel".
 */
package com.peltevan.direct.library.channel;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * The channel's log.
 */
public class ChannelLog {

    private static final Logger logger = LoggerFactory.getLogger("channel");

    public static void info(String message) {
        logger.info(message);
    }

    public static void error(String message) {
        logger.error(message);
    }
}
