/*
 * A Robolectric test that starts a URL-driven screen twice and checks the URL parsing, the
 * application's top-activity tracking and the one-instance limit.
 */
package com.fenvolin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fenvolin.annotation.InstanceLimit;
import com.qualator.framework.FrameworkTestRunner;
import com.qualator.framework.install.HostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(FrameworkTestRunner.class)
@Config(application = BaseApplication.class)
public class CompatScreensTest {

    /**
     * InstanceLimit(1) allows one live instance; the test expects a second start to finish the
     * first.
     */
    @InstanceLimit(1)
    public static class PageActivity extends UrlBaseActivity {
    }

    @Test
    public void urlScreensReadTheirUrlAndTheApplicationTracksAndLimitsThem() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HostContext.application);
        // From this URI the test expects the query id 7, the fragment top, and the spm query value
        // copied into an intent extra.
        Intent intent = new Intent(app, PageActivity.class).setData(Uri.parse("wd://page?id=7&spm=a.b#top"));
        PageActivity first = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        assertEquals("7", first.getUrlParams().get("id"));
        assertEquals("top", first.mFragment);
        assertEquals("a.b", first.getIntent().getStringExtra("spm"));
        assertSame(first, app.getTopActivity());

        // The same intent again: the earlier screen should be finishing, and the new one becomes
        // the top activity.
        PageActivity second = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        assertSame(second, app.getTopActivity());
    }
}
