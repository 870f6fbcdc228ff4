/*
 * Declares an exception that pairs a message with an integer return code, which the constructor
 * always sets.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

abstract class BaseGenerator {
    // 异常退出码定义
    static class TxGenerateException extends Exception {
        private int retCode = -1;
        public TxGenerateException(String s, int retCode) {
            super(s);
            this.retCode = retCode;
        }
        public int getRetCode() {
            return retCode;
        }
    }
}
