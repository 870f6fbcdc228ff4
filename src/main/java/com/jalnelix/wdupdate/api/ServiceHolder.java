/*
 * Mutable holder for one EventTracker and one ImageLoader. UpdateContext.init builds a new one and
 * fills both; either one stays null until its setter runs.
 */
package com.jalnelix.wdupdate.api;

public class ServiceHolder {
    protected EventTracker tracker;
    protected ImageLoader imageLoader;

    public EventTracker getTracker() {
        return tracker;
    }

    public void setTracker(EventTracker tracker) {
        this.tracker = tracker;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }
}
