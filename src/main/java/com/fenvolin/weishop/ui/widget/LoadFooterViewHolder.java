/*
 * Footer row holder whose click asks the shared LoadHelper to start loading when its state allows.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.view.View;

import com.fenvolin.lib.design.adapter.recycler.holders.AttachmentViewHolder;

class LoadFooterViewHolder extends AttachmentViewHolder {

    final LoadHelper helper;

    LoadFooterViewHolder(LoadHelper helper, Context context, View itemView) {
        super(context, itemView);
        this.helper = helper;
    }

    @Override
    public void onItemClick(int position) {
        helper.loadIfNeeded();
    }

}
