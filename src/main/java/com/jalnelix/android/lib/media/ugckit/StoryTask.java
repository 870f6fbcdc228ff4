/*
 * Enumerates the three kinds of change: add, remove and update.
 */
package com.jalnelix.android.lib.media.ugckit;

class StoryTask {

    enum Action {
        add, remove, update
    }
}
