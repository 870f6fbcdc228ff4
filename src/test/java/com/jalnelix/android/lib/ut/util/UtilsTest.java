/*
 * Checks the small UT helpers in one test: URL query parsing, MD5 and Base64 encoding,
 * shared-preference storage, the main-process and size-limit checks, RootChecker's build-tag and
 * MAC lookups, and that OaidInitializer leaves DeviceIdManager without an OAID.
 */
package com.jalnelix.android.lib.ut.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelix.android.lib.ut.core.manager.DeviceIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void utilitiesParseEncodeStoreAndCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Both %20 and + decode to a space, only the first = splits a pair, and a key with no =
        // maps to an empty string.
        HashMap<String, String> query = UrlUtils.parseQuery("https://h.example/p?a=1&b=x%20y+z&c=d=e&f");
        assertEquals("1", query.get("a"));
        assertEquals("x y z", query.get("b"));
        assertEquals("d=e", query.get("c"));
        assertEquals("", query.get("f"));
        // A URL with no query gives null, not an empty map.
        assertNull(UrlUtils.parseQuery("https://h.example/p"));
        // A malformed escape in one pair does not lose the pairs before it.
        assertEquals("1", UrlUtils.parseQuery("https://h.example/p?a=1&b=%zz").get("a"));

        // The digest is expected as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncodeUtils.md5("abc"));
        assertEquals("YWJj", EncodeUtils.base64Encode("abc"));

        assertTrue(SharedPrefsUtils.putString(app, "k", "v"));
        assertEquals("v", SharedPrefsUtils.getString(app, "k"));
        assertEquals("dflt", SharedPrefsUtils.getStringWithDefault(app, "missing", "dflt"));

        assertTrue(CommonUtils.isMainProcess(app));
        // Neither an empty string nor one character past 500 × 1024 counts as within the limit.
        // The new char array starts as NUL characters, which are replaced by 'a'.
        assertFalse(CommonUtils.isWithinSizeLimit(""));
        assertFalse(CommonUtils.isWithinSizeLimit(new String(new char[500 * 1024 + 1]).replace('\0', 'a')));
        // checkTestKeys follows Build.TAGS, so each tag value is set before the call that reads
        // it.
        ShadowBuild.setTags("test-keys");
        assertTrue(RootChecker.checkTestKeys());
        ShadowBuild.setTags("release-keys");
        assertFalse(RootChecker.checkTestKeys());
        assertEquals("02:00:00:00:00:00", RootChecker.getMacAddress());

        // The OAID SDK stand-in supplies no id, so the OAID stays unset.
        OaidInitializer.init(app);
        assertNull(DeviceIdManager.getInstance().getOaid());
    }
}
