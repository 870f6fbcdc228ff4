/*
 * Runs the diagnostics screen: it shows the app version, opens the video settings page and uploads
 * local logs. Tapping the log cell zips the log folder into a sibling archive, uploads that
 * archive with progress shown in a non-cancelable dialog, and then posts the returned URL to the
 * feedback service. The dialog closes when the upload finishes, and the archive's reported origin
 * file is deleted only after that second request succeeds.
 */
package com.peltevan.direct.business.main.activity

import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import com.fenvolin.lib.design.widget.CellView
import com.fenvolin.lib.design.widget.dialog.SimpleDialog
import com.fenvolin.wdutils.AppUtils
import com.peltevan.direct.R
import com.peltevan.direct.application.WDLiveApp
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity
import com.peltevan.direct.library.librarybase.util.PageRouter
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.net.NetCallbacks
import com.peltevan.direct.library.net.NetRequester
import com.peltevan.direct.library.net.ProgressListener
import com.peltevan.direct.library.net.RequestParams
import com.peltevan.direct.library.net.ResultCallback
import com.peltevan.direct.library.net.VersionInfo
import com.peltevan.direct.library.net.impl.UploadedFileInfo
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 意见反馈页面
 */
class MTFeedbackActivity : MTBaseActivity() {

    /**
     * Resolved on first access, so these must not be read before super.onCreate has run with the
     * layout set below.
     */
    private val text_version: TextView by lazy { findViewById(R.id.text_version) }
    private val cv_log_upload: CellView by lazy { findViewById(R.id.cv_log_upload) }
    private val cv_video_param: CellView by lazy { findViewById(R.id.cv_video_param) }

    /**
     * Built on first show. It cannot be dismissed by back or an outside touch, so only its button
     * or the code below closes it.
     */
    private val logUploadingDialog: SimpleDialog by lazy {
        (SimpleDialog.SimpleDialogBuilder(this)
            .setMessage("上传日志")
            .setTitle("正在上传日志，请稍等...")
            .setPositiveButton("取消", DialogInterface.OnClickListener { dialog, _ ->
                dialog.cancel()
            })
            .create() as SimpleDialog)
            .apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate so the base activity has the layout id when it is
        // created.
        setLayoutId(R.layout.activity_feedback)
        super.onCreate(savedInstanceState)

        setTitle("问题诊断")

        text_version.text = AppUtils.getAppVersion(WDLiveApp.WDLiveAppContext)
        cv_log_upload.setOnClickListener {
            uploading()
        }
        cv_video_param.setOnClickListener {
            PageRouter.openPage(this, "MTVideoConfigPage")
        }
    }

    override fun onDestroy() {
        if (logUploadingDialog.isShowing) {
            logUploadingDialog.dismiss()
        }
        super.onDestroy()
    }

    private fun uploading() {
        val dir = assembleLogDir()
        // An empty or unreadable folder (listFiles null) counts as having no logs, so no empty
        // archive is built.
        if (!dir.exists() || !dir.isDirectory || dir.listFiles().isNullOrEmpty()) {
            ToastUtil.showToast(this, "本地无日志")
            return
        }
        val zipLogFile = zipFile(dir)
        // zipFile deletes the archive when compression fails, so a missing file here means
        // failure.
        if (!zipLogFile.exists()) {
            ToastUtil.showToast(this, "日志压缩失败")
            return
        }
        logUploadingDialog.show()
        uploadingLogs(zipLogFile)
    }

    private fun uploadingLogs(file: File) {

        NetRequester.upload(
            this,
            file,
            null,
            object : ResultCallback<UploadedFileInfo> {
                // Upload success starts a second request; the dialog is dismissed in onFinished,
                // not here.
                override fun onSuccess(result: UploadedFileInfo, map: Map<String, String?>?) {
                    notifyFeedbackServer(result)
                }

                override fun onFail(code: Int, msg: String?) {
                    ToastUtil.showToast(this@MTFeedbackActivity, "上传出错($code:$msg)")
                }

                // Runs after either success or failure, so the dialog closes in both cases.
                override fun onFinished() {
                    logUploadingDialog.dismiss()
                }
            },
            object : ProgressListener {
                override fun onProgress(current: Long, total: Long, progress: Int) {
                    logUploadingDialog.setMessage("正在上传日志，请稍等...（%$progress）")
                }
            }
        )
    }

