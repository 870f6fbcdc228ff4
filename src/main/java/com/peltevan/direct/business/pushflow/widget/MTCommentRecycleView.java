/*
 * Shows a live room's comment stream in a reversed vertical list where adapter index 0 holds the
 * newest entry. Attaching the adapter pushes the announcement and system notices first. The first
 * successful history response is inserted at a remembered index, and channel batches are prepended
 * through addComments. Both feeds share seenMessageKeys, so a message arriving through both is
 * shown once, until historyLoaded and channelLoaded are both true. When the user has scrolled
 * away, new batches are held back in pendingNewCount and revealed once scrolling stops at position
 * 0; long-pressing a comment with a user ID offers a ban dialog.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.base.thread.util.UiThreadExecutor;
import com.fenvolin.lib.design.adapter.recycler.BaseRecyclerAdapter;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.pushflow.module.MTComment;
import com.peltevan.direct.business.pushflow.module.MTCommentBean;
import com.peltevan.direct.business.pushflow.module.MTHisCommentList;
import com.peltevan.direct.business.pushflow.module.MTMsgItem;
import com.peltevan.direct.business.pushflow.util.RecyclerViewUtil;
import com.peltevan.direct.library.config.ConfigReader;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallback;
import com.peltevan.direct.library.network.ApiClient;
import com.peltevan.direct.library.network.ApiError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Call setRecyclerViewAdapter before any comment method, because addComments, insertComments and
 * the history callback all read adapter.getData() directly.
 */
public class MTCommentRecycleView extends RecyclerView {
    private BaseRecyclerAdapter<MTCommentBean> adapter;
    /**
     * Adapter position captured when the view is hidden; -1 means there is nothing to restore.
     */
    private int savedVisibilityPosition = -1;               // 保存的列表位置
    /**
     * Reset to 0 whenever the list is refreshed and scrolled to position 0.
     */
    private int pendingNewCount = 0;                       // 未滚动到顶部时新增的评论批数
    /**
     * Index at which history comments are inserted. It is taken from the list size by whichever
     * comes first, the history response or the first channel batch, and stays -1 until then; later
     * prepended batches move it forward until history has loaded.
     */
    private int historyStartIndex = -1;
    private String liveId = "";
    private Context context = null;
    private boolean historyLoaded = false;          // 评论主接口是否请求返回
    private boolean channelLoaded = false;          // 是否已收到通道消息
    /**
     * Keys of the form msgId--timeStamp--fromUserName; the set only grows while at least one of
     * the two feeds has not yet arrived.
     */
    private HashSet<String> seenMessageKeys = new HashSet<>();

    private static Logger logger = LoggerFactory.getLogger("MTCommentRecycleView");
    /**
     * When the list grows past this, addComments keeps only the newest half, e.g. 1,000,001
     * entries are cut to indices 0 through 499,999.
     */
    private static int maxCommentCount = 1000000;           // 最大评论个数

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

