package com.jalnelix.android.lib.adaptee;

import android.content.Context;
import android.os.Bundle;

/**
 * The logged-in account, as the host app sets it with {@link AdapteeManager#setLogin}: the gateway
 * sends its ids and token with each request and logs out, in or refreshes on account errors.
 */
public interface AccountService {
    boolean isLogin(Context context);

    String getUserId(Context context);

    String getUserToken(Context context);

    String getUserName(Context context);

    String getUserSecret(Context context);

    boolean isRestricted(Context context);

    boolean isAvailable(Context context);

    boolean login(Context context, Bundle bundle);

    boolean logout(Context context, Bundle bundle);

    /**
     * Renews the token; false when the account can't.
     */
    default boolean refreshToken(Context context) {
        return false;
    }

    default String getDuid(Context context) {
        return null;
    }

    default String getShopId(Context context) {
        return null;
    }
}
