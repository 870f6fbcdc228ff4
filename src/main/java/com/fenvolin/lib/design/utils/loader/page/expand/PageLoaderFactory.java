/*
 * Picks the PageLoader for a content view; only a RecyclerView is supported, and any other view
 * type throws a RuntimeException naming its class.
 */
package com.fenvolin.lib.design.utils.loader.page.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.design.utils.loader.page.PageLoader;

public class PageLoaderFactory {

    public static PageLoader create(View contentView){
        if(contentView instanceof RecyclerView){
            return new RecyclerPageLoader(((RecyclerView)contentView));
        }
        throw new RuntimeException("类型:"+contentView.getClass().getName()+" 未匹配到PageLoader!");
    }
}
