/*
 * Keeps one list of server addresses in order by a mutable per-address weight, so that callers
 * reading the list meet lower weights first. addHost and removeHost only change the weight of an
 * address. getHosts then sorts the whole list again, using those weights, on every call.
 */
package com.fenvolin.lib.link.network.host;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description：接入层使用的LinkSelector，负责对IP进行排序
 */
public class ListServerSelector implements HostPool {

    /**
     * Held by reference and sorted in place, so any other holder of this list sees the new order
     * too.
     */
    private List<ServerAddress> servers;

    /**
     * @param list 长链接服务器地址
     */
    public ListServerSelector(List<ServerAddress> list) {
        servers = list;
    }

    /**
     * 选择器方法: 实现IP的权重管理,在这里对刚选择并发起连接的IP加了负权重。
     */
    @Override
    public void addHost(ServerAddress host) {
        // Weight -1 is below the usual weights, so on the next getHosts this address sorts to the
        // front.
        host.connectCount = 2;
        host.weight = -1;
    }

    /**
     * 选择器方法: 实现IP的权重管理,权重加一，最大到10。
     */
    @Override
    public void removeHost(ServerAddress host) {
        // Weight rises by one per call and stops at 10; a weight already above 10 is left
        // unchanged.
        if (host.weight < 10) {
            host.weight += 1;
        }
    }

    @Override
    public List<ServerAddress> getHosts() {
        // Lists of size 0 or 1, or a null list, are returned without sorting.
        if (servers != null && servers.size() > 1) {
            Collections.sort(servers, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByWeight((ServerAddress) o1,
                            (ServerAddress) o2);
                }

                public int compareByWeight(ServerAddress o1, ServerAddress o2) {
                    // Ascending order: for weights 3, -1 and 10 the result is -1, 3, 10.
                    if (o1.weight > o2.weight) {
                        return 1;
                    } else if (o1.weight < o2.weight) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        return servers;
    }
}
