/*
 * Describes one visited page: its name, start time, depth, string properties and the properties of
 * the page before it. Identity rests on instanceValue alone, so equals, hashCode and hash-based
 * collections treat two pages with the same instanceValue as the same page. The source page is
 * write-once and reads back as "first_page" while unset, and clone gives each copy its own
 * property maps.
 */
package com.jalnelix.android.lib.ut.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * @desc Page
 */

public class Page implements Serializable, Cloneable {
    public HashMap<String, String> properties       = new HashMap<>();
    public String                  name             = "";
    public long                    startTime;
    public int                     depth;
    public String                  instanceValue;
    /**
     * Kept separately from properties, so the previous page's values do not mix with this page's
     * own.
     */
    public HashMap<String, String> prePageProperties = new HashMap<>();

    private String sourcePage;
    private String prePage = "";

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

    /**
     * An unset or empty source page reads as "first_page", so callers never get null here.
     */
    public String getSourcePage() {
        if (TextUtils.isEmpty(sourcePage)) {
            return "first_page";
        }
        return sourcePage;
    }

    /**
     * Write-once: only the first non-empty value sticks. For example, setSourcePage("A") then
     * setSourcePage("B") leaves "A"; a call with null or "" leaves the field empty, so a later
     * call can still set it.
     */
    public void setSourcePage(String sourcePage) {
        if (TextUtils.isEmpty(this.sourcePage)) {
            this.sourcePage = sourcePage;
        }
    }

    /**
     * super.clone already copies every field; the new HashMaps matter because without them the
     * clone and the original would share, and change, the same property maps.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Page page = (Page) super.clone();
        if (properties != null) {
            page.properties = new HashMap<>(properties);
        }
        if (prePageProperties != null) {
            page.prePageProperties = new HashMap<>(prePageProperties);
        }
        page.name = name;
        page.startTime = startTime;
        page.depth = depth;
        page.instanceValue = instanceValue;
        page.sourcePage = sourcePage;
        page.prePage = prePage;
        return page;
    }

    /**
     * Compares only instanceValue; names, times and properties are ignored, and two pages whose
     * instanceValue is null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Page page = (Page) o;

        return TextUtils.equals(instanceValue, page.instanceValue);
    }

    /**
     * Hashes the same single field equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {instanceValue});
    }

    @Override
    public String toString() {
        return "Page{" +
                "properties=" + properties +
                ", startTime=" + startTime +
                ", name='" + name + '\'' +
                ", depth=" + depth +
                ", instanceValue='" + instanceValue + '\'' +
                ", prePageProperties=" + prePageProperties +
                '}';
    }
}
