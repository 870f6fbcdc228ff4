/*
 * Serializable wrapper for one resolved address string held in a Domain's ips array.
 */
package com.qualator.httpdns.model;

import java.io.Serializable;

/**
 * Domain的Ip.
 */
public class Ip implements Serializable {
    public String ip;

    @Override
    public String toString() {
        return "Ip{" + "ip='" + ip + '\'' + '}';
    }
}
