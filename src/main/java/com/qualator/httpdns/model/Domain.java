/*
 * Serializable model of one resolved host: its name, sp (default "unknown"), ttl, last update time
 * and resolved addresses; toString prints ips as a list, or null.
 */
package com.qualator.httpdns.model;

import java.io.Serializable;
import java.util.Arrays;

public class Domain implements Serializable {
    public String host;
    public String sp = "unknown";
    public int ttl;
    /**
     * 上次更新本domain的时间
     */
    public long lastTime;
    public Ip[] ips;

    @Override
    public String toString() {
        return "Domain{" +
                "host='" + host + '\'' +
                ", sp='" + sp + '\'' +
                ", ttl=" + ttl +
                ", lastTime=" + lastTime +
                ", ips=" + (ips != null ? Arrays.asList(ips) : null) +
                '}';
    }
}
