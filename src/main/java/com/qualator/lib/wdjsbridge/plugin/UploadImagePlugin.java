/*
 * Handles the uploadImage bridge action: it reads upload settings from control, optional
 * compression limits from compress and an image source from data, then uploads a decoded base64
 * image or one or more local files through WDUpload while a horizontal progress dialog is shown.
 * The callback, parsed settings, pending files and dialog are instance fields set by execute and
 * read later by the asynchronous upload callbacks, so a new call replaces them. Successes are sent
 * as JSON with a result array; failures use the same shape on a "failed" event. When any
 * compression limit is non-zero, the inner ImageCompressor makes a JPEG copy of each file before
 * upload.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.protocol.upload.FileTransformer;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;
import com.qualator.lib.wdjsbridge.contract.JsCallback;
import com.qualator.lib.wdjsbridge.contract.JsHandler;
import com.qualator.lib.wdjsbridge.util.Base64FileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS uploadImage方法
 * uploadImage(control, compress, data)
 *
 */
@SuppressWarnings("ALL")
public class UploadImagePlugin extends BasePlugin {

    /**
     * Kept from the latest execute call so the asynchronous upload callbacks can reply to the
     * page.
     */
    private JsHandler callback;

    private String scope;
    private UploadFileType fileType;
    private boolean forceUnAdjust, forcePrivate;
    /**
     * Compression limits: size in kilobytes, scaled to bytes in ImageCompressor, with width and
     * height passed to the JPEG options as they are; all three zero means no compression.
     */
    private int maxSize, maxWidth, maxHeight;
    /**
     * Filled by parseSource from data.images and emptied at the start of each parse.
     */
    private List<File> pendingFiles = new ArrayList<>();
    /**
     * Created anew by each execute that passes validation; each path after that dismisses it,
     * through the finish callbacks, the empty-file branch or a base64 decode failure.
     */
    private ProgressDialog progressDialog;

