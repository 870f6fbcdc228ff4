/*
 * Turns push payloads and inner or outer link URLs into a page jump. Each entry point hands its
 * URL to parseTarget, which asks BridgeUrlParser for a BridgeMessage and keeps only "page" or
 * "service" modules as a JumpTarget. dispatchJump then opens that path through PageRouter on
 * WDLiveApp.WDLiveAppContext. A user who is not logged in gets the login entry page instead, and
 * the target is not kept. The jump source decides the intent flags.
 */
package com.peltevan.direct.businessbase.jump;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.network.NetworkUtil;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.model.BridgeMessage;
import com.qualator.lib.wdjsbridge.core.BridgeUrlParser;

import java.util.Map;

@Export
public final class JumpRouter {
    private static final Logger LOG = LoggerFactory.getLogger("jump");

    public static void openFromPush(Context context, String routerData) {
        if (TextUtils.isEmpty(routerData))
            return;

        // The payload must be a JSON object whose "route_data" field holds the bridge URL; a
        // missing field leaves url null for parseTarget.
        JSONObject jsonObject = JSON.parseObject(routerData);
        Map<?, ?> params = NetworkUtil.toMap(jsonObject);
        String url = (String) params.get("route_data");

        JumpTarget target = parseTarget(url);
        if (target != null) {
            dispatchJump(target, MTJumpFrom.PUSH);
        }
    }

    public static void openFromInnerLink(String url) {
        JumpTarget target = parseTarget(url);
        if (target != null) {
            dispatchJump(target, MTJumpFrom.INNER_LINKER);
        }
    }

    public static void openFromOuterLink(String url) {
        JumpTarget target = parseTarget(url);
        if (target != null) {
            dispatchJump(target, MTJumpFrom.OUTER_LINKER);
        }
    }

    private static void dispatchJump(JumpTarget target, MTJumpFrom jumpFrom) {
        startActivityForJump(target.getPath(), target.getBundle(), jumpFrom);
    }

    private static void startActivityForJump(String name, Bundle bundle, MTJumpFrom jumpFrom) {
        LOG.debug("jumpFrom" + ":" + jumpFrom);
        // The login check comes after parsing, so a URL that yields no target never opens the
        // login page.
        if (!AppConfig.isLoggedIn()) {
            PageRouter.open(WDLiveApp.WDLiveAppContext, "MTLiveLoginEntracePage");
            return;
        }
        // Inner links open with FLAG_ACTIVITY_NEW_TASK only; push and outer links add
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (MTJumpFrom.INNER_LINKER.getValue().equals(jumpFrom.getValue())) {
            PageRouter.open(WDLiveApp.WDLiveAppContext, name, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            PageRouter.open(WDLiveApp.WDLiveAppContext, name, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    private static JumpTarget parseTarget(String url) {
        BridgeMessage message = BridgeUrlParser.parseBridgeUrl(url, "kdapp", "kdmitao", "kdbridge");
        if (message == null) {
            return null;
        }

        // isValidRoute returns true for any path, so every "page" message passes, as does every
        // "service" one; other modules give null.
        if (("page".equals(message.module) && isValidRoute(message.identifier)) || "service".equals(message.module)) {
            JumpTarget target = new JumpTarget();
            target.setPath(message.identifier);
            // The param is serialised and reparsed with fastjson before conversion; a null param
            // passes null to toBundle.
            target.setBundle(NetworkUtil.toBundle(message.param != null ? JSON.parseObject(message.param.toString()) : null));
            target.setType(message.module);
            return target;
        }
        return null;
    }

    public static boolean isValidRoute(String path) {
        return true;
    }
}
