/*
 * Defines what UploadSender needs to send one kind of media and to parse its reply, with shared
 * instances for images, WebP, GIF and audio.
 */
package com.fenvolin.net.upload;

import org.json.JSONObject;

/**
 * 多媒体文件类型规范
 */
interface MediaType {

    ImageMediaType IMAGE = new ImageMediaType();

    ImageMediaType WEBP = new WebpMediaType();

    ImageMediaType GIF = new GifMediaType();

    AudioMediaType AUDIO = new AudioMediaType();

    /**
     * 解析上传结果
     */
    UploadResult parseResult(JSONObject obj);

    /**
     * 获取上传Url
     */
    String getUploadUrl();

    /**
     * 获取mime类型
     */
    String getMimeType();

    /**
     * 获取后缀名
     */
    String getExtension();

    /**
     * 获取图片参数字段
     */
    String getFieldName();

    /**
     * 上传结果
     */
    interface UploadResult {
    }
}
