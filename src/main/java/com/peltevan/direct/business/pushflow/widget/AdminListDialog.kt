/*
 * Shows a bottom-sheet dialog that lists the live-stream administrators of one shop and lets the
 * user remove them. Arguments packed by newInstance are read in onCreate, then onCreateView binds
 * the views, sets up the adapter and fetches the list through the "liveAdmin.list" call. A row
 * reporting "administratorDel" opens a confirmation dialog, whose confirm action calls
 * "liveAdmin.remove" and, on success, reloads the whole list. The fetched result is kept in bean,
 * and updateAdminList redraws the header, rows and empty state from it.
 */
package com.peltevan.direct.business.pushflow.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter
import com.peltevan.direct.R
import com.peltevan.direct.business.main.config.setVisible
import com.peltevan.direct.business.pushflow.adapter.MTAdministratorViewHolder
import com.peltevan.direct.business.pushflow.module.MTAdministratorBean
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

/**
 * Registers itself as the adapter's message listener, so row actions arrive through
 * handlerMessage.
 */
class AdminListDialog : BaseBottomDialog(), ListRecyclerAdapter.MessageListener<MTAdministratorBean.Admin> {
    companion object {
        /**
         * The two values go into the fragment arguments rather than fields, so they can be read
         * again in onCreate.
         */
        fun newInstance(shopId: String, liveId: Long): AdminListDialog {
            return AdminListDialog().apply {
                arguments = Bundle().apply {
                    putString("shopId", shopId)
                    putLong("liveId", liveId)
                }
            }
        }
    }

    private lateinit var btnClose: ImageView
    private lateinit var administratorNumber: TextView
    private lateinit var administratorRv: RecyclerView
    private lateinit var administratorTv: TextView
    private lateinit var noDataLayout: LinearLayout

