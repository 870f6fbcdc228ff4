/*
 * A bottom-sheet dialog lists users from the "liveAdmin.listFavoriteUsers" request, filters them
 * by a debounced search keyword, pages in more rows, and lets the user make one of them an admin
 * after confirming. onCreateView binds the views, wires the listeners, builds the adapter and
 * PageLoader, then starts the first load. Typing feeds performSearch through a main-thread
 * Handler, and PageLoader's onLoadMore appends later pages. handleSearchResult puts the rows in
 * place, sets their first/last/footer flags and switches the empty view. Row actions return
 * through handlerMessage, open a TitleAndContentDialog, and on confirm call "liveAdmin.add", mark
 * the user as admin and notify OnAdminAddedListener.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter
import com.fenvolin.lib.design.utils.loader.page.PageLoadCallback
import com.fenvolin.lib.design.utils.loader.page.PageLoader
import com.peltevan.direct.R
import com.peltevan.direct.business.main.config.setVisible
import com.peltevan.direct.business.pushflow.adapter.MTAddAdminUserViewHolder
import com.peltevan.direct.business.pushflow.module.MTUserSearchBean
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean
import com.peltevan.direct.library.librarybase.util.MTCustomToast
import com.peltevan.direct.library.librarybase.util.ToastUtil
import com.peltevan.direct.library.network.ApiCallbacks
import com.peltevan.direct.library.network.ApiError
import com.peltevan.direct.library.network.ApiExecutor

/**
 * Implements the adapter's MessageListener so row buttons report back here, and PageLoadCallback
 * so PageLoader can ask for further pages.
 */
class AddAdminFragment : BaseBottomDialog(), ListRecyclerAdapter.MessageListener<MTUserSearchBean.User>, PageLoadCallback {

    /**
     * Kept only in memory through setListener, unlike shopId, which comes from the arguments
     * bundle.
     */
    private var listener: OnAdminAddedListener? = null
    private var shopId: String? = null

    private lateinit var btnClose: ImageView
    private lateinit var etSearch: EditText
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var rlSearch: RelativeLayout
    private lateinit var tvTitleHint: TextView

    private lateinit var mAdapter: ListRecyclerAdapter<MTUserSearchBean.User>
    private lateinit var mPageLoader: PageLoader
    /**
     * Reset to 1 by performSearch, and incremented only after a load-more that reports more data
     * and returned rows.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * The last search text. It is sent with every page request, so load-more pages continue the
     * same query.
     */
    private var keyword: String = ""

    // 防抖搜索
    private val handler = Handler(Looper.getMainLooper())
    private val searchDelayMillis = 500L
    /**
     * Holds the single queued debounce runnable. Each keystroke replaces it, and the IME search
     * action and onDestroyView remove it.
     */
    private var pendingSearch: Runnable? = null

    interface OnAdminAddedListener {
        fun onAdded()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shopId = arguments?.getString("shopId")
    }

    override fun onStart() {
        super.onStart()
        // 控制底部弹窗的位置和大小
        dialog?.window?.let { window ->
            val displayMetrics = requireContext().resources.displayMetrics
            // Converts a fixed 611dp height to pixels. For example, a density of 3.0 gives 1833
            // px.
            val heightPx = (611 * displayMetrics.density).toInt()
            val attributes = window.attributes
            attributes.gravity = android.view.Gravity.BOTTOM
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = heightPx
            window.attributes = attributes
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 关闭默认的 Dialog 标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = inflater.inflate(R.layout.live_bottom_dialog_add_admin, container, false)
        // The lateinit views must be bound first, because the listener setup, the recycler setup
        // and the initial load all read them. The adapter and PageLoader must also exist before
        // loadFavoriteUsers runs.
        bindViews(view)
        setupListeners()
        setupRecyclerView()

        // 初始加载常访用户列表
        loadFavoriteUsers(false)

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
        // 关闭按钮点击
        btnClose.setOnClickListener { dismissDialog(it) }

        // 搜索框输入变化
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit cancels the queued runnable and schedules a new one. Typing "abc" quickly
            // therefore runs a single search for "abc" 500 ms after the last key.
            override fun afterTextChanged(s: Editable?) {
                // 取消之前的搜索任务
                pendingSearch?.let { handler.removeCallbacks(it) }

                // 创建新的搜索任务
                pendingSearch = Runnable {
                    // Reads the text when the runnable fires and trims it, so "  ab " searches
                    // "ab". An empty result is still sent as keyword "".
                    val keyword = s?.toString()?.trim() ?: ""
                    performSearch(keyword)
                }

                // 延迟执行搜索
                pendingSearch?.let { handler.postDelayed(it, searchDelayMillis) }
            }
        })

