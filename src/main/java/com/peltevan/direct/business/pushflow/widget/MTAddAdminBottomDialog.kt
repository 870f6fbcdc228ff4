/*
 * Shows a bottom-sheet dialog that lists users from a paged endpoint, lets the user filter them by
 * keyword, and makes a chosen user a live-room admin after a confirmation dialog. Typing or
 * pressing the keyboard's search key goes through performSearch, which resets paging and calls
 * loadUsers. Scrolling makes PageLoader call onLoad, which loads a further page. Both paths end in
 * handleSearchResult, which rebuilds or appends the adapter's data, sets first/last/footer flags
 * on the items and sets the loader status. A row's "addAdmin" message comes back through
 * handlerMessage and opens the confirmation; on success the user is marked as admin and the
 * listener is told.
 */
package com.peltevan.direct.business.pushflow.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.fenvolin.lib.design.adapter.recycler.RecyclerAdapter
import com.fenvolin.lib.design.utils.loader.page.OnPageLoadListener
import com.fenvolin.lib.design.utils.loader.page.PageLoader
import com.peltevan.direct.R
import com.peltevan.direct.business.main.util.ViewUtils
import com.peltevan.direct.business.pushflow.adapter.MTAddAdminUserViewHolder
import com.peltevan.direct.business.pushflow.module.MTUserSearchBean
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallback
import com.peltevan.direct.library.network.NetworkManager
import com.peltevan.direct.library.network.RequestError

/**
 * 添加管理员弹窗
 */
class MTAddAdminBottomDialog : MTBaseBottomDialog(), RecyclerAdapter.MessageHandler, OnPageLoadListener {

    /**
     * Bound in bindViews from onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btnClose: ImageView
    private lateinit var etSearch: EditText
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var rlSearch: RelativeLayout
    private lateinit var tvTitleHint: TextView

    /**
     * Created in setupRecyclerView; its dataSet is the one list that every load, search and flag
     * update writes to.
     */
    private lateinit var mAdapter: RecyclerAdapter<MTUserSearchBean.User>
    private lateinit var mPageLoader: PageLoader

    // 参数
    private var shopId: String? = null

    // 分页参数
    private var pageNum = 1
    /**
     * pageNum is reset to 1 by performSearch and only advanced after a load-more page that reports
     * more results; pageSize is sent unchanged with every list request.
     */
    private val pageSize = 10

    // 搜索关键词
    private var keyword = ""

    // 防抖延迟（毫秒）
    private val searchDelayMillis = 500L
    /**
     * Bound to the main looper, so the debounced search runs on the UI thread, where it touches
     * the adapter and views.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest pending debounced search so that the next keystroke, the keyboard search
     * action or onDestroyView can cancel it.
     */
    private var searchRunnable: Runnable? = null

    companion object {
        /**
         * 创建弹窗实例
         * @param shopId 店铺ID
         */
        fun newInstance(shopId: String): MTAddAdminBottomDialog {
            // The shop id travels in the arguments bundle under "shopId", the same key onCreate
            // reads back, so it is kept when the fragment is recreated.
            val dialog = MTAddAdminBottomDialog()
            val args = Bundle().apply {
                putString("shopId", shopId)
            }
            dialog.arguments = args
            return dialog
        }
    }

    private var listener: OnAddAdminListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the dialog was built without newInstance.
        shopId = arguments?.getString("shopId")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window is sized again each time. The height is 611 dp
        // converted to pixels: a density of 3.0 gives 1833 px. The window is anchored to the
        // bottom at full width over a transparent background.
        dialog?.window?.let { window ->
            val bottomSheetHeight = (611 * requireContext().resources.displayMetrics.density).toInt()
            window.attributes = window.attributes.apply {
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = bottomSheetHeight
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Asking for no title must happen before the dialog window gets its content, which is why
        // it comes ahead of inflation here.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.live_bottom_dialog_add_admin, container, false)

        // 绑定视图
        bindViews(view)

        // 初始化监听器
        setupListeners()

        // 初始化RecyclerView
        setupRecyclerView()

        // 第一次展示，自动刷新
        loadUsers(false, pageNum)


        return view
    }

    private fun bindViews(view: View) {
        btnClose = view.findViewById(R.id.btn_close)
        etSearch = view.findViewById(R.id.et_search)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        layoutEmpty = view.findViewById(R.id.layout_empty)
        rlSearch = view.findViewById(R.id.search_rl)
        tvTitleHint = view.findViewById(R.id.tv_title_hint)
    }

    private fun setupListeners() {
        // 关闭按钮
        btnClose.setOnClickListener {
            dismiss()
        }

        // 搜索框监听（防抖）
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit cancels the pending search and schedules a new one, so during quick
            // typing only the last change fires, 500 ms after it. For example, typing "ab" within
            // 500 ms searches "ab" once and never "a".
            override fun afterTextChanged(s: Editable?) {
                // 取消之前的延迟搜索
                searchRunnable?.let { handler.removeCallbacks(it) }

                // 创建新的延迟搜索
                searchRunnable = Runnable {
                    val searchKeyword = s?.toString()?.trim() ?: ""
                    performSearch(searchKeyword)
                }

                // 延迟执行搜索
                searchRunnable?.let { handler.postDelayed(it, searchDelayMillis) }
            }
        })

