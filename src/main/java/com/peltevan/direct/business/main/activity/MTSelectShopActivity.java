/*
 * Shows the list of shops the logged-in account can enter and lets the user pick one or log out.
 * onCreate builds the views, then starts one shop-list request. The response is flattened by
 * getShopList into a single row list, with a title row before each non-empty group. The callbacks
 * switch between three mutually exclusive views: the list, the no-shop panel and the error panel.
 * A chosen row records the sub-account nickname in shared storage before handing the shop id to
 * UnitAccountHelper.selectShop.
 */
package com.peltevan.direct.business.main.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.design.adapter.recycler.ListRecyclerAdapter;
import com.fenvolin.lib.design.widget.dialog.SimpleDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.hold.MTShopItemViewHolder;
import com.peltevan.direct.business.main.model.MTSelectShopItem;
import com.peltevan.direct.businessbase.account.UnitAccountHelper;
import com.peltevan.direct.library.librarybase.ui.activity.MTBaseActivity;
import com.peltevan.direct.library.librarybase.util.MTSharedStorage;
import com.peltevan.direct.library.librarybase.util.PageRouter;
import com.peltevan.direct.library.librarybase.util.TimeUtils;
import com.peltevan.direct.library.network.ApiCallbacks;
import com.peltevan.direct.library.network.ApiError;
import com.peltevan.direct.library.network.ApiExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择店铺
 */
public class MTSelectShopActivity extends MTBaseActivity {

    //logger
    private static Logger logger = LoggerFactory.getLogger("MTSelectShopActivity");

    /**
     * Tap count for the hidden top-bar gesture, reset to 1 whenever a tap comes more than 1000 ms
     * after mLastClickTime.
     */
    private int mClickNum = 0;
    /**
     * Time of the first tap in the current counting window; it is not moved by the taps that only
     * increment the count.
     */
    private long mLastClickTime  = 0;
    /**
     * Time of the last accepted shop-row click, used to ignore further row clicks for 3 seconds.
     */
    private long mLastItemClickTime = 0;

    private View mTopBar;
    private ListRecyclerAdapter<MTSelectShopItem.ShopInfosInfo> mAbsAdapter;
    private RecyclerView mRecyclerView;
    private View mNoHaveShopLayout;
    private View mNoHaveShopBtn;
    private View mErrorLayout;
    private View mErrorRetryBtn;
    /**
     * Built on first use by logout() and reused afterwards; onDestroy dismisses and drops it so a
     * showing dialog is not left attached to a destroyed activity.
     */
    private Dialog logoutDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setLayoutId(R.layout.activity_selectshop);
        super.onCreate(savedInstanceState);

        // initView runs before loadShopInfos because the request callbacks write to the views and
        // adapter that initView assigns.
        initView();

