/*
 * Shows a bottom panel at 80% of screen height with a ranking list fetched from live.liveRankList.
 * It has two tabs, a row for the current shop's own rank, a button that switches to a related
 * rank, and an embedded WebView for an award-detail page. setRankParams has to be called before
 * the view is created, because onCreateView loads the list at once using the stored rankId and
 * rankType. Each successful response rewrites the tab labels and tab rank types, title,
 * background, own-rank row and list. A null response, a tab count other than two, or an empty rank
 * name goes to showError instead. The click listeners share state with the response handler: the
 * tab rank types, tab names, rankTitle, hasMyRank and awardDetailUrl.
 */
package com.peltevan.direct.business.pushflow.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.wdutils.DisplayUtils;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.adapter.MTRankAdapter;
import com.peltevan.direct.business.pushflow.module.MTRankItem;
import com.peltevan.direct.business.pushflow.module.MTRankResponse;
import com.peltevan.direct.library.imageloader.ImageManager;
import com.peltevan.direct.library.librarybase.ui.view.CircleImageView;
import com.peltevan.direct.business.pushflow.util.DialogStyler;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveRankDialog extends BaseBottomDialog {

    /**
     * The list shows one summary item followed by the ranking rows; its contents are replaced in
     * full on every successful load.
     */
    private RecyclerView rankRecyclerView;
    private ListRecyclerAdapter<MTRankItem> rankAdapter;

    private ImageView backButton;
    private TextView titleNameText;
    /**
     * The web layout and the sort layout take turns on screen: the notice tap shows the web
     * layout, and the back button brings the sort layout back.
     */
    private LinearLayout webviewLayout;
    private WebView webView;

    private RelativeLayout myRankLayout;
    private TextView myRankNumText;
    private CircleImageView myAvatarView;
    private TextView myNameText;
    private TextView myHotNumText;

    private LinearLayout sortLayout;
    private LinearLayout sortChooseLayout;
    private TextView sortChooseText;

    private TextView sortTitleText;
    private LinearLayout noticeLayout;

    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    private TextView tab1Text;
    private TextView tab2Text;
    private View tab1Indicator;
    private View tab2Indicator;

    private LinearLayout updateTimeLayout;
    private TextView updateText;
    private TextView nextUpdateText;

    private RelativeLayout noDataLayout;
    private RelativeLayout errorLayout;
    private TextView retryButton;

    private int selectedTab = 0;
    /**
     * Both start at -1 and take the rankType of tabList entries 0 and 1 from each response that
     * has exactly two tabs; a tab tap sends the value as a string, so 7 is sent as "7".
     */
    private int tab1RankType = -1;
    private int tab2RankType = -1;
    /**
     * Records whether the last handled response had a currentRank; the back button uses it to
     * decide whether the own-rank row comes back.
     */
    private boolean hasMyRank = false;
    /**
     * Set only when a response carries a non-empty URL and the WebView still exists, and never
     * cleared afterwards, so a later response without a URL keeps the old page reachable.
     */
    private String awardDetailUrl;

    /**
     * This holds the value normalized by setRankParams; the first load and the retry button both
     * send it.
     */
    private String rankType;
    private String rankId;
    private String rankTitle;
    /**
     * These keep the last received tab names. showError reuses them, and the jump button clears
     * them, so a failed jump load shows "--" on both tabs.
     */
    private String tab1Name;
    private String tab2Name;

    public static LiveRankDialog newInstance() {
        Bundle arguments = new Bundle();
        LiveRankDialog fragment = new LiveRankDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * String equality is checked on the literals, so a null type safely takes the final branch;
     * for example, null or "9" becomes "2", and "3" stays "3".
     */
    public void setRankParams(String rankId, String rankType) {
        this.rankId = rankId;
        this.rankType = rankType;
        // Normalize the incoming type: "1" and unknown values become "2", "4" becomes "3"
        if ("1".equals(this.rankType)) {
            this.rankType = "2";
        } else if ("2".equals(this.rankType)) {
            this.rankType = "2";
        } else if ("3".equals(this.rankType)) {
            this.rankType = "3";
        } else if("4".equals(this.rankType)){
            this.rankType = "3";
        } else {
            this.rankType = "2";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a screen height of 2400 px gives a 1920 px tall panel.
        params.height = (int) (DisplayUtils.getScreenHeight(getContext()) * 0.8);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.live_bottom_rank, container, false);
        DialogStyler.styleView(contentView);

        backButton = contentView.findViewById(R.id.webview_title_back);
        titleNameText = contentView.findViewById(R.id.webview_title_name);

        webviewLayout = contentView.findViewById(R.id.webview_ll);
        webView = contentView.findViewById(R.id.webview);

        myRankLayout = contentView.findViewById(R.id.activity_my_rl);
        myRankNumText = contentView.findViewById(R.id.activity_my_num);
        myAvatarView = contentView.findViewById(R.id.activity_my_head);
        myNameText = contentView.findViewById(R.id.activity_my_name);
        myHotNumText = contentView.findViewById(R.id.activity_my_hot_num);

        sortLayout = contentView.findViewById(R.id.activity_sort_ll);
        sortChooseLayout = contentView.findViewById(R.id.sort_choose);
        sortChooseText = contentView.findViewById(R.id.sort_choose_tx);

        sortTitleText = contentView.findViewById(R.id.sort_title);
        noticeLayout = contentView.findViewById(R.id.activity_sort_title_notice);
        tab1Layout = contentView.findViewById(R.id.activity_tab1);
        tab2Layout = contentView.findViewById(R.id.activity_tab2);
        tab1Text = contentView.findViewById(R.id.activity_tab1_name);
        tab2Text = contentView.findViewById(R.id.activity_tab2_name);
        tab1Indicator = contentView.findViewById(R.id.activity_tab1_line);
        tab2Indicator = contentView.findViewById(R.id.activity_tab2_line);

        updateTimeLayout = contentView.findViewById(R.id.activity_time_ll);
        updateText = contentView.findViewById(R.id.activity_time_update);
        nextUpdateText = contentView.findViewById(R.id.activity_time_update_next);

        noDataLayout = contentView.findViewById(R.id.activity_nodata);
        errorLayout = contentView.findViewById(R.id.activity_error);
        retryButton = contentView.findViewById(R.id.activity_error_btn);

        rankRecyclerView = contentView.findViewById(R.id.activity_sort_recycleview);
        rankAdapter = new ListRecyclerAdapter<>(getActivity(), MTRankAdapter.class);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankRecyclerView.setAdapter(rankAdapter);

        WebSettings webSettings = webView.getSettings();
        // With LOAD_CACHE_ELSE_NETWORK, a cached copy of a resource is used even when it has
        // expired, and the network is tried only on a cache miss; JavaScript and DOM storage are
        // enabled for the award page.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Returning true after calling loadUrl keeps every link the page opens inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The back button hides the web page and restores the list; the own-rank row returns only
        // when the last response had one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                webviewLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.VISIBLE);
                myRankLayout.setVisibility(hasMyRank ? View.VISIBLE : View.GONE);
            }
        });

        // The award page is already loaded into the WebView by loadRankList, so this tap only
        // swaps which layout is visible, and it does nothing until a URL has arrived.
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                if (TextUtils.isEmpty(awardDetailUrl)) {
                    return;
                }
                webviewLayout.setVisibility(View.VISIBLE);
                sortLayout.setVisibility(View.GONE);
                myRankLayout.setVisibility(View.GONE);
            }
        });

        // The first tab is styled as selected before any data arrives; the tab listeners then
        // refuse taps while their label reads "--", the text showError writes when no names are
        // known.
        selectFirstTab();
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                if ("--".equals(tab1Text.getText().toString().trim())) {
                    return;
                }
                selectedTab = 0;
                selectFirstTab();
                // "" + tab1RankType turns the stored int into the request string; before any
                // successful load this would be "-1".
                loadRankList("" + tab1RankType);
            }
        });

        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                if ("--".equals(tab2Text.getText().toString().trim())) {
                    return;
                }
                selectedTab = 1;
                selectSecondTab();
                loadRankList("" + tab2RankType);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View view) {
                // Retry always reloads the normalized rankType from setRankParams, not the tab or
                // jump rank that was requested last.
                loadRankList(rankType);
            }
        });

        loadRankList(rankType);

        return contentView;
    }

    /**
     * This only changes visuals and leaves selectedTab alone: the chosen tab gets its background,
     * its indicator, 18dp text and #222222, and the other tab gets 16dp text and #636363.
     */
    private void selectFirstTab() {
        tab1Layout.setBackgroundResource(R.mipmap.live_rank_tab_left);
        tab2Layout.setBackground(null);
        tab1Indicator.setVisibility(View.VISIBLE);
        tab2Indicator.setVisibility(View.GONE);
        tab1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tab2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tab1Text.setTextColor(Color.parseColor("#222222"));
        tab2Text.setTextColor(Color.parseColor("#636363"));
    }

    private void selectSecondTab() {
        tab2Layout.setBackgroundResource(R.mipmap.live_rank_tab_right);
        tab1Layout.setBackground(null);
        tab2Indicator.setVisibility(View.VISIBLE);
        tab1Indicator.setVisibility(View.GONE);
        tab2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tab1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tab1Text.setTextColor(Color.parseColor("#636363"));
        tab2Text.setTextColor(Color.parseColor("#222222"));
    }

    /**
     * When both tab names are known they stay on the tabs; otherwise the tabs show "--", which
     * also disables tab taps. Both branches clear hasMyRank, so the back button will keep the
     * own-rank row hidden.
     */
    public void showError() {
        if (TextUtils.isEmpty(tab1Name) || TextUtils.isEmpty(tab2Name)) {
            tab1Text.setText("--");
            tab2Text.setText("--");
            hasMyRank = false;
        } else {
            tab1Text.setText(tab1Name);
            tab2Text.setText(tab2Name);
            hasMyRank = false;
        }
        // A fixed default title replaces the header only when no rank name has been kept from an
        // earlier response; otherwise the earlier title stays.
        if (TextUtils.isEmpty(rankTitle)) {
            sortTitleText.setText("主播排行榜");
        }
        rankRecyclerView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        myRankLayout.setVisibility(View.GONE);
    }

    /**
     * The rankType parameter shadows the field, so tab and jump loads send their own type without
     * changing what retry will send later.
     */
    private void loadRankList(String rankType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", rankId);
        params.put("rankType", "" + rankType);
        ApiExecutor.getInstance().execute("live", "live.liveRankList" , "1.0", params, null, new ApiCallbacks.Callback2<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The JSON object is serialized back to text and parsed again into MTRankResponse;
                // a null result goes to the error view.
                final MTRankResponse response = JSON.parseObject(jsonObject.toJSONString(), MTRankResponse.class);
                if (null == response) {
                    showError();
                    return;
                }
                // Exactly two tabs are required; a list with one or three entries shows the error
                // view, and the tab fields are left as they were.
                if (response.getTabList() == null || response.getTabList().size() != 2) {
                    showError();
                    return;
                }

                // Tab names and types are stored before the rank-name check, so a response that
                // has tabs but no rank name still leaves showError real names to display.
                tab1Name = response.getTabList().get(0).getTabName();
                tab2Name = response.getTabList().get(1).getTabName();

                tab1Text.setText(response.getTabList().get(0).getTabName());
                tab2Text.setText(response.getTabList().get(1).getTabName());

                tab1RankType = response.getTabList().get(0).getRankType();
                tab2RankType = response.getTabList().get(1).getRankType();

                if (TextUtils.isEmpty(response.getRankName())) {
                    showError();
                    return;
                }

                // webView is null after onDestroy, so a response that arrives late skips loading
                // the award page.
                if (!TextUtils.isEmpty(response.getAwardDetailUrl()) && webView != null) {
                    awardDetailUrl = response.getAwardDetailUrl();
                    webView.loadUrl(response.getAwardDetailUrl());
                }

                if (!TextUtils.isEmpty(response.getRankName())) {
                    rankTitle = response.getRankName();
                    sortTitleText.setText(response.getRankName());
                }

                // Rank types 1 and 2 use one background and every other value uses the other, for
                // example 3 or 4.
                if (response.getRankType() == 1 || response.getRankType() == 2) {
                    sortLayout.setBackgroundResource(R.drawable.live_rank_all_bg);
                } else {
                    sortLayout.setBackgroundResource(R.drawable.wdb_live_activity_sort_classify_bg);
                }

                if (!TextUtils.isEmpty(response.getJumpRankName())) {
                    sortChooseLayout.setVisibility(View.VISIBLE);
                    // The button text has one fixed label for current rank types 1 and 2 and
                    // another label for all other types.
                    sortChooseText.setText(response.getRankType() == 1 || response.getRankType() == 2 ? "返回" : "总榜");
                } else {
                    sortChooseLayout.setVisibility(View.GONE);
                }

                // The listener is replaced on each success and captures this response. Jump types
                // 1 or 2 load "2", types 3 or 4 load "3", and any other jump type only clears the
                // names and title.
                sortChooseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View view) {
                        tab1Name = "";
                        tab2Name = "";
                        rankTitle = "";
                        if (response.getJumpRankType() == 1 || response.getJumpRankType() == 2) {
                            selectFirstTab();
                            loadRankList("2");
                        } else if (response.getJumpRankType() == 3 || response.getJumpRankType() == 4) {
                            selectFirstTab();
                            loadRankList("3");
                        }
                    }
                });

                // Missing rank or name fields show "-", a missing score shows a fixed placeholder,
                // and a present score is shown through getScoreFormat; the avatar loads only when
                // a logo URL is present, so otherwise the previous image stays.
                if (response.getCurrentRank() != null) {
                    myRankLayout.setVisibility(View.VISIBLE);
                    hasMyRank = true;
                    if (!TextUtils.isEmpty(response.getCurrentRank().getRankStr())) {
                        myRankNumText.setText(response.getCurrentRank().getRankStr());
                    } else {
                        myRankNumText.setText("-");
                    }
                    if (!TextUtils.isEmpty(response.getCurrentRank().getShopName())) {
                        myNameText.setText(response.getCurrentRank().getShopName());
                    } else {
                        myNameText.setText("-");
                    }
                    if (!TextUtils.isEmpty(response.getCurrentRank().getScore())) {
                        myHotNumText.setText(response.getCurrentRank().getScoreFormat());
                    } else {
                        myHotNumText.setText("待更新");
                    }
                    if (!TextUtils.isEmpty(response.getCurrentRank().getShopLogo())) {
                        ImageManager.getInstance().loadInto(response.getCurrentRank().getShopLogo(), myAvatarView);
                    }
                } else {
                    hasMyRank = false;
                    myRankLayout.setVisibility(View.GONE);
                }

                // The first adapter item has showType 1 and carries the whole response; rows are
                // then added only from index 3 on, so 10 entries give 8 items and 3 entries give
                // just the summary item.
                if (response.getRankList() != null && response.getRankList().size() > 0) {
                    rankRecyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    MTRankItem rankItem = new MTRankItem();
                    rankItem.showType = 1;
                    rankItem.rankResponse = response;
                    List<MTRankItem> itemList = new ArrayList<>();
                    itemList.add(rankItem);
                    if (response.getRankList().size() > 3) {
                        itemList.addAll(response.getRankList().subList(3, response.getRankList().size()));
                    }
                    rankAdapter.getItems().clear();
                    rankAdapter.getItems().addAll(itemList);
                    rankAdapter.notifyDataSetChanged();
                } else {
                    rankRecyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);

                    // Update times appear only on the empty-list path, and only when both the
                    // current and the next update time are present.
                    if (!TextUtils.isEmpty(response.getUpdateTime()) && !TextUtils.isEmpty(response.getNextUpdateTime())) {
                        updateText.setText(response.getUpdateTime());
                        nextUpdateText.setText(response.getNextUpdateTime());
                        updateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        updateTimeLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(ApiError apiError) {
                showError();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The WebView is destroyed before super runs and then set to null, which makes the null check
     * in the response handler skip any late loadUrl call.
     */
    @Override
    public void onDestroy() {
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

}
