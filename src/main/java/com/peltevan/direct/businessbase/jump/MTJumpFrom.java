/*
 * Names where a jump came from; toString returns the lowercase value, so logging PUSH prints
 * "push", as in "jumpFrom:push".
 */
package com.peltevan.direct.businessbase.jump;

import com.qualator.framework.annotation.Export;

@Export
public enum MTJumpFrom {
    PUSH("push"),
    INNER_LINKER("inner_linker"),
    OUTER_LINKER("outer_linker"),
    BRIDGE("bridge");

    private final String mValue;

    MTJumpFrom(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
