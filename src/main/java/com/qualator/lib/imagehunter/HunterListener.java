package com.qualator.lib.imagehunter;

import android.view.View;

/**
 * Callbacks for the life of one load request; source identifies the request in every call.
 */
public interface HunterListener {
    /**
     * Called when a request starts.
     *
     * @param source the current request
     */
    void onStart(String source);

    /**
     * Called when a resource is ready.
     *
     * @param source the current request
     * @param target the loaded resource
     * @param origin the data source
     * @param view   the target view
     */
    void onResourceReady(String source, Object target, Origin origin, View view);

    /**
     * Called on success.
     *
     * @param source the current request
     * @param target the target
     */
    void onSuccess(String source, String target);

    /**
     * Called on failure.
     *
     * @param source the current request
     * @param target the target
     */
    void onFailure(String source, String target);

    /**
     * Internal error.
     *
     * @param source    the current request
     * @param errorCode the error code
     * @param errorMsg  the error message
     */
    void onError(String source, int errorCode, String errorMsg);

    /**
     * Called when an Exception happens.
     *
     * @param source the current request
     * @param e      the exception
     */
    void onException(String source, Exception e);
}
