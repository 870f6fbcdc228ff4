/*
 * Checks under Robolectric that, when the apk carries no channel data, the channel reader and the
 * build number reader each return their fallback value.
 */
package com.jalnelix.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvolin.wdutils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

    @Test
    public void channelFallsBackWhenTheApkCarriesNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("default_channel", AppUtils.getChannel(context));
        assertEquals("default_buildNum", ChannelInfo.getBuildNum(context));
    }
}
