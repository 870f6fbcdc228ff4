/*
 * Serializable record for one queued log event, carrying its payload text plus ordering, priority
 * and storage state.
 */
package com.jalnelix.android.lib.ut.bean;

import java.io.Serializable;

public class LogEntry implements Serializable {
    public int    id;
    public int    eventId;
    /**
     * Set when the entry is created, not when it is stored or sent.
     */
    public long   timestamp    = System.currentTimeMillis();
    /**
     * Default priority when none is assigned.
     */
    public int    priority     = 100;
    public int    length;
    public int    version;
    public String log;
    /**
     * -1 means no position has been assigned yet.
     */
    public int     position      = -1;
    /**
     * Stays false for entries built in memory until code marks them as loaded from the database.
     */
    public boolean fromDatabase  = false;

    /**
     * Prints only id, eventId, timestamp, priority and log; length, version, position and
     * fromDatabase are left out.
     */
    @Override
    public String toString() {
        return "LogEntry{" +
                "id=" + id +
                ", eventId=" + eventId +
                ", timestamp=" + timestamp +
                ", priority=" + priority +
                ", log='" + log + '\'' +
                '}';
    }
}
