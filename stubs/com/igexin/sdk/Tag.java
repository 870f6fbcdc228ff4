/*
 * Stand-in for the GeTui push SDK's tag (the SDK is not served): a named tag.
 */
package com.igexin.sdk;

public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
