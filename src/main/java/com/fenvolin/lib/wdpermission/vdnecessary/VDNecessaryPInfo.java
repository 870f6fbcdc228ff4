/*
 * Serializable description of one required permission. isCorrect accepts it only when name, tip
 * and desc are non-empty and icon is not -1.
 */
package com.fenvolin.lib.wdpermission.vdnecessary;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 必要权限信息封装
 */
public class VDNecessaryPInfo implements Serializable{

    public String name;
    public String tip;  //弹窗文案
    public String desc;  //页面描述文案
    public int icon;  //权限icon

    /**
     * 信息是否有效
     * empty，error都视为无效
     */
    public boolean isCorrect(){
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(tip) && !TextUtils.isEmpty(desc) && icon != -1;
    }
}
