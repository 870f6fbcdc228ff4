/*
 * Queries a video's public URLs through the Thor service and turns the reply into an UploadResult
 * or one of two exceptions. A ThorException becomes an UploadException carrying its code, message
 * and error data as text. Any other Throwable, including one raised while reading the reply,
 * becomes UnsupportedThorException.
 */
package com.jalnelix.android.lib.protocol.upload;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

class ThorInvoker {

    static UploadResult queryVideo(String scope, String vid) throws UploadException, UnsupportedThorException {
        try {
            ThorResult<ThorVimgService.ThorQueryResult> result = ThorManager.getInstance().getService(ThorVimgService.class).queryVideo(scope, vid);
            UploadResult r = new UploadResult();
            ThorStatus status = result.getStatus();
            if (status != null) { // 直接设置成 200
                status.setCode(200);
            }
            ThorVimgService.ThorQueryResult data = result.getResult();
            // The status code was just forced to 200, so the result code is 200 whether or not a
            // status came back.
            r.setCode(status != null ? status.getCode() : 200);
            r.setState(0);
            r.setMessage(status != null ? status.getMessage() : "OK");
            r.setVideos(data.videos);
            r.setVideoId(vid);
            r.setUrl(r.getVideoUrl());
            // Raw data is the whole ThorResult re-serialized as compact JSON by Thor's configured
            // converter.
            r.setRawData(ThorManager.getInstance().getAdapteeManager().getJsonConverter().toUglyJSONString(result));
            return r;
        } catch (ThorException e) {
            UploadResult r = new UploadResult();
            r.setCode(e.getCode());
            r.setMessage(e.getMessage());
            r.setRawData(e.getData() != null ? e.getData().toString() : null);
            throw new UploadException(r);
        } catch (Throwable e) {
            throw new UnsupportedThorException("没有Thor依赖或Thor没有初始化，不支持Thor调用");
        }
    }

    static class UnsupportedThorException extends Exception {

        UnsupportedThorException(String message) {
            super(message);
        }

    }

}