    private fun assembleLogDir(): File {
        // Falls back to internal storage when external files storage is unavailable.
        val rootFile = this.getExternalFilesDir("") ?: this.filesDir
        val dir = File(rootFile, "log/liteav")
        // The folder is created if missing, so the caller's existence check mostly reduces to the
        // emptiness check.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun zipFile(file: File): File {
        // The archive sits beside the folder, e.g. log/liteav.zip, so walking the folder never
        // includes the archive itself.
        val destZipFile = File(file.parent, "${file.name}.zip")
        // Removes any archive from an earlier run so FileOutputStream starts a fresh file.
        if (destZipFile.exists()) {
            destZipFile.delete()
        }
        val zip = ZipCompressor(destZipFile)
        if (zip.zipDirectory(file) == null) {
            destZipFile.delete()
        }
        return destZipFile
    }

    private fun cleanLogFile() {
        assembleLogDir().deleteRecursively()
    }

    class ZipCompressor(private val outFile: File) {
        fun zipDirectory(inputDir: File): File? {
            return try {
                // Any failure returns null and is only printed; the caller then deletes the partial
                // archive and skips the upload.
                ZipOutputStream(FileOutputStream(outFile)).use { zip ->
                    inputDir.walk().forEach { file ->
                        // 生成 ZIP 中的相对路径
                        val zipEntryName = file.absolutePath
                            .removePrefix(inputDir.absolutePath)
                            .removePrefix(File.separator) // 移除开头的分隔符
                            .let { if (file.isDirectory) "$it${File.separator}" else it }
                        // Example: log/liteav/a/b.txt becomes "a/b.txt" and subfolder a becomes
                        // "a/". The root folder itself reduces to just the separator.
                        zip.putNextEntry(ZipEntry(zipEntryName))
                        // 写入文件内容（目录不需要写入内容）
                        if (file.isFile) {
                            // Streams each file's bytes into the current entry. Folders get an
                            // entry but no content.
                            file.inputStream().buffered().use { input ->
                                input.copyTo(zip)
                            }
                        }
                    }
                }
                // Returned only after use has closed the stream, which finishes the archive.
                outFile
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    override fun isNeedAppbar(): Boolean {
        return true
    }

    internal fun notifyFeedbackServer(uploadResult: UploadedFileInfo) {
        val params = mapOf(
            "sdkName" to "TXLiveSDK",
            "sdkUrl" to uploadResult.url
        )
        // Reports the uploaded archive URL to the feedback service under a fixed SDK name.
        val requestParams = RequestParams("vmonitor", "peltevan.log.upload", "1.0", params)
        // A separate loading indicator covers this second request. It is hidden in both onSuccess
        // and onError.
        showLoading()
        NetRequester.post(requestParams, object : NetCallbacks.Callback<Any> {
            override fun onStart() {
                // Loading stays visible until the request ends.
            }

            override fun onSuccess(data: Any?) {
                super.onSuccess(data)
                hideLoading()
                ToastUtil.showToast(this@MTFeedbackActivity, "上传成功")
                // Local cleanup happens only after the server has accepted the URL, so a failed
                // report keeps the file.
                uploadResult.originFile.delete()
            }

            override fun onError(error: VersionInfo?) {
                super.onError(error)
                hideLoading()
                // Falls back to -1 when no error info is supplied.
                ToastUtil.showToast(
                    this@MTFeedbackActivity,
                    "上传失败(${error?.versionCode ?: -1}:${error?.versionName})"
                )
            }
        })
    }

}