    public UploadImagePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("uploadImage");
        return list;
    }

    @Override
    public void execute(String action, JSONObject actionData, JsHandler callback) {
        // Stored before validation so that sendError below can reach the page.
        this.callback = callback;
        // 解析参数
        JSONObject control = actionData.optJSONObject("control");
        JSONObject compress = actionData.optJSONObject("compress");
        JSONObject data = actionData.optJSONObject("data");
        // control参数
        if (parseControl(control) == false) {
            sendError(-500001, "scope can not be null");
            return;
        }
        // compress参数
        parseCompress(compress);
        // 显示loading
        progressDialog = new ProgressDialog(getActivity());
        // Horizontal style because the progress listeners set max and progress in bytes.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        //处理上传结果
        int type = parseSource(data);
        if (type == 1) {
            // base64
            String base64 = data.optString("base64");
            uploadBase64(base64);
        } else {
            // local file
            uploadFiles();
        }
    }

    private void uploadFiles() {
        FileTransformer transformer = null;
        // A compress object without size still gives maxSize 200 from the default, so even {}
        // turns compression on with a 204800-byte limit.
        if (maxSize != 0 || maxWidth != 0 || maxHeight != 0) {
            transformer = new ImageCompressor(getContext(), maxSize, maxWidth, maxHeight);
        }
        // One file goes through the single-file callback and two or more through one batch
        // request; both report success through reportResults.
        if (pendingFiles.size() == 1) {
            WDUploadRequest request = createSingleRequest(scope, fileType, pendingFiles.get(0), forceUnAdjust, forcePrivate, transformer);
            WDUpload.getInstance().uploadAsync(request);
        } else if (pendingFiles.size() > 1) {
            WDUploadRequest request = createBatchRequest(scope, fileType, pendingFiles, forceUnAdjust, forcePrivate, transformer);
            WDUpload.getInstance().uploadBatchAsync(request);
        } else {
            progressDialog.dismiss();
        }
    }

    private WDUploadRequest createBatchRequest(String scope, UploadFileType fileType, List<File> wantUploadFiles, boolean forceUnAdjust, boolean forcePrivate, FileTransformer transformer) {
        WDUploadRequest request = WDUpload.getInstance().createRequest();
        // Callbacks are delivered on the UI thread, which the progress dialog updates in these
        // listeners rely on.
        request.context(getContext())
                .scope(scope)
                .fileType(fileType)
                .forceUnAdjust(forceUnAdjust)
                .forcePrivate(forcePrivate)
                .callbackOnUI(true)
                .files(wantUploadFiles)
                .transformer(transformer)
                .batchCallback(new WDUploadBatchCallback() {
                    @Override
                    public void onBatchSuccess(List<File> uploaded, List<UploadResult> result) {
                        // All batch results go back in one sendJson call as {"result":[...]}.
                        reportResults(result);
                        for (UploadResult ur : result) {
                            Log.e("UploadImagePlugin", "cdn url:" + ur.getUrl());
                        }
                    }

                    @Override
                    public void onBatchError(List<File> errorFiles, File currentFile, UploadException exception) {
                        // A failure sends one "failed" event carrying this exception; dismissing
                        // the dialog is left to onBatchFinish.
                        sendUploadError(exception);
                    }

                    @Override
                    public void onBatchFinish(List<File> allFiles) {
                        progressDialog.dismiss();
                    }
                }).progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long uploadedLength, long totalLength, float percentFormat) {
                        // Both lengths are cast to int, so a total above Integer.MAX_VALUE bytes
                        // (about 2 GB) wraps to a wrong value.
                        progressDialog.setMax((int) totalLength);
                        progressDialog.setProgress((int) uploadedLength);
                        //上传过程的进度回调
                        Log.e("UploadImagePlugin", "uploadedLength" + uploadedLength + " totalLength:" + totalLength + " percent:" + percentFormat);
                    }
                });
        return request;
    }

    private WDUploadRequest createSingleRequest(String scope, UploadFileType fileType, File wantUploadFile, boolean forceUnAdjust, boolean forcePrivate, FileTransformer transformer) {
        WDUploadRequest request = WDUpload.getInstance().createRequest();
        request.context(getContext())
                .scope(scope)
                .fileType(fileType)
                .forceUnAdjust(forceUnAdjust)
                .forcePrivate(forcePrivate)
                .callbackOnUI(true)
                .file(wantUploadFile)
                .transformer(transformer)
                .callback(new WDUploadCallback() {
                    @Override
                    public void onSuccess(File file, UploadResult result) {
                        // The single result is wrapped in a list so the page sees the same
                        // {"result":[...]} shape as a batch.
                        List<UploadResult> list = new ArrayList<>();
                        list.add(result);
                        reportResults(list);
                        Log.e("UploadImagePlugin", "cdn url:" + result.getUrl());
                    }

                    @Override
                    public void onError(File file, UploadException exception) {
                        sendUploadError(exception);
                    }

                    @Override
                    public void onFinish(File file) {
                        progressDialog.dismiss();
                    }
                })
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long uploadedLength, long totalLength, float percentFormat) {
                        progressDialog.setMax((int) totalLength);
                        progressDialog.setProgress((int) uploadedLength);
                        //上传过程的进度回调
                        Log.e("UploadImagePlugin", "uploadedLength" + uploadedLength + " totalLength:" + totalLength + " percent:" + percentFormat);
                    }
                });
        return request;
    }

    private boolean parseControl(JSONObject control) {
        if (control == null) {
            return false;
        }
        // optString returns an empty string for a missing key, which the next check treats as no
        // scope.
        scope = control.optString("scope");
        if (TextUtils.isEmpty(scope)) {
            return false;
        }
        if ("image".equals(control.optString("fileType"))) {
            fileType = UploadFileType.IMAGE;
        } else {
            fileType = UploadFileType.IMAGE;
        }
        // Flags are true only for the integer 1; a missing key defaults to 0, and a value of 2
        // also leaves the flag false.
        forceUnAdjust = control.optInt("unadjust", 0) == 1;
        forcePrivate = control.optInt("private", 0) == 1;
        return true;
    }

    private void parseCompress(JSONObject compress) {
        if (compress != null) {
            // size defaults to 200 kilobytes when absent, while width and height default to 0.
            maxSize = compress.optInt("size", 200);
            maxWidth = compress.optInt("width");
            maxHeight = compress.optInt("height");
        } else {
            maxSize = 0;
            maxWidth = 0;
            maxHeight = 0;
        }
    }

    /**
     * Returns 1 for base64 input and 0 for everything else, including a valid images list; callers
     * learn about local files only through pendingFiles.
     */
    private int parseSource(JSONObject data) {
        // base64 or local file
        pendingFiles.clear();
        if (data == null) {
            return 0;
        }
        String base64 = data.optString("base64");
        if (!TextUtils.isEmpty(base64)) {
            //base64 数据
            return 1;
        }
        // local file,可以选择多张图片进行批量上传
        JSONArray images = data.optJSONArray("images");
        if (images == null || images.length() <= 0) {
            return 0;
        }
        pendingFiles.clear();
        // If reading an element throws, the files added before that index stay in pendingFiles and
        // are still uploaded.
        try {
            for (int i = 0; i < images.length(); i++) {
                String path = images.getString(i);
                // Empty entries are skipped, so ["", "/a.jpg"] yields one file.
                if (!TextUtils.isEmpty(path)) {
                    if (path.startsWith("file://")) {
                        path = path.replace("file://", "");
                    }
                    pendingFiles.add(new File(path));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void uploadBase64(String base64) {
        // 图片存储在手机中为物理文件，解析Base64将其存储先并上传
        Base64FileWriter.decode(getActivity(), base64, new Base64FileWriter.Callback() {
            @Override
            public void onSuccess(String filePath) {
                FileTransformer transformer = null;
                if (maxSize != 0 || maxWidth != 0 || maxHeight != 0) {
                    transformer = new ImageCompressor(getContext(), maxSize, maxWidth, maxHeight);
                }
                WDUploadRequest request = createSingleRequest(scope, fileType, new File(filePath), forceUnAdjust, forcePrivate, transformer);
                WDUpload.getInstance().uploadAsync(request);
            }

            @Override
            public void onFailure() {
                // No upload callback will run after a decode failure, so the dialog is dismissed
                // here.
                progressDialog.dismiss();
                sendError(-500002, "base64 decode failed");
            }
        });
    }

    private void reportResults(List<UploadResult> result) {
        // Without a stored callback, results are dropped.
        if (callback == null) {
            return;
        }
        callback.sendJson(buildResultJson(result));
    }

    /**
     * Produces {"result":[{code, message, url, innerUrl, traceId}, ...]}; if building the array
     * throws, the object may lack the result key.
     */
    private JSONObject buildResultJson(List<UploadResult> result) {
        JSONObject object = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            for (UploadResult item : result) {
                items.put(resultToJson(item));
            }
            object.put("result", items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private JSONObject resultToJson(UploadResult result) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", result.getCode());
            object.put("message", result.getMessage());
            object.put("url", result.getUrl());
            object.put("innerUrl", result.getInnerUrl());
            object.put("traceId", result.getTraceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void sendError(int code, String message) {
        // Only a JsCallback can receive the "failed" event; other JsHandler types get no error
        // reply.
        if (callback instanceof JsCallback) {
            ((JsCallback) callback).sendEvent(buildErrorResult(code, message), "failed");
        }
    }

    private void sendUploadError(UploadException e) {
        if (callback instanceof JsCallback) {
            ((JsCallback) callback).sendEvent(buildUploadErrorResult(e), "failed");
        }
    }

    private JSONObject buildErrorResult(int code, String message) {
        JSONObject object = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            items.put(buildErrorObject(code, message));
            object.put("result", items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private JSONObject buildUploadErrorResult(UploadException e) {
        JSONObject object = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            items.put(exceptionToJson(e));
            object.put("result", items);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return object;
    }

    private JSONObject exceptionToJson(UploadException e) {
        if (e != null) {
            return createErrorJson(e.getCode(), e.getMessage(),
                    e.getTraceId(), e.getCurrentFile());
        }
        // A null exception becomes code 99999 with message "unknown".
        return buildErrorObject(99999, "unknown");
    }

    private JSONObject buildErrorObject(int code, String message) {
        return createErrorJson(code, message, null, null);
    }

    /**
     * Gives error items the same code, message and traceId keys as success items; org.json drops a
     * key whose value is null, so a null traceId leaves that key out.
     */
    private JSONObject createErrorJson(int code, String message, String traceId, File currentFile) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", message);
            object.put("traceId", traceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getModuleName() {
        return "WDJSBridge";
    }

    /**
     * 压缩类
     */
    public class ImageCompressor implements FileTransformer {

        private Context context;
        private int maxFileSize;
        private int maxWidth;
        private int maxHeight;

        public ImageCompressor(Context context, int maxFileSize, int maxWidth, int maxHeight) {
            this.context = context;
            // Kilobytes to bytes: size 200 gives 204800.
            this.maxFileSize = maxFileSize * 1024;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public File transform(File source) {
            CompressOptions.Builder builder = new JpegCompressOptions.Builder();
            builder.maxFileSize(maxFileSize);//最大文件大小
            builder.maxHeight(maxHeight);//设定高度
            builder.maxWidth(maxWidth);//设定宽度
            CompressRequest<File> compressRequest = CompressRequest.from(source)
                    .setCompressOptions(builder.build())//设置压缩选项
                    .setOutPath(new File(source.getParent(), generateOutputName(source)).getAbsolutePath(), true);//设置输出路径和是否覆盖
            CompressResult result = VDImageCompress.with(context)//设置上下文
                    .addRequest(compressRequest)//设置压缩请求
                    .compressSingleSync();//单个压缩
            String outPath = result.getOutputPath();
            if (!result.isSuccess() || outPath == null) {
                return source;
            }
            return new File(outPath);
        }

        @Override
        public void cleanup(File original, File transform) {
            // Deletes only a separate transformed file; when transform fell back to the source,
            // the paths match and the original is kept.
            if (transform == null) {
                return;
            }
            if (TextUtils.equals(original.getAbsolutePath(), transform.getAbsolutePath())) {
                return;
            }
            // do delete
            boolean deleteSuccessFullyForTransform = !transform.exists() || transform.delete();
            if (!deleteSuccessFullyForTransform) {
                if (!transform.delete()) {
                    transform.deleteOnExit();
                }
            }
        }

        /**
         * The name is a fixed prefix plus a random UUID with no extension, so compressions into
         * the same folder do not collide.
         */
        private String generateOutputName(File source) {
            StringBuilder builder = new StringBuilder();
            builder.append("jsbridge_compress");
            builder.append(UUID.randomUUID());
            return builder.toString();
        }
    }
}