        // 搜索按钮点击（键盘搜索）
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Drops any pending debounced search, so the same query is not sent a second time
                // when the timer fires.
                searchRunnable?.let { handler.removeCallbacks(it) }
                val searchKeyword = etSearch.text?.toString()?.trim() ?: ""
                performSearch(searchKeyword)

                // 隐藏键盘
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
                // Returning true consumes the search action; other actions return false so their
                // default handling still runs.
                true
            } else {
                false
            }
        }
    }

    private fun setupRecyclerView() {
        mAdapter = RecyclerAdapter(requireContext(), MTAddAdminUserViewHolder::class.java)
        mAdapter.setMessageHandler(this)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mAdapter

        // The user cannot pull to refresh; the layout is still handed to PageLoader.
        swipeRefreshLayout.isEnabled = false

        // PageLoader watches the list and calls onLoad with a page index when more items are
        // wanted.
        val builder = PageLoader.newBuilder(recyclerView)
        mPageLoader = builder.setSwipeRefreshLayout(swipeRefreshLayout)
            .setOnLoadListener(this)
            .build()
    }

    /**
     * Clears the visible list at once so that results for the old keyword don't stay on screen
     * while the new first page is fetched. keyword is stored first because loadUsers reads the
     * field.
     */
    private fun performSearch(key: String) {
        keyword = key
        pageNum = 1
        mAdapter.dataSet.clear()
        mAdapter.notifyDataSetChanged()
        Log.d("AddAdminDialog", "performSearch: mPageNum=$pageNum")
        loadUsers(false, pageNum)
    }

    //上啦加载
    override fun onLoad(index: Int) {
        Log.d("AddAdminDialog", "onLoad: index=$index")
        // The page index comes from PageLoader, not from the pageNum field.
        loadUsers(true, index)

    }

    /**
     * The pageNum parameter shadows the field, so the request sends whatever page the caller
     * passed, while the keyword always comes from the field. isLoadMore is forwarded to both
     * outcomes so the handlers know whether to append or replace.
     */
    private fun loadUsers(isLoadMore: Boolean, pageNum: Int) {
        val params = hashMapOf<String, Any>(
            "keyword" to keyword,
            "page" to pageNum,
            "pageSize" to pageSize
        )

        NetworkManager.getInstance().request("live", "liveAdmin.listFavoriteUsers", "1.0", params, null,
            object : ApiCallback.SimpleCallback<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    handleSearchResult(result, isLoadMore)
                }

                override fun onFailure(requestError: RequestError) {
                    handleRequestError(requestError, isLoadMore)
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Parses the raw JSON into MTUserSearchBean. Missing fields fall back to an empty list, no
     * further pages and a hidden search bar, with the title hint shown in its place.
     */
    private fun handleSearchResult(result: JSONObject?, isLoadMore: Boolean) {
        try {
            val searchBean = JSON.parseObject(
                result?.toJSONString(),
                MTUserSearchBean::class.java
            )

            val userList = searchBean?.userList ?: emptyList()
            val hasMore = searchBean?.isHasMore ?: false
            val searchShow = searchBean?.isSearchShow ?: false

            // 控制搜索栏显示
            ViewUtils.setVisible(rlSearch, searchShow)
            // 控制标题显示（与搜索栏互斥）
            ViewUtils.setVisible(tvTitleHint, !searchShow)

            // Old items lose their first, last and footer flags so that only the edges of the
            // merged list carry them. For example, 10 loaded items plus 10 new ones puts first on
            // index 0 and last on index 19.
            if (isLoadMore) {
                for (item in mAdapter.dataSet){
                    item.setFooter(false)
                    item.setFirst(false)
                    item.setLast(false)
                }
                mAdapter.dataSet.addAll(userList)
                mAdapter.dataSet.first().setFirst(true)
                mAdapter.dataSet.last().setLast(true)

                // The field pageNum is advanced and status 1 set only when the server reports more
                // results and this page wasn't empty. Otherwise the final item gets the footer and
                // the status is 0.
                if (hasMore && userList.isNotEmpty()) {
                    this.pageNum++
                    mPageLoader.setLoadStatus(1)
                    Log.d(
                        "AddAdminDialog",
                        "2handleSearchResult: isLoadMore=$isLoadMore, hasMore=$hasMore, PageLoader.LOADING_IDLE"
                    )
                } else {
                    mAdapter.dataSet.last().setFooter(true)
                    mPageLoader.setLoadStatus(0)
                    Log.d(
                        "AddAdminDialog",
                        "1handleSearchResult: isLoadMore=$isLoadMore, hasMore=$hasMore, PageLoader.LOADING_END"
                    )
                }
                mAdapter.notifyDataSetChanged()

            } else {
                // Used for the first load and for fresh searches: the list is replaced and pageNum
                // is not advanced.
                mAdapter.dataSet.clear()
                mAdapter.dataSet.addAll(userList)
                mAdapter.dataSet.firstOrNull()?.setFirst(true)
                mAdapter.dataSet.lastOrNull()?.setLast(true)

                if (hasMore && userList.isNotEmpty()) {
                    mPageLoader.setLoadStatus(1)
                    Log.d(
                        "AddAdminDialog",
                        "4handleSearchResult: isLoadMore=$isLoadMore, hasMore=$hasMore, PageLoader.LOADING_END"
                    )
                } else {
                    if (userList.isNotEmpty()) {
                        mAdapter.dataSet.last().setFooter(true)
                    }
                    mPageLoader.setLoadStatus(0)
                    Log.d(
                        "AddAdminDialog",
                        "3handleSearchResult: isLoadMore=$isLoadMore, hasMore=$hasMore, PageLoader.LOADING_END"
                    )
                }
                mAdapter.notifyDataSetChanged()
            }

            // 更新空状态
            updateEmptyState(mAdapter.dataSet.isEmpty())

        } catch (e: Exception) {
            // Parse errors and first() on an empty list when loading more end up here. Calling
            // handleRequestError with null shows no toast but still updates the empty layout.
            e.printStackTrace()
            handleRequestError(null, isLoadMore)
        }
    }

    private fun handleRequestError(requestError: RequestError?, isLoadMore: Boolean) {
        // Prefers displayMessage, then message, skipping empty strings. With a null error, or both
        // strings empty, no toast is shown.
        val msg = requestError?.displayMessage?.takeIf { it.isNotEmpty() }
            ?: requestError?.message?.takeIf { it.isNotEmpty() }
        msg?.let { ToastUtil.show(requireContext(), it) }

        // After a failed page load the loader gets status 1, the same status a page with more
        // results sets. A failed first load leaves the status unchanged.
        if (isLoadMore) {
            mPageLoader.setLoadStatus(1)
        }

        updateEmptyState(mAdapter.dataSet.isEmpty())
    }

    /**
     * Shows exactly one of two views: the empty layout or the list container.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            ViewUtils.setVisible(layoutEmpty, true)
            ViewUtils.setVisible(swipeRefreshLayout, false)
        } else {
            ViewUtils.setVisible(swipeRefreshLayout, true)
            ViewUtils.setVisible(layoutEmpty, false)
        }
    }

    // ==================== ViewHolder 回调接口 ====================

    override fun handlerMessage(action: String?, data: Int, data2: Any?, bundle: Bundle?) {
        // data2 is cast to a nullable User, so a non-null value of any other type throws
        // ClassCastException. data is passed on as the row position.
        onAdminAction(action, data, data2 as MTUserSearchBean.User?, bundle)
    }

    /**
     * 处理管理员操作
     * @param action 操作类型: "addAdmin" = 添加管理员
     */
    fun onAdminAction(action: String?, position: Int, user: MTUserSearchBean.User?, bundle: Bundle?) {
        // Only "addAdmin" is handled; other actions and a null user do nothing.
        when (action) {
            "addAdmin" -> user?.let { confirmAddAdmin(it, position) }
        }
    }

    private fun confirmAddAdmin(user: MTUserSearchBean.User, position: Int) {
        val nickName = user.nickName ?: ""
        // Nicknames longer than 10 characters are cut and given an ellipsis before they go into
        // the confirmation title.
        val processedNickName = truncateText(nickName, 10)
        val dialogBean = TitleAndContentBean(
            title = "是否将@${processedNickName}添加为管理员？",
            content = "确认后，该用户拥有直播间评论管理权限，且发言代理直播间可见。",
            cancelText = "取消",
            sureText = "确定"
        )
        val dialog = MTTitleAndContentCenterDialog.newInstance(dialogBean)
        dialog.setListener(object : MTTitleAndContentCenterDialog.ClickListener {
            override fun onCancel(view: View) {
            }

            override fun onSure(view: View) {
                addAdmin(user, position)
            }
        })
        // Shown through childFragmentManager, so the confirmation belongs to this dialog's
        // fragment.
        dialog.show(childFragmentManager, "titleAndContentDialog")
    }

    /**
     * Sends only the user's id; position is kept so that row can be refreshed once the server
     * accepts.
     */
    private fun addAdmin(user: MTUserSearchBean.User, position: Int) {
        val params = hashMapOf<String, Any>(
            "adminUid" to user.userId
        )

        NetworkManager.getInstance().request("live", "liveAdmin.add", "1.0", params, null,
            object : ApiCallback.SimpleCallback<JSONObject>() {
                // Marks the bean as admin in place, rebinds only that row and then tells the
                // listener; the list is not reloaded.
                override fun onSuccess(result: JSONObject?) {
                    // 成功 Toast
                    context?.let {
                        MTCustomToast.make(it, "添加成功")
                            .setType(MTCustomToast.Type.SUCCESS)
                            .setPosition(MTCustomToast.Position.CENTER)
                            .show()
                    }

                    // 更新状态
                    user.setAdmin(true)
                    // 通知 RecyclerView 刷新
                    mAdapter.notifyItemChanged(position)

                    // 回调
                    listener?.onAdded()
                }

                override fun onFailure(requestError: RequestError) {
                    // Falls back to a fixed message when the error carries no usable text, so
                    // every failure shows a toast.
                    val ctx = context ?: return
                    val msg = requestError.displayMessage?.takeIf { it.isNotEmpty() }
                        ?: requestError.message?.takeIf { it.isNotEmpty() }
                        ?: "添加失败，请稍后再试"

                    // 检查是否包含空格，有空格显示双行 ERROR Toast，无空格显示普通 Toast
                    if (msg.contains(" ")) {
                        // Splits at the first space only: "A B C" becomes main text "A" and sub
                        // text "B C" in a two-line error toast.
                        val spaceIndex = msg.indexOf(" ")
                        val mainText = msg.substring(0, spaceIndex)
                        val subText = msg.substring(spaceIndex + 1)
                        MTCustomToast.make(ctx, mainText, subText)
                            .setType(MTCustomToast.Type.ERROR)
                            .setPosition(MTCustomToast.Position.CENTER)
                            .showLong()
                    } else {
                        ToastUtil.show(ctx, msg)
                    }
                }

                override fun onComplete() {

                }
            })
    }

    // ==================== 监听器接口 ====================

    interface OnAddAdminListener {
        /**
         * 添加管理员成功回调
         */
        fun onAdded()
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnAddAdminListener(listener: OnAddAdminListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a queued debounced search so that it doesn't start a request after the view is
        // gone.
        searchRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * 截断文本，超过指定长度显示省略号
     * @param text 原始文本
     * @param maxLength 最大长度
     * @return 处理后的文本
     */
    private fun truncateText(text: String, maxLength: Int): String {
        // For example, "abcdefghijkl" with maxLength 10 gives "abcdefghij...". A name of exactly
        // 10 characters is returned unchanged.
        if (text.isEmpty()) return ""
        return if (text.length > maxLength) {
            text.substring(0, maxLength) + "..."
        } else {
            text
        }
    }

    /**
     * Left empty. Pull-to-refresh is disabled, and first pages are reloaded through performSearch
     * instead.
     */
    override fun onRefresh() {}
}
