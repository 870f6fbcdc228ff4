/* Stand-in for the live SDK's video render view (a renderer, not served): a plain frame the pusher and player are bound to. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
