/*
 * Holds one fixed set of resolver settings: debug flag, environment, monitor type and JSON type.
 * Callers chain setters on the nested Builder, whose fields start at the defaults below, and
 * build() copies them once into the private constructor.
 */
package com.qualator.httpdns.core;

import com.qualator.httpdns.config.HttpDNSAPM;
import com.qualator.httpdns.config.HttpDNSEnvironment;
import com.qualator.httpdns.config.HttpDNSJSON;

public class DnsConfig {

    private boolean debugMode;
    private int env;
    private int monitorType;
    private int jsonType;

    private DnsConfig(Builder builder) {
        debugMode = builder.debug;
        env = builder.env;
        monitorType = builder.monitorType;
        jsonType = builder.jsonType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getEnv() {
        return env;
    }

    public int getMonitorType() {
        return monitorType;
    }

    public int getJsonType() {
        return jsonType;
    }

    /**
     * Each setter returns the same Builder so calls chain. build() does not reset the fields, so
     * it can be called again to produce more configs from the current values.
     */
    public static class Builder {
        private boolean debug = false;
        private int monitorType = HttpDNSAPM.HANGZHOU;
        private int jsonType = HttpDNSJSON.FASTJSON;
        private int env = HttpDNSEnvironment.ONLINE;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setMonitorType(int monitorType) {
            this.monitorType = monitorType;
            return this;
        }

        public Builder setJsonType(int jsonType) {
            this.jsonType = jsonType;
            return this;
        }

        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }
}
