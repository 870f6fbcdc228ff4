package com.jalnelix.android.lib.media.ugckit.bubble.adapter

/** A text style tile: its picture and the font it uses, fetched from fontUrl when missing. */
data class TextStyle(val id: Int, val imageRes: Int, val fontName: String, val fontUrl: String?)

/** A text colour as #AARRGGBB or #RRGGBB. */
data class TextColor(val color: String)

/** One page of colours and the colour chosen on it. */
data class TextColorGroup(val colors: MutableList<TextColor>?, val selectedColor: String?)

/** A preview of a whole text style. */
data class TextStylePreview(val imageRes: Int)
