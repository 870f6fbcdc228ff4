package com.qualator.lib.wdjsbridge.security;

import android.util.Pair;

public interface DomainWhiteList {

    /**
     * @return first value define filter is required or not, second value define rule.
     */
    Pair<Boolean, String> getWhiteDomainRule();

}
