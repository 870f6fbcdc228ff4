/*
 * Extends ChromeHandler with page console messages, returning a boolean per message.
 */
package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public interface ConsoleListener extends ChromeHandler {

    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
