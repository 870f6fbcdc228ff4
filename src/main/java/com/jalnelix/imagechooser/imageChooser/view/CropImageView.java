/*
 * Names the two crop frame shapes, rectangle and circle, as a nested enum.
 */
package com.jalnelix.imagechooser.imageChooser.view;

/**
 * 裁剪框的形状
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
