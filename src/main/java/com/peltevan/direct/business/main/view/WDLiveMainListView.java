/*
 * Shows a paged, pull-to-refresh list of live items loaded from one of two endpoints, picked by
 * showAudited. loadList requests the current page and clears the list on page 1. It gives each
 * item an ItemActionListener that calls back into this view and advances page when the server
 * reports more; RefreshLoadHelper drives it through onRefresh and onLoadMore. Each load also fills
 * checkTimes from item start and end times, and a Handler runs checkTimers about once a second to
 * act on each time once it passes. Item actions open detail or web routes, or a share sheet whose
 * QR buttons open a QrShareDialog.
 */
package com.peltevan.direct.business.main.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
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

import lib.base.framework.log.Logger;
import lib.base.framework.log.LoggerFactory;
import lib.base.framework.ui.dialog.common.BaseDialog;
import lib.base.framework.ui.list.adapter.RecyclerAdapter;
import lib.base.framework.ui.widget.refresh.core.RefreshLoadHelper;
import lib.base.framework.ui.widget.refresh.core.RefreshLoadListener;
import lib.json.util.JsonParser;
import lib.support.core.business.live.share.ShareDialogFragment;
import lib.support.core.business.live.url.LiveUrls;
import lib.support.core.common.network.ErrorInfo;
import lib.support.core.common.network.NetworkClient;
import lib.support.core.common.network.RequestCallback;
import lib.support.core.common.util.helper.DownloadHelper;
import lib.support.core.common.util.helper.EnvHelper;
import lib.support.core.common.util.helper.FileTaskRunner;
import lib.support.core.common.util.helper.TimeUtils;
import lib.support.core.common.util.helper.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.peltevan.direct.R;
import com.peltevan.direct.application.WDLiveApp;
import com.peltevan.direct.business.main.hold.WDLiveItemViewHolder;
import com.peltevan.direct.business.main.model.WDLiveItem;
import com.peltevan.direct.business.main.model.WDLiveList;
import com.peltevan.direct.library.librarybase.ui.activity.WDLiveBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted in a WDLiveBaseActivity: loadList, showShareDialog and showQrDialog cast context
 * to it, and any other context type fails with ClassCastException.
 */
public class WDLiveMainListView extends RelativeLayout implements RefreshLoadListener {

    public static Logger logger = LoggerFactory.getLogger("WDLiveMainListView");
    public RecyclerView recyclerView;
    public View errorLayout;
    public View errorButton;

    public RecyclerAdapter<WDLiveItem> adapter;
    public Context context;
    public TextView noDataText;
    /**
     * Text the no-data view has from the layout, kept so setShowAudited can restore it after
     * showing the non-audited message.
     */
    private CharSequence auditedNoDataText;
    /**
     * False until the first successful load; while false, loadList shows the activity's loading
     * indicator. refreshIfPending and setShowAudited clear it again.
     */
    public boolean loaded = false;
    /**
     * Chooses the endpoint in loadList (listSucAudit when true, listUnSucAudit when false); when
     * false, checkTimers returns without rescheduling.
     */
    public boolean showAudited = true;
    public View noDataLayout;
    public SwipeRefreshLayout refreshLayout = null;
    public RefreshLoadHelper refreshHelper;
    /**
     * Next page number to request. It is reset to 1 before a full reload and advanced in loadList
     * only when the server reports more pages.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Set after opening a live detail screen, so that the next refreshIfPending call reloads from
     * page 1.
     */
    public Boolean refreshPending = false;
    /**
     * Times at which checkTimers acts, filled from item times in loadList and cleared on each
     * page-1 load; checkTimers removes each one once it passes.
     */
    public ArrayList<Long> checkTimes = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this view.
     */
    public Handler handler = new Handler();
    /**
     * 60 * 15 * 1000 = 900000; loadList subtracts it from a live item's startTime to get the
     * preheat check time.
     */
    public static long timerInterval = 60 * 15 * 1000;

    /**
     * The QR dialog currently or last shown. showQrDialog replaces it, and SaveClickListener
     * dismisses it through getQrDialog.
     */
    public BaseDialog qrDialog;
    /**
     * loadList attaches one to each item it adds; each method forwards to the matching open or
     * share method of this view.
     */
    public interface ItemActionListener {
        public void onWebview(int position, WDLiveItem taobaoList);
        public void onShare(int position, WDLiveItem taobaoList);
        public void onDetailFromList(int position, WDLiveItem taobaoList);
        public void onDetail(int position, WDLiveItem taobaoList);
        public void onLiveWebview(int position, WDLiveItem liveItem);
    }

