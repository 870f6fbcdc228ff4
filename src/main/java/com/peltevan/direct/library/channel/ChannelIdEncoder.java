package com.peltevan.direct.library.channel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The user signature the channel login takes, made from the user id.
 */
public class ChannelIdEncoder {

    public static String encode(String userId) {
        return Base64.encodeToString(userId.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
