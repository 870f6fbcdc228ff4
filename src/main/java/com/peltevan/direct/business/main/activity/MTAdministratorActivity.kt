/*
 * Shows the live-room administrators of one shop as a list and lets the user add or remove them.
 * The shop id comes from the launching intent, and without it the screen closes at once. Every
 * change ends in loadAdministratorList: the list request fills mAdministratorBean, and updateUI
 * copies its admins into the adapter and switches between the list and the empty layout. Adding
 * goes through AddAdminFragment, whose onAdded callback reloads the list. Removing starts from a
 * view-holder message routed into handlerMessage, then a confirmation dialog, then the remove
 * request, then a reload.
 */
package com.peltevan.direct.business.main.activity

import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.peltevan.direct.business.pushflow.widget.AddAdminFragment
import com.peltevan.direct.business.pushflow.widget.TitleAndContentDialog
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

class MTAdministratorActivity : MTBaseActivity(), ListRecyclerAdapter.MessageListener<MTAdministratorBean.Admin> {

    private lateinit var mAdapter: ListRecyclerAdapter<MTAdministratorBean.Admin>

    /**
     * Views are looked up lazily on first access, which happens in initView or updateUI after
     * onCreate has started.
     */
    private val administratorNumber: TextView? by lazy { findViewById<TextView>(R.id.administrator_number) }
    private val administratorAdd: TextView? by lazy { findViewById<TextView>(R.id.administrator_add) }
    private val administratorRv: RecyclerView by lazy { findViewById(R.id.administrator_rv) }
    private val administratorTv: TextView by lazy { findViewById(R.id.administrator_tv) }
    private val noDataLayout: LinearLayout by lazy { findViewById(R.id.administrator_no_data_layout) }

    /**
     * Holds the result of the last successful list load; it stays null until the first response is
     * parsed.
     */
    private var mAdministratorBean: MTAdministratorBean? = null
    private var mShopId: String? = null
    private var mLiveId: Long = 0

