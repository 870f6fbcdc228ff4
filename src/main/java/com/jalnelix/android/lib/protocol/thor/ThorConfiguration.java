/*
 * Holds the client's settings in one object whose values cannot change after it is built, because
 * it has no setters. Callers get a Builder from newBuilder(), chain its setter calls, and call
 * build(), which copies the builder's current values into a new ThorConfiguration. The Builder has
 * its own defaults: online environment, channel V1, FASTJSON, httpdns on and encryption on.
 * Settings with no default stay null or false. No method checks values, ranges or required fields,
 * so any check must happen wherever the configuration is read.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.protocol.thor.config.ThorAPM;
import com.jalnelix.android.lib.protocol.thor.config.ThorChannel;
import com.jalnelix.android.lib.protocol.thor.config.ThorEnvironment;
import com.jalnelix.android.lib.protocol.thor.config.ThorJSON;
import com.jalnelix.android.lib.protocol.thor.config.ThorLocate;

/**
 * The fields are not final, but nothing outside the constructor writes them, so an instance never
 * changes after construction.
 */
public final class ThorConfiguration {

    private boolean debug;
    /**
     * The int settings hold codes such as those in ThorEnvironment, ThorChannel, ThorJSON, ThorAPM
     * and ThorLocate; they are stored as given, with no range check.
     */
    private int env;
    private int channel;
    private int json;
    /**
     * login has no named constant here; the builder's default is the literal 2.
     */
    private int login;
    private int apm;
    private int locate;
    private boolean httpdns;
    private boolean disableH2;
    private String thorClient;
    /**
     * The app identity and key strings have no builder default, so each getter returns null unless
     * the matching builder method was called.
     */
    private String appId;
    private String appAlias;
    private String appKey;
    private String appSecret;
    private String encryptKey;
    private String hashKey;
    private boolean encrypt;
    /**
     * Handlers, provider and loader are stored by reference; the same objects the caller passed in
     * are shared with every configuration built from that builder.
     */
    private ThorAccountErrorHandler accountHandler;
    private ThorRedirectHandler redirectHandler;
    private ThorApkProvider apkProvider;
    private ThorLibraryLoader libraryLoader;
    private ThorDiagnosticsHandler diagnosticsHandler;
    /**
     * These three permission strings are null unless set through the builder's set-prefixed
     * methods.
     */
    private String permissionsKey;
    private String grantedState;
    private String refuseState;

    /**
     * Copies every builder field one for one; a field added to both classes but left out here
     * would silently keep its Java default.
     */
    private ThorConfiguration(Builder builder) {
        this.env = builder.env;
        this.channel = builder.channel;
        this.json = builder.json;
        this.debug = builder.debug;
        this.login = builder.login;
        this.apm = builder.apm;
        this.locate = builder.locate;
        this.httpdns = builder.httpdns;
        this.disableH2 = builder.disableH2;
        this.thorClient = builder.thorClient;
        this.appId = builder.appId;
        this.appAlias = builder.appAlias;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.encryptKey = builder.encryptKey;
        this.hashKey = builder.hashKey;
        this.encrypt = builder.encrypt;
        this.accountHandler = builder.accountHandler;
        this.redirectHandler = builder.redirectHandler;
        this.apkProvider = builder.apkProvider;
        this.libraryLoader = builder.libraryLoader;
        this.diagnosticsHandler = builder.diagnosticsHandler;
        this.permissionsKey = builder.permissionsKey;
        this.grantedState = builder.grantedState;
        this.refuseState = builder.refuseState;
    }

