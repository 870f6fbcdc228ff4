/*
 * Item holder factory that maps every item to view type 0 and returns whatever its holderClass
 * field holds for any type asked.
 */
package com.fenvolin.weishop.ui.recycler;

import com.fenvolin.weishop.ui.recycler.holders.factory.ItemHolderFactory;

class SingleTypeHolderFactory implements ItemHolderFactory {

    Class holderClass;

    @Override
    public Class getHolderClass(int type) {
        return holderClass;
    }

    @Override
    public int getItemViewType(int pos, Object data) {
        return 0;
    }
}
