/*
 * Shows a live room's chat as a list anchored at the bottom, where index 0 of the adapter's item
 * list is the newest row. setAdapter must run first, because every other method reads the adapter;
 * it also adds two fixed notice rows. After that, pushed comments are prepended through
 * onPushMessages, and one page of history from loadHistoryMessages is inserted at
 * historyInsertPosition, above the rows that came before it. Both paths turn MTMsgItem data into
 * type-2 MTCommentBean rows and share seenMessageKeys, so a message seen by one path is skipped by
 * the other. Once both paths have loaded, this de-duplication stops.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.UiUtils;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.util.ListPositions;
import com.peltevan.direct.business.pushflow.module.MTComment;
import com.peltevan.direct.business.pushflow.module.MTCommentBean;
import com.peltevan.direct.business.pushflow.module.MTHisCommentList;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.library.config.ConfigManager;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The adapter's item list is changed in place, so every change made here must be followed by a
 * notify call on the adapter.
 */
public class MTCommentRecycleView extends RecyclerView   {
    //max count of messages
    private static int MAX_MESSAGE_COUNT = 1000000;
    private static Logger LOG = LoggerFactory.getLogger("MTCommentRecycleView");
    private ListRecyclerAdapter<MTCommentBean> adapter;
    /**
     * A value of -1 means there is nothing to restore. It is set when the view is hidden and is
     * used once, 50 ms after the view is shown again.
     */
    private int savedScrollPosition = -1;
    /**
     * Stays non-zero while prepended batches have not been revealed. It is cleared by a forced
     * prepend or by the scroll listener once the user is back at position 0.
     */
    private int pendingNewCount = 0;
    //the insert position of history messages
    private int historyInsertPosition = -1;
    private String liveId = "";

    private String liveUrl = "";
    private Context context = null;
    /**
     * Set when the history request ends, whether it succeeded or failed. Any later history
     * response then returns without inserting anything.
     */
    private boolean historyLoaded = false;
    /**
     * Set after the first non-empty push batch. Together with historyLoaded, it turns
     * de-duplication off.
     */
    private boolean pushLoaded = false;
    /**
     * Each key has the form msgId--timeStamp--fromUserName; msgId 7, timeStamp 1000 and name a
     * give "7--1000--a". Keys are only added while de-duplication is active, and the set is never
     * cleared.
     */
    private HashSet<String> seenMessageKeys = new HashSet<>();

    /**
     * Stays 0 until loadBuyStatus succeeds. Its value is read each time a comment dialog opens.
     */
    private int buyStatus = 0;

    public MTCommentRecycleView(Context context) {
        super(context);
        this.context = context;
        initLayoutManager();
    }

