package com.jalnelix.android.lib.protocol.thor;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int keep_cronet_api = 0x7f0f0001;

        private raw() {
        }
    }
}
