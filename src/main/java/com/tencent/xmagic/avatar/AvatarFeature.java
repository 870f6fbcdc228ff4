package com.tencent.xmagic.avatar;

import java.util.Map;

/**
 * 3d特征数据
 */
public class AvatarFeature {
    // 特征索引
    public int feature;

    // 表情名称
    public String id;

    // 特征值
    public Map<String, Float> values;
}
