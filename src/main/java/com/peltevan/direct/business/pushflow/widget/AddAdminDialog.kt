/*
 * Shows a bottom sheet that asks for confirmation before making a comment's author an admin.
 * Confirming sends a "liveAdmin.add" request with that user's id and closes the sheet at once. The
 * result arrives later and is reported only through toasts. The views are looked up lazily from
 * the layout that createContentView inflates, and are first used in onCreate after super.onCreate.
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
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

class AddAdminDialog(context: Context,private var comment:MTCommentBean?):BottomSheetDialogBase(context) {


    /**
     * Each lookup runs once on first access and is then cached, so it must not be read before the
     * content view is in place.
     */
    private val titleTv by lazy {
        findViewById<TextView>(R.id.live_bottom_title_tv)
    }
    private val addAdminLayout by lazy {
        findViewById<LinearLayout>(R.id.live_add_admin_ll)
    }
    private val cancelTv by lazy {
        findViewById<TextView>(R.id.live_bottom_cancel_tv)
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(R.layout.live_pull_add_admin_bottom_layout, parent, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a null comment or name, the name part is left blank, so the question shows a bare
        // "@".
        titleTv?.text = "确认将 @${comment?.getName() ?: ""} 设置为管理员吗？"
        // Confirming does nothing while comment is null. Otherwise the sheet closes right after
        // the request is sent, so the callbacks below run after dismissal and use the context only
        // to show toasts.
        addAdminLayout?.setOnClickListener {
            getComment()?.let {
                addAdmin(it)
                dismiss()
            }

        }
        cancelTv?.setOnClickListener {
            dismiss()
        }
    }


    private fun addAdmin(comment: MTCommentBean){
        // The request carries the single key adminUid, taken from the comment passed in.
        val params = hashMapOf("adminUid" to comment.getUserId())
        ApiExecutor.getInstance()
            .execute(
                "live",
                "liveAdmin.add",
                "1.0",
                params,
                null,
                object : ApiCallbacks.Callback2<JSONObject> {
                    override fun onSuccess(result: JSONObject?) {
                        ToastUtil.showToast(context, "设置成功")
                    }

                    override fun onFail(requestError: ApiError) {
                        // The message is picked in order: detail if non-empty, then message if
                        // non-empty, then the fixed fallback text.
                        var errorMsg = requestError.detail?.takeIf { it.isNotEmpty() }
                            ?: requestError.message?.takeIf { it.isNotEmpty() } ?: "添加失败，请稍后再试"

                        // text before the first space is shown as title, the rest as subtitle
                        if (errorMsg.contains(" ")) {
                            // Only the first space splits the text. For example, "Limit reached
                            // retry" gives the title "Limit" and the subtitle "reached retry". A
                            // leading space would give an empty title.
                            val index = errorMsg.indexOf(" ")
                            val title = errorMsg.substring(0, index)
                            val subtitle = errorMsg.substring(index + 1)
                            MTCustomToast.makeToast(context, title, subtitle)
                                .setType(MTCustomToast.Type.ERROR)
                                .setPosition(MTCustomToast.Position.CENTER)
                                .showVertical()
                        } else {
                            // Text without a space gets a plain toast instead of the centered
                            // error toast.
                            ToastUtil.showToast(context, errorMsg)
                        }
                    }

                    override fun onFinished() {
                    }
                })
    }
    /**
     * Returns the comment given to the constructor. The confirm listener reads it here.
     */
    fun getComment(): MTCommentBean? {
        return comment
    }
}
