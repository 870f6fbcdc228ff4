/*
 * Shows a bottom sheet that lists a shop's live-stream administrators and lets the user remove
 * one. The shop id and live id travel through the fragment arguments built by newInstance, and
 * onCreate reads them back. onCreateView binds the views, sets up the adapter and then calls
 * loadAdmins. loadAdmins wraps the server result in adminBean, and refreshAdminList renders it. A
 * row's delete message passes through handlerMessage and onDeleteMessage to a confirmation dialog
 * and then to removeAdmin, which reloads the whole list from the server when it succeeds.
 * setHasAdmins switches between the empty-state layout and the list title.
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
import com.fenvolin.lib.design.adapter.recycler.RecyclerAdapter
import com.peltevan.direct.R
import com.peltevan.direct.business.main.util.ViewUtils
import com.peltevan.direct.business.pushflow.adapter.MTAdministratorViewHolder
import com.peltevan.direct.business.pushflow.module.MTAdministratorBean
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtils
import com.peltevan.direct.library.network.NetworkClient
import com.peltevan.direct.library.network.RequestError
import com.peltevan.direct.library.network.ResponseCallback

class MTToolsAdminBottomDialog : MTBaseBottomDialog(), RecyclerAdapter.MessageHandler<MTAdministratorBean.Admin> {
    companion object {
        /**
         * Stores both ids in the arguments Bundle so they survive fragment recreation; onCreate
         * reads them back using the same keys.
         */
        fun newInstance(shopId: String, liveId: Long): MTToolsAdminBottomDialog {
            return MTToolsAdminBottomDialog().apply {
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

    private lateinit var adapter: RecyclerAdapter<MTAdministratorBean.Admin>

    private var shopId: String? = null
    private var liveId2: Long = 0L
    /**
     * Holds the last successful list response. It stays null until loadAdmins succeeds, and while
     * it is null refreshAdminList shows the empty state.
     */
    private var adminBean: MTAdministratorBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shopId = arguments?.getString("shopId")
        // Falls back to 0 when the arguments Bundle or the key is missing.
        liveId2 = arguments?.getLong("liveId", 0L) ?: 0L
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        val window = dialog.window ?: return

        // Fixed height of 611dp, anchored to the bottom of the screen
        val density = requireContext().resources.displayMetrics.density
        // For example, on a device with density 3.0 this gives 1833 px. The transparent background
        // set below lets the layout's own background show instead of the window default.
        val desiredSize = (611f * density).toInt()
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = desiredSize
        window.attributes = layoutParams
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The title feature must be requested before the dialog content is set, which is why this
        // happens here and not in onStart.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.live_bottom_dialog_tools_admin, container, false)
        // Order matters here. The lateinit views must be bound before the listeners and the
        // adapter use them, and loadAdmins runs last because its callback writes into the adapter.
        bindViews(root)
        bindClickListeners()
        setupRecyclerView()
        loadAdmins()
        return root
    }

    private fun bindViews(root: View) {
        btnClose = root.findViewById(R.id.btn_close)
        administratorNumber = root.findViewById(R.id.administrator_number)
        administratorRv = root.findViewById(R.id.administrator_rv)
        administratorTv = root.findViewById(R.id.administrator_tv)
        noDataLayout = root.findViewById(R.id.administrator_no_data_layout)
    }

    private fun bindClickListeners() {
        btnClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        adapter = RecyclerAdapter(requireContext(), MTAdministratorViewHolder::class.java)
        // Registering this fragment as the message handler routes row events from
        // MTAdministratorViewHolder to handlerMessage.
        adapter.setMessageHandler(this)
        administratorRv.layoutManager = LinearLayoutManager(requireContext())
        administratorRv.adapter = adapter
    }

    private fun loadAdmins() {
        val params = HashMap<String, Any?>().apply {
            // toString turns a null shopId into the text "null" instead of leaving the parameter
            // out.
            put("shopId", shopId.toString())
        }
        NetworkClient.getInstance().request(
            "live",
            "liveAdmin.list",
            "1.0",
            params,
            null,
            object : ResponseCallback.SimpleCallback<JSONArray>() {
                override fun onSuccess(data: JSONArray?) {
                    try {
                        // A null payload leaves the current list and the view visibility
                        // unchanged.
                        if (data != null) {
                            val adminList = JSON.parseArray(
                                data.toJSONString(),
                                MTAdministratorBean.Admin::class.java
                            )
                            adminBean = MTAdministratorBean().apply {
                                setAdminList(adminList)
                                // The total is simply the size of the returned list, and the limit
                                // of 5 is fixed on the client.
                                setTotal(adminList?.size ?: 0)
                                setMaxLimit(5)
                            }
                            refreshAdminList()
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        setHasAdmins(false)
                        ToastUtils.show(requireContext(), throwable.message)
                    }
                }

                override fun onError(requestError: RequestError) {
                    val ctx = context ?: return
                    setHasAdmins(false)
                    ToastUtils.show(ctx, resolveErrorMessage(requestError))
                }

                override fun onFinish() {
                }
            }
        )
    }

    private fun refreshAdminList() {
        val bean = adminBean
        if (bean == null) {
            setHasAdmins(false)
            return
        }
        val adminList = bean.getAdminList()
        // With three admins, the header becomes 直播管理员(3), the adapter's list is replaced in full,
        // and notifyDataSetChanged redraws every row.
        if (!adminList.isNullOrEmpty()) {
            val amount = adminList.size
            administratorNumber.text = "直播管理员($amount)"
            setHasAdmins(true)
            adapter.getDataList().clear()
            adapter.getDataList().addAll(adminList)
            adapter.notifyDataSetChanged()
            return
        }

        // An empty or null list still clears the adapter, so rows from an earlier load, such as an
        // admin just removed, disappear.
        administratorNumber.text = "直播管理员(0)"
        adapter.getDataList().clear()
        adapter.notifyDataSetChanged()
        setHasAdmins(false)
    }

    private fun confirmRemoveAdmin(admin: MTAdministratorBean.Admin) {
        val dialog = MTTitleAndContentCenterDialog.newInstance(
            TitleAndContentBean(
                "是否移除管理员",
                "移除后该用户无法管理评论，且发言分销商直播间不可见。",
                "取消",
                "移除"
            )
        )
        // The removal request is sent from onSure, and onCancel does nothing.
        dialog.setListener(object : MTTitleAndContentCenterDialog.ClickListener {
            override fun onCancel(v: View) {
            }

            override fun onSure(v: View) {
                removeAdmin(admin)
            }
        })
        // Using childFragmentManager ties the confirmation dialog's lifetime to this bottom sheet.
        dialog.show(childFragmentManager, "titleAndContentDialog")
    }

    private fun removeAdmin(admin: MTAdministratorBean.Admin) {
        val params = HashMap<String, Any?>().apply {
            // Unlike in loadAdmins, shopId is passed as it is here, so a null value stays null.
            put("shopId", shopId)
            put("adminUid", admin.getAdminSuperUserId())
        }
        NetworkClient.getInstance().request(
            "live",
            "liveAdmin.remove",
            "1.0",
            params,
            null,
            object : ResponseCallback.SimpleCallback<JSONObject>() {
                override fun onSuccess(data: JSONObject?) {
                    val ctx = context ?: return
                    MTCustomToast.make(ctx, "移除成功")
                        .setType(MTCustomToast.Type.SUCCESS)
                        .setPosition(MTCustomToast.Position.CENTER)
                        .show()
                    // Reloading from the server, instead of dropping the row locally, keeps the
                    // count and the list in step with the backend.
                    loadAdmins()
                }

                override fun onError(requestError: RequestError) {
                    val ctx = context ?: return
                    ToastUtils.show(ctx, resolveErrorMessage(requestError))
                }

                override fun onFinish() {
                }
            }
        )
    }

    private fun setHasAdmins(hasAdmin: Boolean) {
        // The empty-state layout and the list title are always set to opposite visibility.
        ViewUtils.setVisible(noDataLayout, !hasAdmin)
        ViewUtils.setVisible(administratorTv, hasAdmin)
    }

    override fun handlerMessage(message: String?, position: Int, data: MTAdministratorBean.Admin?, extra: Bundle?) {
        // Passes everything on to onDeleteMessage, which does the message filtering.
        onDeleteMessage(message, position, data, extra)
    }

    // Prefers the user-facing message, then the error message, then a generic network hint
    private fun resolveErrorMessage(requestError: RequestError): String {
        return requestError.getUserMessage()
            .takeIf { !it.isNullOrEmpty() }
            ?: requestError.getErrorMessage()
            ?.takeIf { !it.isNullOrEmpty() }
            ?: "当前网络不可用，请稍后再试"
    }

    fun onDeleteMessage(
        message: String?,
        position: Int,
        data: MTAdministratorBean.Admin?,
        extra: Bundle?
    ) {
        // Only the administratorDel message triggers anything. The admin is looked up in the
        // adapter by position, and the data argument is not used.
        if ("administratorDel" == message) {
            val admin = adapter.getData(position)
            confirmRemoveAdmin(admin)
        }
    }
}
