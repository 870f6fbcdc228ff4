package com.qualator.lib.piston.internal.ui.widget.edit;

/**
 * Told when a finger draws on the wall and when it lifts, so the screen can hide and bring back its bars.
 */
public interface FingerListener {
    void onFingerMove();

    void onFingerUp();
}
