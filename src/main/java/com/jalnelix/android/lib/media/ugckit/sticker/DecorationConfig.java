package com.jalnelix.android.lib.media.ugckit.sticker;

/**
 * Which corner handles a DecorationView shows.
 */
public interface DecorationConfig {
    boolean isTopLeftShown();

    boolean isTopRightShown();

    boolean isBottomRightShown();

    boolean isLowerRightShown();
}
