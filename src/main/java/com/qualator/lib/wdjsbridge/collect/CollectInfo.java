/*
 * Holds a plugin class together with a priority level; create and setPriority can be chained to
 * build an entry.
 */
package com.qualator.lib.wdjsbridge.collect;

import java.io.Serializable;

public class CollectInfo implements Serializable {

    public Class clazz;
    private int level;//优先级

    CollectInfo(Class clazz) {
        this.clazz = clazz;
    }

    public static CollectInfo create(Class<?> clazz) {
        return new CollectInfo(clazz);
    }

    public CollectInfo setPriority(int level) {
        this.level = level;
        return this;
    }

}
