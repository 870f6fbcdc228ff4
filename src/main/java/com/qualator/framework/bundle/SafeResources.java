/*
 * Resources subclass that turns any failure in layout, string, resource-name, color and drawable
 * lookups into a NotFoundException that names only the resource id. It also reports that id to
 * Monitor. Callers of these five methods therefore see one exception type whatever actually went
 * wrong.
 */
package com.qualator.framework.bundle;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.qualator.framework.monitor.Monitor;

/**
 * @desc 插件化的Resources需要有一些额外的行为
 */
public class SafeResources extends Resources {

    public SafeResources(AssetManager assets,
                         DisplayMetrics metrics,
                         Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (Resources.NotFoundException e) {
            throw wrapNotFound(id, e);
        } catch (Throwable e) {
            NotFoundException nfe = new NotFoundException(
                    "getLayout() -> other exception (not NotFoundException)");
            nfe.initCause(e);
            throw wrapNotFound(id, nfe);
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (Resources.NotFoundException e) {
            throw wrapNotFound(id, e);
        } catch (Throwable e) {
            NotFoundException nfe = new NotFoundException(
                    "getString() -> other exception (not NotFoundException).");
            nfe.initCause(e);
            throw wrapNotFound(id, nfe);
        }
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        try {
            return super.getResourceName(resid);
        } catch (Resources.NotFoundException e) {
            throw wrapNotFound(resid, e);
        } catch (Throwable e) {
            NotFoundException nfe = new NotFoundException(
                    "getResourceName() -> other exception (not NotFoundException).");
            nfe.initCause(e);
            throw wrapNotFound(resid, nfe);
        }
    }

    @Override
    public int getColor(int id) {
        try {
            return super.getColor(id);
        } catch (Resources.NotFoundException e) {
            throw wrapNotFound(id, e);
        } catch (Throwable e) {
            NotFoundException nfe = new NotFoundException(
                    "getColor() -> other exception (not NotFoundException).");
            nfe.initCause(e);
            throw wrapNotFound(id, nfe);
        }
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        try {
            return super.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            throw wrapNotFound(id, e);
        } catch (Throwable e) {
            NotFoundException nfe = new NotFoundException(
                    "getDrawable() -> other exception (not NotFoundException).");
            nfe.initCause(e);
            throw wrapNotFound(id, nfe);
        }
    }

    /**
     * Reports the id and returns a new exception for the caller to throw. Its message holds only
     * the id, e.g. "Nothing found. resId=7", and the exception passed in is not attached as its
     * cause.
     */
    private NotFoundException wrapNotFound(int id, NotFoundException e) {
        NotFoundException nfe = new NotFoundException("Nothing found. resId=" + id);
        Monitor.reportCode(id);
        return nfe;
    }
}
