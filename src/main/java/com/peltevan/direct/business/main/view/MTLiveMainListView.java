/*
 * Shows a paged, pull-to-refresh list of the shop's own live streams and sends each row's actions
 * to web pages, the anchor page or the console. loadList fetches one page from one of two list
 * actions chosen by showLive, appends the items, advances currentPage and tells PageLoader whether
 * more pages exist; onRefresh and onLoadMore feed it. While it loads, it collects due times into
 * checkTimes, and a one-second Handler loop started by scheduleTimerCheck uses them to redraw rows
 * as streams reach those times. Opening the anchor page or a promotion sets needRefresh, which
 * refreshIfNeeded later turns into a reload from page one.
 */
package com.peltevan.direct.business.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.utils.loader.page.PageLoadCallback;
import com.fenvolin.lib.design.utils.loader.page.PageLoader;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.application.AppConfig;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.main.config.LiveUrls;
import com.peltevan.direct.business.main.hold.MTItemViewHolder;
import com.peltevan.direct.business.main.model.MTLiveItem;
import com.peltevan.direct.business.main.model.MTLiveList;
import com.peltevan.direct.business.pushflow.poster.PosterShareManager;
import com.peltevan.direct.library.report.EventReporter;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.librarybase.util.ToastUtil;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief 处理自己的直播
 */
public class MTLiveMainListView extends RelativeLayout implements PageLoadCallback {

    private static Logger LOG = LoggerFactory.getLogger("WDLiveMainListView");

    private Context context = null;

    RecyclerView recyclerView;
    private ListRecyclerAdapter<MTLiveItem> adapter;
    private View noDataLayout;
    private View errorLayout;
    private View errorButton;
    private TextView noDataText;
    private CharSequence defaultNoDataText;

    private boolean dataLoaded = false;
    private boolean showLive = true;
    private PageLoader pageLoader;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * Holds the next page to request, starting at 1; a successful load that reports more data
     * increments it, so onLoadMore can simply call loadList again.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Set after opening the anchor page or a promotion page; refreshIfNeeded clears it and reloads
     * from page one.
     */
    private Boolean needRefresh = false;

    // 提前提醒多久 单位ms
    private static long remindAdvanceMillis = 15 * 60 * 1000;

