/*
 * Sends one part of an upload as a multipart HTTP request and turns the JSON reply into
 * UploadDataTask's part callbacks. upload picks a body from the file on disk or from in-memory
 * block bytes, attaches the 'param' and 'public' values that buildParams builds, and lets the
 * reply's ret_code and all_succuss decide between success, part success, repeat, merge failure and
 * part failure. GIFs take a direct path whose reply is parsed at once. saveToCache writes
 * processed bytes to the app cache, and getLogger shares this class's logger.
 */
package com.fenvolin.net.upload;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.net.HttpStackProvider;
import com.fenvolin.net.NetUtils;
import com.fenvolin.net.multipart.ByteArrayPart;
import com.fenvolin.net.multipart.FilePart;
import com.fenvolin.net.multipart.MultipartBody;
import com.fenvolin.net.multipart.MultipartPart;
import com.fenvolin.net.multipart.ProgressListener;
import com.fenvolin.net.handler.JsonResponseHandler;
import com.fenvolin.net.request.NetRequest;
import com.fenvolin.net.request.MultipartRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 数据上传客户端
 */
class UploadSender {
    private static final Logger logger = LoggerFactory.getLogger("kdnet");

    /**
     * Whole-file md5 values keyed by path and length, shared by all uploads, so a file is hashed
     * once per path and size.
     */
    private static final Map<String, String> uploadCache = new ConcurrentHashMap<String, String>();

    /**
     * 上传数据
     *
     * @param context  上下文
     * @param mediaType 媒体类型
     * @param headers  自定义参数
     * @param params   参数
     * @param callback 回调函数
     */
    public static void upload(final Context context, MediaType mediaType, Map<String, String> headers,
            final UploadDataTask.PartParams params, final UploadDataTask.PartUploadCallback callback) {

        // Only media types with the '.gif' extension take the direct path.
        boolean isGif = mediaType.getExtension().equals(".gif");

        MultipartPart httpPart = null;
        // 整体上传或者gif上传使用一段式隐式上传
        if (params.splitNum == 1 || isGif) {
            // splitNum 1 or a GIF sends the file from disk; other parts send params.data under the
            // type's mime string.
            httpPart = new FilePart(mediaType.getFieldName(), new File(params.filePath));
        } else {
            // 分段式隐式上传
            httpPart = new ByteArrayPart(mediaType.getFieldName(), params.data, params.filePath, mediaType.getMimeType());
        }

        MultipartBody httpEntity = new MultipartBody();
        httpEntity.addPart(httpPart);

        // The URL comes from the media type, so GIFs go to their own endpoint.
        MultipartRequest multipartRequest = new MultipartRequest(context, mediaType.getUploadUrl(), httpEntity);
        multipartRequest.setProgressListener(new ProgressListener() {

            // Passes raw progress along with params, so the task can scale it by part position.
            public void onProgress(long percent, long total) {
                callback.onProgress(percent, total, params);
            }
        });

        // The 'param' and 'public' strings from buildParams go out as request headers.
        multipartRequest.addHeaders(buildParams(context, mediaType, headers, params));

        if (isGif) {
            // GIF requests also carry a time-based uploadId and an origin header.
            multipartRequest.addHeader("uploadId", String.valueOf(System.currentTimeMillis()));
            multipartRequest.addDefaultHeader("origin", "android.market.example");
        }

        // 发送请求
        HttpStackProvider.execute(multipartRequest, new JsonResponseHandler() {

            public void onSuccess(NetRequest request, int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(request, statusCode, headers, response);

                if (callback == null) {
                    return;
                }
                // Null when 'result' is absent or is not a JSON object.
                JSONObject result = response.optJSONObject("result");
                if (result != null) {
                    logger.debug("receive data:[" + result.toString() + "]");
                }
                if (isGif) {
                    // GIF replies skip the ret_code checks; parseResult receives result as it is,
                    // null included.
                    callback.onSuccess(params.filePath, mediaType.parseResult(result));
                    return;
                }

                if (result != null && result.has("ret_code")) {
                    String ret = result.optString("ret_code");
                    String merged = result.optString("all_succuss");
                    String msg = result.optString("ret_msg");

                    // '2' in all_succuss means every block is merged, the only case reported as
                    // whole-file success; other values leave the outcome to ret_code.
                    if ("2".equals(merged)) { // 所有块合并成功后才回调onSuccess
                        callback.onSuccess(params.filePath, mediaType.parseResult(result));
                    } else {
                        // A '3' merge failure still runs the ret_code checks below, so a part
                        // callback follows it.
                        if ("3".equals(merged)) {
                            callback.onMergeFailure(params);
                        }
                        // ret_code '0' accepts the part and '4' marks it as already received; any
                        // other code fails the part with ret_msg.
                        if ("0".equals(ret)) {
                            callback.onPartSuccess(params);
                        } else if ("4".equals(ret)) {
                            callback.onPartRepeat(params);
                        } else {
                            callback.onPartFailure(new UploadResponseError(msg));
                        }
                    }
                } else {
                    // A reply without ret_code fails the part, quoting the result text or noting
                    // that it was empty.
                    callback.onPartFailure(new UploadResponseError("response format error:"
                            + ((result == null) ? "response is empty" : result.toString())));
                }

            }

            public void onFailure(NetRequest request, int statusCode, Header[] headers, String response, Throwable error) {
                super.onFailure(request, statusCode, headers, response, error);
                if (callback == null) {
                    return;
                }
                // Transport and HTTP failures reach the task as part failures carrying the
                // handler's error.
                callback.onPartFailure(error);
            }
        }, 1);
    }

