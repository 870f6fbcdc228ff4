/*
 * Holds one item of the version header's JSON array: config type t (100 static, 101 A/B test) and
 * version v. Equality and hashing use both fields.
 */
package com.qualator.configcenter;

import java.io.Serializable;

/**
 * 字段名与响应头JSON中的键对应
 */
class HeadItem implements Serializable, Cloneable{

    /**
     * config_type (100: static/101: abtest)
     */
    public int t;

    /**
     * version
     */
    public long v;


    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof HeadItem))
            return false;
        HeadItem item = (HeadItem) obj;

        return (item.t == this.t)
                &&
                (item.v == this.v);
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + t;
        // v is a long and the sum is cast to int, so only its low 32 bits affect the hash.
        hash = (int) (31 * hash + v);

        return hash;
    }

    @Override
    public HeadItem clone() {
        try {
            // The class implements Cloneable, so this returns a field-by-field copy and the null
            // fallback is not reached.
            return (HeadItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
