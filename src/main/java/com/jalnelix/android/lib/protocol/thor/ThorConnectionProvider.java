package com.jalnelix.android.lib.protocol.thor;

/**
 * 连接配置提供者
 */
interface ThorConnectionProvider extends ThorProtocolProvider, ThorProxyProvider, ThorRouteProvider, ThorTLSProvider {
}
