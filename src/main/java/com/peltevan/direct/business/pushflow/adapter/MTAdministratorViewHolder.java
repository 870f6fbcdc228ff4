/*
 * Binds one administrator row: the name, an optional avatar, and a delete control whose click is
 * passed on as a message rather than handled here.
 */
package com.peltevan.direct.business.pushflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder;
import com.peltevan.direct.R;
import com.peltevan.direct.business.pushflow.module.MTAdministratorBean;
import com.peltevan.direct.library.imageloader.ImageManager;

public class MTAdministratorViewHolder extends ItemViewHolder<MTAdministratorBean.Admin> {
    private TextView tvAdminName;
    private TextView ivDelete;
    private ImageView imgAdminHead;

    public MTAdministratorViewHolder(Context context, RecyclerView parent) {
        super(context, parent, R.layout.item_administrator);
    }

    @Override
    protected void onViewCreated(View contentView) {
        // The three views are looked up once per holder, so each later bind reuses them.
        tvAdminName = contentView.findViewById(R.id.tv_admin_name);
        ivDelete = contentView.findViewById(R.id.iv_admin_delete);
        imgAdminHead = contentView.findViewById(R.id.img_admin_head);
    }

    @Override
    protected void onBindViewHolder(int position, MTAdministratorBean.Admin itemData) {
        // A null item returns at once and leaves a recycled row showing whatever it was last bound
        // to.
        if (itemData == null) return;

        if (tvAdminName != null) tvAdminName.setText(itemData.getAdminUserName());

        // An empty avatar URL skips the load, so a recycled row keeps its previous avatar.
        if (!TextUtils.isEmpty(itemData.getAdminHeadImg()))
            ImageManager.getInstance().loadInto(itemData.getAdminHeadImg(), imgAdminHead);

        // The listener is replaced on every bind and only sends the "administratorDel" key through
        // sendMessage, leaving removal to whoever receives that message.
        if (ivDelete != null) ivDelete.setOnClickListener(v -> sendMessage("administratorDel"));
    }
}
