/*
 * Message payload listing the IDs of comment messages to be recalled.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTCommentRecallMsg implements Serializable {
    public List<String> msgIds;
}