    // 定时器检查的时间列表
    private ArrayList<Long> checkTimes = new ArrayList<Long>();
    // 延时器
    private Handler handler = new Handler();
    // 上次检查时间
    private long lastCheckTime = 0;
    // 延时任务
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // The loop continues only while checkTimes has entries; once it is empty this task
            // returns without calling checkLiveTimers, so nothing posts it again until
            // scheduleTimerCheck is called.
            if (checkTimes != null && checkTimes.size() > 0) {
                checkLiveTimers();
            }
        }
    };

    /**
     * 更新列表
     */
    public void refreshIfNeeded() {
        if (needRefresh) {
            // Resetting currentPage and dataLoaded turns this into a first-page load with the
            // loading indicator, and a successful load then clears the items and checkTimes before
            // refilling them.
            currentPage = 1;
            dataLoaded = false;
            loadList(false);
            needRefresh = false;
        }
    }

    /**
     * 启动定时器检查，检查创建直播中的提醒和开播，以及直播中的结束
     */
    public void scheduleTimerCheck() {
        // Posts a single tick one second out; checkLiveTimers posts it again at the end of each
        // tick, which keeps the loop running.
        handler.postDelayed(timerTask, 1 * 1000);
    }

    /**
     * 取消定时器检查
     */
    public void cancelTimerCheck() {
        handler.removeCallbacks(timerTask);
    }

    /**
     * 检查需要隐藏提醒或者开播和结束直播的列表
     */
    private void checkLiveTimers() {
        // When showLive is false the tick ends here without rescheduling, so the timer loop stops
        // until scheduleTimerCheck is called again.
        if (!showLive) {
            // 其他页面上，不刷新
            return;
        }

        // 检查列表，如果时间已到，则刷新并删除
        for (int i = 0; i < checkTimes.size(); i++) {
            long item = checkTimes.get(i);
            LOG.debug("TimerCheck check:" + i + ":" + TimeUtils.currentTimeMillis() + ":" + item + ":" + (item - TimeUtils.currentTimeMillis()));
            // At most one due entry is handled per tick: the first time at or before now triggers
            // a full redraw, is removed and ends the loop. Several entries that fall due together
            // are therefore cleared one per second.
            if (TimeUtils.currentTimeMillis() >= item) {
                // 等于或大于，进行刷新
                if (adapter == null)
                    continue;

                LOG.debug("TimerCheck ok:" + item);
                //刷新列表，最好仅更新状态
                adapter.notifyDataSetChanged();
                // 记录最后检查的时间，避免10秒钟没有检查的状态
                lastCheckTime = TimeUtils.currentTimeMillis();
                // 删除当前的检查
                checkTimes.remove(i);
                break;
            }
        }

        // 总是每10秒刷新一下
        if (TimeUtils.currentTimeMillis() - lastCheckTime > 1000 * 10) {
            // lastCheckTime starts at 0 and changes only when an entry fires, so the first tick
            // always redraws; once more than 10 000 ms pass without an entry firing, every later
            // one-second tick redraws as well.
            adapter.notifyDataSetChanged();
        }

        // 再次启动延时
        scheduleTimerCheck();
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public MTLiveMainListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.live_live_list_layout, this, true);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.live_recycler_view);
        // Rows are built by MTItemViewHolder from the adapter's item list, which loadList clears
        // and fills directly before it notifies.
        adapter = new ListRecyclerAdapter<>(context, MTItemViewHolder.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        noDataLayout = view.findViewById(R.id.live_nodata_layout);
        errorLayout = view.findViewById(R.id.live_tab_error_layout);
        errorButton = view.findViewById(R.id.live_error_btn);
        noDataText = (TextView) view.findViewById(R.id.live_nodata_textview);
        // The layout's original text is kept so that setShowLive can restore it after showing the
        // message for the other list.
        defaultNoDataText = noDataText.getText();
        // Registers this view as the PageLoadCallback, whose onRefresh and onLoadMore drive
        // loadList.
        pageLoader = PageLoader.builder(recyclerView).setSwipeRefreshLayout(refreshLayout).setLoadCallback(this).build();
    }

    public void setShowLive(boolean showLive){
        this.showLive = showLive;

        // Switching lists swaps the no-data text and reloads from page one, because loadList picks
        // a different list action for each value of showLive.
        if (!showLive){
            noDataText.setText("暂无审核中/未通过的直播");
        } else {
            noDataText.setText(defaultNoDataText);
        }
        
        currentPage = 1;
        dataLoaded = false;
        loadList(false);
    }

    private void loadList(final boolean refresh) {
        // 加载列表，首先删除检查数据，然后重新添加
        String liveActionName = !showLive ? "live.listUnSucAudit" : "live.listSucAudit";

        // The view's context must be an MTBaseActivity, or this cast throws ClassCastException;
        // the activity provides the loading indicator and the error toast.
        final MTBaseActivity activity = (MTBaseActivity) context;
        // dataLoaded is false only before the first success or after a reset to page one, so
        // pull-to-refresh and load-more run without the loading indicator.
        if (!dataLoaded) {
            // 首次加载时显示加载框
            activity.showLoading();
        }
        // On a first-page request the stored flag for a stream in progress is reset to false
        // before the request goes out.
        if (currentPage == 1) {
            // 第一页，重置直播中标记
            MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putBoolean("sp_key_have_living_live", false).commit();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Page number and size are sent as strings, for example currentPage 2 and pageSize 20 for
        // the second page.
        params.put("currentPage", "" + currentPage);
        params.put("pageSize", "" + pageSize);
        ApiExecutor.getInstance().execute("live", liveActionName, "1.0", params, null,
                new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        activity.hideLoading();
                        MTLiveList liveList = JSON.parseObject(result.toJSONString(), MTLiveList.class);
                        dataLoaded = true;
                        errorLayout.setVisibility(GONE);
                        if (refresh) {
                            pageLoader.setLoadState(0);
                        }
                        // Page one replaces the list instead of appending to it: the list scrolls
                        // to the top, and both the items and the pending check times are cleared
                        // before new ones are added.
                        if (currentPage == 1) {
                            recyclerView.scrollToPosition(0);
                            adapter.getItems().clear();
                            checkTimes.clear();
                        }
                        if (liveList == null) {
                            // 没有数据
                            return;
                        }
                        // An empty page shows the no-data layout only when nothing was loaded
                        // before; after earlier pages it keeps the list and tells PageLoader there
                        // is nothing more.
                        if (liveList.liveList == null || liveList.liveList.size() == 0) {
                            // 3. 如果列表中没有数据，则显示无数据页面，否则不显示
                            if (adapter.getItems().size() == 0) {
                                noDataLayout.setVisibility(VISIBLE);
                                refreshLayout.setVisibility(GONE);
                            } else {
                                noDataLayout.setVisibility(GONE);
                                refreshLayout.setVisibility(VISIBLE);
                                pageLoader.requestState(0);
                            }
                        } else {
                            // 4. 显示数据
                            noDataLayout.setVisibility(GONE);
                            refreshLayout.setVisibility(VISIBLE);

                            // Each item's due times feed the timer. Status 100 adds its endTime.
                            // Status 200 adds startTime minus 15 minutes (900 000 ms) if that is
                            // still ahead, adds startTime if it has not passed, and always adds
                            // endTime. For example, a status-200 item starting 10 minutes from now
                            // adds only startTime and endTime, because its reminder time lies 5
                            // minutes in the past. Other statuses add nothing.
                            for (MTLiveItem item : liveList.liveList) {
                                if (item.liveNewStatus == 100) {
                                    // 直播中，到结束时间进行检查和刷新
                                    long time = item.endTime;
                                    checkTimes.add(time);
                                } else if (item.liveNewStatus == 200) {
                                    // 预创建需要提醒以及开播
                                    long timeTip = item.startTime - remindAdvanceMillis;

                                    if (timeTip > TimeUtils.currentTimeMillis()) {
                                        // 如果没有到时间，先提醒
                                        checkTimes.add(timeTip);
                                    }

                                    if (item.startTime >= TimeUtils.currentTimeMillis()) {
                                        // 如果没有到时间，再开播
                                        checkTimes.add(item.startTime);
                                    }
                                    checkTimes.add(item.endTime);
                                }

                                // Each item carries a listener that forwards row actions to this
                                // view's handlers; only the ad click is handled inline.
                                item.mainListEntry = new LiveItemListener() {
                                    @Override
                                    public void onItemStart(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemStart(position, liveItem);
                                    }

                                    @Override
                                    public void onItemTrialStart(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemTrialStart(position, liveItem);
                                    }

                                    @Override
                                    public void onItemDetail(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemDetail(position, liveItem);
                                    }

                                    @Override
                                    public void onItemAdClick(int position, MTLiveItem liveItem) {
                                        // The branches are tried in order. An item with an adId
                                        // opens its adUrl directly. Otherwise promotion needs
                                        // officialRec "1": with it, any status other than 300
                                        // opens adUrl and marks the list for reload, while status
                                        // 300 gets the ended toast.
                                        if (!TextUtils.isEmpty(liveItem.adId)) {
                                            Bundle params = new Bundle();
                                            params.putString("url", liveItem.adUrl);
                                            PageRouter.open(context, "MTWebViewPage", params);
                                        } else if (!"1".equals(liveItem.officialRec)) {
                                            // 私域直播，但未打开官方推荐
                                            ToastUtil.show(context, "当前私域直播无法公域推广，开启官方推荐后允许推广");
                                        } else if (liveItem.liveNewStatus != 300) {
                                            Bundle params = new Bundle();
                                            params.putString("url", liveItem.adUrl);
                                            PageRouter.open(context, "MTWebViewPage", params);
                                            needRefresh = true;
                                        } else {
                                            // 直播已结束
                                            ToastUtil.show(context, "直播已结束，未开启推广");
                                        }
                                    }

                                    @Override
                                    public void onItemShare(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemShare(position, liveItem);
                                    }

                                    @Override
                                    public void onItemAgent(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemAgent(position, liveItem);
                                    }

                                    @Override
                                    public void onItemEnter(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemEnter(position, liveItem);
                                    }

                                    @Override
                                    public void onItemConsole(int position, MTLiveItem liveItem) {
                                        MTLiveMainListView.this.onItemConsole(position, liveItem);
                                    }
                                };
                            }


                            //5. 设置数据
                            adapter.getItems().addAll(liveList.liveList);

                            //6. 是否有更多数据 ,继续加载
                            if (liveList.hasMore == 0 || liveList.liveList.size() == 0) {
                                // 如果没有更多数据，或者当前获取的内容为0
                                pageLoader.requestState(0);
                            } else {
                                // currentPage moves to the next page only when the server reports
                                // more, so the next onLoadMore fetches the following page; hasMore
                                // 0 stops further loading.
                                currentPage++;
                                pageLoader.requestState(1);
                            }

                            //7. 提示数据更新
                            adapter.notifyDataSetChanged();
                        }
                        dataLoaded = true;
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onFail(ApiError error) {
                        activity.hideLoading();
                        // A failed pull-to-refresh keeps the current list and only shows a toast,
                        // while a failed first load or load-more replaces the list with the error
                        // layout.
                        if (refresh) {
                            pageLoader.setLoadState(0);
                            activity.showToast(error);
                        } else {
                            // 1. 非下拉刷新时加载失败，则SwipeRefreshLayout隐藏，显示出错页面
                            noDataLayout.setVisibility(GONE);
                            refreshLayout.setVisibility(GONE);
                            errorLayout.setVisibility(VISIBLE);

                            // The error text falls back from detail to message, and then to a
                            // fixed network-unavailable message, whenever the previous one is
                            // empty.
                            String errDetail = error.getDetail();
                            if (TextUtils.isEmpty(errDetail)) {
                                errDetail = error.getMessage();
                            }
                            if (TextUtils.isEmpty(errDetail)) {
                                errDetail = "当前网络不可用，请稍后再试";
                            }

                            TextView errorText = (TextView) (errorLayout.findViewById(R.id.live_error_text_view));
                            if (errorText != null) {
                                errorText.setText(errDetail);
                            }

                            errorButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorLayout.setVisibility(GONE);
                                    // Retry hides the error and reloads with the current value of
                                    // currentPage, which is still the page that failed.
                                    loadList(false);
                                }
                            });
                        }
                    }
                });

    }

    @Override
    public void onRefresh() {
        // 刷新覆盖数据，设置当前页为1，记录页为第一页
        currentPage = 1;
        // currentPage is reset but dataLoaded is not, so a refresh after data has been shown runs
        // without the loading indicator.
        loadList(true);
    }

    @Override
    public void onLoadMore(int loadItemPosition) {
        // No page change is needed here, because the previous successful load already moved
        // currentPage to the next page.
        loadList(false);
    }

    /**
     * 根据模版id创建直播
     */
    public void onItemStart(int position, final MTLiveItem bean) {
        if (null == bean) {
            return;
        }

        // A formal start first asks the server for the stream's status, and that check may ask the
        // user to confirm.
        checkStatusAndStart(bean);
    }

    /**
     * 开启试播
     */
    public void onItemTrialStart(int position, final MTLiveItem bean) {
        // trialType "1" shows a notice dialog whose only button opens the anchor page; any other
        // type goes through the same status check as onItemStart.
        if (null == bean) {
            return;
        }

        // 判断类型，如果是非正式直播
        if ("1".equals(bean.trialType)) {
            // 不正式直播创建，做提醒
            showTrialDialog(bean);
        } else {
            // 其他方式下进行状态检查后启动
            checkStatusAndStart(bean);
        }
    }

    /**
     * 点击进入直播详情页的
     */
    public void onItemDetail(int position, final MTLiveItem bean) {
        if (null == bean) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("liveId", bean.id);
        // Reports event id 2101 with the row's id before opening the statistics page, whose URL
        // also depends on liveNewStatus.
        EventReporter.report(null, 2101, "dataAnalysis", param);

        Bundle params = new Bundle();
        params.putString("url", LiveUrls.getDataStatisticsUrl(bean.id, bean.liveNewStatus));
        PageRouter.open(context, "MTWebViewPage", params);
    }

    /**
     * 分享直播
     */
    public void onItemShare(int position, final MTLiveItem liveItem) {
        MTBaseActivity activity = (MTBaseActivity) this.context;

        // 如果已经结束，或者销毁了，就不再执行
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Sharing is skipped while the activity is finishing or destroyed, and any exception
            // from the share call is caught and dropped, so the user sees nothing if it fails.
            try {
                new PosterShareManager().shareLiveItem(activity, liveItem.liveId, "分享", liveItem, AppConfig.getShopName(), AppConfig.getShopLogo());
            } catch (Exception e) {
                // 分享异常
            }
        }
    }

    /**
     * 代理直播
     */
    public void onItemAgent(int position, final MTLiveItem bean) {
        MTBaseActivity activity = (MTBaseActivity) this.context;

        // 如果已经结束，或者销毁了，就不再执行
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                // Uses the same activity guard and dropped exceptions as onItemShare, but calls
                // the agent poster share.
                new PosterShareManager().shareAgentLiveItem(activity, bean.liveId, "代理", bean, AppConfig.getShopName(), AppConfig.getShopLogo());
            } catch (Exception e) {
                // 分享异常
            }
        }
    }

    /**
     * 进入直播编辑或查看页面
     */
    public void onItemEnter(int position, final MTLiveItem bean) {
        if (null == bean) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("liveId", bean.id);
        EventReporter.report(null, 2101, "live", params);

        Bundle p = new Bundle();
        // An item with a positive liveNewStatus and a proxyLive other than 2 opens the edit page;
        // status 0, or any status with proxyLive 2, opens the view page instead.
        if (bean.liveNewStatus > 0 && bean.proxyLive != 2) {
            p.putString("url", LiveUrls.getEditLiveUrl(bean.id));
        } else {
            p.putString("url", LiveUrls.getLookLiveUrl(bean.id));
        }
        PageRouter.open(context, "MTWebViewPage", p);
    }

    /**
     * 进入后台
     */
    private void onItemConsole(int position, final MTLiveItem bean) {
        Bundle b = new Bundle();
        b.putString("liveId", "" + bean.id);
        b.putString("status", "" + bean.liveNewStatus);
        b.putString("proxyLive", "" + bean.proxyLive);
        // The values go to the console page as strings, and the page is opened with the
        // application context rather than this view's context.
        PageRouter.open(WDLiveApp.WDLiveAppContext, "MTLiveConsolePage", b);

        // 上报进入控制台的事件
        Map<String, Object> params = new HashMap<>();
        params.put("liveId", bean.id);
        EventReporter.report(null, 2101, "controlDesk", params);
        // The same parameters are reported under two event ids, 2101 and 9999.
        EventReporter.report(null, 9999, "controlDesk", params);
    }

    /**
     * 检查当前该直播直播状态，如果当前直播在直播中，则给出提醒
     */
    private void checkStatusAndStart(final MTLiveItem bean) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", "" + bean.id);
        ApiExecutor.getInstance().execute("live", "live.getLiveStatus", "1.0",
                params, null, new ApiCallbacks.Callback2<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        String status = obj.getString("liveNewStatus");
                        // The status is compared as the string "100". For that value the anchor
                        // page opens only after the user confirms in a dialog that back and
                        // outside touches cannot dismiss; any other value opens it directly.
                        if ("100".equals(status)) {
                            // 直播中的
                            Dialog dlg = new SimpleDialog.SimpleDialogBuilder(MTLiveMainListView.this.context)
                                    .setTitle("当前直播中，会顶替掉原先直播？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startAnchorPage(bean);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();

                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        } else {
                            startAnchorPage(bean);
                        }
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // Uses the same fallback chain as the list error, ending with the app's
                        // default network error string.
                        String msg = error.getDetail();
                        if (TextUtils.isEmpty(msg)) {
                            msg = error.getMessage();
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = context.getResources().getString(R.string.ac_def_network_error_desc);
                        }
                        ToastUtil.show(MTLiveMainListView.this.context, msg);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    /**
     * 试播进行提示
     */
    private void showTrialDialog(final MTLiveItem bean) {
        Dialog dlg = new SimpleDialog.SimpleDialogBuilder(context)
                .setTitle("当前为测试直播不对用户开放，若要正式直播请结束后重新创建")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAnchorPage(bean);
                        dialog.dismiss();
                    }
                })
                .create();

        // With no negative button and cancelling disabled, the only way to close the notice is to
        // confirm, which opens the anchor page.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 开启Anchor页面
     */
    private void startAnchorPage(final MTLiveItem bean) {
        Bundle b = new Bundle();
        b.putString("liveDetailId", "" + bean.id);
        // groupid is passed as roomId, and both values are sent as strings.
        b.putString("roomId", "" + bean.groupid);
        PageRouter.open(WDLiveApp.WDLiveAppContext, "MTLiveAnchorPage", b);
        // Setting needRefresh makes the next refreshIfNeeded call reload the list from page one.
        needRefresh = true;
    }

    /**
     * 列表页面的监听子条目行为接口
     */
    public interface LiveItemListener {
        /**
         * 开始直播
         */
        void onItemStart(int position, MTLiveItem liveItem);

        /**
         * 开始试播
         */
        void onItemTrialStart(int position, MTLiveItem liveItem);

        /**
         * 点击进入直播详情
         */
        void onItemDetail(int position, MTLiveItem liveItem);

        /**
         * 去推广
         */
        void onItemAdClick(int position, MTLiveItem liveItem);

        /**
         * 分享直播
         */
        void onItemShare(int position, MTLiveItem liveItem);

        /**
         * 代理直播
         */
        void onItemAgent(int position, MTLiveItem liveItem);

        /**
         * 进入直播
         */
        void onItemEnter(int position, MTLiveItem liveItem);

        /**
         * 点击进入后台
         */
        void onItemConsole(int position, MTLiveItem liveItem);
    }
}
