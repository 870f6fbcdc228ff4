/*
 * Holds the IPC command set. Each command crosses processes as its ordinal, so reordering the
 * constants changes what the other side receives.
 */
package com.fenvolin.lib.link;

public class LinkConstants {

    /**
     * 主进程与长链接进程之间传递的命令
     */
    public enum IPCCommand {
        PROCESS_BIND_SUCCESS,
        START_CONNECT,
        CONNECT_SUCCESS,
        CONNECT_CLOSED,
        CONNECT_ERROR_WITH_RECONNECT,
        CONNECT_FAIL,
        SEND_COMMON_DATA,
    }
}
