/*
 * Runs an RTMP live push for one activity. It wraps a lazily built pusher, passes each captured
 * frame through an optional beauty engine, and forwards the pusher's status, error and warning
 * callbacks to a single PushListener. bindBeautyEngine must be called before any other method,
 * because it sets the activity that the pusher and the preview view are both built from. The usual
 * order after that is setEventListener, then start for the camera preview, then startPush for the
 * stream. startPush checks the network and the URL, reports each outcome as an event, and applies
 * the saved video quality on success, while pause and resume swap the camera feed for a still
 * image and back.
 */
package com.peltevan.direct.business.pushflow

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import com.fenvolin.lib.design.widget.dialog.SimpleDialog
import com.fenvolin.lib.log.LoggerFactory
import com.peltevan.direct.R
import com.peltevan.direct.application.AppConfig
import com.peltevan.direct.application.WDLiveApp
import com.peltevan.direct.business.main.config.LiveConfigManager
import com.peltevan.direct.business.pushflow.util.PushSettings
import com.peltevan.direct.business.pushflow.module.MTLiveConfigBean
import com.peltevan.direct.library.report.EventReporter
import com.peltevan.direct.library.librarybase.util.TimeUtils
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.NetworkUtil
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLiveDef.V2TXLiveBufferType
import com.tencent.live2.V2TXLiveDef.V2TXLiveMode
import com.tencent.live2.V2TXLiveDef.V2TXLivePixelFormat
import com.tencent.live2.V2TXLiveDef.V2TXLivePushStatus
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoFrame
import com.tencent.live2.V2TXLivePusherObserver
import com.tencent.live2.impl.V2TXLivePusherImpl
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.xmagic.XMagicImpl
import com.tencent.xmagic.panel.XmagicPanelDataManager
import java.io.File
import java.nio.charset.Charset
import java.util.HashMap

class PushFlowPresenter : PushFlowController {

    private lateinit var activity: MTPushFlowActivity
    private var listener: PushListener? = null
    /**
     * Stays false until the first GL context exists, so that only later recreations resume the
     * beauty engine.
     */
    private var glContextCreated = false
    /**
     * Supplies the saved camera facing and mirror setting that start and resumePush apply.
     */
    private val pushConfig = PushSettings.getInstance()
    
    /**
     * Built on first access in RTMP mode and reads the lateinit activity, so touching it before
     * bindBeautyEngine assigns activity throws.
     */
    private val pusher: V2TXLivePusherImpl by lazy {
        V2TXLivePusherImpl(activity, V2TXLiveMode.TXLiveMode_RTMP)
    }

    /**
     * Looked up in the activity on first use, which happens in start.
     */
    private val previewView: TXCloudVideoView by lazy {
        activity.findViewById(R.id.pusher_tx_cloud_view)
    }

    /**
     * Assigns activity before the pusher is first touched on the next line, so the lazy
     * constructor sees it. Frames are requested as 2D textures, which is the form the engine's
     * process call takes and returns.
     */
    override fun bindBeautyEngine(act: MTPushFlowActivity, beautyEngine: XMagicImpl?) {
        activity = act
        pusher.enableCustomVideoProcess(
            true,
            V2TXLivePixelFormat.V2TXLivePixelFormatTexture2D,
            V2TXLiveBufferType.V2TXLiveBufferTypeTexture
        )
        pusher.setObserver(object : V2TXLivePusherObserver() {
            // The first creation only sets the flag, while any later creation resumes the engine
            // on the UI thread, pairing with the onDestroy in onGLContextDestroyed.
            override fun onGLContextCreated() {
                if (!glContextCreated) {
                    glContextCreated = true
                } else {
                    activity.runOnUiThread { beautyEngine?.onResume() }
                }
            }

            override fun onProcessVideoFrame(
                srcFrame: V2TXLiveVideoFrame,
                dstFrame: V2TXLiveVideoFrame
            ): Int {
                // With no engine, the texture id in dstFrame is left as the SDK supplied it.
                if (beautyEngine != null) {
                    dstFrame.texture.textureId = beautyEngine.process(
                        srcFrame.texture.textureId, srcFrame.width, srcFrame.height
                    )
                }
                return srcFrame.texture.textureId
            }

            override fun onGLContextDestroyed() {
                beautyEngine?.onDestroy()
            }

            override fun onPushStatusUpdate(status: V2TXLivePushStatus, msg: String, extraInfo: Bundle) {
                super.onPushStatusUpdate(status, msg, extraInfo)
                // Only these three statuses reach the listener, and every other status is ignored.
                when(status) {
                    V2TXLivePushStatus.V2TXLivePushStatusDisconnected -> {
                        listener?.onDisconnected()
                    }
                    V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess -> {
                        listener?.onConnected()
                    }
                    V2TXLivePushStatus.V2TXLivePushStatusReconnecting -> {
                        listener?.onReconnecting()
                    }
                }
            }

            override fun onError(code: Int, msg: String, extraInfo: Bundle) {
                super.onError(code, msg, extraInfo)
                // The extraInfo bundle is not passed on, only the code and message.
                listener?.onPushError(code, msg)
            }

            override fun onWarning(code: Int, msg: String, extraInfo: Bundle) {
                super.onWarning(code, msg, extraInfo)
                listener?.onPushWarning(code, msg)
            }

        })
    }

