/*
 * Receives bridge parameter maps through the Tracker interface and is installed as the bridge's
 * tracker by JsBridgeInterceptor; it keeps one shared class-level logger.
 */
package com.peltevan.direct.businessbase.webview.handler;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.lib.wdjsbridge.track.Tracker;

import java.util.Map;

public class BridgeParamsLogger implements Tracker {

  private static Logger logger = LoggerFactory.getLogger(BridgeParamsLogger.class);

  @Override
  public void track(Map<String, String> params) {
    if (params != null && params.isEmpty()) {

    }
  }
}
