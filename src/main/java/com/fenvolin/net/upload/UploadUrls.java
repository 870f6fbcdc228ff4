/*
 * Mutable static upload endpoints; each media type copies its URL at construction, so later edits
 * miss existing instances.
 */
package com.fenvolin.net.upload;

/**
 * 上传地址的集合
 */
public class UploadUrls {

	public static String imageUploadUrl = "https://upload.market.example/image";
	
	public static String gifUploadUrl = "https://media.api.market.example/upload/v2/direct?scope=wddecorate&fileType=image";
	
	public static String audioUploadUrl = "https://upload.market.example/audio";
}
