package com.peltevan.direct.business.pushflow.util;

import com.peltevan.direct.business.pushflow.SharedStorageKt;
import com.peltevan.direct.business.pushflow.VideoResolution;

/**
 * The live clarity (3 super, 2 high, 1 standard) is the stored push resolution that the pusher's
 * default config reads when it starts: 1080P, 720P or 540P.
 */
public class ClarityHelper {

    public static int getCurrentClarity() {
        VideoResolution saved = VideoResolution.Companion.loadSavedResolution();
        if (saved == VideoResolution._1080P) {
            return 3;
        }
        return saved == VideoResolution._720P ? 2 : 1;
    }

    public static void setClarity(int clarity) {
        SharedStorageKt.putEntry(clarity == 3 ? VideoResolution._1080P
                : clarity == 2 ? VideoResolution._720P : VideoResolution._540P);
    }

    public static String getClarityName(int clarity) {
        return clarity == 3 ? "超清" : clarity == 2 ? "高清" : "标清";
    }
}