    /**
     * One tick of the poll. With checkTimes empty it neither checks nor reschedules, so polling
     * stops until startTimer is called again.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (checkTimes != null && checkTimes.size() > 0) {
                checkTimers();
            }
        }
    };
    public WDLiveMainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With attachToRoot true, inflate adds the layout's children to this view and returns this
        // view, so the lookups below search this view's own tree.
        View rootView = LayoutInflater.from(context).inflate(R.layout.live_live_list_layout, this, true);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.live_recycler_view);
        adapter = new RecyclerAdapter<WDLiveItem>(this.context, WDLiveItemViewHolder.class);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setAdapter(adapter);
        noDataLayout = rootView.findViewById(R.id.live_nodata_layout);
        errorLayout = rootView.findViewById(R.id.live_tab_error_layout);
        errorButton = rootView.findViewById(R.id.live_error_btn);
        noDataText = (TextView) rootView.findViewById(R.id.live_nodata_textview);
        auditedNoDataText = noDataText.getText();
        // Registers this view as the listener, so pull-to-refresh calls onRefresh and reaching the
        // end of the list calls onLoadMore.
        RefreshLoadHelper.Builder refreshBuilder = RefreshLoadHelper.builder(recyclerView);
        refreshBuilder.setRefreshLayout(refreshLayout);
        refreshBuilder.setListener(this);
        refreshHelper = refreshBuilder.build();
    }

    public static Context getContext(WDLiveMainListView view) {
        return view.context;
    }

    public static BaseDialog getQrDialog(WDLiveMainListView view) {
        return view.qrDialog;
    }

    /**
     * Post-increment: it returns the old page and leaves page one higher, so page 1 returns 1 and
     * page becomes 2.
     */
    public static int incrementPage(WDLiveMainListView view) {
        return view.page++;
    }

    public static long getTimerInterval() {
        return timerInterval;
    }

    public static void saveQrImage(WDLiveMainListView view, String imageUrl) {
        view.saveQrImage(imageUrl);
    }

    /**
     * Full reload after returning from a detail screen. Page 1 and loaded false make the loading
     * indicator show and the list get replaced. Passing reset false means no refresh spinner is
     * finished, and errors show the error layout instead of a toast.
     */
    public void refreshIfPending() {
        if (refreshPending == true) {
            page = 1;
            loaded = false;
            loadList(false);
            refreshPending = false;
        }
    }

    public void stopTimer() {
        handler.removeCallbacks(timerTask);
    }

    /**
     * Schedules one timerTask run a second later; only checkTimers reschedules it. Calling this
     * twice without stopTimer queues two runs, and each keeps its own chain.
     */
    public void startTimer() {
        int runInterval = 1000;
        handler.postDelayed(timerTask, runInterval);
    }

    // Redraws the list once the first pending check time has passed, then schedules the next check
    public final void checkTimers() {
        // When not showing audited items, it returns before startTimer, so the poll ends here.
        if (showAudited == false) {
            return;
        }
        // Handles at most one passed time per tick: it removes the first entry whose checkTime is
        // not after now, then breaks, so the removal never disturbs the loop index. Example: times
        // 100 and 200, both passed at now 250, take two ticks one second apart.
        for(int i = 0;i < this.checkTimes.size();i++) {
            long checkTime = this.checkTimes.get(i);
            this.logger.log((Object)("TimerCheck check:" + i + ":" + TimeUtils.currentTime() + ":" + checkTime + ":" + (checkTime - TimeUtils.currentTime())));
            if (TimeUtils.currentTime() >= checkTime && this.adapter != null) {
                this.logger.log((Object)("TimerCheck ok:" + checkTime));
                this.adapter.d();
                this.checkTimes.remove(i);
                break;
            }
        }
        // Reschedules even when nothing has passed, so polling continues while checkTimes is
        // non-empty at the next tick.
        startTimer();
    }

    /**
     * Opens the detail route with the item id as a string and marks the list for reload through
     * refreshPending; a null item does nothing.
     */
    public void openLiveDetail(int position, WDLiveItem liveItem) {
        if (liveItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("liveDetailId", "" + liveItem.id);
            EnvHelper.open(WDLiveApp.WDLiveAppContext, "WDLiveDirect", bundle);
            refreshPending = true;
        }
    }

    public void openLiveDetailFromList(int position, WDLiveItem liveItem) {
        if (liveItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("liveDetailId", "" + liveItem.id);
            EnvHelper.open(WDLiveApp.WDLiveAppContext, "WDLiveDirect", bundle);
            refreshPending = true;
        }
    }

    /**
     * Builds the web URL from the item id and liveStatus and opens it through the Webview route
     * with this view's context.
     */
    public void openWebview(int position, WDLiveItem liveItem) {
        if (liveItem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", LiveUrls.getWebviewUrl(liveItem.id, liveItem.liveStatus));
            EnvHelper.open(this.context, "Webview", bundle);
        }
    }

