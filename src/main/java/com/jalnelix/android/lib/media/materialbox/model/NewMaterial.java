package com.jalnelix.android.lib.media.materialbox.model;

/**
 * A material newly put in the box, shown with a "new" tip.
 */
public class NewMaterial extends Material {
}
