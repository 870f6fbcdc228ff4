/*
 * Builds string maps of metrics for cache hits, DNS failures and server failure limits and hands
 * them to the monitor service under the httpdns tag. Each report method catches and prints any
 * Exception, so a failure while reporting does not reach the caller.
 */
package com.qualator.httpdns.core;

import com.jalnelix.android.lib.adaptee.MonitorService;

import java.util.HashMap;

public class MonitorManager {
    /**
     * Callers pass a success flag; it is stored negated under "failed" so the key keeps its
     * meaning.
     */
    public static void reportCacheHit(String host, boolean isSuccess, int costTime, String reason) {
        try {
            HookMap args = new HookMap();
            args.put("cacheHitHost", host);
            args.put("cacheHitFailReason", reason);
            args.put("cacheHitTime", String.valueOf(costTime));
            args.put("failed", String.valueOf(!isSuccess));
            args.put("argument", "args1");
            report(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tagged args2 in the argument field, against args1 for cache hits, so the two reports can be
     * told apart.
     */
    public static void reportDnsFailure(boolean isSuccess, String reason, long costTime) {
        try {
            HookMap args = new HookMap();
            args.put("dnsFailReason", reason);
            args.put("dnsTime", String.valueOf(costTime));
            args.put("failed", String.valueOf(!isSuccess));
            args.put("argument", "args2");
            report(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends failed as false and carries no argument tag.
     */
    public static void reportServerFailMax(int number) {
        try {
            HookMap args = new HookMap();
            args.put("dnsServerFailMaxCount", String.valueOf(number));
            args.put("failed", String.valueOf(false));
            report(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void report(HookMap args) {
        // getInstance creates the manager if none exists; when the adaptee manager has no monitor
        // the report is dropped silently.
        MonitorService service = HttpDNSManager.getInstance().getAdapteeManager().getMonitor();
        if (service != null) {
            service.report("httpdns", args);
        }
    }

    private static class HookMap extends HashMap<String, String> {
        @Override
        public String put(String key, String value) {
            // 半角逗号替换为全角逗号，空值存为空串
            value = value != null ? value.replaceAll(",", "，") : "";
            return super.put(key, value);
        }
    }
}
