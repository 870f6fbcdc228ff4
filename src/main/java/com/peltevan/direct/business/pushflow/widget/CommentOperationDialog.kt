/*
 * Offers a bottom sheet of moderation actions for one live-room comment: pin it, make its author
 * an admin, ban the author, or cancel. onCreate fills in the author name, the comment text and a
 * ban warning, then wires each row. The admin and ban rows pass the same comment to AddAdminDialog
 * or CommentBanSheet and close this sheet. Pinning posts "livemessage.setCommentTop" with
 * liveRoomId and the comment's stored message data, and closes only when the response arrives.
 * topType decides whether pinning is offered at all.
 */
package com.peltevan.direct.business.pushflow.widget

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetDialogBase
import com.fenvolin.wdutils.ToastUtils
import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.module.MTCommentBean
import com.peltevan.direct.business.pushflow.module.MTMsgItem
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

class CommentOperationDialog(
    context: Context,
    private var comment: MTCommentBean?,
    private var liveRoomId: String?,
    private var topType: Int?
) : BottomSheetDialogBase(context) {

    /**
     * All row views are looked up lazily and cached on first access, which happens in onCreate
     * after super.onCreate.
     */
    private val contentTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_content_tv)
    }
    private val titleTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_title_tv)
    }
    private val opTopTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_opTop_tv)
    }
    private val banTipTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_ban_tip_tv)
    }
    private val cancelTv by lazy {
        findViewById<TextView>(R.id.live_pull_msg_bottom_cancel_tv)
    }
    private val opTopLayout by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_opTop_ll)
    }
    private val banTipLayout by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_ban_tip_ll)
    }
    private val adminLayout by lazy {
        findViewById<LinearLayout>(R.id.live_pull_msg_bottom_admin_ll)
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.live_pull_msg_bottom_layout, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleTv?.text = comment?.getName()
        // A null comment renders as ": null", because Kotlin string templates print null as
        // "null". The same applies to the name in banTip.
        val content = ": ${comment?.getComment()}"

        contentTv?.text = content

        val banTip = "禁止${comment?.getName()}后，该用户将无法在本店铺所有直播间评论"
        banTipTv?.text = banTip

        opTopLayout?.setOnClickListener {
            // Only a topType of exactly 1 sends the pin request. A null or any other value closes
            // the sheet and shows a toast instead.
            if (topType == 1) {
                setCommentTop()
            } else {
                dismiss()
                ToastUtil.showToast(context, "暂不可用，请先开通商城版哦")
            }
        }
        adminLayout?.setOnClickListener {
            // The admin dialog opens only for a non-null comment, and it is shown before this
            // sheet is dismissed. It depends only on the comment it receives.
            getComment()?.let {
                AddAdminDialog(context, it).show()
                dismiss()
            }
        }
        banTipLayout?.setOnClickListener {
            // Unlike the admin row, this row always opens the ban sheet, even with a null comment,
            // and it dismisses first.
            dismiss()
            CommentBanSheet(context, getComment()).show()
        }
        cancelTv?.setOnClickListener {
            dismiss()
        }

    }

    private fun setCommentTop() {
        // The map is typed Any? because it mixes string values with the integer below.
        val params: HashMap<String, Any?> = HashMap()
        // A missing room id is sent as an empty string rather than left out.
        params["liveRoomId"] = liveRoomId ?: ""
        params["topType"] = 100

        // msgData is added only when the comment has stored message data. That data is parsed into
        // MTMsgItem, its fromHeadUrl is cleared, and it is serialized again with parseOrgString.
        // If parsing returns null, orEmpty turns the result into "".
        comment?.getOrgDataString()?.let { orgDataString ->
            val msgData = JSON.parseObject(orgDataString, MTMsgItem::class.java)?.apply {
                this.fromHeadUrl = null
            }?.parseOrgString().orEmpty()
            // Uri.encode percent-escapes every character outside the unreserved set. This includes
            // JSON punctuation, spaces and non-ASCII text.
            params["msgData"] = Uri.encode(msgData)
        }

        ApiExecutor.getInstance().execute("livemessage", "livemessage.setCommentTop", "1.0",
            params,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onSuccess(result: JSONObject?) {
                    // The sheet stays open for the whole request and closes on success, after the
                    // confirmation toast.
                    ToastUtils.showToast(getContext(), "置顶成功，该评论置顶60秒会自动消失")
                    dismiss()
                }

                override fun onFail(iRequestError: ApiError) {
                    // Failure also closes the sheet. iRequestError.isSuccess only chooses which of
                    // the two retry messages is shown.
                    dismiss()
                    if (iRequestError.isSuccess) {
                        ToastUtils.showToast(getContext(), "置顶失败，请重试")
                    } else {
                        ToastUtils.showToast(getContext(), "网络有点弱哦，请重试")
                    }
                }

                override fun onFinished() {
                }
            })

    }

    fun getComment(): MTCommentBean? {
        return comment
    }

    /**
     * Returns the topType given to the constructor, which is never changed within this class.
     */
    fun getTopType(): Int? {
        return topType
    }

}
