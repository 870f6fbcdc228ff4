/*
 * Wraps a list of history comments in the public field dataList.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTHisCommentList implements Serializable {
    public List<MTHisComment> dataList;

}
