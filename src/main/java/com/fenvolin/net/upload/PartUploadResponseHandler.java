/*
 * Reads the JSON reply for one uploaded part and reports the outcome to a PartUploadListener,
 * keyed by the part's PartDataInfo. Transport failures go to onPartError, while successful HTTP
 * replies are read from their "result" object. GIF uploads skip status parsing and finish with the
 * media type's parsed result; other uploads are sorted by "all_succuss" and "ret_code" into
 * finished, retry, success, failed or error callbacks.
 */
package com.fenvolin.net.upload;

import app.common.net.request.RequestData;
import app.common.net.upload.MediaType;
import app.common.net.upload.PartUploadListener;
import app.common.net.upload.PartDataInfo;

import com.fenvolin.net.handler.DefaultResponseHandler;
import com.fenvolin.net.handler.JsonResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public final class PartUploadResponseHandler extends JsonResponseHandler{
    /**
     * May be null; then both callbacks only run the parent handler's logic.
     */
    public final PartUploadListener partUploadListener;
    public final boolean              isGif;
    public final PartDataInfo         partDataInfo;
    public final MediaType           mediaType;

    public PartUploadResponseHandler(final PartUploadListener partUploadListener, final boolean isGif, final PartDataInfo partDataInfo, final MediaType mediaType) {
        super();
        this.partUploadListener = partUploadListener;
        this.isGif = isGif;
        this.partDataInfo = partDataInfo;
        this.mediaType = mediaType;
    }

    @Override
    public void onFailure(final RequestData requestData, final int statusCode, final Header[] headers, final String responseString, final Throwable error) {
        super.onFailure(requestData, statusCode, headers, responseString, error);
        if (this.partUploadListener != null) {
            this.partUploadListener.onPartError(error);
        }
    }

    @Override
    public void onSuccess(final RequestData requestData, final int statusCode, final Header[] headers, final JSONObject jsonObject) {
        super.onSuccess(requestData, statusCode, headers, jsonObject);
        if (this.partUploadListener == null) {
            return;
        }
        // optJSONObject gives null when "result" is missing or is not an object.
        final JSONObject optJSONObject = jsonObject.optJSONObject("result");
        if (optJSONObject != null) {
            DefaultResponseHandler.logger.debug("receive data:[" + optJSONObject.toString() + "]");
        }
        if (this.isGif) {
            // The GIF path hands parseResult whatever was read, null included, without checking
            // ret_code.
            this.partUploadListener.onPartFinished(this.partDataInfo.id, this.mediaType.parseResult(optJSONObject));
            return;
        }
        // Non-GIF replies need a "result" object holding "ret_code"; the error text shows the
        // object or says it was empty.
        if (optJSONObject == null || !optJSONObject.has("ret_code")) {
            this.partUploadListener.onPartError(new UploadResponseError("response format error:" + ((optJSONObject == null) ? "response is empty" : optJSONObject.toString())));
            return;
        }
        // optString returns an empty string for a missing key, so an absent field matches none of
        // the codes below.
        final String retCode = optJSONObject.optString("ret_code");
        final String allSuccess = optJSONObject.optString("all_succuss");
        final String retMsg = optJSONObject.optString("ret_msg");
        // An all_succuss of "2" finishes the part with the parsed result whatever ret_code says.
        if ("2".equals(allSuccess)) {
            this.partUploadListener.onPartFinished(this.partDataInfo.id, this.mediaType.parseResult(optJSONObject));
            return;
        }
        if ("3".equals(allSuccess)) {
            // No return here: with all_succuss "3" and ret_code "4", onPartRetry is followed by
            // onPartFailed.
            this.partUploadListener.onPartRetry(this.partDataInfo);
        }
        if ("0".equals(retCode)) {
            this.partUploadListener.onPartSuccess(this.partDataInfo);
            return;
        }
        if ("4".equals(retCode)) {
            this.partUploadListener.onPartFailed(this.partDataInfo);
            return;
        }
        // Any other ret_code, such as "1", reports an error carrying ret_msg.
        this.partUploadListener.onPartError(new UploadResponseError(retMsg));
    }
}
