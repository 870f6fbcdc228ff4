/* Stand-in for the X5 (TBS) web SDK, which no registry serves: the engine is not rebuilt; it hands on to android.webkit, as the SDK does when no X5 core is installed. */
package com.tencent.smtt.sdk;

import android.app.Activity;

/** The X5 core's full-screen video page; with no X5 core there is no player, only the page. */
public class VideoActivity extends Activity {
}
