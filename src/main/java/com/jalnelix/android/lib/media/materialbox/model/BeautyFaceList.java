package com.jalnelix.android.lib.media.materialbox.model;

import java.util.List;

/**
 * The face beauty items of a scene.
 */
public class BeautyFaceList {
    private List<FaceBeautyMaterial> materialList;

    public List<FaceBeautyMaterial> getMaterialList() {
        return materialList;
    }
}
