/*
 * Callback that ReportBuilder.build hands its payload to, so the caller can change any payload
 * field just before it is turned into JSON.
 */
package com.jalnelix.android.lib.ut.device;

/**
 * @desc PayloadFiller
 */

public interface PayloadFiller {
    void fill(ReportBuilder.ReportPayload payload);
}
