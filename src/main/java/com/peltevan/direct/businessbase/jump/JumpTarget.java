/*
 * Carries one parsed jump: the route path, the Bundle built from the bridge param and the module
 * kind, all filled in by JumpRouter.parseTarget.
 */
package com.peltevan.direct.businessbase.jump;

import android.os.Bundle;

import com.qualator.framework.annotation.Export;

@Export
public class JumpTarget {
    private String path;
    private Bundle bundle;
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setType(String type) {
        this.type = type;
    }
}
