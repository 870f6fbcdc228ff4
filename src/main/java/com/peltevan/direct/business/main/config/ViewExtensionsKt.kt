/*
 * Maps true to VISIBLE and false to GONE, so hidden views take no layout space.
 */
package com.peltevan.direct.business.main.config

import android.view.View

/**
 * 显示/隐藏视图的扩展函数
 */
fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
