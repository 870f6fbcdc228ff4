/*
 * Base for reply types, which handle the raw reply JSON in postResolve.
 */
package com.jalnelix.android.lib.wdaccount.core.response;

import java.io.Serializable;

public abstract class ACAbsResponse implements Serializable {

    /**
     * @param json 实体的json
     */
    public abstract void postResolve(String json);
}
