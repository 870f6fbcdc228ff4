package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.ut.bean.Page;

import java.util.HashMap;

/**
 * 动态更新页面属性的接口
 *
 * <p>例子：
 * <pre>
 * PagePropertyBuilder builder = new PagePropertyBuilder() {
 *     &#064;Override
 *    public HashMap<String, String> buildProperties(Page page, String properties) {
 *        return null;
 *     }
 * };
 * </pre>
 */

public interface PagePropertyBuilder {
    /**
     * 事件回调接口
     *
     * @param page       页面信息
     * @param properties 属性信息
     * @return 页面属性
     */
    HashMap<String, String> buildProperties(Page page, String properties);
}
