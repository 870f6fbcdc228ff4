package com.fenvolin.lib.push;

import java.util.List;
import java.util.Map;

/**
 * Token上报的统一接口，在PushManager中通过 {@link PushConfig}来设置，并在 {@link PushManager#init(List, PushConfig)}中使用。
 * <p>
 * 在需要上报token时，会回调此类的 {@link TokenReportDelegate#reportToken(List, TokenReportCallback, Map)}方法
 */
public interface TokenReportDelegate {
    /**
     * 待上报的具体实现，各应用可根据后台协议来进行对接
     *
     * @param tokens         需要上报的token
     * @param tokenCallback  用于执行上报成功或失败的回调
     * @param extraFlowInfos 供使用方提供一些额外的键值对，如用户信息等
     */
    void reportToken(List<PushToken> tokens, TokenReportCallback tokenCallback, Map<String, String> extraFlowInfos);

}