        loadShopInfos();
    }

    @Override
    protected boolean canBackHomePage() {
        // Together with the null navigation icon set in initView, this leaves the screen with no
        // back route in the top bar.
        return false;
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(logoutDialog != null){
            if(logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
        super.onDestroy();
    }

//=========================实现方法 Start=================================================
    private void initView(){

        mTopBar = getTopbar();
        setTitle("选择店铺");

        // Casting null to Drawable selects the Drawable overload and removes the navigation icon.
        getTopbar().setNavigationIcon((Drawable) null);

        // tapping the top bar five times quickly opens the engineer page
        mTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The window is measured from its first tap: taps at 0, 200, 400, 600 and 800 ms
                // reach a count of 5 and open the page. A tap at 1200 ms starts over at 1.
                if(TimeUtils.currentTimeMillis() - mLastClickTime > 1000) {
                    mLastClickTime = TimeUtils.currentTimeMillis();
                    mClickNum = 1;
                }else {
                    mClickNum ++;
                }

                // The check uses >=, so each further tap inside the same window opens the page
                // again.
                if(mClickNum >= 5) {
                    PageRouter.open(MTSelectShopActivity.this, "MTLiveEnginnerPage");
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.shop_list_view);
        mAbsAdapter = new ListRecyclerAdapter<MTSelectShopItem.ShopInfosInfo>(this, MTShopItemViewHolder.class);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAbsAdapter);
        mAbsAdapter.setItemClickListener(new ListRecyclerAdapter.ItemClickListener<MTSelectShopItem.ShopInfosInfo>() {
            @Override
            public boolean onItemClick(int position, MTSelectShopItem.ShopInfosInfo item) {
                // title rows are not clickable
                if (item.itemType == 1 || item.itemType == 3) {
                    // Title rows return before the throttle check, so tapping a title does not
                    // start the 3-second window.
                    return false;
                }

                // Only the first click in any 3-second span goes through. Later clicks return
                // early without storing anything or selecting a shop.
                if(TimeUtils.currentTimeMillis() - mLastItemClickTime > 3 * 1000) {
                    mLastItemClickTime = TimeUtils.currentTimeMillis();
                } else {
                    return false;
                }
                // sub account shop
                if (item.itemType == 4) {
                    String subNick = item.getSubNickName();
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_sub_nick_name", subNick).commit();
                } else {
                    // Own shops write an empty nickname so that one left over from an earlier
                    // sub-account choice does not carry into this selection.
                    MTSharedStorage.forModule(MTSharedStorage.ModuleName.LIVE).edit().putString("sp_key_sub_nick_name","").commit();
                }

                // The nickname is written before this call, so it is in storage by the time the
                // shop selection runs.
                UnitAccountHelper.selectShop(MTSelectShopActivity.this, item.getShopId());
                return false;
            }
        });

        mErrorLayout = findViewById(R.id.live_error_layout);
        mErrorRetryBtn = findViewById(R.id.live_error_btn);

        mNoHaveShopBtn = findViewById(R.id.no_have_shop_btn);

        mNoHaveShopLayout = findViewById(R.id.live_no_have_shop_layout);

        mNoHaveShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

    }

    private void loadShopInfos() {

        // Every success or failure path calls hideLoading first, so the indicator is cleared
        // either way.
        showLoading();

        ApiExecutor.getInstance().execute("wdappser", "shopInfo.queryShopList", "1.0", null, null, new ApiCallbacks.Callback2<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {

                hideLoading();

                // The response is re-serialised and parsed with fastjson to get the typed model
                // with its two shop lists.
                MTSelectShopItem shopItem = JSON.parseObject(data.toJSONString(), MTSelectShopItem.class);

                List<MTSelectShopItem.ShopInfosInfo> shopList = getShopList(shopItem);

                // getShopList never returns null, so this branch is taken when both lists were
                // absent or empty. That leaves only the no-shop panel, whose button offers logout.
                if(shopList == null || shopList.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mNoHaveShopLayout.setVisibility(View.VISIBLE);
                    mErrorLayout.setVisibility(View.GONE);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mNoHaveShopLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);

                    // The adapter's list is cleared and refilled in place, then fully refreshed. A
                    // repeated load, for example after retry, replaces the rows rather than
                    // appending to them.
                    mRecyclerView.scrollToPosition(0);
                    mAbsAdapter.getItems().clear();
                    mAbsAdapter.getItems().addAll(shopList);
                    mAbsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(ApiError error) {
                hideLoading();

                mRecyclerView.setVisibility(View.GONE);
                mNoHaveShopLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);

                // The text falls back from the detail to the message, then to a fixed
                // network-unavailable string when both are empty.
                String errorStr = error.getDetail();
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = error.getMessage();
                }
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = "当前网络不可用，请稍后再试";
                }

                TextView errorTextView = (TextView) mErrorLayout.findViewById(R.id.live_error_text_view);
                if (errorTextView != null) {
                    errorTextView.setText(errorStr);
                }

                // The retry listener is set again on every failure. A retry hides the error panel
                // and reloads, and that reload shows the loading indicator again.
                mErrorRetryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mErrorLayout.setVisibility(View.GONE);
                        loadShopInfos();
                    }
                });
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void logout() {
        // The dialog is created once; later calls only show the same instance.
        if(logoutDialog == null){

            logoutDialog = new SimpleDialog.SimpleDialogBuilder(this).setTitle("你确定要退出登录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startLogout();
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create();
            // Turning off both back-key and outside-touch cancelling means the dialog can only be
            // closed through one of its two buttons.
            logoutDialog.setCancelable(false);
            logoutDialog.setCanceledOnTouchOutside(false);
        }
        logoutDialog.show();
    }

    /**
     * 登出操作
     */
    private void startLogout() {
        // The null argument is passed through as is; the screen does nothing after this call.
        UnitAccountHelper.logout(null);
    }

    /**
     * Returns true when either the own-shop list or the sub-account list has at least one entry,
     * and false for a null model.
     */
    private boolean haveAnyShop(MTSelectShopItem selectShopItem) {

        if(selectShopItem == null) {
            return false;
        }

        if(selectShopItem.getShopInfos() != null && selectShopItem.getShopInfos().size() > 0) {
            return true;
        } else {
            if(selectShopItem.getSubAccountShopListInfos() != null && selectShopItem.getSubAccountShopListInfos().size() > 0) {
                return true;
            }
        }

        return false;
    }

    // item types: 1 own shops title, 2 own shop, 3 sub account shops title, 4 sub account shop
    private List<MTSelectShopItem.ShopInfosInfo> getShopList(MTSelectShopItem selectShopItem) {

        // A new list is returned on every path, including the empty one for a null model, so
        // callers never see null.
        List<MTSelectShopItem.ShopInfosInfo> itemList = new ArrayList<MTSelectShopItem.ShopInfosInfo>();

        if(selectShopItem == null) {
            return itemList;
        }

        if(selectShopItem.getShopInfos() != null && selectShopItem.getShopInfos().size() > 0) {

            MTSelectShopItem.ShopInfosInfo masterTitleItem = new MTSelectShopItem.ShopInfosInfo();
            masterTitleItem.itemType = 1;
            itemList.add(masterTitleItem);

            for(MTSelectShopItem.ShopInfosInfo masterShop : selectShopItem.getShopInfos()) {
                // The parsed shop objects have their itemType set in place rather than being
                // copied.
                masterShop.itemType = 2;
                itemList.add(masterShop);
            }
        }

        // Example: two own shops and one sub-account shop give five rows with types 1, 2, 2, 3, 4.
        // An empty group adds neither its title nor any rows.
        if(selectShopItem.getSubAccountShopListInfos() != null && selectShopItem.getSubAccountShopListInfos().size() > 0) {

            MTSelectShopItem.ShopInfosInfo subTitleItem = new MTSelectShopItem.ShopInfosInfo();
            subTitleItem.itemType = 3;
            itemList.add(subTitleItem);

            for(MTSelectShopItem.ShopInfosInfo subShop : selectShopItem.getSubAccountShopListInfos()) {
                subShop.itemType = 4;
                itemList.add(subShop);
            }
        }

        return itemList;
    }
//=========================实现方法 End  =================================================
}
