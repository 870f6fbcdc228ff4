package com.peltevan.direct.business.pushflow.module

import java.io.Serializable

/**
 * @Description:  标题和内容的弹窗
 */
data class TitleAndContentBean(
    val title : String,
    val content : String,
    val cancel : String,
    val sure : String
) : Serializable
