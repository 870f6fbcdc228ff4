/*
 * Bottom sheet that cancels the pinned state of a live-room message. Tapping the tip text sends
 * livemessage.setCommentTop, and the cancel text only closes the sheet. The request carries the
 * room id, topType 101 and the URI-encoded parseOrgString of the message. On success it shows a
 * toast and dismisses; on failure it stays open and shows one of two retry toasts.
 */
package com.peltevan.direct.business.pushflow.widget

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetDialogBase
import com.fenvolin.wdutils.ToastUtils
import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.module.MTMsgItem
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

/**
 * 取消置顶的底部弹窗
 */
class CancelTopMsgSheet(context: Context, private var msg: MTMsgItem?, private var liveRoomId: String?) :
    BottomSheetDialogBase(context) {

    /**
     * Resolved on first access, so it must not be read before the dialog's views exist. A null
     * result means onCreate attaches no listener.
     */
    private val cancelTv: TextView? by lazy {
        findViewById(R.id.live_pull_msg_bottom_cancel_tv) as TextView?
    }
    private val tipTv: TextView? by lazy {
        findViewById(R.id.live_pull_msg_bottom_tip_tv) as TextView?
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.live_pull_cancel_top_msg_bottom_layout, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tipTv?.let {
            it.setOnClickListener {
                cancelCommentTop()
            }
        }
        cancelTv?.setOnClickListener {
            dismiss()
        }
    }

    private fun cancelCommentTop(){
        val map = HashMap<String, Any?>()
        // A null liveRoomId is sent as an empty string rather than left out.
        map["liveRoomId"] = liveRoomId ?: ""
        map["topType"] = 101
        // 评论内容转成字符串后再 encode
        msg?.parseOrgString()?.let {
            // If msg is null or parseOrgString returns null, msgData is left out of the map
            // entirely.
            map["msgData"] = Uri.encode(it)
        }
        ApiExecutor.getInstance().execute("livemessage",
            "livemessage.setCommentTop", "1.0", map,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onFinished() {

                }

                override fun onSuccess(result: JSONObject?) {
                    ToastUtils.showToast(context,"已取消置顶")
                    dismiss()
                }

                override fun onFail(iRequestError: ApiError) {
                    // Failures whose ApiError reports isSuccess get the retry-failed toast, and
                    // all others get the weak-network toast. The sheet stays open in both cases.
                    if(iRequestError.isSuccess()){
                        ToastUtils.showToast(context,"取消置顶失败，请重试")
                    }else {
                        ToastUtils.showToast(context,"网络有点弱哦，请重试")
                    }

                }

            })
    }

}
