/*
 * Describes one avatar item, either a selector choice or a slider, with the entity and action it
 * drives and an optional JSON value.
 */
package com.tencent.xmagic.avatar;

import com.google.gson.JsonObject;

public class AvatarData {

    public static final int TYPE_SELECTOR = 0;
    public static final int TYPE_SLIDER = 1;

    public String id;
    public String category;
    public String entityName;
    public String action;
    public int type;// 0: 单选菜单， 1：滑杆
    public boolean selected = false;
    public JsonObject value;

    /**
     * Writes only category, id, entityName, action and a non-null value; type and selected are
     * left out.
     */
    public JsonObject toInnerConfigJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("category", category);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("entityName", entityName);
        jsonObject.addProperty("action", action);
        if (value != null) {
            jsonObject.add("value", value);
        }
        return jsonObject;
    }
}
