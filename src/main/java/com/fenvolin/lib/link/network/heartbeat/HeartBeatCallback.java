/*
 * Interface for a heartbeat's outcome: success with its elapsed time, failure, or no network.
 */
package com.fenvolin.lib.link.network.heartbeat;

interface HeartBeatCallback {
    void onHeartBeatSucceeded(long timeCost);

    void onHeartBeatFailed();

    void onNetworkUnavailable();
}
