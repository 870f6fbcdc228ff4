package com.jalnelix.android.lib.media.materialbox.util;

import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the material panels' tracking events and sends them to UT as click events of their page.
 */
public class MaterialUtUtils {
    private static final int CLICK_EVENT_ID = 2101;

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
        HashMap<String, String> args = new HashMap<>();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            args.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(CLICK_EVENT_ID).setPage(page).setArg1(event).setArgs(args));
    }
}
