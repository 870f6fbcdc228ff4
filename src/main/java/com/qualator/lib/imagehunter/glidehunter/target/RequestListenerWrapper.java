/*
 * Glide RequestListener that logs each load outcome through HunterLogProxy and relays it to an
 * optional IListener. It translates Glide's DataSource into the library's Origin. Both callbacks
 * return false, so Glide still delivers the result or error to the target as usual.
 */
package com.qualator.lib.imagehunter.glidehunter.target;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.qualator.lib.imagehunter.Origin;
import com.qualator.lib.imagehunter.glidehunter.HunterLogProxy;
import com.qualator.lib.imagehunter.interfaces.IListener;

public class RequestListenerWrapper<R> implements RequestListener<R> {

    private IListener listener;

    public RequestListenerWrapper(IListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        HunterLogProxy.getInstance().onException(
                null != model ? model.toString() : "[model=null]",
                e
        );
        if (null != listener) {
            listener.onLoadFailed(model, e);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        // Starts as NETWORK, which also covers any DataSource not matched below. For example, both
        // DATA_DISK_CACHE and RESOURCE_DISK_CACHE map to DISK_CACHE.
        Origin origin = Origin.NETWORK;
        if (DataSource.MEMORY_CACHE == dataSource) {
            origin = Origin.MEMORY_CACHE;
        } else if (DataSource.RESOURCE_DISK_CACHE == dataSource || DataSource.DATA_DISK_CACHE == dataSource) {
            origin = Origin.DISK_CACHE;
        } else if (DataSource.LOCAL == dataSource) {
            origin = Origin.LOCAL;
        }

        View view = null;
        // Only a ViewTarget exposes a view for the log. ImageTarget extends BaseTarget rather than
        // ViewTarget, so for it the logged view is null.
        if (target instanceof ViewTarget) {
            view = ((ViewTarget) target).getView();
        }

        HunterLogProxy.getInstance().onResourceReady(
                null != model ? model.toString() : "[model=null]",
                resource,
                origin,
                view
        );

        if (null != listener) {
            listener.onLoadSucceed(model, resource, origin);
        }
        return false;
    }
}
