/*
 * Callbacks for the end of a load: failure with its exception, or success with the resource and
 * its Origin.
 */
package com.qualator.lib.imagehunter.interfaces;

import com.qualator.lib.imagehunter.Origin;

public interface IListener {

    void onLoadFailed(Object model, Exception e);

    void onLoadSucceed(Object model, Object resource, Origin origin);

}
