/*
 * Hands out request codes from one process-wide atomic counter: 100 first, then 101, and so on.
 */
package com.fenvolin.lib.wdpermission;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request code generator
 */
public class RequestCodeGenerator {
    private static AtomicInteger requestCounter = new AtomicInteger(100);

    public static int nextRequestCode() {
        return requestCounter.getAndIncrement();
    }
}
