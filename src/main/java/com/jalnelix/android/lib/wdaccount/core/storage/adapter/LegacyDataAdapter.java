package com.jalnelix.android.lib.wdaccount.core.storage.adapter;

import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse;

/**
 * 遗留数据转换
 */
public interface LegacyDataAdapter {

    /**
     * 检查是否有遗留数据（8.6.0 之前的登录数据）
     */
    boolean hasLegacyData();

    /**
     * 读取遗留登录数据，转换后保存到新的 SP 文件中
     */
    ACLoginInfo readLegacyLoginInfo();

    /**
     * 读取遗留用户信息
     */
    ACUserInfoResponse readLegacyUserInfo();

    /**
     * 清除遗留数据，仅调用 SPF.remove 方法清除
     */
    void clearLegacyData();
}
