package com.jalnelix.android.lib.media.materialbox.util;

import com.jalnelix.android.lib.media.base.util.Logger;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;

import java.util.Map;

/**
 * Names and sends the material panels' tracking events.
 */
public class MaterialUtUtils {

    public static String getPageBySceneType(String sceneType) {
        if (SceneType.SCENE_TYPE_VIDEO_EDIT.equals(sceneType)) {
            return "video_edit";
        } else if (SceneType.SCENE_TYPE_CAPTURE.equals(sceneType)) {
            return "capture";
        } else if (SceneType.SCENE_TYPE_PHOTO_EDIT.equals(sceneType)) {
            return "photo_edit";
        }
        return "video_record";
    }

    /**
     * Event type "1" is a filter, anything else a face beauty item.
     */
    public static String getShowEventName(String eventType) {
        return "1".equals(eventType) ? "showFilter" : "showBeauty";
    }

    public static void trackEvent(String page, String event, Map<?, ?> params) {
        Logger.d("MaterialUt", page + " " + event + " " + params);
    }
}