    private lateinit var mAdapter: ListRecyclerAdapter<MTAdministratorBean.Admin>
    private var shopId: String? = null
    private var liveId: Long = 0L
    /**
     * Null until the first successful list response; updateAdminList treats null as the empty
     * state.
     */
    private var bean: MTAdministratorBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shopId = arguments?.getString("shopId")
        // A missing argument or missing arguments bundle both leave liveId at 0.
        liveId = arguments?.getLong("liveId", 0L) ?: 0L
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val heightPx = (611 * requireContext().resources.displayMetrics.density).toInt()
            window.attributes = window.attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = heightPx
            }
            // The transparent window background lets the layout's own background and shape show at
            // the edges.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs before the view is returned, because a window feature must be requested before the
        // dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.live_bottom_dialog_tools_admin, container, false)
        bindViews(view)
        setListeners()
        setupAdapter()
        // The request is sent only after setupAdapter, because the callback writes into mAdapter
        // and the bound views.
        loadAdmins()
        return view
    }

    private fun bindViews(view: View) {
        btnClose = view.findViewById(R.id.btn_close)
        administratorNumber = view.findViewById(R.id.administrator_number)
        administratorRv = view.findViewById(R.id.administrator_rv)
        administratorTv = view.findViewById(R.id.administrator_tv)
        noDataLayout = view.findViewById(R.id.administrator_no_data_layout)
    }

    private fun setListeners() {
        btnClose.setOnClickListener { dismiss() }
    }

    private fun setupAdapter() {
        mAdapter = ListRecyclerAdapter(requireContext(), MTAdministratorViewHolder::class.java)
        mAdapter.setMessageListener(this)
        administratorRv.layoutManager = LinearLayoutManager(requireContext())
        administratorRv.adapter = mAdapter
    }

    private fun loadAdmins() {
        val params = hashMapOf<String, Any?>(
            "shopId" to shopId.toString()
        )
        ApiExecutor.getInstance().execute("live", "liveAdmin.list", "1.0", params, null, object : ApiCallbacks.Callback2<JSONArray?> {
            override fun onSuccess(data: JSONArray?) {
                try {
                    // A null response skips the whole block, so neither the list nor the empty
                    // state is updated.
                    data?.let {
                        val admins = JSON.parseArray(it.toJSONString(), MTAdministratorBean.Admin::class.java)
                        bean = MTAdministratorBean().apply {
                            adminList = admins
                            // total mirrors the parsed list size, while maxLimit is fixed here and
                            // not taken from the response.
                            total = admins?.size ?: 0
                            maxLimit = 5
                        }
                        updateAdminList()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    setEmptyViewVisible(false)
                    // If the fragment is no longer attached, the empty state is still set but no
                    // toast is shown.
                    ToastUtil.show(context ?: return, e.message)
                }
            }

            override fun onFail(requestError: ApiError) {
                setEmptyViewVisible(false)
                ToastUtil.show(context ?: return, parseErrorMessage(requestError))
            }

            override fun onFinished() { }
        })
    }

    /**
     * Called after every successful load, including the reload that follows a removal, so it
     * replaces the rows rather than appending to them.
     */
    private fun updateAdminList() {
        val adminBean = bean
        if (adminBean == null) {
            setEmptyViewVisible(false)
            return
        }
        val list = adminBean.adminList
        if (list != null && list.isNotEmpty()) {
            // The header count comes from the list size; for example, three admins show the label
            // with (3).
            administratorNumber.text = "直播管理员(${list.size})"
            setEmptyViewVisible(true)
            mAdapter.items.clear()
            mAdapter.items.addAll(list)
            mAdapter.notifyDataSetChanged()
        } else {
            administratorNumber.text = "直播管理员(0)"
            // Clearing the rows here keeps a removed last admin from staying visible.
            mAdapter.items.clear()
            mAdapter.notifyDataSetChanged()
            setEmptyViewVisible(false)
        }
    }

    private fun confirmRemove(admin: MTAdministratorBean.Admin) {
        val confirmDialog = TitleAndContentDialog.newInstance(TitleAndContentBean("是否移除管理员", "移除后该用户无法管理评论，且发言分销商直播间不可见。", "取消", "移除"))
        confirmDialog.setListener(object : TitleAndContentDialog.OnDialogActionListener {
            override fun onSure(v: View) {
                removeAdmin(admin)
            }
            override fun onCancel(v: View) { }
        })
        // Uses childFragmentManager so the confirmation dialog is tied to this dialog's lifecycle.
        confirmDialog.show(childFragmentManager, "titleAndContentDialog")
    }

    private fun removeAdmin(admin: MTAdministratorBean.Admin) {
        val params = hashMapOf("shopId" to shopId, "adminUid" to admin.adminSuperUserId)
        ApiExecutor.getInstance().execute("live", "liveAdmin.remove", "1.0", params, null, object : ApiCallbacks.Callback2<JSONObject?> {
            override fun onSuccess(data: JSONObject?) {
                MTCustomToast.makeToast(context ?: return, "移除成功")
                    .setType(MTCustomToast.Type.SUCCESS)
                    .setPosition(MTCustomToast.Position.CENTER)
                    .show()
                // Rather than removing one row locally, the list is fetched again so that the rows
                // and count match the server.
                loadAdmins()
            }

            override fun onFail(requestError: ApiError) {
                ToastUtil.show(context ?: return, parseErrorMessage(requestError))
            }

            override fun onFinished() { }
        })
    }

    /**
     * With hasData true, administratorTv is shown and noDataLayout is hidden; with false, the
     * reverse.
     */
    private fun setEmptyViewVisible(hasData: Boolean) {
        noDataLayout.setVisible(!hasData)
        administratorTv.setVisible(hasData)
    }

    /**
     * Prefers the error detail, then the message, and falls back to a fixed network-unavailable
     * text when both are null or empty.
     */
    private fun parseErrorMessage(error: ApiError): String {
        return when {
            !error.detail.isNullOrEmpty() -> error.detail
            !error.message.isNullOrEmpty() -> error.message
            else -> "当前网络不可用，请稍后再试"
        }
    }

    /**
     * Only the "administratorDel" message does anything. The admin is looked up by position in the
     * adapter, and the admin argument is not used.
     */
    fun onAdminMessage(message: String?, position: Int, admin: MTAdministratorBean.Admin?, bundle: Bundle?) {
        if ("administratorDel" == message) {
            confirmRemove(mAdapter.getItem(position))
        }
    }

    /**
     * This is the adapter's listener callback, which forwards every row message unchanged to
     * onAdminMessage.
     */
    override fun handlerMessage(message: String?, position: Int, data: MTAdministratorBean.Admin?, bundle: Bundle?) {
        onAdminMessage(message, position, data, bundle)
    }
}
