/*
 * Carries extra report parameters, a sequence value, reserve fields and a UTConfig, as public
 * fields with no logic.
 */
package com.jalnelix.android.lib.ut.bean;

import com.jalnelix.android.lib.ut.bean.config.UTConfig;

/**
 * @desc 上报参数管理
 */

public class ReportExtras {
    public String  seq;
    public String  reserve3;
    public String  reserve4;
    public String  reserves;
    public UTConfig config;

}
