/*
 * LogAppender.append drops any log for which this returns true.
 */
package com.fenvolin.log.filter;

import com.fenvolin.lib.log.LogBean;

public interface LogFilter {
    boolean accept(LogBean log);
}
