/*
 * Category keys used to group avatar items. AvatarResourceLoader takes each directory name under
 * custom_configs/resources as a category and moves the HAIR_COLOR group to the end of its map.
 * AvatarConfigUtil.applySelection looks categories up by an item's category field, and
 * importZipResource builds its target directory from the category string.
 */
package com.tencent.xmagic.avatar;

/**
 * Values are compared as exact strings, so a constant only matches when it equals the directory
 * name under custom_configs/resources and the category stored in saved selections; a folder
 * matching none of them still loads, since the loader checks only HAIR_COLOR.
 */
public class AvatarCategory {
    // 肤色
    public static final String SKIN_COLOR = "skin_color";
    // 脸型
    public static final String FACE_TYPE = "face_type";
    // 眼睛妆容
    public static final String EYES_MAKEUP = "eyes_makeup";
    // 面部妆容
    public static final String FACE_MAKEUP = "face_makeup";
    // 唇部妆容
    public static final String LIP_MAKEUP = "lip_makeup";
    // 胡子妆容
    public static final String BEARD_MAKEUP = "beard_makeup";
    // 眼球样式
    public static final String EYEBALL_STYLE = "eyeball_style";
    // 眼精灵样式
    public static final String LENS = "lens";
    // 脖子颜色
    public static final String NECK_COLOR = "neck_color";
    // 上衣材质
    public static final String DRESS_TOP = "dress_top";
    // 下衣材质
    public static final String DRESS_BOTTOM = "dress_bottom";
    // 头发颜色
    public static final String HAIR_COLOR = "hair_color";
    // 发型
    public static final String HAIR_STYLE = "hair_style";
    // 眉毛样式
    public static final String EYEBROW_STYLE = "eyebrow_style";
    // 睫毛样式
    public static final String EYELASHES_STYLE = "eyelashes_style";
    // 耳环样式
    public static final String EARRING = "earring";
    // 帽子样式
    public static final String HAT = "hat";
    // 眼镜样式
    public static final String GLASS = "glass";
    // 背景平面
    public static final String BACKGROUND_PLANE = "background_plane";
    // 鞋子样式
    public static final String SHOES = "shoes";
    // 耳机样式
    public static final String EARPHONE = "earphone";
    // 眉毛颜色
    public static final String EYEBROW_COLOR = "eyebrow_color";
    // 眼睛形状
    public static final String EYES_SHAPE_VALUE = "eyes_shape_value";
    // 眉毛形状
    public static final String EYEBROW_SHAPE_VALUE = "eyebrow_shape_value";
    // 鼻子形状
    public static final String NOSE_SHAPE_VALUE = "nose_shape_value";
    // 脸型形状
    public static final String FACE_SHAPE_VALUE = "face_shape_value";
    // 嘴巴形状
    public static final String MOUTH_SHAPE_VALUE = "mouth_shape_value";
}