    public MTCommentRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayoutManager();
    }

    public MTCommentRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayoutManager();
    }

    private void initLayoutManager() {
        // With reverse layout, adapter position 0 is drawn at the bottom edge, so a prepend at
        // index 0 adds rows at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
    }

    @Override
    public void setVisibility(int visibility) {
        // The early return stops a repeated hide from overwriting the saved position, and stops a
        // repeated show from scheduling a second restore.
        if (getVisibility() == visibility) {
            return;
        }

        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            savedScrollPosition = ListPositions.findFirstVisiblePosition(this);
        } else {
            if (savedScrollPosition >= 0) {
                // The restore is posted 50 ms later. The saved position is reset to -1 inside it,
                // so it is applied only once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(savedScrollPosition);
                        savedScrollPosition = -1;
                    }
                }, 50);
            }
        }

        super.setVisibility(visibility);
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    /**
     * Each call adds the notice and system rows again, sets the click listener and adds one more
     * scroll listener.
     */
    public void setAdapter(ListRecyclerAdapter<MTCommentBean> adapter) {
        this.adapter = adapter;
        // The cast makes the call bind to RecyclerView's setAdapter. Without it, the call would
        // resolve to this overload and recurse.
        setAdapter((RecyclerView.Adapter) adapter);
        loadAnnouncements();
        adapter.setItemClickListener(new ListRecyclerAdapter.ItemClickListener<MTCommentBean>() {
            @Override
            public boolean onItemClick(int position, MTCommentBean item) {
                showCommentDialog(item);
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                if (pendingNewCount <= 0) {
                    return;
                }
                // Only when scrolling is idle, batches are waiting and the child at index 0 is
                // adapter position 0 does it refresh and scroll to pendingNewCount. It then clears
                // the count.
                View firstVisibleItem = getChildAt(0);
                int position = getChildAdapterPosition(firstVisibleItem);
                if (position == 0) {
                    MTCommentRecycleView.this.adapter.notifyDataSetChanged();
                    scrollToPosition(pendingNewCount);
                    pendingNewCount = 0;
                }
            }
        });
    }

    public void loadAnnouncements() {
        String audienceNoticeComment = ConfigManager.getString(WDLiveApp.WDLiveAppContext, "-1", "url", "h5", "stream", "announcement");
        // A result equal to the "-1" passed in as the default selects the built-in text.
        if(audienceNoticeComment.equals("-1")){
            audienceNoticeComment = "悦播倡导绿色健康直播，直播内容和公告评论请遵守相关法律法规，切勿直播违法内容。直播到结束时间将自动下播，请合理安排直播时间。";
        }
        // The notice is prepended before the system row, so the system row ends at index 0 and the
        // notice at index 1.
        addNoticeComment(audienceNoticeComment);

        //在直播间添加系统通知
        String livenotice = ConfigManager.getString(WDLiveApp.WDLiveAppContext, "-1", "url", "h5", "stream", "notice");
        if(livenotice.equals("-1")){
            livenotice = "未开始或暂停情况下，买家不会看到你的画面";
        }
        addSystemComment(livenotice);
    }

    public void addNoticeComment(String message) {
        LOG.debug("onNoticeComment " + message);
        // Type 0 row with a fixed name and no user id, so clicking it opens no dialog.
        MTCommentBean bean = new MTCommentBean();
        bean.setName("公告");
        bean.setType(0);
        bean.setComment(message);
        ArrayList<MTCommentBean> list = new ArrayList<>();
        list.add(bean);
        prependComments(list);
    }

    public void addSystemComment(String message) {
        LOG.debug("onSystemComment " + message);
        // Type 1 row, also without a user id, so clicking it opens no dialog.
        MTCommentBean bean = new MTCommentBean();
        bean.setType(1);
        bean.setName("系统通知");
        bean.setComment(message);
        ArrayList<MTCommentBean> list = new ArrayList<>();
        list.add(bean);
        prependComments(list);
    }

    //insert comments into adapter
    public void insertComments(ArrayList<MTCommentBean> comments, int startPosition) {
        if (comments == null || comments.size() <= 0) {
            return;
        }

        // startPosition may equal the list size, which appends at the far end, the top of the
        // screen. Any value outside 0..size is ignored without notice.
        if (startPosition < 0 || startPosition > adapter.getItems().size()) {
            return;
        }

        adapter.getItems().addAll(startPosition, comments);
        // A full refresh is used here, not a range insert.
        adapter.notifyDataSetChanged();
    }

    public void prependComments(ArrayList<MTCommentBean> comments) {
        if (comments == null || comments.size() <= 0) {
            return;
        }

        boolean force = false;
        boolean needRefresh = false;
        // Both flags are computed from the list before this batch is added. force jumps to the
        // newest row; needRefresh replaces the range insert with a full refresh.
        if (getChildCount() > 0) {
            int firstVisibleItem = getChildAdapterPosition(getChildAt(0));
            int visibleCount = getChildCount();

            // The child at index 0 is at adapter position 0 or 1. The same forced path is taken
            // when no children are laid out yet.
            if (firstVisibleItem <= 1) {
                //最底最新一条
                force = true;
            }

            // With 30 items and 10 children, position 20 or more triggers a full refresh.
            if (firstVisibleItem >= adapter.getItems().size() - visibleCount) {
                needRefresh = true;
            }
        } else {
            force = true;
        }
        adapter.getItems().addAll(0, comments);
        // Shifts the history insertion point by the batch size so it keeps pointing past the same
        // rows; 3 becomes 5 after a 2-item batch. It stays -1 until first set.
        if (historyInsertPosition >= 0) {
            historyInsertPosition += comments.size();
        }
        if (adapter.getItems().size() > MAX_MESSAGE_COUNT) {
            List<MTCommentBean> remain = new ArrayList<>();
            // Keeps indices 0..MAX_MESSAGE_COUNT/2-1, the newest half. They are copied into a new
            // list before clear because subList is a view of the list being cleared.
            remain.addAll((adapter.getItems().subList(0, MAX_MESSAGE_COUNT / 2)));
            adapter.getItems().clear();
            adapter.getItems().addAll(remain);
            // Clamped to the shorter list, while -1 stays -1.
            historyInsertPosition = Math.min(historyInsertPosition, adapter.getItems().size());
            needRefresh = true;
        }
        if (force) {
            adapter.notifyDataSetChanged();
            scrollToPosition(0);
            pendingNewCount = 0;
        } else {
            // The counter goes up by one per batch, not per message; it is later passed to scrollToPosition
            // when the user scrolls back to the bottom.
            pendingNewCount++;
            if (needRefresh) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(0, comments.size());
            }
        }
    }

    /**
     * Requests one page of up to 20 messages for groupId. loadBuyStatus is fired right after the
     * request is sent, not after it completes.
     */
    public void loadHistoryMessages(String groupId) {
        Map<String, String> params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("limit", "20");
        params.put("shift", "2");
        params.put("nextMsgIndex", "");
        ApiExecutor.getInstance().execute("livemessage", "livemessage.historyMessage", "1.0", params, null,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        // Only the first handled response inserts rows; a failure also sets
                        // historyLoaded, so later responses are dropped.
                        if (historyLoaded) {
                            return;
                        }

                        try {
                            MTHisCommentList list = JSON.parseObject(r.toJSONString(), MTHisCommentList.class);
                            if (list == null || list.dataList == null || list.dataList.size() <= 0) {
                                //暂无消息
                            } else {
                                // Removes items from the tail until 20 remain; 25 items lose the
                                // last 5.
                                while(list.dataList.size() > 20) {
                                    list.dataList.remove(list.dataList.size() - 1);
                                }
                                //已经记录过插入点，则使用原有的
                                if (historyInsertPosition < 0) {
                                    //否则插入到push消息前面
                                    historyInsertPosition = adapter.getItems().size();
                                }
                                int insertPosition = historyInsertPosition;
                                ArrayList<MTCommentBean> comments = new ArrayList<>();
                                for (int i = 0; i < list.dataList.size(); ++i) {
                                    try {
                                        String cont = list.dataList.get(i).cont;
                                        // Each cont is URL-decoded as UTF-8 and parsed into an
                                        // MTMsgItem. Only type 1 items not seen before go on, and
                                        // their content is parsed again as an MTComment.
                                        MTMsgItem item = JSON.parseObject(URLDecoder.decode(cont, "UTF-8"), MTMsgItem.class);
                                        if (item.type == 1 && !isDuplicateMessage(item)) {
                                            MTComment comment = JSON.parseObject(item.content, MTComment.class);
                                            if (comment != null) {
                                                // The key is recorded even when the row is then
                                                // skipped for an empty name or text, so the push
                                                // path drops the same message as well.
                                                recordMessageKey(item);
                                                if (!TextUtils.isEmpty(item.fromUserName) && !TextUtils.isEmpty(comment.text)) {
                                                    MTCommentBean bean = new MTCommentBean();
                                                    bean.setType(2);
                                                    bean.setName(item.fromUserName);
                                                    bean.setComment(comment.text);
                                                    bean.setUserId(item.fromUserId);
                                                    bean.setToUserId(item.toUserId);
                                                    bean.setToUserName(item.toUserName);
                                                    bean.setAdminFlag(item.adminFlag);
                                                    bean.setAdminUrl(item.adminUrl);
                                                    bean.setGroupId(item.groupid);
                                                    bean.setOrgDataString(item.parseOrgString());
                                                    comments.add(bean);
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // A bad item is printed and skipped, and the rest of the
                                        // page is still inserted.
                                        e.printStackTrace();
                                    }
                                }
                                // Rows are inserted in page order at historyInsertPosition, so a
                                // higher page index sits further up the screen.
                                insertComments(comments, historyInsertPosition);
                                // The list returns to the newest row after 50 ms.
                                UiUtils.runDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollToPosition(0);
                                    }
                                }, 50);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Set even when parsing threw, so the page is never taken from a later
                        // response.
                        historyLoaded = true;
                    }

                    @Override
                    public void onFail(ApiError e) {
                        historyLoaded = true;
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        loadBuyStatus();
    }

    public void loadBuyStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        ApiExecutor.getInstance().execute("appdinggou", "dinggou.getBuyStatus", "1.0", params,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        if (r != null) {
                            // fastjson's getIntValue yields 0 when the key is absent. A null
                            // response keeps the previous value.
                            buyStatus = r.getIntValue("buyStatus");
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFail(ApiError e) {
                    }
                });
    }

    private void recordMessageKey(MTMsgItem item) {
        // After both loads, no keys are recorded and isDuplicateMessage answers false.
        // De-duplication therefore covers only the overlap between the history page and the early
        // push batches.
        if (historyLoaded && pushLoaded) {
            return;
        }

        if (item == null) {
            return;
        }

        seenMessageKeys.add(item.msgId + "--" + item.timeStamp + "--" + item.fromUserName);
    }

    private boolean isDuplicateMessage(MTMsgItem item) {
        if (historyLoaded && pushLoaded) {
            return false;
        }
        
        if (item == null) {
            return false;
        }

        String key = item.msgId + "--" + item.timeStamp + "--" + item.fromUserName;
        return seenMessageKeys.contains(key);
    }

    private void showCommentDialog(MTCommentBean item) {
        if (item == null) {
            return;
        }

        // Rows without a user id or name, such as the notice and system rows, open nothing.
        if (TextUtils.isEmpty(item.getUserId()) || TextUtils.isEmpty(item.getName())) {
            return;
        }

        // buyStatus is read at click time, so it shows whatever loadBuyStatus last stored.
        CommentOperationDialog commentDialog = new CommentOperationDialog(context, item, liveUrl, buyStatus);
        commentDialog.show();
    }

    /**
     * Does nothing for a null or empty batch. Otherwise the batch's usable comments are prepended
     * as one batch.
     */
    public void onPushMessages(ArrayList<MTMsgItem> msgItemArrayList) {
        if (msgItemArrayList == null || msgItemArrayList.size() <= 0) {
            return;
        }
        ArrayList<MTCommentBean> comments = new ArrayList<>();
        for (MTMsgItem item : msgItemArrayList) {
            try {
                MTComment comment = JSON.parseObject(item.content, MTComment.class);
                // Unlike history items, push items are not filtered by type: any item whose
                // content parses to an MTComment is considered.
                if (comment != null && !isDuplicateMessage(item)) {
                    recordMessageKey(item);
                    if (!TextUtils.isEmpty(item.fromUserName) && !TextUtils.isEmpty(comment.text)) {
                        MTCommentBean bean = new MTCommentBean();
                        bean.setType(2);
                        bean.setName(item.fromUserName);
                        bean.setComment(comment.text);
                        bean.setUserId(item.fromUserId);
                        bean.setToUserId(item.toUserId);
                        bean.setToUserName(item.toUserName);
                        bean.setAdminFlag(item.adminFlag);
                        bean.setAdminUrl(item.adminUrl);
                        bean.setOrgDataString(item.parseOrgString());

                        // Each bean goes to the front, so the batch's last item ends at index 0,
                        // the bottom row.
                        comments.add(0, bean);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // prependComments returns at once for an empty list, so a batch made only of duplicates
        // changes nothing on screen but still sets pushLoaded below.
        if (comments.size() >= 0) {
            prependComments(comments);
        }
        //the message coming in, save
        if(historyInsertPosition < 0) {
            //mark where the push messages start
            historyInsertPosition = adapter.getItems().size();
        }

        // From here on, history rows are inserted above every row prepended so far, because the
        // insertion point was set after this batch.
        pushLoaded = true;
    }
}