    /**
     * Builder's constructor is private, so this is the only way to start building a configuration.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public int getChannel() {
        return channel;
    }

    public int getJson() {
        return json;
    }

    public int getLogin() {
        return login;
    }

    public int getApm() {
        return apm;
    }

    public int getLocate() {
        return locate;
    }

    public boolean isHttpdns() {
        return httpdns;
    }

    public boolean isDisableH2() {
        return disableH2;
    }

    public String getThorClient() {
        return thorClient;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppAlias() {
        return appAlias;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public ThorAccountErrorHandler getAccountHandler() {
        return accountHandler;
    }

    public ThorRedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public ThorApkProvider getApkProvider() {
        return apkProvider;
    }

    public ThorLibraryLoader getLibraryLoader() {
        return libraryLoader;
    }

    public ThorDiagnosticsHandler getDiagnosticsHandler() {
        return diagnosticsHandler;
    }

    public String getPermissionsKey() {
        return permissionsKey;
    }

    public String getRefuseState() {
        return refuseState;
    }

    public String getGrantedState() {
        return grantedState;
    }

    /**
     * Each setter stores its argument and returns this same builder, so calls chain and a later
     * call to the same setter overwrites an earlier one.
     */
    public static final class Builder {
        private boolean debug = false;
        private int env = ThorEnvironment.ONLINE;
        private int channel = ThorChannel.V1;
        private int json = ThorJSON.FASTJSON;
        /**
         * Unlike the neighbouring defaults, this one uses a bare number rather than a constant.
         */
        private int login = 2;
        private int apm = ThorAPM.HANGZHOU;
        private int locate = ThorLocate.TENCENT;
        /**
         * httpdns starts true and disableH2 starts false, so both must be changed explicitly to
         * turn httpdns off or to set the disable flag.
         */
        private boolean httpdns = true;
        private boolean disableH2 = false;
        /**
         * The client name defaults to "cronet"; thorClient(null) replaces it with null, since
         * nothing checks the argument.
         */
        private String thorClient = "cronet";
        private String appId;
        private String appAlias;
        private String appKey;
        private String appSecret;
        private String encryptKey;
        private String hashKey;
        /**
         * encrypt defaults to true even though encryptKey and hashKey default to null, so turning
         * encryption on does not by itself supply the keys.
         */
        private boolean encrypt = true;
        private ThorAccountErrorHandler accountHandler;
        private ThorRedirectHandler redirectHandler;
        private ThorApkProvider apkProvider;
        private ThorLibraryLoader libraryLoader;
        private ThorDiagnosticsHandler diagnosticsHandler;
        private String permissionsKey;
        private String grantedState;
        private String refuseState;

        private Builder() {
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appAlias(String appAlias) {
            this.appAlias = appAlias;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder encryptKey(String encryptKey) {
            this.encryptKey = encryptKey;
            return this;
        }

        public Builder hashKey(String hashKey) {
            this.hashKey = hashKey;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        /**
         * Any int is accepted; for example env(99) is stored and returned by getEnv() unchanged.
         */
        public Builder env(int env) {
            this.env = env;
            return this;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder json(int json) {
            this.json = json;
            return this;
        }

        public Builder login(int login) {
            this.login = login;
            return this;
        }

        public Builder apm(int apm) {
            this.apm = apm;
            return this;
        }

        public Builder locate(int locate) {
            this.locate = locate;
            return this;
        }

        public Builder httpdns(boolean httpdns) {
            this.httpdns = httpdns;
            return this;
        }

        /**
         * A true argument is stored as disableH2 = true; the parameter name h2 does not invert the
         * meaning.
         */
        public Builder disableH2(boolean h2) {
            this.disableH2 = h2;
            return this;
        }

        public Builder thorClient(String thorClient) {
            this.thorClient = thorClient;
            return this;
        }

        public Builder accountHandler(ThorAccountErrorHandler handler) {
            this.accountHandler = handler;
            return this;
        }

        public Builder redirectHandler(ThorRedirectHandler handler) {
            this.redirectHandler = handler;
            return this;
        }

        public Builder apkProvider(ThorApkProvider provider) {
            this.apkProvider = provider;
            return this;
        }

        public Builder libraryLoader(ThorLibraryLoader libraryLoader) {
            this.libraryLoader = libraryLoader;
            return this;
        }

        public Builder diagnosticsHandler(ThorDiagnosticsHandler handler) {
            this.diagnosticsHandler = handler;
            return this;
        }

        /**
         * Despite the set prefix, this behaves like the other fluent setters and returns the
         * builder.
         */
        public Builder setPermissionsKey(String permissionsKey) {
            this.permissionsKey = permissionsKey;
            return this;
        }

        public Builder setRefuseState(String refuseState) {
            this.refuseState = refuseState;
            return this;
        }

        public Builder setGrantedState(String grantedState) {
            this.grantedState = grantedState;
            return this;
        }

        /**
         * May be called repeatedly; each call takes a snapshot, so builder changes made afterwards
         * do not affect configurations already built.
         */
        public ThorConfiguration build() {
            return new ThorConfiguration(this);
        }
    }
}
