/*
 * IListener whose failure and success callbacks both do nothing, so a subclass can override only
 * the one it needs.
 */
package com.qualator.lib.imagehunter.impl;

import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.interfaces.IListener;

public class SimpleListener implements IListener {

    @Override
    public void onLoadFailed(Object model, Exception e) {

    }

    @Override
    public void onLoadSucceed(Object model, Object resource, Origin origin) {

    }
}
