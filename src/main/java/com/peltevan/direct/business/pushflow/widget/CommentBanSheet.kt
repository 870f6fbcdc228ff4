/*
 * Bottom sheet that confirms banning a commenter. onCreate writes the commenter's name into the
 * title and tip texts, the tip row calls liveUser.bannedUser, and the cancel text closes the
 * sheet. The request sends the comment's userId and groupId with bannerStatus "1". Success and
 * failure both dismiss the sheet and then show a toast.
 */
package com.peltevan.direct.business.pushflow.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.fenvolin.lib.design.widget.bottomsheet.BottomSheetDialogBase
import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.module.MTCommentBean
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

/**
 * 禁止评论的底部弹窗
 */
class CommentBanSheet(context: Context, private var comment: MTCommentBean?) :
    BottomSheetDialogBase(context) {

    /**
     * Each view is resolved lazily on first use in onCreate and may be null. A null view skips its
     * text or its listener.
     */
    private val nameTv: TextView? by lazy {
        findViewById(R.id.live_pull_msg_bottom_name_tv) as TextView?
    }

    private val banTipTv: TextView? by lazy {
        findViewById(R.id.live_pull_msg_bottom_ban_tip_tv) as TextView?
    }

    private val cancelTv: TextView? by lazy {
        findViewById(R.id.live_pull_msg_bottom_cancel_tv) as TextView?
    }

    private val banTipLl: LinearLayout? by lazy {
        findViewById(R.id.live_pull_msg_bottom_ban_tip_ll) as LinearLayout?
    }


    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.live_pull_ban_msg_bottom_layout, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nameTv?.let {
            // With a null comment, string concatenation puts the text "null" where the name would
            // be.
            it.text = ("确认禁止 @"+ comment?.name +" ")
        }
        banTipTv.let {
            it?.text = (
                    "禁止 @"+ comment?.name +" 后，该用户将无法在本店铺所有直播间评论")
        }
        banTipLl?.setOnClickListener {
            //禁言
            banUser()
        }
        cancelTv?.setOnClickListener {
            dismiss()
        }

    }

    private fun banUser() {
        val map = HashMap<String, Any?>()
        // userId and groupId go in as null when comment is null, which the map's Any? value type
        // allows.
        map["userId"] = comment?.userId
        map["bannerStatus"] = "1"
        map["groupId"] = comment?.groupId
        ApiExecutor.getInstance().execute("livemessage",
            "liveUser.bannedUser", "2.0", map,
            null,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onFinished() {
                }

                override fun onFail(requestError: ApiError) {
                    // The sheet closes on failure too, so trying again means opening it again.
                    dismiss()
                    ToastUtil.show(context, "禁言失败")
                }

                override fun onSuccess(result: JSONObject?) {
                     dismiss()
                    ToastUtil.show(context, "该用户已被禁止评论，您可在工具-评论黑名单中解禁")
                }

            })
    }
}
