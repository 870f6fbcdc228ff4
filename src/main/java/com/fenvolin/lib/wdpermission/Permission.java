/*
 * Value object for one requested permission: its name plus two flags that PermissionRequest sets
 * when it first classifies the permission and PermissionFragment later overwrites with the system
 * result. Equality, hashing and toString cover all three fields, so two objects with the same name
 * stop being equal once their flags differ.
 */
package com.fenvolin.lib.wdpermission;

import java.io.Serializable;

/**
 * 申请的权限
 */
public class Permission implements Serializable {
    /**
     * Never reassigned; equals and hashCode call methods on it, so a null name makes them throw
     * NullPointerException.
     */
    public final String name;
    public boolean granted;   // 是否授予了权限
    public boolean shouldShowRequestPermissionRationale;   // 是否需要提示用户授权
    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }
    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        Permission that = (Permission) o;
        if(this.granted != that.granted) {
            return false;
        }
        if(this.shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) {
            return false;
        }
        return this.name.equals(that.name);
    }
    @Override
    public int hashCode() {
        // Mixes the name with both mutable flags using the usual 31 multiplier, so the hash
        // changes when PermissionFragment updates granted or the rationale flag.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);         // 是否授予了权限
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);    // 是否需要提示用户授权状态
        return result;
    }
    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", onPermissionGranted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
