/*
 * Robolectric tests of small helper classes. They cover app info and version order, scoped
 * preferences, local broadcasts, toasts, the clipboard and display helpers, delayed main-thread
 * tasks, MD5 and stream reading. Each test calls the helpers with the Robolectric application
 * context. It then checks their return values or the state the shadows recorded.
 */
package com.fenvolin.wdutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Surface;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoAndVersionOrder() {
        assertEquals(context.getPackageName(), AppUtils.getPackageName(context));
        assertTrue(AppUtils.isMainProcess(context));
        // Version parts compare as numbers: 2 < 10 gives -1, even though "2" sorts after "10" as
        // text. Missing parts count as 0, so 1.2.0 equals 1.2 and 2.0.1 is greater than 2.
        assertEquals(-1, AppUtils.compareVersion("1.2.3", "1.10"));
        assertEquals(0, AppUtils.compareVersion("1.2.0", "1.2"));
        assertEquals(1, AppUtils.compareVersion("2.0.1", "2"));
    }

    @Test
    public void preferencesKeepValuesPerScene() {
        PrefUtils.putLong(context, "count", 12L);
        PrefUtils.putString(context, "shop", "name", "corner");
        PrefUtils.putValue(context, "shop", "", "ignored");

        // A value stored with putLong reads back through getInt as 12.
        assertEquals(12, PrefUtils.getInt(context, "count", 0));
        assertEquals("corner", PrefUtils.getStringOrDefault(context, "shop", "name", "none"));
        // A null scene reads a different store from "shop", where "name" was never set, so the
        // default comes back.
        assertEquals("none", PrefUtils.getStringOrDefault(context, null, "name", "none"));
        assertEquals(7, PrefUtils.getInt(context, "missing", 7));
    }

    @Test
    public void localBroadcastReachesReceiversOfThisProcess() {
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("live.refresh"));

        BroadcastUtils.sendLocalBroadcast(context, new Intent("live.refresh"));
        // Delivery is posted to the main looper, so the looper must be idled before the receiver
        // has run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, got.size());
    }

    @Test
    public void toastShowsTextAndSkipsEmptyOnes() {
        ToastUtils.showToast(context, "");
        ToastUtils.showToast(context, "saved");
        // The empty string shows no toast, so only one toast is counted.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uiHelpersCopyConvertAndPost() {
        assertTrue(UiUtils.copyToClipboard(context, "rtmp://push"));
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rtmp://push", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // 10 dp should come out as density × 10 pixels, within one pixel for rounding.
        assertEquals(context.getResources().getDisplayMetrics().density * 10, UiUtils.dpToPx(context, 10), 1);
        assertTrue(DisplayUtils.getScreenWidth(context) > 0);
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape qualifiers together with a 90° display rotation give a wide screen, so the
        // width must exceed the height.
        Shadows.shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertTrue(DisplayUtils.getScreenWidth(context) > DisplayUtils.getScreenHeight(context));

        boolean[] ran = new boolean[1];
        UiUtils.runDelayed(() -> ran[0] = true, 100);
        // Advancing the looper clock by 100 ms, exactly the delay, is enough for the posted task
        // to run.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(ran[0]);
    }

    @Test
    public void ioAndMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Text("abc"));
        // An empty input gives an empty string rather than a digest.
        assertEquals("", Md5Utils.md5Text(""));
        // readString returns the stream's whole content as text.
        assertEquals("line", IoUtils.readString(new ByteArrayInputStream("line".getBytes())));
    }
}
