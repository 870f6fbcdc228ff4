/*
 * Pairs a channel type with its token, and token lists of these pairs are compared before
 * reporting.
 */
package com.fenvolin.lib.push;

/**
 * Token上报的时候需要用到此类
 */

public class PushToken {

    public PushToken(PushConstants.PushType pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }
    public PushConstants.PushType pushType;
    public String token;

    @Override
    public String toString(){
        return pushType.getPushName() + "-" + token;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof PushToken)) return false;

        PushToken oToken = (PushToken)o;

        // Equal means same type and same token, and the hashCode built from the token alone agrees
        // with that; a null token throws here.
        return pushType == oToken.pushType && token.equals(oToken.token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }
}
