/*
 * Lists three image formats: JPG, WEBP and GIF.
 */
package com.fenvolin.net.upload;

/**
 * 上传图片类型
 */
public enum UploadImageType {
    
    JPG,
    
    WEBP,
    
    GIF
}
