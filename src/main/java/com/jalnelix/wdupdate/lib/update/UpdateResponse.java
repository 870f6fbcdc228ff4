/*
 * Serializable value object that holds what an update check returns: prompt text, full APK
 * download data with its MD5, and optional incremental patch data. All fields are public and set
 * directly. The empty constructor leaves strings null and numbers zero. mockData builds a
 * ready-made instance, so the update flow can be exercised without a server.
 */
package com.jalnelix.wdupdate.lib.update;

import java.io.Serializable;

/**
 * 检查更新返回的信息
 */
public class UpdateResponse implements Serializable {
    public int updateType;              //更新类型：1提示用户更新，2用户必须得更
    public String title;                //新版本标题
    public String description;          //更新提示内容
    public String versionName;          //apk 版本名
    public long apkSize;                //文件大小字节单位
    public String apkUrl;               //apk下载链接
    public String imgUrl;               //图片链接
    public String md5;                  //提供更新md5

    /*为增量更新添加*/
    public String patchUrl;             //差异包下载链接
    /**
     * Held as a String, unlike the long apkSize.
     */
    public String patchSize;            //差异包大小
    public String patchMd5;             //差异包 md5
    public String patchSourceMd5;      //生成差异包的源 apk md5值

    public UpdateResponse() {

    }


    @Override
    public String toString() {
        return "UpdateResponse{" +
                "updateType=" + updateType +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", versionName='" + versionName + '\'' +
                ", apkSize=" + apkSize +
                ", apkUrl='" + apkUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", md5='" + md5 + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchSize='" + patchSize + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchSourceMd5='" + patchSourceMd5 + '\'' +
                '}';
    }

    /**
     * Builds a sample response. force gives updateType 2 (mandatory) and otherwise 1. isPatch also
     * fills patchUrl and patchMd5, so the incremental path can be tried. patchSize,
     * patchSourceMd5, apkSize and imgUrl are never set, so apkSize stays 0.
     */
    public static UpdateResponse mockData(boolean force, boolean isPatch) {


        UpdateResponse response = new UpdateResponse();

        response.title = "测试测试";
        response.versionName = "3.2.0";
        response.updateType = force ? 2 : 1;
        response.apkUrl = "http://cdn.example/channelapk/sample_4.9.5.apk";
        response.md5 = "174d101d6c00f51ad73f9191de38ba7c";

        //备注说明
        response.description = "1.新上新我的银行卡功能 \n" +
                "2.支持查看更多评论 \n" +
                "3.评论举报增加\"无关评论选项\"";

        if (isPatch) {
            response.patchUrl = "http://cdn.example/channelapk/sample_4.9.5_4.9.4.df";
            response.patchMd5 = "0304704bcd6e2d08b156260e335ce38a";
        }

        return response;
    }
}