    init {
        // The adapter is built at construction with an empty item list, which updateUI later fills
        // in place.
        mAdapter = ListRecyclerAdapter(this, MTAdministratorViewHolder::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setLayoutId(R.layout.activity_administrator)
        super.onCreate(savedInstanceState)
        mShopId = intent.getStringExtra("shopId")
        mLiveId = intent.getLongExtra("liveId", 0)
        // Returning here means initView and loadAdministratorList never run, so later code can
        // rely on mShopId being non-empty.
        if (mShopId.isNullOrEmpty()) {
            ToastUtil.show(this, "店铺ID不能为空")
            finish()
            return
        }
        setTitle("直播管理员")
        initView()
        loadAdministratorList()
    }

    private fun initView() {
        mAdapter.setMessageListener(this)
        administratorRv.layoutManager = LinearLayoutManager(this)
        administratorRv.adapter = mAdapter
        administratorAdd?.setOnClickListener { handleAddAdmin() }
    }

    private fun loadAdministratorList() {
        showLoading()
        val params = HashMap<String, Any?>()
        // mShopId was checked non-empty in onCreate, so toString sends the real id.
        params["shopId"] = mShopId.toString()
        ApiExecutor.getInstance().execute(
            "live",
            "liveAdmin.list",
            "1.0",
            params,
            null,
            object : ApiCallbacks.Callback2<JSONArray> {
                override fun onSuccess(jsonData: JSONArray?) {
                    try {
                        hideLoading()
                        // With a null response, only the loading indicator is hidden and the
                        // screen keeps its previous state.
                        jsonData?.let {
                            // The array is serialized back to a string and parsed into typed Admin
                            // objects.
                            val adminList = JSON.parseArray(
                                it.toJSONString(),
                                MTAdministratorBean.Admin::class.java
                            )
                            
                            val administratorBean = MTAdministratorBean()
                            administratorBean.adminList = adminList
                            // total falls back to 0 when parsing returns null.
                            administratorBean.total = adminList?.size ?: 0
                            administratorBean.maxLimit = 5
                            
                            mAdministratorBean = administratorBean
                            updateUI()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        hideLoading()
                        showContent(false)
                        ToastUtil.show(this@MTAdministratorActivity, e.message)
                    }
                }

                override fun onFail(error: ApiError) {
                    hideLoading()
                    showContent(false)
                    val errorMessage = getErrorMessage(error)
                    // The message is split at its first space, for example "1001 Shop missing"
                    // gives code "1001" and title "Shop missing". A message without a space is
                    // shown whole.
                    if (errorMessage.contains(" ")) {
                        val errorCode = errorMessage.substring(0, errorMessage.indexOf(" "))
                        val errorTitle = errorMessage.substring(errorMessage.indexOf(" ") + 1)
                        MTCustomToast.makeToast(this@MTAdministratorActivity, errorCode, errorTitle)
                            .setType(MTCustomToast.Type.ERROR)
                            .setPosition(MTCustomToast.Position.CENTER)
                            .showVertical()
                    } else {
                        ToastUtil.show(this@MTAdministratorActivity, errorMessage)
                    }
                }

                override fun onFinished() {
                    // 请求结束
                }
            }
        )
    }

    private fun updateUI() {
        val administratorBean = mAdministratorBean
        if (administratorBean == null) {
            showContent(false)
            return
        }
        
        val adminList = administratorBean.adminList
        // A null or empty list takes the else branch. For 3 admins, the header shows the count 3.
        if (!adminList.isNullOrEmpty()) {
            administratorNumber?.text = "直播管理员(${adminList.size})"
            showContent(true)
            
            // 确保 adapter 的 items 列表被正确更新
            val adapterItems = mAdapter.getItems()
            // The adapter's own list is cleared and refilled in place, and notifyDataSetChanged
            // then rebinds every row.
            adapterItems.clear()
            adapterItems.addAll(adminList)
            mAdapter.notifyDataSetChanged()
        } else {
            administratorNumber?.text = "直播管理员(0)"
            // The adapter is also cleared here, so rows from an earlier load do not stay visible
            // after the last admin is removed.
            mAdapter.getItems().clear()
            mAdapter.notifyDataSetChanged()
            showContent(false)
        }
    }

    private fun handleAddAdmin() {
        // Adding is blocked only when a bean exists and canAddAdmin returns false. Before the
        // first load succeeds, the bean is null, the comparison is false, and the dialog opens.
        if (mAdministratorBean?.canAddAdmin() == false) {
            MTCustomToast.makeToast(this, "添加失败", "管理员个数已达上限")
                .setType(MTCustomToast.Type.ERROR)
                .setPosition(MTCustomToast.Position.CENTER)
                .showVertical()
            return
        }

        val dialog = AddAdminFragment.newInstance(mShopId ?: "")
        dialog.setListener(object : AddAdminFragment.OnAdminAddedListener {
            override fun onAdded() {
                // Reloading recomputes total from the server list, so the limit check sees the new
                // count.
                loadAdministratorList()
            }
        })
        dialog.show(supportFragmentManager, "addAdminDialog")
    }

    /**
     * Shows a confirmation dialog. Only the confirm button calls deleteAdmin, and cancel does
     * nothing.
     */
    private fun handleDeleteAdmin(administrator: MTAdministratorBean.Admin) {
        val dialog = TitleAndContentDialog.newInstance(TitleAndContentBean(
            title = "是否移除管理员",
            content = "移除后该用户无法管理评论，且发言分销商直播间不可见。",
            cancel = "取消",
            sure = "移除"
        ))
        dialog.setListener(object : TitleAndContentDialog.OnDialogActionListener {
            override fun onCancel(view: View) {}

            override fun onSure(view: View) {
                deleteAdmin(administrator)
            }
        })
        dialog.show(supportFragmentManager, "titleAndContentDialog")
    }

    private fun deleteAdmin(admin: MTAdministratorBean.Admin) {
        showLoading()
        
        // The admin is identified to the server by adminSuperUserId, sent as adminUid.
        val params = hashMapOf(
            "shopId" to mShopId,
            "adminUid" to admin.adminSuperUserId
        )
        
        ApiExecutor.getInstance().execute(
            "live",
            "liveAdmin.remove",
            "1.0",
            params,
            null,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onSuccess(response: JSONObject?) {
                    hideLoading()
                    MTCustomToast.makeToast(this@MTAdministratorActivity, "移除成功")
                        .setType(MTCustomToast.Type.SUCCESS)
                        .setPosition(MTCustomToast.Position.CENTER)
                        .show()
                    
                    // The list is fetched again rather than edited locally, so rows and count
                    // match the server.
                    loadAdministratorList()
                }

                // On failure, the list is left as it was and only the error text is shown.
                override fun onFail(error: ApiError) {
                    hideLoading()
                    val errorMessage = getErrorMessage(error)
                    ToastUtil.show(this@MTAdministratorActivity, errorMessage)
                }

                override fun onFinished() {
                    // 请求结束
                }
            }
        )
    }

    /**
     * Exactly one of the empty layout and administratorTv is visible at a time.
     */
    private fun showContent(hasData: Boolean) {
        noDataLayout.setVisible(!hasData)
        administratorTv.setVisible(hasData)
    }

    /**
     * Prefers a non-empty detail, then a non-empty message, then a fixed network-unavailable text,
     * so the result is never empty.
     */
    private fun getErrorMessage(error: ApiError): String {
        return error.detail?.takeIf { it.isNotEmpty() }
            ?: error.message?.takeIf { it.isNotEmpty() }
            ?: "当前网络不可用，请稍后再试"
    }

    override fun isNeedAppbar(): Boolean {
        return true
    }

    /**
     * Called by the adapter for messages from its view holders. Only "administratorDel" is acted
     * on, and the admin is read from the adapter at the reported position.
     */
    override fun handlerMessage(message: String?, position: Int, data: MTAdministratorBean.Admin?, extra: Bundle?) {
        if ("administratorDel" == message) {
            Log.d("dev", "handlerMessage: administratorDel")
            val administrator = mAdapter.getItem(position)
            handleDeleteAdmin(administrator)
        }
    }
}