    override fun setEventListener(pushListener: PushListener) {
        listener = pushListener
    }

    /**
     * The camera always opens front-facing first, and a saved back-camera setting then flips it
     * through switchCamera. Mirroring is applied last so that it acts on the final camera.
     */
    override fun start() {
        pusher.setRenderView(previewView)
        pusher.startCamera(true)
        // switchCamera() switches the camera and sets zoom to 5, while setZoom sets zoom to 1.
        if (!pushConfig.isCameraFront) {
            switchCamera()
        } else {
            setZoom(1f)
        }
        setMirror(pushConfig.isMirror)
    }

    override fun startPush(rtmpUrl: String?): Boolean {
        // The event payload is filled differently in each branch, and every report goes under
        // "stream" with the same code.
        val hasFeature : MutableMap<String, Any> = HashMap()
        // The URL is trimmed of spaces and control characters, so " abc " is pushed as "abc". A
        // URL made only of such characters counts as empty, and an empty or null URL falls to the
        // else branch just as a lost network does.
        val result = if (NetworkUtil.isConnected(activity) && rtmpUrl != null
            && !TextUtils.isEmpty(rtmpUrl.trim { it <= ' ' })) {
            val ret = pusher.startPush(rtmpUrl.trim { it <= ' ' })
            // The microphone starts whatever ret is, even when the push was refused.
            pusher.startMicrophone()
            // -5 is treated as a license rejection: the event carries the current live key and
            // license, and the user is offered an app restart.
            if (ret == -5) {

                hasFeature["PushUrl"] = rtmpUrl.trim { it <= ' ' }
                hasFeature["liveKey"] = AppConfig.mCurLiveKey
                hasFeature["liveLicense"] = AppConfig.mCurLicense
                EventReporter.report(
                    "stream",
                    9999,
                    "startRTMPPushReject",
                    hasFeature
                )
                showLicenseExpiredDialog()
                false
            } else if (ret != 0) {
                hasFeature["PushUrl"] = rtmpUrl.trim { it <= ' ' }
                hasFeature["liveKey"] = AppConfig.mCurLiveKey
                hasFeature["liveLicense"] = AppConfig.mCurLicense
                hasFeature["ret"] = ret
                EventReporter.report(
                    "stream",
                    9999,
                    "startRTMPOtherReject",
                    hasFeature
                )
                ToastUtil.show(
                    WDLiveApp.WDLiveAppContext,
                    "直播异常，请退出直播间，重新进入"
                )
                false
            } else {
                // On ret 0 only the URL is reported, and the listener hears onPushStarted before
                // the video quality is set.
                hasFeature["PushUrl"] = rtmpUrl.trim { it <= ' ' }
                EventReporter.report(
                    "stream",
                    9999,
                    "startRTMPPushSuccess",
                    hasFeature
                )
                listener?.onPushStarted()
                val curEntity = LiveConfigManager.getCurrentLiveConfig()
                var param = curEntity?.transToV2Tx()
                // The current live config is used when it converts, and otherwise the defaults
                // saved in shared preferences are used.
                if (param == null) {
                    param = MTLiveConfigBean.createDefaultLiveConfigFromSP()
                }
                pusher.setVideoQuality(param)
                println("@@@### videoFps = " + param.videoFps)
                println("@@@### videoBitrate = " + param.videoBitrate)
                println("@@@### minVideoBitrate = " + param.minVideoBitrate)
                println("@@@### videoResolution = " + VideoResolution.loadSavedResolution().showName)
                true
            }
        } else {
            // When rtmpUrl is null, string concatenation gives "null--", so a null URL stays
            // distinguishable from an empty one in the report.
            hasFeature["PushUrl"] = rtmpUrl + "--"
            EventReporter.report(
                "stream",
                9999,
                "rtmpURLIsNull",
                hasFeature
            )
            ToastUtil.show(WDLiveApp.WDLiveAppContext, "网络异常，请退出直播间，重新进入")
            false
        }
        return result
    }

    /**
     * Stops the push only while it is active, then the camera and microphone, then releases the
     * pusher, and also clears the beauty panel's data.
     */
    override fun stop() {
        if (pusher.isPushing() == 1) {
            pusher.stopPush()
        }
        pusher.stopCamera()
        pusher.stopMicrophone()
        pusher.release()

        XmagicPanelDataManager.getInstance().clearData();
    }

