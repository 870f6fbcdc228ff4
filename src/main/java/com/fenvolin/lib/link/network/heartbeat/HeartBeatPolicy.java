/*
 * Each getNextInterval call advances the state. ADIL goes to ACTIVE, and ACTIVE with the screen
 * off goes to ADJUSTED, which sends three successful beats at baseInterval before probing
 * curHeart. Probing raises curHeart one step per success, and SATBLE then reuses stableInterval.
 * Every reported failure returns the status to ADIL, so the next call yields 0.
 * onHeartBeatSucceeded or onHeartBeatFailed must follow each beat for the counters to move.
 */
package com.fenvolin.lib.link.network.heartbeat;

import com.fenvolin.lib.link.util.LinkLog;

/**
 * Adaptive heartbeat state machine. While the caller reports the screen off, it probes ever
 * longer intervals, then settles on the longest one that held. All state is static and shared by
 * every caller.
 */
class HeartBeatPolicy {

    //心跳状态
    private enum HBStatus{
        ACTIVE,
        ADJUSTED,
        SATBLE,
        ADIL,
    }

    //当前心跳状态
    private static HBStatus status = HBStatus.ADIL;

    //最小心跳间隔
    private static int baseInterval = 180 * 1000;
    //最大心跳间隔
    private static int maxInterval = 570 * 1000;
    //心跳探测步长
    private static int intervalStep = 60 * 1000;
    //当前心跳间隔
    private static int curHeart = baseInterval;
    //稳定心跳间隔
    private static int stableInterval = baseInterval;
    //心跳联网测试次数
    private static int netTestCount = 0;
    //在当前心跳频率联网测试失败次数
    private static int curHeartFailCount = 0;
    //在稳定心跳连续失败次数
    private static int successHeartFailCount = 0;

    public static int getBaseInterval(){
        return baseInterval;
    }

    public static int getMaxInterval(){
        return maxInterval;
    }

    public static int getIntervalStep(){
        return intervalStep;
    }

    public static boolean isActive(){
        return status == HBStatus.ACTIVE;
    }

    /**
     * Returns early when the status is already ADIL, and in that case the learned intervals and
     * counters survive.
     */
    public static void reset(){
        if (status == HBStatus.ADIL){
            return;
        }
        status = HBStatus.ADIL;
        resetState();
        logState();
    }

    public static void onHeartBeatSucceeded(){
        if (status == HBStatus.ADJUSTED){  //心跳探测状态
            //心跳间隔探测测试
            if (netTestCount < 3){
                netTestCount++;
            }else {
                //探测测试完成，保存该稳定心跳并增加一个步长
                curHeartFailCount = 0;
                // Example: at curHeart 240000 a success saves 220000 as stableInterval and moves
                // curHeart to 300000. At 180000 the result of 160000 is raised to baseInterval.
                stableInterval = curHeart - 20 * 1000;  //浮动20秒
                if (stableInterval < baseInterval){
                    stableInterval = baseInterval;
                }
                curHeart = curHeart + intervalStep;
            }
        }else if (status == HBStatus.SATBLE){  //稳定心跳状态
            successHeartFailCount = 0;
        }
        logState();
    }

    /**
     * The status drops to ADIL on every branch, and only the counters decide what is relearned.
     * curHeart is not advanced here, so the same interval is probed again.
     */
    public static void onHeartBeatFailed(){
        switch (status){
            case ADJUSTED:{ //心跳探测状态
                if (netTestCount >= 3){
                    //累计当前心跳间隔的失败次数
                    curHeartFailCount++;
                }
                break;
            }
            case SATBLE:{ //稳定心跳状态
                // Only a failure after three earlier SATBLE failures, with no SATBLE success
                // between them, clears the learned intervals.
                if (successHeartFailCount < 3){
                    successHeartFailCount++;
                }else {
                    //稳定状态累计失败超过三次，重置心跳参数
                    resetState();
                }
                break;
            }
        }
        status = HBStatus.ADIL;
        logState();
    }

    /**
     * HeartBeatTask uses this as its attempt limit: two while probing curHeart after warm-up, one
     * otherwise.
     */
    public static int getRetryTimes(){
        if (status == HBStatus.ADJUSTED && netTestCount >= 3){
            return 2;
        }
        return 1;
    }

    /**
     * The manager passes screen-on or an explicit active request here. ACTIVE returns baseInterval
     * only if the status was already ACTIVE; entering ACTIVE from another state returns 0.
     */
    public static long getNextInterval(boolean isNetworkAvailable){
        HBStatus lastStatus = status;
        updateStatus(isNetworkAvailable);
        long interval = 0;
        switch (status){
            case ACTIVE: {
                if (lastStatus == HBStatus.ACTIVE) {
                    //活跃状态下固定心跳
                    interval = baseInterval;
                }
                break;
            }
            case ADJUSTED: {
                if (netTestCount < 3){
                    //探测测试前3次用最小心跳间隔
                    interval = baseInterval;
                }else{
                    //用当前探测的心跳间隔
                    interval = curHeart;
                }
                break;
            }
            case SATBLE: {
                //用已知的稳定心跳值
                interval = stableInterval;
                break;
            }
            case ADIL: {
                //返回0，由调用方立即发送心跳
                break;
            }
        }
        return interval;
    }

    private static void updateStatus(boolean isNetworkAvailable){
        LinkLog.info("刷新心跳状态...");
        // When the caller reports the screen on, the state always forces active and warm-up
        // starts again. Learned intervals are kept.
        if (isNetworkAvailable){
            status = HBStatus.ACTIVE;
            netTestCount = 0;
            logState();
            return;
        }
        //状态流规则
        switch (status){
            case ACTIVE:{
                status = HBStatus.ADJUSTED;
                break;
            }
            case ADJUSTED:{
                if (netTestCount < 3){
                    status = HBStatus.ADJUSTED;
                }else if (curHeartFailCount >= 3 || curHeart > maxInterval){
                    status = HBStatus.SATBLE;  //超过最大心跳间隔或3次不稳定，进入稳定心跳状态
                }else {
                    status = HBStatus.ADJUSTED;  //继续探测测试下一个间隔
                }
                break;
            }
            case SATBLE:{
                status = HBStatus.SATBLE;  //一直稳定心跳
                break;
            }
            // Leaving ADIL always passes through ACTIVE first, whatever the screen state.
            case ADIL:{
                status = HBStatus.ACTIVE;
                break;
            }
        }
        logState();
    }

    private static void resetState(){
        curHeart = baseInterval;
        stableInterval = baseInterval;
        netTestCount = 0;
        curHeartFailCount = 0;
        successHeartFailCount = 0;
    }

    private static void logState(){
        LinkLog.info("当前心跳状态: " + status
                + ", curHeart: " + curHeart
                + ", netTestCount: " + netTestCount
                + ", curHeartFailCount: " + curHeartFailCount
                + ", successHeartFailCount: " + successHeartFailCount);
    }
}
