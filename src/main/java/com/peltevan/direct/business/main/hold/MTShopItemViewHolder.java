/*
 * Binds one row of a shop-selection list. itemType 1 and 3 rows are group headers, and 2 and 4
 * rows are shops. onViewCreated caches the child views, and onBindViewHolder switches between the
 * header and the shop layout. For shops it fills the name, a colour-coded type badge, subject
 * info, status with optional expiry, and the sub-account role.
 */
package com.peltevan.direct.business.main.hold;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.peltevan.direct.R;
import com.peltevan.direct.business.main.model.MTSelectShopItem;

/**
 * 直播店铺列表列表viewHolder
 */
public class MTShopItemViewHolder extends ItemViewHolder<MTSelectShopItem.ShopInfosInfo> {

    private TextView mGroupTitle;//账户类型 主账号、子账号

    private RelativeLayout mItemLayout;


    private LinearLayout mShopTitleLayout;//店铺 标题view

    private TextView mShopTilte;//店铺标题

    private TextView mShopTypeTv;//店铺类型：商城店铺、基础店铺

    private LinearLayout mShopStatusLayout;//店铺 状态view

    private TextView mShopCertification;//实名认证主体信息
    private TextView mShopStatusTimeTv;//店铺状态 ，到期时间
    private TextView mShopSubRoleTv;//店铺岗位（子账号）


    private View mLine;//线分割线


    /**
     * The base class inflates live_shop_item_view; no other state is set up here.
     */
    public MTShopItemViewHolder(Context context, RecyclerView rv) {
        super(context, rv, R.layout.live_shop_item_view);
    }

    @Override
    protected void onBindViewHolder(int i, MTSelectShopItem.ShopInfosInfo info) {
        // A null info returns early and leaves the row showing whatever was bound before.
        if (null == info) {
            return;
        }
        // itemType 1 is the main-account header, 3 is the sub-account header, and 2 or 4 is a shop
        // row. Any other value leaves the visibility unchanged.
        if (info.itemType == 1) {
            mGroupTitle.setVisibility(View.VISIBLE);
            mItemLayout.setVisibility(View.GONE);
            mGroupTitle.setText("主账号店铺");
        } else if (info.itemType == 3) {
            mGroupTitle.setVisibility(View.VISIBLE);
            mItemLayout.setVisibility(View.GONE);
            mGroupTitle.setText("子账号店铺");
        } else if (info.itemType == 2 ||
                info.itemType == 4) {
            mGroupTitle.setVisibility(View.GONE);
            mItemLayout.setVisibility(View.VISIBLE);

            //第一行信息
            mShopTilte.setText("" + info.getShopName());

            //店铺类型与店铺状态
            if (null != info.getShopTypeInfo()) {
                mShopTypeTv.setVisibility(View.VISIBLE);
                // A shop with status 0 gets the grey outdated badge whatever its type. Otherwise
                // type 0 gets the blue base badge and any other type gets the red mall badge.
                if (info.getShopTypeInfo().getShopStatus() == 0) {
                    mShopTypeTv.setBackgroundResource(R.drawable.live_select_shop_icon_outdate_bg);
                    mShopTypeTv.setTextColor(Color.parseColor("#9A9A9A"));
                } else {//只有开启的店铺才有下面的店铺类型展示
                    if (info.getShopTypeInfo().getType() == 0) {//基础
                        mShopTypeTv.setBackgroundResource(R.drawable.live_select_shop_icon_base_bg);
                        mShopTypeTv.setTextColor(Color.parseColor("#427BDB"));
                    } else {//商城
                        mShopTypeTv.setBackgroundResource(R.drawable.live_select_shop_icon_mall_bg);
                        mShopTypeTv.setTextColor(Color.parseColor("#E53A40"));
                    }
                }
                //第二行信息
                mShopCertification.setText("主体信息:" + info.getAuthName());

                // The expiry part is appended only when an expire time is present. Example: status
                // desc "X" and expire time "E" give "店铺状态:X / 有效期至E".
                String enddateText = "";
                if (!TextUtils.isEmpty(info.getShopTypeInfo().getExpireTime())) {
                    enddateText = " / " + "有效期至" + info.getShopTypeInfo().getExpireTime();
                }
                mShopStatusTimeTv.setText("店铺状态:" + info.getShopTypeInfo().getShopStatusDesc() + enddateText);
                //第三行数据
                if (null != info.getSubAccountRole()) {
                    // The role line appears only when getSubAccountRole is non-null, and is GONE
                    // otherwise.
                    mShopSubRoleTv.setVisibility(View.VISIBLE);
                    mShopSubRoleTv.setText("店铺岗位:" + info.getSubAccountRole().getRoleName());
                } else {
                    mShopSubRoleTv.setVisibility(View.GONE);
                }

                //店铺类型文案
                mShopTypeTv.setText(info.getShopTypeInfo().getTypeDesc());

            } else {
                mShopTypeTv.setVisibility(View.GONE);
                mShopCertification.setText("");
                mShopStatusTimeTv.setText("");
                mShopSubRoleTv.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onViewCreated(View view) {
        // onBindViewHolder uses these fields without a null check, so this lookup must happen
        // before binding.
        mGroupTitle = view.findViewById(R.id.group_tv);
        mItemLayout = view.findViewById(R.id.item_layout);
        mShopTitleLayout = view.findViewById(R.id.shop_title_l);
        mShopTilte = view.findViewById(R.id.title_tv);
        mShopTypeTv = view.findViewById(R.id.shop_type_tv);
        mShopStatusLayout = view.findViewById(R.id.shop_status_l);
        mShopCertification = view.findViewById(R.id.shop_certification_tv);
        mShopStatusTimeTv = view.findViewById(R.id.shop_status_time_tv);
        mShopSubRoleTv = view.findViewById(R.id.shop_sub_role_tv);
        mLine = view.findViewById(R.id.line);

    }
}