    override fun switchCamera() {
        // Flips whatever facing is active now, then asks for zoom 5, which setZoom lowers to the
        // camera's maximum if that is smaller.
        val isFrontCamera = pusher.deviceManager.isFrontCamera
        pusher.deviceManager.switchCamera(!isFrontCamera)
        setZoom(5f)
    }
    override fun setFlashLight(isOpen: Boolean) {
        pusher.deviceManager.enableCameraTorch(isOpen)
    }

    override fun setMirror(isMirror: Boolean) {
        if (isMirror) {
            pusher.setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable)
            pusher.setEncoderMirror(true)
        } else {
            pusher.setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable)
            pusher.setEncoderMirror(false)
        }
    }

    /**
     * Clamps to the range from 1 to the camera's maximum, so with a maximum of 4, a request of 5
     * becomes 4 and a request of 0.5 becomes 1.
     */
    override fun setZoom(level: Float) {
        var zoom = level
        val maxZoom = pusher.deviceManager.cameraZoomMaxRatio
        if (zoom <= 1) {
            zoom = 1f
        } else if (zoom >= maxZoom) {
            zoom = maxZoom
        }
        pusher.deviceManager.setCameraZoomRatio(zoom)
    }

    /**
     * Pauses both streams, unlike pausePush, which keeps video flowing and only swaps its source.
     */
    override fun pauseVideoAndAudio() {
        pusher.pauseVideo()
        pusher.pauseAudio()
    }

    /**
     * Mutes audio and sends a still pause image in place of the camera, and resumePush reverses
     * both.
     */
    override fun pausePush() {
        this.pusher.pauseAudio()
        showPauseFrame()
    }

    /**
     * Undoes pausePush: resumes audio and video, drops the virtual camera and restarts the camera
     * with the saved facing.
     */
    override fun resumePush() {
        this.pusher.resumeAudio()
        this.pusher.resumeVideo()
        this.pusher.stopVirtualCamera()
        this.pusher.startCamera(pushConfig.isCameraFront)
    }

    /**
     * The virtual camera starts only if the image decoded to a non-empty bitmap, and otherwise the
     * live camera keeps streaming.
     */
    private fun showPauseFrame() {
        val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_mt_live_pause)
        if (null != bitmap && bitmap.height > 0 && bitmap.width > 0) {
            pusher.startVirtualCamera(bitmap)
        }
    }

    override fun isRunning(): Boolean {
        // Counts as running only when isPushing returns 1.
        return pusher.isPushing() == 1
    }

    /**
     * Returns false without calling the SDK for an empty message or an inactive push. Otherwise it
     * sends the UTF-8 bytes under payload type 242 and succeeds only on a return of 0, while any
     * thrown error also yields false.
     */
    override fun sendSeiMessage(msg: String): Boolean {
        return if (!TextUtils.isEmpty(msg) && isRunning()) {
            try {
                pusher.sendSeiMessage(242, msg.toByteArray(Charset.forName("UTF-8"))) == 0
            } catch (e: Throwable) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * Deletes the stored license file and its .tmp file under filesDir. A failure there is only
     * printed, so the dialog is still shown.
     */
    private fun showLicenseExpiredDialog() {
        try {
            val liveLicenceFile = File(
                activity.filesDir.toString() +
                        File.separator + "liteav/licence/TXLiveSDK.licence"
            )
            val liveLicenceTmpFile = File(
                activity.filesDir.toString() + File.separator +
                        "liteav/licence/TXLiveSDK.licence.tmp"
            )
            if (liveLicenceFile.exists()) {
                liveLicenceFile.delete()
            }
            if (liveLicenceTmpFile.exists()) {
                liveLicenceTmpFile.delete()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        val dialog: Dialog = SimpleDialog.SimpleDialogBuilder(activity)
            .setMessage("License过期")
            .setTitle("重新配置License需要重启App，现在要重启吗？")
            .setNegativeButton("暂不", DialogInterface.OnClickListener { dialogInterface, which ->
                EventReporter.report(
                    "stream",
                    9999,
                    "peltevanDontRestartApp",
                    HashMap<String, Any>()
                )
                dialogInterface.dismiss()
            })
            .setPositiveButton("重启", DialogInterface.OnClickListener { dialogInterface, which ->
                EventReporter.report(
                    "stream",
                    9999,
                    "peltevanRestartApp",
                    HashMap<String, Any>()
                )
                // The restart happens after the choice has been reported, and only then is the
                // dialog dismissed.
                TimeUtils.restartApp(
                )
                dialogInterface.dismiss()
            }).create()
        // The dialog can't be dismissed by Back or an outside touch, so the user must choose to
        // restart now or not.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Receives the callbacks mapped from the pusher observer and startPush, where onPushStarted
     * fires only when startPush returns 0.
     */
    interface PushListener {
        fun onPushStarted()

        fun onPushError(code: Int, msg: String?)

        fun onConnected()

        fun onPushWarning(code: Int, msg: String?)

        fun onReconnecting()

        fun onDisconnected()
    }

    companion object {
        private val logger = LoggerFactory.getLogger("MTTXPushFlowHelper")
    }
}
