/*
 * Enumerates the supported push platforms, each with an integer code, a display name and whether
 * it delivers notifications or payloads. IPushChannel implementations report one of these types,
 * and other classes key tokens, channel codes and report fields on it.
 */
package com.fenvolin.lib.push;

/**
 * 推送相关常量定义
 */
public class PushConstants {
    /**
     * 各推送平台的对应的预定义常量
     */
    public enum PushType {
        /**
         * The integer codes here are 1, 28, 4, 8, 2 and 16; GETUI and GETUI_PLUS differ in both
         * code and delivery kind.
         */
        GETUI(1, "GETUI", IPushChannel.NotifyType.TYPE_PAYLOAD),
        GETUI_PLUS(28, "GETUI_PLUS", IPushChannel.NotifyType.TYPE_NOTIFICATION),
        XIAOMI(1 << 2, "XIAOMI", IPushChannel.NotifyType.TYPE_NOTIFICATION),
        HW(1 << 3, "HW", IPushChannel.NotifyType.TYPE_PAYLOAD),
        XINGE(1 << 1, "XINGE", IPushChannel.NotifyType.TYPE_PAYLOAD),
        MZ(1 << 4, "MZ", IPushChannel.NotifyType.TYPE_NOTIFICATION);

        private int mPushType;
        private String mPushChannelName;
        private IPushChannel.NotifyType mNotifyType;

        PushType(int pushType, String pushChannelName, IPushChannel.NotifyType notifyType) {
            this.mPushType = pushType;
            this.mPushChannelName = pushChannelName;
            this.mNotifyType = notifyType;
        }

        public int getPushType(){
            return this.mPushType;
        }

        public String getPushName(){
            return this.mPushChannelName;
        }

        /**
         * True only for the TYPE_NOTIFICATION entries: GETUI_PLUS, XIAOMI and MZ.
         */
        public boolean isNotifyChannel(){
            if (mNotifyType == IPushChannel.NotifyType.TYPE_NOTIFICATION) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return this.getPushName();
        }
    }
}
