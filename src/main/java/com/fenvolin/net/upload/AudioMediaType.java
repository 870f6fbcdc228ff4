/*
 * Describes audio uploads as AMR files: the 'voi' field names both the multipart part and the
 * reply key that holds the stored audio URL.
 */
package com.fenvolin.net.upload;

import org.json.JSONObject;

class AudioMediaType implements MediaType {

    /**
     * Copied from UploadUrls when the instance is built, so later assignments to that static field
     * do not reach this instance.
     */
    private String uploadUrl = UploadUrls.audioUploadUrl;
    
    public String getUploadUrl() {
        return uploadUrl;
    }

    public UploadResult parseResult(JSONObject obj) {
        if (null == obj) {
            return null;
        }
    
        AudioResult result = new AudioResult();
        result.audioUrl = obj.optString("voi");
        return result;
    }

    public String getFieldName() {
        return "voi";
    }

    public String getMimeType() {
        return "amr";
    }

    public String getExtension() {
        return ".amr";
    }
    
    /**
     * 音频上传结果
     */
    public static final class AudioResult implements MediaType.UploadResult {
        
        public String audioUrl;
        
        @Override
        public String toString() {
            return "audioUrl:" + audioUrl;
        }
    }

}
