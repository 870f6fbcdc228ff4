/*
 * Holds a NewFilterPanel reference with a title and a description string, all set once in the
 * constructor and never changed.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

class NewFilterPanel$4 {
    
    // $FF: synthetic field
    final NewFilterPanel this$0;
    final String val$desc;
    final String val$title;
    
    NewFilterPanel$4(final NewFilterPanel this$0, final String val$title, final String val$desc) {
        super();
        this.this$0 = this$0;
        this.val$title = val$title;
        this.val$desc = val$desc;
    }
}
