/*
 * Keeps every channel's token in one JSON object under the preference key_token, mapping channel
 * name to token. saveToken rewrites the whole object with one entry replaced, getToken reads one
 * entry, and getAllTokens turns each entry back into a PushToken. Errors are logged and give an
 * empty string or the tokens gathered so far.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Token工具类
 */

class PushTokenStore {

    private static final Logger logger = LoggerFactory.getLogger("kdpush");

    public static void saveToken(Context context, PushConstants.PushType type, String token) {

        // A null or empty token never overwrites a stored one.
        if(TextUtils.isEmpty(token)) return;

        try {
            String tokenString = PushPreferences.getString(context, "key_token");
            JSONObject tokenObj = TextUtils.isEmpty(tokenString) ? new JSONObject():new JSONObject(tokenString);
            tokenObj.put(type.getPushName(), token);
            PushPreferences.putString(context, "key_token", tokenObj.toString());
        }catch (Exception e) {
            logger.error("save token error", e);
        }
    }

    public static String getToken(Context context, PushConstants.PushType type) {
        try {
            String tokenString = PushPreferences.getString(context, "key_token");
            JSONObject tokenObj = TextUtils.isEmpty(tokenString) ? new JSONObject():new JSONObject(tokenString);
            return tokenObj.optString(type.getPushName());
        }catch (Exception e) {
            logger.error("get token error", e);
        }

        return "";
    }

    public static List<PushToken> getAllTokens(Context context) {
        List<PushToken> tokenList = new ArrayList<>();

        try {
            String tokenString = PushPreferences.getString(context, "key_token");
            JSONObject tokenObj = TextUtils.isEmpty(tokenString) ? new JSONObject():new JSONObject(tokenString);
            Iterator<?> keys = tokenObj.keys();
            while( keys.hasNext() ){
                String key = (String)keys.next();
                // Keys are channel names from getPushName, turned back with PushType.valueOf; a
                // key that is not a constant name throws, ending the loop with the tokens
                // collected so far.
                PushToken token = new PushToken(PushConstants.PushType.valueOf(key), tokenObj.optString(key));
                tokenList.add(token);
            }
        }catch (Exception e) {
            logger.error("get tokens error", e);
        }

        return tokenList;
    }
}
