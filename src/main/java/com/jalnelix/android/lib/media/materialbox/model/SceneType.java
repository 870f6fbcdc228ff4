package com.jalnelix.android.lib.media.materialbox.model;

/**
 * Scenes the material box serves materials for.
 */
public interface SceneType {
    String SCENE_TYPE_RECORD = "record";
    String SCENE_TYPE_VIDEO_EDIT = "videoEdit";
    String SCENE_TYPE_CAPTURE = "capture";
    String SCENE_TYPE_PHOTO_EDIT = "photoEdit";
    String SCENE_TYPE_LIFE4CUT = "life4cut";
}
