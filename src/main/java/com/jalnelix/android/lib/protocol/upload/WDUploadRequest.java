package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import com.jalnelix.android.lib.client.core.HttpClient;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface WDUploadRequest {
    /**
     * 设置请求的tag信息
     *
     * @param tag tag
     * @return request
     */
    WDUploadRequest tag(final String tag);

    /**
     * 请求的scope，用于服务器区分上传使用方
     *
     * @param scope scope
     * @return request
     */
    WDUploadRequest scope(final String scope);

    /**
     * 设置上传文件
     *
     * @param file file
     * @return request
     */
    WDUploadRequest file(final File file);

    /**
     * 设置上传的多个文件
     *
     * @param files files
     * @return request
     */
    WDUploadRequest files(final List<File> files);

    /**
     * 上传分场景，由服务端区分并返回结果
     *
     * @param uploadFileType fileType
     * @return request
     */
    WDUploadRequest fileType(final UploadFileType uploadFileType);

    /**
     * 文件预处理策略
     *
     * @param transformer 文件预处理回调接口
     * @return request
     */
    WDUploadRequest transformer(final FileTransformer transformer);

    /**
     * 设置上传策略
     *
     * @param uploadPolicy policy
     * @return request
     */
    WDUploadRequest policy(final UploadPolicy uploadPolicy);

    /**
     * 上传进度回调
     *
     * @param listener 进度回调接口
     * @return request
     */
    WDUploadRequest progress(final WDUploadProgressListener listener);

    /**
     * 上传结果回调
     *
     * @param callback 结果回调
     * @return request
     */
    WDUploadRequest callback(final WDUploadCallback callback);

    /**
     * 上传结果回调
     *
     * @param callback 结果回调
     * @return request
     */
    WDUploadRequest batchCallback(final WDUploadBatchCallback callback);

    /**
     * 在当前线程同步回调
     *
     * @param callback true, 回调会在当前线程，否则在UI线程
     * @return request
     */
    WDUploadRequest callbackWhenSync(boolean callback);

    /**
     * 在当前线程同步回调
     *
     * @param callback true, 回调会在当前线程，否则在UI线程
     * @return request
     */
    WDUploadRequest callbackBatchWhenSync(boolean callback);

    /**
     * 主线程的强制回调
     *
     * @param callbackOnUI true, 强制在主线程中回调
     * @return request
     */
    WDUploadRequest callbackOnUI(boolean callbackOnUI);

    /**
     * 强制图片不进行智能裁剪
     *
     * @param forceUnAdjust true, 不进行智能裁剪
     * @return request
     */
    WDUploadRequest forceUnAdjust(boolean forceUnAdjust);

    /**
     * 设置cdn图片私有空间
     *
     * @param isPrivate 是否强制使用私有空间
     * @return request
     */
    WDUploadRequest forcePrivate(boolean isPrivate);

    /**
     * 设置cdn图片是否启动https
     *
     * @param https 是否启用https
     * @return request
     */
    WDUploadRequest https(boolean https);

    /**
     * 获取上传结果时，是否强制登录
     *
     * @param forceLogin true, 强制登录
     * @return request
     */
    WDUploadRequest forceLogin(boolean forceLogin);

    /**
     * 扩展参数
     *
     * @param extraParams 扩展参数
     * @return request
     */
    WDUploadRequest extraParams(Map<String, String> extraParams);

    /**
     * 设置HttpClient
     *
     * @param internalHttpClient httpClient
     * @return request
     */
    WDUploadRequest httpClient(HttpClient internalHttpClient);

    /**
     * 使用Cronet发送请求
     *
     * @param context context
     * @return request
     */
    WDUploadRequest useCronet(Context context);

    /**
     * 使用HttpURLConnection发送请求
     *
     * @param context context
     * @return request
     */
    WDUploadRequest useHttpUrlConnection(Context context);

    /**
     * 使用OkHttp发送请求
     *
     * @param context context
     * @return request
     */
    WDUploadRequest useOkHttp(Context context);

    /**
     * 上下文
     *
     * @param context context
     * @return request
     */
    WDUploadRequest context(Context context);
}
