/*
 * Describes the default image upload: parts go under the 'img' field with a '.jpg' extension, and
 * the reply's 'big' and 'small' keys fill an ImageResult.
 */
package com.fenvolin.net.upload;

import org.json.JSONObject;

class ImageMediaType implements MediaType {
    
	/**
	 * Copied from UploadUrls at construction; GifMediaType keeps its own field and getter for its
	 * URL.
	 */
	private String uploadUrl = UploadUrls.imageUploadUrl;
	
    public String getUploadUrl() {
        return uploadUrl;
    }
    
    public UploadResult parseResult(JSONObject obj) {
        if (null == obj) {
            return null;
        } 
        
        ImageResult result = new ImageResult();
        result.bigUrl = obj.optString("big");
        result.smallUrl = obj.optString("small");
        return result;
    }
    
    /**
     * 图片上传结果
     */
    public static final class ImageResult implements MediaType.UploadResult {
        public String bigUrl;
        
        public String smallUrl;
        
        @Override
        public String toString() {
            return "bigUrl:" + bigUrl + " smallUrl:" + smallUrl;
        }
    }

    public String getMimeType() {
        // UploadSender uses this string as the content type of in-memory block parts.
        return "image/png, image/jpeg";
    }
    
    public String getFieldName() {
        return "img";
    }

    public String getExtension() {
        return ".jpg";
    }
    
}