    public void openLiveWebview(int position, WDLiveItem liveItem) {
        if (liveItem != null) {
            Bundle bundle = new Bundle();
            // A liveStatus of zero or below gets the pending-live URL; any positive status gets
            // the live URL.
            if (liveItem.liveStatus <= 0) {
                bundle.putString("url", LiveUrls.getPendingLiveUrl(liveItem.id));
            } else {
                bundle.putString("url", LiveUrls.getLiveUrl(liveItem.id));
            }
            EnvHelper.open(this.context, "Webview", bundle);
        }
    }

    /**
     * Pull-to-refresh reloads from page 1 with reset true, so the spinner is finished and errors
     * become a toast. loaded stays true, so no loading indicator shows.
     */
    @Override
    public void onRefresh() {
        this.page = 1;
        loadList(true);
    }

    /**
     * Switches between audited and non-audited items, sets the matching empty message, and reloads
     * from page 1 with the loading indicator.
     */
    public void setShowAudited(boolean showAudited) {
        this.showAudited = showAudited;
        if (this.showAudited == false) {
            noDataText.setText("暂无审核中/未通过的直播");
        } else {
            noDataText.setText(auditedNoDataText);
        }
        this.page = 1;
        loaded = false;
        loadList(false);
    }

    /**
     * page was already advanced by the previous successful load, so this fetches the next page.
     */
    @Override
    public void onLoadMore(int i) {
        loadList(false);
    }

    /**
     * Opens the share sheet for one item. Its code buttons open a QR dialog with one of that
     * item's URLs, and its copy button puts the item's share link on the clipboard.
     */
    public void showShareDialog(final int position, final WDLiveItem taobaoList) {
        WDLiveBaseActivity activity = (WDLiveBaseActivity) this.context;
        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance();
        shareDialogFragment.showDialog(activity.getSupportFragmentManager(), "shareDialog");
        shareDialogFragment.setOnShareClickListener(new ShareDialogFragment.OnShareClickListener() {
            @Override
            public void onCloseClick(View view) {

            }
            @Override
            public void onPreheatCodeClick(View view) {
                // The preheat code uses the item's preheatQrUrl; the test code below uses
                // liveQrUrl.
                showQrDialog(1, "直播预热宣传码", "分享给用户，提前预约不错过", taobaoList.preheatQrUrl);
            }

            @Override
            public void onTestCodeClick(View view) {
                showQrDialog(0, "内测观看码", "仅用于开播前测试，请勿公开", taobaoList.liveQrUrl);
            }

            @Override
            public void onCopyLinkClick(View view) {
                final ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context
                        .CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("content", "" + taobaoList.liveShareH5Url);
                cmb.setPrimaryClip(clipData);
                //show toast
                ToastUtils.show(WDLiveMainListView.this.context, "直播预热链接已复制");

            }
        });
    }