    /**
     * 构造上传参数
     *
     * @param context   上下文
     * @param mediaType 媒体类型
     * @param headers   自定义参数
     * @param params    参数
     */
    private static Map<String, String> buildParams(Context context, MediaType mediaType, Map<String, String> headers, UploadDataTask.PartParams params) {
        Map<String, String> args = new HashMap<String, String>();
        try {
            // 缓存文件的Md5值
            String md5All = null;
            File file = new File(params.filePath);

            // Key is 'path_length'; on a miss the whole file is hashed and the value stored.
            md5All = uploadCache.get(params.filePath + "_" + file.length());
            if (TextUtils.isEmpty(md5All)) {
                md5All = NetUtils.md5OfFile(new File(params.filePath));
                uploadCache.put(params.filePath + "_" + file.length(), md5All);
            }

            // 参数列表
            JSONObject json = new JSONObject();
            json.put("seq_id", params.seqId);
            // split_num goes as a string, cur_idx as a number.
            json.put("split_num", "" + params.splitNum);
            json.put("cur_idx", params.curIndex);
            json.put("md5_all", md5All);
            // Block uploads hash the block bytes; whole uploads reuse md5_all.
            json.put("md5_cur", params.data != null ? NetUtils.md5(params.data) : md5All);
            json.put("extend", mediaType.getExtension());

            // User id and session values come from the common params; when those are missing only
            // a warning is logged.
            Map<String, String> user = NetUtils.getCommonParams();
            if (user != null && user.size() > 0) {
                String userId = user.get("buy_uid");
                String wduss = user.get("wduss");
                json.put("user_id", userId);
                json.put("wduss", wduss);
            } else {
                logger.warn("can't obtain userID");
            }

            // 是否需要自定义参数
            if (headers != null) {
                // Non-empty custom entries are written last, so one keyed like seq_id replaces the
                // value set above.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        json.put(key, value);
                    }
                }
            }

            args.put("param", json.toString());

            // 获取公共参数
            args.put("public", NetUtils.toJsonObject(NetUtils.getContextParams(context)).toString());
        } catch (Exception e) {
            // The error is logged and args is returned as it stands, possibly without 'param' or
            // 'public'.
            logger.error("create part upload params error", e);
        }
        return args;
    }

    /**
     * 缓存到本地
     *
     * @param ctx  上下文
     * @param key  缓存文件名
     * @param data 数据
     * @return 缓存文件，失败时为null
     */
    static File saveToCache(Context ctx, String key, byte[] data) {
        File file = null;
        // Null or empty data writes nothing and returns null.
        if (data == null || data.length == 0) {
            return file;
        }

        FileOutputStream fos = null;
        try {
            // Named by key inside the app cache dir, replacing any file already there with that
            // name.
            file = new File(ctx.getCacheDir(), key);
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();

            file = new File(ctx.getCacheDir(), key);
        } catch (Exception e) {
            logger.error("save data to file error", e);
            file = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return file;
    }

    /**
     * 获取记录器
     */
    static Logger getLogger() {
        // UploadDataTask takes this logger, so both classes log under one name.
        return logger;
    }
}
