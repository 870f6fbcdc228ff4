/*
 * Runs single-file uploads through WDUpload and turns its events into calls on the app's
 * ResultCallback and ProgressListener. createDownload fixes the upload settings, and
 * uploadInternal has createRequest build and wire a WDUploadRequest. If a FileStore is given,
 * uploadInternal attaches a transformer backed by it, then starts the upload in the background and
 * returns a handle around the request. createRequest registers each listener only when the
 * matching argument is non-null. On success it passes an UploadedFileInfo together with a flat
 * string map built from the UploadResult.
 */
package com.peltevan.direct.library.net.impl

import android.content.Context
import com.peltevan.direct.library.net.DownloadFactory
import com.peltevan.direct.library.net.FileStore
import com.peltevan.direct.library.net.ProgressListener
import com.peltevan.direct.library.net.ResultCallback
import com.peltevan.direct.library.net.Task
import com.jalnelix.android.lib.protocol.upload.FileTransformer
import com.jalnelix.android.lib.protocol.upload.UploadException
import com.jalnelix.android.lib.protocol.upload.UploadFileType
import com.jalnelix.android.lib.protocol.upload.UploadResult
import com.jalnelix.android.lib.protocol.upload.WDUpload
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class FileUploader: DownloadFactory {

    /**
     * Every upload here uses scope "peltevan", the DOC file type and no tag.
     */
    override fun createDownload(context: Context, file: File, fileStore: FileStore?, callback: ResultCallback<UploadedFileInfo>?, progressListener: ProgressListener?): Task {
        val scope = "peltevan"
        val fileType = UploadFileType.DOC
        return uploadInternal(context, scope, file, fileType, null, fileStore, callback, progressListener)
    }

    /**
     * Lets a FileStore take part in the upload: transform swaps the original file for the one the
     * store resolves, and cleanup passes both files back to the store's moveFile.
     */
    class TransformerAdapter(private val fileStore: FileStore) : FileTransformer {
        override fun transform(originalFile: File): File {
            return fileStore.resolveFile(originalFile)
        }

        override fun cleanup(originalFile: File, transformedFile: File?) {
            fileStore.moveFile(originalFile, transformedFile)
        }
    }

    /**
     * Wraps the request of a started upload so it can be returned as a Task; it declares no
     * members of its own.
     */
    class UploadHandle(private val request: WDUploadRequest) : Task

    private var started: AtomicBoolean = AtomicBoolean(false)
    private val executor = Executors.newSingleThreadExecutor()




    /**
     * Builds the request with no file list and no batch callback; any transformer is attached
     * before uploadAsync is called, so it is on the request when the upload starts.
     */
    private fun uploadInternal(context: Context, scope: String, file: File, fileType: UploadFileType, tag: String?, fileStore: FileStore?, callback: ResultCallback<UploadedFileInfo>?, progressListener: ProgressListener?): Task {
        val request: WDUploadRequest = createRequest(context, tag, scope, fileType, file, null, callback, null, progressListener)
        if (fileStore != null) {
            request.transformer(TransformerAdapter(fileStore))
        }
        // Returns at once; results arrive later only through the callbacks registered in
        // createRequest.
        WDUpload.getInstance().uploadAsync(request)
        return UploadHandle(request)
    }

    private fun createRequest(context: Context, tag: String?, scope: String, fileType: UploadFileType, file: File?,
                               files: List<File?>?,
                               callback: ResultCallback<UploadedFileInfo>?,
                               batchCallback: ResultCallback<List<UploadResult?>?>?,
                               progressListener: ProgressListener?): WDUploadRequest {
        val request: WDUploadRequest = WDUpload.getInstance().createRequest()
        // Every request asks WDUpload to deliver its callbacks on the UI thread.
        request.context(context).scope(scope).file(file).files(files).fileType(fileType).callbackOnUI(true)
        // An empty tag is treated like null and leaves the request untagged.
        if (tag != null && tag.isNotEmpty()) {
            request.tag(tag)
        }
        callback?.let {
            request.callback(object :WDUploadCallback{
                override fun onSuccess(originalFile: File, result: UploadResult) {
                    // The map is built once, before the branch, so both success paths pass the
                    // same data.
                    val resultMap = buildResultMap(result, context, scope)
                    // For VIDEO the info carries the video id and the thumbnail, with an empty
                    // string when the thumbnail is null; when videoId is null, onSuccess is not
                    // called at all.
                    if (fileType === UploadFileType.VIDEO) {
                        result.videoId?.let {  videoId ->
                            callback.onSuccess(UploadedFileInfo(originalFile, result.videoThumbnail ?: "",
                                        videoId), resultMap
                            )
                        }
                    } else {
                        // For other file types a null url likewise skips onSuccess, leaving
                        // onFinished as the only signal.
                        result.url?.let { url ->
                            callback.onSuccess(
                                UploadedFileInfo(originalFile, url),
                                resultMap
                            )
                        }
                    }
                }

                // The library's error code and message are forwarded unchanged.
                override fun onError(originalFile: File, uploadException: UploadException) {
                    callback.onFail(
                        uploadException.code,
                        uploadException.message
                    )
                }

                override fun onFinish(originalFile: File) {
                    callback.onFinished()
                }

            })
        }

        batchCallback?.let {
            request.batchCallback(BatchCallbackAdapter(it))
        }

        // The library gives progress as a float; reportProgress converts it to a whole percentage
        // before it reaches the listener.
        progressListener?.let {
            request.progress { current, total, progress ->
                reportProgress(it, current, total, progress)
            }
        }
        return request
    }

    private fun reportProgress(progressListener: ProgressListener, uploaded: Long, total: Long, progress: Float) {
        // Truncates rather than rounds: a progress of 0.437 becomes 43.7 and then 43.
        progressListener.onProgress(uploaded, total, (progress * 100).toInt())
    }

    /**
     * Flattens the result into string values: state and code through toString, and each missing
     * field or video rendition stays as a null entry.
     */
    private fun buildResultMap(result: UploadResult, context: Context, scope: String): Map<String, String?> {
        val uploadResultMap = HashMap<String, String?>()
        uploadResultMap["state"] = result.state.toString()
        uploadResultMap["code"] = result.code.toString()
        uploadResultMap["key"] = result.key
        uploadResultMap["url"] = result.url
        uploadResultMap["vid"] = result.videoId
        uploadResultMap["thumbnail"] = result.videoThumbnail
        uploadResultMap["v270p"] = result.videos?.get("270p")
        uploadResultMap["v480p"] = result.videos?.get("480p")
        uploadResultMap["v720p"] = result.videos?.get("720p")
        uploadResultMap["v1080P"] = result.videos?.get("1080p")
        // The uid entry exists only when WDUpload has an upload provider, while scope is always
        // added.
        WDUpload.getInstance().uploadProvider?.let { provider ->
            val id = provider.getUserId(context)
            uploadResultMap["uid"] = id
        }
        uploadResultMap["scope"] = scope
        return uploadResultMap
    }


    /**
     * Forwards batch events: success passes every result with a null map, and an error passes only
     * the exception's code and message, not which file failed.
     */
    class BatchCallbackAdapter(private val callback: ResultCallback<List<UploadResult?>?>) : WDUploadBatchCallback {
        override fun onBatchSuccess(fileList: List<File>, uploadResults: List<UploadResult>) {
            callback.onSuccess(uploadResults, null)
        }

        override fun onBatchError(originalFiles: List<File>, originalFile: File, uploadException: UploadException) {
            callback.onFail(
                uploadException.code,
                uploadException.message
            )
        }

        override fun onBatchFinish(originalFiles: List<File>) {
            callback.onFinished()
        }
    }

}
