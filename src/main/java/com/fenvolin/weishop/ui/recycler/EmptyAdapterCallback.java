/*
 * Implements AdapterCallback without adding or overriding any members.
 */
package com.fenvolin.weishop.ui.recycler;

import lib.foundation.widget.list.recycler.adapter.callback.AdapterCallback;

public class EmptyAdapterCallback implements AdapterCallback {
}
