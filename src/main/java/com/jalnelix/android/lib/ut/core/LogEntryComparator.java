package com.jalnelix.android.lib.ut.core;

import android.text.format.DateUtils;

import com.jalnelix.android.lib.ut.bean.LogEntry;

import java.util.Comparator;

/**
 * Provides us log entries comparator.
 */
public class LogEntryComparator implements Comparator {
    private LogEntryComparator(){

    }

    /**
     * Provides initial instance of the class.
     * @return instance.
     */
    public static LogEntryComparator create(){
        return new LogEntryComparator();
    }

    /**
     * Compares its two log entries for order. Returns a negative integer, zero, or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     *
     * @param first  the first object to be compared.
     * @param second the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
     */
    @Override
    public int compare(Object first, Object second) {
        return compareEntries((LogEntry) first, (LogEntry) second);
    }

    public int compareEntries(LogEntry first, LogEntry second){

        boolean firstIsToday = DateUtils.isToday(first.timestamp);
        boolean secondIsToday = DateUtils.isToday(second.timestamp);

        return firstIsToday == secondIsToday ? first.priority - second.priority
                : firstIsToday ? -1 : 1;
    }
}
