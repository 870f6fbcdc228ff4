package com.qualator.httpdns.provider;

import com.qualator.httpdns.model.Domain;

import java.util.List;

public interface DnsProvider {

    /**
     * @param host 需要解析的域名
     * @return 解析结果，失败时为null
     */
    List<Domain> resolve(String host);

}
