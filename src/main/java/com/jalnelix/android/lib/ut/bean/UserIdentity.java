/*
 * Holds the signed-in user's identifiers and prints them as a JSON string. All four fields default
 * to "", so an instance that is never set still prints all four keys.
 */
package com.jalnelix.android.lib.ut.bean;

import com.jalnelix.android.lib.ut.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc user identity
 */

public class UserIdentity {
    public String userId = "";
    public String formatUserId = "";
    public String phone = "";
    public String shopId = "";

    /**
     * A field set to null is left out, because JSONObject.put with a null value removes the key.
     * On a JSONException the error is logged and the keys added so far are still returned.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId)
                    .put("formatUserId", formatUserId)
                    .put("phone", phone)
                    .put("shopId", shopId);
        } catch (JSONException e) {
            DebugLog.e(e.getMessage());
        }
        return jsonObject.toString();
    }
}
