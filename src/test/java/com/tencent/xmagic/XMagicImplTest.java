/*
 * Walks the beauty module end to end on a Robolectric activity: XmagicLoadAssetsView copies assets
 * in the background, XmagicResParser then fills the shared XmagicPanelDataManager from the files
 * directory, and an XMagicImpl built afterwards passes frames through unchanged. The singleton is
 * cleared at the end so its items do not outlive the test.
 */
package com.tencent.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.tencent.xmagic.module.XmagicResParser;
import com.tencent.xmagic.panel.XmagicPanelDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XMagicImplTest {

    @Test
    public void resourcesAreParsedAndFramesPassUnchangedWithoutALicence() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This empty lut folder is what parseRes later reports as the one lut item.
        File lut = new File(activity.getFilesDir(), "xmagic/light_material/lut/warm");
        assertTrue(lut.mkdirs());
        boolean[] loaded = {false};
        XmagicLoadAssetsView loadView = new XmagicLoadAssetsView(activity);
        loadView.setOnAssetsLoadFinishListener(() -> loaded[0] = true);
        loadView.copyRes();
        // Polls at most 100 times, 20 ms apart, so the test waits about two seconds for the copy,
        // idling the main looper each time so that a posted finish callback can run.
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);

        XmagicResParser.parseRes(activity);
        assertEquals(List.of(lut.getAbsolutePath()), XmagicPanelDataManager.getInstance().getItems("lut"));

        XMagicImpl xMagic = new XMagicImpl(activity, new RelativeLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        xMagic.onResume();
        // With no licence the input texture id comes back as is: 7 in, 7 out.
        assertEquals(7, xMagic.process(7, 720, 1280));
        xMagic.onDestroy();
        XmagicPanelDataManager.getInstance().clearData();
        assertTrue(XmagicPanelDataManager.getInstance().getItems("lut").isEmpty());
    }
}
