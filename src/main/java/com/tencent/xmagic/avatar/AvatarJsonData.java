/*
 * Gson target for a category's single JSON file; getData stamps the file-level type and the given
 * category onto each item in place.
 */
package com.tencent.xmagic.avatar;

import java.util.List;

public class AvatarJsonData {
    public int type;
    private List<AvatarData> data = null;

    public List<AvatarData> getData(String category) {
        if (data != null) {
            for (AvatarData d : data) {
                d.type = type;
                d.category = category;
            }
        }
        return data;
    }

}
