/*
 * Turns a numeric business type into a SceneType string for tracking; it holds no state and offers
 * only this one static lookup.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import com.jalnelix.android.lib.media.materialbox.model.SceneType;

class BeautyTrackingUtils {

    static class SceneTypeResolver {

        /**
         * Business types 1 to 4: record, video edit, capture, photo edit; anything else record.
         */
        static String getSceneType(int businessType) {
            // Type 1 has no case of its own and reaches default together with unknown values such
            // as 0 or 9.
            switch (businessType) {
                case 2:
                    return SceneType.SCENE_TYPE_VIDEO_EDIT;
                case 3:
                    return SceneType.SCENE_TYPE_CAPTURE;
                case 4:
                    return SceneType.SCENE_TYPE_PHOTO_EDIT;
                default:
                    return SceneType.SCENE_TYPE_RECORD;
            }
        }
    }
}