    /**
     * Dismisses any showing QR dialog before creating the new one, so qrDialog always refers to
     * the newest dialog, which is the one SaveClickListener closes.
     */
    public final void showQrDialog(int type, String title, String content, String qrUrl) {
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.dismiss();
        }
        qrDialog = new QrShareDialog(this, (WDLiveBaseActivity) context, 0, qrUrl, title, content);
        // Back presses and outside touches don't close it; its close and save buttons do.
        qrDialog.setCancelable(false);
        qrDialog.setCanceledOnTouchOutside(false);
        qrDialog.show();
    }

    /**
     * Downloads the single image URL, copies each downloaded file to external storage, then shows
     * a success toast. An empty URL does nothing, and a null or empty result shows a failure
     * toast.
     */
    public final void saveQrImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        List<String> imageLinks = new ArrayList<>();
        imageLinks.add(imageUrl);
        DownloadHelper.download(context, imageLinks, new DownloadHelper.DownloadCallback<List<File>>(context) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResult(List<File> fileList) {
                super.onResult(fileList);
                if (fileList == null || fileList.isEmpty()) {
                    ToastUtils.show(WDLiveMainListView.this.context, "图片下载失败，请稍后重试");
                    return;
                }
                new FileTaskRunner(WDLiveMainListView.this.context, fileList)
                        .start(new FileTaskRunner.Callback() {
                            @Override
                            public boolean handleFile(Context context, File file) {
                                // Saves into a "peltevan" folder under external storage; each file
                                // reports handled whether or not the copy worked.
                                DownloadHelper.copyToDirectory(context, file, Environment.getExternalStorageDirectory() + "/peltevan");
                                return true;
                            }

                            @Override
                            public void onComplete() {
                                ToastUtils.show(WDLiveMainListView.this.context, "图片保存成功");
                            }
                        });
            }
        });

    }

    /**
     * Fetches page number page with pageSize items. reset is true only for pull-to-refresh: it
     * finishes the spinner and turns errors into a toast instead of the error layout.
     */
    public final void loadList(final boolean reset) {
        String url = "live.listSucAudit";
        if (showAudited == false) {
            url = "live.listUnSucAudit";
        }
        final WDLiveBaseActivity activity = (WDLiveBaseActivity) this.context;
        if (!loaded) {
            activity.showLoading();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Values are sent as strings, for example currentPage "2" and pageSize "20".
        params.put("currentPage", "" + page);
        params.put("pageSize", "" + pageSize);
        NetworkClient.getInstance().request("gems", url, "1.0", params, null, new RequestCallback<JSONObject>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                activity.hideLoading();
                // The JSON object is serialized back to a string, then parsed into a WDLiveList.
                WDLiveList liveList = JsonParser.parseObject(jsonObject.toJSONString(), WDLiveList.class);
                loaded = true;
                errorLayout.setVisibility(View.GONE);

                if (reset) {
                    refreshHelper.finishRefresh(0);
                }
                // Page 1 means a fresh load, so the shown items and pending check times are
                // cleared before the new page is added.
                if (page == 1) {
                    recyclerView.j(0);
                    adapter.getItems().clear();
                    checkTimes.clear();
                }
                // A response that does not parse leaves the list cleared on page 1, redraws the
                // adapter and returns.
                if (liveList == null) {
                    adapter.d();
                    return;
                }
                // An empty page shows the no-data layout only when nothing is listed yet.
                // Otherwise it keeps the list and sets load-more state 0, as is done when no more
                // pages remain.
                if (liveList.liveList == null || liveList.liveList.size() == 0) {
                    if (adapter.getItems().size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshHelper.setLoadMoreState(0);

                    }
                    loaded = true;
                    return;
                }
                noDataLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                for (WDLiveItem item : liveList.liveList) {
                    // liveStatus 1 adds only the end time. liveStatus 2 adds the preheat time if
                    // it is still ahead, the start time if it has not passed, and always the end
                    // time. Example: startTime 10,000,000 at now 9,000,000 adds 9,100,000,
                    // 10,000,000 and the end time. Other statuses add none.
                    if (item.liveStatus == 1) {
                        long endTime = item.endTime;
                        checkTimes.add(endTime);
                    } else if (item.liveStatus == 2) {
                        long preheatTime = item.startTime - getTimerInterval();
                        if (preheatTime > TimeUtils.currentTime()) {
                            checkTimes.add(preheatTime);
                        }
                        if (item.startTime >= TimeUtils.currentTime()) {
                            checkTimes.add(item.startTime);
                        }
                        checkTimes.add(item.endTime);
                    }
                    // Each item gets its own listener that forwards every action to this view.
                    item.listener = new ItemActionListener() {

                        @Override
                        public void onWebview(int position, WDLiveItem liveItem) {
                            openWebview(position, liveItem);
                        }

                        @Override
                        public void onShare(int position, WDLiveItem liveItem) {
                            showShareDialog(position, liveItem);
                        }

                        @Override
                        public void onDetailFromList(int position, WDLiveItem liveItem) {
                            openLiveDetailFromList(position, liveItem);
                        }

                        @Override
                        public void onDetail(int position, WDLiveItem liveItem) {
                            openLiveDetail(position, liveItem);
                        }

                        @Override
                        public void onLiveWebview(int position, WDLiveItem liveItem) {
                            openLiveWebview(position, liveItem);
                        }
                    };
                }
                adapter.getItems().addAll(liveList.liveList);

                // hasMore 0 ends paging with load-more state 0; otherwise page advances for the
                // next onLoadMore and the state is set to 1.
                if (liveList.hasMore == 0 || liveList.liveList.size() == 0) {
                    refreshHelper.setLoadMoreState(0);
                } else {
                    incrementPage(WDLiveMainListView.this);
                    refreshHelper.setLoadMoreState(1);

                }
                adapter.d();
                loaded = true;

            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Pull-to-refresh errors keep the current list and show a toast. Other errors hide
                // the list and no-data views and show the error layout, whose button hides it and
                // retries with reset false. page is unchanged, so the retry asks for the same
                // page.
                activity.hideLoading();
                if (reset) {
                    refreshHelper.finishRefresh(0);
                    activity.showToast(errorInfo);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorLayout.setVisibility(View.GONE);
                            loadList(false);
                        }
                    });
                }
            }
        });
    }
}
