/*
 * Gson target for one feature.json entry; loadFeatures maps category to items.
 */
package com.tencent.xmagic.avatar;

import java.util.List;

public class AvatarFeatureWrapper {
    public String category;
    public List<AvatarFeature> items;
}
