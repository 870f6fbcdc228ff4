/*
 * Reads two stored tag lists from PushPreferences: per-channel failed tags kept as a JSON array,
 * and legacy tags kept as one semicolon-joined string. Each call returns a new list, empty when
 * nothing is stored.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 标签持久化工具类
 */

class PushTagStore {

    private static final Logger logger =  LoggerFactory.getLogger("kdpush");

    static List<String> getFailTags(Context context, PushConstants.PushType pushTypeChannel) {
        List<String> failTags = new ArrayList<>();
        try {
            // Keyed by key_fail_tag_ plus the channel name; a malformed value is logged and yields
            // only the tags read before the error.
            String tagString = PushPreferences.getString(context, "key_fail_tag_" + pushTypeChannel.getPushName());
            JSONArray tagArray = TextUtils.isEmpty(tagString) ? new JSONArray():new JSONArray(tagString);
            for(int index = 0; index < tagArray.length(); index++) {
                failTags.add(tagArray.getString(index));
            }

        }catch (Exception e) {
            logger.error("get tag error", e);
        }

        return failTags;
    }

    /**
     * 历史遗留的标签（以分号分隔保存）
     */
    @Deprecated
    static List<String> getLegacyTags(Context context) {
        List<String> tags = new ArrayList<>();
        String tagString = PushPreferences.getString(context, "key_last_tags");

        if(!TextUtils.isEmpty(tagString)) {
            // split drops trailing empty strings, so a;b; gives two tags, while a;;b keeps an
            // empty tag in the middle.
            String[] stringList = tagString.split(";");
            for(int index = 0; index < stringList.length; index++) {
                tags.add(stringList[index]);
            }
        }

        return tags;
    }

}
