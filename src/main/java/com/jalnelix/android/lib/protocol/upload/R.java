package com.jalnelix.android.lib.protocol.upload;

public final class R {
    private R() {}

    public static final class raw {
        /**
         * The raw resource associated with the resource name keep_cronet_api.
         */
        public static final int keep_cronet_api = 0x7f0f0001;
        private raw() {}
    }
}