    public MTCommentRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayoutManager();
    }

    private void initLayoutManager() {
        // The third argument reverses the layout, so position 0 is drawn at the bottom edge and
        // entries added at index 0 appear there.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        this.setLayoutManager(layoutManager);
    }


    @Override
    public void setVisibility(int visibility) {
        // Calls with the same value return early, so a second hide cannot overwrite the saved
        // position.
        if(getVisibility() == visibility) {
            return;
        }
        if(visibility == View.INVISIBLE || visibility == View.GONE) {
            savedVisibilityPosition = RecyclerViewUtil.getScrollPosition(this);
        }else{
            if(savedVisibilityPosition >= 0) {
                // The restore is delayed 50 ms so it runs after the view is shown again; the
                // position is then cleared, so a later show without a hide does nothing.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(savedVisibilityPosition);
                        savedVisibilityPosition = -1;
                    }
                }, 50);
            }
        }
        super.setVisibility(visibility);
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setRecyclerViewAdapter(BaseRecyclerAdapter<MTCommentBean> adapter) {
        this.adapter = adapter;
        this.setAdapter(adapter);
        // Adding the notices needs the adapter already set, so this call stays after the
        // assignment; the notices enter before any user comment.
        loadAnnouncements();
        this.adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<MTCommentBean>() {
            @Override
            public boolean onItemLongClick(int pos, MTCommentBean event) {
                showBanConfirm(event);
                return false;
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles with held-back batches, the list is refreshed only if the
                // first attached child sits at adapter position 0; otherwise pendingNewCount waits
                // for a later idle at that position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingNewCount > 0) {
                    View view = getChildAt(0);
                    boolean removed = getChildAdapterPosition(view) == 0;
                    if(removed) {
                        adapter.notifyDataSetChanged();
                        // The scroll target is the number of held-back batches, not items, e.g.
                        // three addComments calls give position 3.
                        scrollToPosition(pendingNewCount);
                        pendingNewCount = 0;
                    }
                }
            }
        });
    }

    public void loadAnnouncements() {
        // Reads a configured string with "-1" as the default, so "-1" means nothing is configured
        // and the built-in text is used.
        String notice = ConfigReader.getString(WDLiveApp.WDLiveAppContext, "-1" ,"url", "h5", "stream", "announcement");
        if(notice.equals("-1")) {
            notice = "云杉倡导绿色健康直播，直播内容和公告评论请遵守相关法律法规，切勿直播违法内容。直播到结束时间将自动下播，请合理安排直播时间。";
        }
        // The notice is added before the system text and each addComments prepends, so the system
        // text ends at index 0, ahead of the notice.
        this.showNoticeComment(notice);
        String system = ConfigReader.getString(WDLiveApp.WDLiveAppContext, "-1" ,"url", "h5", "stream", "notice");
        if(system.equals("-1")) {
            system = "未开始或暂停情况下，买家不会看到你的画面";
        }
        this.showSystemComment(system);
    }

    /**
     * 直播间公告
     */
    public void showNoticeComment(String notice) {
        logger.debug("onNoticeComment " + notice);
        MTCommentBean commentBean = new MTCommentBean();
        commentBean.setName("公告");
        // Type 0 here, 1 for system text and 2 for user comments tell the three row kinds apart.
        commentBean.setType(0);
        commentBean.setComment(notice);
        // 加到评论列表
        ArrayList<MTCommentBean> commentBeans = new ArrayList<>();
        commentBeans.add(commentBean);
        this.addComments(commentBeans);

    }

    /**
     * 系统通知评论
     */
    public void showSystemComment(String system) {
        logger.debug("onSystemComment " + system);
        MTCommentBean commentBean = new MTCommentBean();
        commentBean.setType(1);
        commentBean.setName("系统通知");
        commentBean.setComment(system);
        // 加到评论列表
        ArrayList<MTCommentBean> commentBeans = new ArrayList<>();
        commentBeans.add(commentBean);
        this.addComments(commentBeans);
    }


    public void insertComments(ArrayList<MTCommentBean> commentBeans, int index) {
        // The index may equal the list size, which appends; null, empty or out-of-range input is
        // ignored without notice. Unlike addComments, this always refreshes and never touches
        // pendingNewCount.
        if(commentBeans != null && commentBeans.size() > 0 && index >= 0 && index <= adapter.getData().size()) {
            adapter.getData().addAll(index, commentBeans);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加评论
     */
    public void addComments(ArrayList<MTCommentBean> commentBeans) {
        if(commentBeans != null && commentBeans.size() > 0){
            // 判断是否到评论顶部
            boolean scrollTop = false;
            boolean scrollBottom = false;
            int first = 0;
            // With no children attached, such as before the first layout, the list counts as being
            // at position 0 and is refreshed at once.
            if(this.getChildCount() > 0) {
                View firstView = this.getChildAt(0);
                first = getChildAdapterPosition(firstView);
                int lastVisiblePosition = this.getChildCount();
                // Positions 0 and 1 both count as the newest end, which allows one row of slack.
                scrollTop = first <= 1 ? true : false;
                // scrollBottom is true when the first attached child is within childCount of the
                // oldest end, e.g. 100 entries, 10 children and first position 92 give 92 >= 90.
                int last = adapter.getData().size() - lastVisiblePosition;
                scrollBottom = first >= last ? true : false;
            }else{
                scrollTop = true;
                scrollBottom = false;
            }
            // New comments go in front, so index 0 is always in the newest batch and each batch
            // keeps its own order.
            adapter.getData().addAll(0, commentBeans);
            if(historyStartIndex >= 0 && !historyLoaded) historyStartIndex += commentBeans.size();
            if(adapter.getData().size() > maxCommentCount) {
                int size = maxCommentCount / 2;
                List<MTCommentBean> temp = new ArrayList<>();
                // The kept part is copied into temp before the clear, because subList is a view of
                // the list being cleared.
                temp.addAll(adapter.getData().subList(0, size));
                adapter.getData().clear();
                adapter.getData().addAll(temp);
            }
            if(scrollTop) {
                adapter.notifyDataSetChanged();
                scrollToPosition(0);
                pendingNewCount = 0;
            }else{
                pendingNewCount++;
                if(scrollBottom) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }


    /**
     * 加载历史评论
     */
    public void loadHistoryComments(final String groupId) {
        HashMap params = new HashMap<>();
        params.put("groupId", groupId);
        params.put("limit", "20");
        params.put("shift", "2");
        params.put("nextMsgIndex", "");
        ApiClient.getInstance().request("livemessage", "livemessage.historyMessage",
                "1.0", params, null, new ApiCallback.ApiResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Only the first successful response is used; onError also sets
                        // historyLoaded, so after an error later responses are ignored as well.
                        if(historyLoaded == true){
                            return;
                        }
                        try {
                            MTHisCommentList historyCommentList = JSON.parseObject(object.toJSONString(),
                                    MTHisCommentList.class);
                            if (historyCommentList != null && historyCommentList.dataList != null && historyCommentList.dataList.size() > 0) {
                                // Drops entries from the end until at most 20 remain, matching the
                                // requested limit.
                                while(historyCommentList.dataList.size() > 20) {
                                    historyCommentList.dataList.remove(historyCommentList.dataList.size() -1);
                                }

                                // Captured once; later calls reuse the same index.
                                if(historyStartIndex < 0) historyStartIndex = adapter.getData().size();
                                int startIndex = historyStartIndex;
                                ArrayList<MTCommentBean> comments = new ArrayList<>();
                                for (int i = 0; i < historyCommentList.dataList.size(); i ++) {
                                    try {
                                        // Each entry's cont is URL-decoded as UTF-8 and parsed as
                                        // a message item whose content is itself JSON.
                                        String cont = URLDecoder.decode(historyCommentList.dataList.get(i).cont, "UTF-8");
                                        MTMsgItem msgItem = JSON.parseObject(cont, MTMsgItem.class);
                                        // Only type 1 items become comments; an item already taken
                                        // from the channel is skipped.
                                        if (msgItem.type == 1 && !isMessageSeen(msgItem)) { // 聊天
                                            MTComment comment = JSON.parseObject(msgItem.content, MTComment.class);
                                            if(comment != null) {
                                                // Recorded before the name and text check, so an
                                                // item that lacks them is still marked as seen.
                                                recordSeenMessage(msgItem);
                                                if(!TextUtils.isEmpty(msgItem.fromUserName) && !TextUtils.isEmpty(comment.text)) {
                                                    MTCommentBean commentBean = new MTCommentBean();
                                                    commentBean.setType(2);
                                                    commentBean.setName(msgItem.fromUserName);
                                                    commentBean.setComment(comment.text);
                                                    commentBean.setUserId(msgItem.fromUserId + "");
                                                    comments.add(commentBean);
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                                // insertComments refreshes the whole list; the delayed scroll then
                                // returns to position 0 after that layout.
                                insertComments(comments, historyStartIndex);
                                UiThreadExecutor.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollToPosition(0);
                                    }
                                }, 50);

                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Set after the loop, so the dedup checks inside the loop still run.
                        historyLoaded = true;
                    }

                    @Override
                    public void onError(ApiError error) {
                        historyLoaded = true;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void recordSeenMessage(MTMsgItem msgItem) {
        // Once both feeds have delivered, keys are no longer recorded and isMessageSeen returns
        // false for every item.
        if(this.historyLoaded == true && channelLoaded == true) return;
        if(msgItem == null) return;
        // Two items equal in msgId, timeStamp and fromUserName count as the same message.
        String cacheKey = msgItem.msgId + "--" + msgItem.timeStamp + "--" + msgItem.fromUserName;
        seenMessageKeys.add(cacheKey);
    }

    private boolean isMessageSeen(MTMsgItem msgItem) {
        if(this.historyLoaded == true && channelLoaded == true) return false;
        if(msgItem == null) return false;
        String cacheKey = msgItem.msgId + "--" + msgItem.timeStamp + "--" + msgItem.fromUserName;
        if(seenMessageKeys.contains(cacheKey)) {
            return true;
        }
        return false;
    }

    /**
     * 禁言用户
     */
    private void banUser(String userId, String liveId) {
        HashMap params = new HashMap<>();
        params.put("userId", userId);
        // Only the user ID and a bannerStatus of 1 are sent; success opens showBannedNotice and an
        // error shows a toast.
        params.put("bannerStatus", "1");

        ApiClient.getInstance().request("livemessage", "liveUser.bannedUser",
                "1.0", params, null,
                new ApiCallback.ApiResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        showBannedNotice();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ToastUtil.show(context, "禁言失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 显示禁言确认框
     */
    private void showBanConfirm(final MTCommentBean comment) {
        // Rows without a user ID or name get no dialog; the notice and system rows built here
        // never set a user ID.
        if(comment == null || TextUtils.isEmpty(comment.getUserId()) || TextUtils.isEmpty(comment.getName())) {
            return;
        }
        String str = "禁止"+comment.getName() + "评论后，该用户将无法在本店铺下所有的直播间发表评论。确定禁言？ ";
        new SimpleDialog.SimpleDialogBuilder(context)
                .setTitle("禁止用户评论？")
                .setMessage(str)
                .setPositiveButton("确定禁言", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        banUser(comment.getUserId(), liveId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showBannedNotice() {
        new SimpleDialog.SimpleDialogBuilder(context)
                .setTitle("该用户已被禁止评论")
                .setMessage("您可在工具-评论黑名单中解禁")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void setMsgFromChannel(ArrayList<MTMsgItem> msgItems) {
        // A null or empty batch changes nothing, including the channelLoaded flag.
        if(msgItems != null && msgItems.size() > 0) {
            ArrayList<MTCommentBean> comments = new ArrayList<>();
            for (MTMsgItem msgItem: msgItems) {
                try{
                    MTComment comment = JSON.parseObject(msgItem.content, MTComment.class);
                    // Checks against items already taken from history; each new item is recorded
                    // before the name and text check.
                    if(comment != null && isMessageSeen(msgItem) ==false) {
                        recordSeenMessage(msgItem);
                        if(!TextUtils.isEmpty(msgItem.fromUserName) && !TextUtils.isEmpty(comment.text)) {
                            MTCommentBean commentBean = new MTCommentBean();
                            commentBean.setType(2);
                            commentBean.setName(msgItem.fromUserName);
                            commentBean.setComment(comment.text);
                            commentBean.setUserId(msgItem.fromUserId);
                            // Prepending inside the loop reverses the batch, so after addComments
                            // the last item of msgItems sits at index 0.
                            comments.add(0, commentBean);
                        }
                    }
                }catch(Throwable e){
                    e.printStackTrace();
                }
            }
            if(comments.size() >= 0) addComments(comments);
            // If history has not arrived yet, its insertion index is fixed here, after this batch
            // has been added.
            if(historyStartIndex < 0) historyStartIndex = adapter.getData().size();
            // Set only after a non-empty batch; together with historyLoaded it ends the dedup
            // tracking.
            channelLoaded = true;
        }

    }
}
