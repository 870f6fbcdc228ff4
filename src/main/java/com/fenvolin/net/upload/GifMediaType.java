/*
 * Describes GIF uploads: they reuse the image field name and result type, but go to their own URL
 * and store one URL for both sizes.
 */
package com.fenvolin.net.upload;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class GifMediaType extends ImageMediaType {

    private String uploadUrl = UploadUrls.gifUploadUrl;
    
    public String getUploadUrl() {
        return uploadUrl;
    }

    public UploadResult parseResult(JSONObject obj) {
        if (null == obj) {
            return null;
        }
        ImageResult result = new ImageResult();
        String urlStr = obj.optString("url");
        if (!TextUtils.isEmpty(urlStr)) {
            Uri uri = Uri.parse(urlStr);
            // Rebuilds the reply URL with the https scheme and keeps host, path and query; a
            // missing or empty 'url' stays an empty string.
            urlStr = uri.buildUpon().scheme("https").build().toString();
        }
        result.bigUrl = urlStr;
        result.smallUrl = urlStr;
        return result;
    }

    public String getMimeType() {
        return "image/gif";
    }

    public String getExtension() {
        return ".gif";
    }

}
