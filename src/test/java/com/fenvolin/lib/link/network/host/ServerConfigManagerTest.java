/*
 * Checks that a server config stored in preferences under link_server_config is read back by
 * ServerConfigManager. The wsLink entries become the selector's host list. The test writes the raw
 * JSON directly instead of fetching it, so no network is involved.
 */
package com.fenvolin.lib.link.network.host;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvolin.lib.link.util.IdGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {

    @Test
    public void savedConfigGivesTheWebSocketServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The debug flag is pinned off so that the host list comes from the saved config rather
        // than depending on a value left in preferences.
        IdGenerator.getPrefs(app).putBoolean("link_key_debug", false);
        // the form in which saveServerConfig stores a fetched config
        IdGenerator.getPrefs(app).putString("link_server_config", "{\"entry\":[],\"safelink\":[],"
                + "\"wsLink\":[{\"address\":\"wss://link.example/gms_ws\",\"port\":443,\"weight\":10}],\"max_connect\":5}");
        // Only the single wsLink entry is expected to yield a host, since entry and safelink are
        // empty. Its address and port are asserted; weight and max_connect are not checked.
        List<ServerAddress> hosts = ServerConfigManager.getInstance().getSelector(app).getHosts();
        assertEquals(1, hosts.size());
        assertEquals("wss://link.example/gms_ws", hosts.get(0).host);
        assertEquals(443, hosts.get(0).port);
    }
}