        // 搜索按钮点击（键盘回车）
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Cancels the debounced search so the same keyword is not requested twice after an
                // explicit search.
                pendingSearch?.let { handler.removeCallbacks(it) }
                val keyword = etSearch.text?.toString()?.trim() ?: ""
                performSearch(keyword)
                // 隐藏键盘
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
                // Returning true consumes the search action. Other actions return false and keep
                // their default handling.
                true
            } else {
                false
            }
        }
    }

    private fun setupRecyclerView() {
        // The adapter builds MTAddAdminUserViewHolder rows, and setMessageListener routes their
        // actions to handlerMessage.
        mAdapter = ListRecyclerAdapter(requireContext(), MTAddAdminUserViewHolder::class.java)
        mAdapter.setMessageListener(this)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mAdapter

        // 禁用下拉刷新
        swipeRefreshLayout.setEnabled(false)

        // PageLoader watches the recycler and the swipe layout and calls onLoadMore and onRefresh
        // on this fragment.
        mPageLoader = PageLoader.builder(recyclerView)
            .setSwipeRefreshLayout(swipeRefreshLayout)
            .setLoadCallback(this)
            .build()
    }

    /**
     * Stores the keyword for later pages and resets to page 1. It clears the list at once so old
     * rows disappear while the request is running, then loads in replace mode.
     */
    private fun performSearch(keyword: String) {
        this.keyword = keyword

        pageNum = 1
        mAdapter.items.clear()
        mAdapter.notifyDataSetChanged()
        Log.d("", "performSearch: mPageNum=${pageNum}")

        loadFavoriteUsers(false)
    }

    /**
     * The page number comes from PageLoader's index, not from pageNum.
     */
    override fun onLoadMore(index: Int) {
        Log.d("", "onLoad: index=${index}")
        loadFavoriteUsers(true, index)
    }

    override fun onRefresh() {
    }

    /**
     * The page defaults to pageNum. isLoadMore is carried to handleSearchResult and
     * handleSearchError to choose between appending and replacing.
     */
    private fun loadFavoriteUsers(isLoadMore: Boolean, page: Int = pageNum) {
        val params = hashMapOf<String, Any>(
            "keyword" to keyword,
            "page" to page,
            "pageSize" to pageSize
        )
        ApiExecutor.getInstance().execute(
            "live", "liveAdmin.listFavoriteUsers", "1.0", params, null,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onFinished() {}

                override fun onSuccess(result: JSONObject?) {
                    handleSearchResult(result, isLoadMore)
                }

                override fun onFail(requestError: ApiError) {
                    handleSearchError(requestError, isLoadMore)
                }
            }
        )
    }

    private fun handleSearchResult(result: JSONObject?, isLoadMore: Boolean) {
        try {
            // Re-serializes the JSONObject and parses it into MTUserSearchBean. A null result
            // gives a null response, which the defaults below turn into an empty list, no more
            // pages and a hidden search bar.
            val response = JSON.parseObject(
                result?.toJSONString(),
                MTUserSearchBean::class.java
            )
            val newUserList = response?.userList ?: emptyList()
            val hasMore = response?.isHasMore ?: false
            val searchShow = response?.isSearchShow ?: false

            // The server's searchShow flag shows either the search bar or the title hint, never
            // both.
            rlSearch.setVisible(searchShow)
            tvTitleHint.setVisible(!searchShow)

            if (isLoadMore) {
                // 加载更多：先清除所有标记
                mAdapter.items.forEach { user ->
                    user.setFooter(false)
                    user.setFirst(false)
                    user.setLast(false)
                }

                // 添加新数据
                mAdapter.items.addAll(newUserList)

                // 重新设置标记
                mAdapter.items.first().setFirst(true)
                mAdapter.items.last().setLast(true)

                // Paging continues only if the server says hasMore and this page returned rows. An
                // empty page ends paging even when hasMore is true.
                if (hasMore && !newUserList.isEmpty()) {
                    pageNum++
                    mPageLoader.requestState(1)
                    Log.d("", "2handleSearchResult: isLoadMore=${isLoadMore}, hasMore=${hasMore}, PageLoader.LOADING_IDLE")
                } else {
                    // 加载完所有数据了，设置温馨提示
                    mAdapter.items.last().setFooter(true)
                    mPageLoader.requestState(0)
                    Log.d("", "1handleSearchResult: isLoadMore=${isLoadMore}, hasMore=${hasMore}, PageLoader.LOADING_END")
                }
                mAdapter.notifyDataSetChanged()
            } else {
                // 刷新或首次加载
                mAdapter.items.clear()
                mAdapter.items.addAll(newUserList)

                // 标记第一项和最后一项
                mAdapter.items.firstOrNull()?.setFirst(true)
                mAdapter.items.lastOrNull()?.setLast(true)

                if (hasMore && !newUserList.isEmpty()) {
                    mPageLoader.requestState(1)
                    Log.d("", "4handleSearchResult: isLoadMore=${isLoadMore}, hasMore=${hasMore}, PageLoader.LOADING_END")
                } else {
                    // The footer is set only when there is a row to carry it.
                    if (!newUserList.isEmpty()) {
                        mAdapter.items.last().setFooter(true)
                    }
                    mPageLoader.requestState(0)
                    Log.d("", "3handleSearchResult: isLoadMore=${isLoadMore}, hasMore=${hasMore}, PageLoader.LOADING_END")
                }
                mAdapter.notifyDataSetChanged()
            }

            updateEmptyState(mAdapter.items.isEmpty())

        } catch (e: Exception) {
            e.printStackTrace()
            handleSearchError(null, isLoadMore)
        }
    }

    private fun handleSearchError(requestError: ApiError?, isLoadMore: Boolean) {
        // Prefers detail, then message, skipping null or empty values. If neither has text, no
        // toast is shown.
        val message = requestError?.detail.takeIf { !it.isNullOrEmpty() }
            ?: requestError?.message.takeIf { !it.isNullOrEmpty() }
        if (message != null) {
            context?.let { ToastUtil.show(it, message) }
        }

        // After a failed load-more, the same state is requested as in the has-more branch, so
        // paging is not ended by the failure.
        if (isLoadMore) {
            mPageLoader.requestState(1)
        }

        updateEmptyState(mAdapter.items.isEmpty())
    }

    /**
     * Exactly one of the empty layout and the list container is visible at a time.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            layoutEmpty.setVisible(true)
            swipeRefreshLayout.setVisible(false)
        } else {
            swipeRefreshLayout.setVisible(true)
            layoutEmpty.setVisible(false)
        }
    }

    /**
     * The adapter's what value is passed on as the row position and used later for
     * notifyItemChanged.
     */
    override fun handlerMessage(action: String?, what: Int, value: MTUserSearchBean.User?, extra: Bundle?) {
        handleItemAction(action, what, value, extra)
    }

    private fun handleItemAction(action: String?, position: Int, user: MTUserSearchBean.User?, extra: Bundle?) {
        // Only "addAdmin" with a non-null user is handled. Other actions are ignored.
        when (action) {
            "addAdmin" -> if (user != null) {
                showAddAdminConfirm(user, position)
            }
        }
    }

    private fun showAddAdminConfirm(user: MTUserSearchBean.User, position: Int) {
        // A null nickname becomes "". A 12-character name keeps its first 10 characters plus
        // "...".
        val nickName = ellipsize(user.nickName ?: "", 10)
        val titleAndContentBean = TitleAndContentBean(
            "${nickName}添加为管理员？",
            "确认后，该用户拥有直播间评论管理权限，且发言代理直播间可见。",
            "",
            ""
        )
        val dialog = TitleAndContentDialog.newInstance(titleAndContentBean)

        dialog.setListener(object : TitleAndContentDialog.OnDialogActionListener {
            override fun onSure(view: View) {
                // The add request runs only after confirmation. Cancel does nothing.
                addAdmin(user, position)
            }

            override fun onCancel(view: View) {}
        })

        // Uses childFragmentManager so the confirm dialog belongs to this dialog fragment.
        dialog.show(childFragmentManager, "titleAndContentDialog")
    }

    private fun addAdmin(user: MTUserSearchBean.User, position: Int) {
        // Only the user's id is sent.
        val params = hashMapOf<String, Any>(
            "adminUid" to user.userId
        )

        ApiExecutor.getInstance().execute(
            "live", "liveAdmin.add", "1.0", params, null,
            object : ApiCallbacks.Callback2<JSONObject> {
                override fun onFinished() {}

                override fun onSuccess(result: JSONObject?) {
                    context?.let {
                        MTCustomToast.makeToast(it, "")
                            .setType(MTCustomToast.Type.SUCCESS)
                            .setPosition(MTCustomToast.Position.CENTER)
                            .show()
                    }
                    // Updates the local model and redraws that one row instead of reloading the
                    // list. The position is the one captured when the confirm dialog opened.
                    user.setAdmin(true)
                    mAdapter.notifyItemChanged(position)
                    listener?.onAdded()
                }

                override fun onFail(requestError: ApiError) {
                    val message = requestError.detail.takeIf { !it.isNullOrEmpty() }
                        ?: requestError.message.takeIf { !it.isNullOrEmpty() }
                        ?: ""

                    // Splits the message at the first space into a title and a body. For example,
                    // "Failed reason text" gives title "Failed" and body "reason text". Messages
                    // without a space, including "", go to a plain toast.
                    if (message.contains(" ")) {
                        val index = message.indexOf(" ")
                        val title = message.substring(0, index)
                        val text = message.substring(index + 1)
                        // The elvis return leaves the callback without a toast if the fragment is
                        // no longer attached to a context.
                        MTCustomToast.makeToast(context ?: return, title, text)
                            .setType(MTCustomToast.Type.ERROR)
                            .setPosition(MTCustomToast.Position.CENTER)
                            .showVertical()
                    } else {
                        ToastUtil.show(context ?: return, message)
                    }
                }
            }
        )
    }

    fun setListener(listener: OnAdminAddedListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 清理资源
        pendingSearch?.let { handler.removeCallbacks(it) }
    }

    /**
     * Counts length in UTF-16 characters. A string of exactly maxLength is returned unchanged.
     */
    private fun ellipsize(s: String, maxLength: Int): String {
        if (s.isEmpty()) return ""
        return if (s.length > maxLength) s.substring(0, maxLength) + "..." else s
    }

    companion object {
        /**
         * Passes shopId through the arguments Bundle, which onCreate reads back.
         */
        fun newInstance(shopId: String): AddAdminFragment {
            val fragment = AddAdminFragment()
            val args = Bundle()
            args.putString("shopId", shopId)
            fragment.setArguments(args)
            return fragment
        }
    }
}
