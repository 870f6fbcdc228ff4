/*
 * Loads the list of long-connection server addresses and hands it to callers as a
 * ListServerSelector. The server list comes from preferences, or from the bundled server.conf
 * asset when preferences hold nothing. It is refreshed over HTTP, either synchronously on first
 * use or asynchronously at most every ten minutes. Each fetched response is parsed, its entry
 * addresses are shuffled within equal weights, and the result is re-serialized into preferences.
 * In debug mode all fetching is skipped and a single address taken from preferences is used.
 */
package com.fenvolin.lib.link.network.host;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.ConnectionManager;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：接入层服务配置管理器
 */
public class ServerConfigManager {

    /**
     * Created eagerly, so every caller shares the cached serverList and selector below.
     */
    private static ServerConfigManager instance = new ServerConfigManager();
    private HostPool selector;
    /**
     * A null or empty value makes getSelector reload from stored config; onConnectFailed sets it
     * to null to force that.
     */
    private List<ServerAddress> serverList;

    private ServerConfigManager() {
    }

    public static ServerConfigManager getInstance() {
        return instance;
    }

    /**
     * 获取服务配置地址，debug模式下使用开发环境地址
     */
    public String getServerUrl(Context context) {
        return isDebugMode(context) ? "http://203.0.113.10:8080/conf/server/test" : "https://config.example/conf/server/test";
    }

    public void warmUp(Context context) {
    }

    /**
     * 更新ServerConfig
     */

    public void refreshServerConfig(Context context) {
        // In debug mode the stored config is neither fetched nor refreshed.
        if (isDebugMode(context)) {
            return;
        }
        LinkLog.debug("检查更新长链接服务配置");
        String serverConfig = IdGenerator.getPrefs(context).getString(
            "link_server_config");
        // With no saved config the request runs on the calling thread and blocks for up to 10
        // seconds per phase; once a config exists, the throttled async path is used instead.
        if (TextUtils.isEmpty(serverConfig)) {
            LinkLog.debug("同步获取长链接服务配置");
            try {
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .connectTimeout(10000, TimeUnit.MILLISECONDS).build();
                Request post = new Request.Builder().url(getServerUrl(context)).build();
                Response response = httpClient.newCall(post).execute();
                if (response.body() != null) {
                    String responseStr = response.body().string();
                    // A body is accepted only if it contains one of the three section names
                    // somewhere as a substring; a body without them is logged and not saved.
                    if (!TextUtils.isEmpty(responseStr)
                            && (responseStr.contains("entry")
                            || responseStr.contains("safelink") || responseStr
                            .contains("wsLink"))) {
                        LinkLog.debug("请求长链接服务器配置成功: " + responseStr);
                        saveServerConfig(context, responseStr);
                    } else {
                        LinkLog.warn("请求长链接服务器配置失败: " + responseStr);
                    }
                }
            } catch (Exception e) {
                // Any network or parse failure is only logged, so the caller continues with
                // whatever config already exists.
                LinkLog.debug("同步获取长链接服务配置失败: ", e);
            }
        } else {
            requestServerConfig(context, false);
        }
    }

    /**
     * 获取Server地址选择器
     */

    public HostPool getSelector(Context context)
        throws LinkException.NoServerAddressException {
        // Debug mode builds a new one-address selector on every call and never touches the cached
        // serverList or selector.
        if (isDebugMode(context)) {
            String address = IdGenerator.getPrefs(context).getString("link_key_address",
                "wss://link.pre.example/gms_ws?source=android");
            int port = IdGenerator.getPrefs(context).getInt("link_key_port", 8080);
            ServerAddress serverAddress = new ServerAddress();
            serverAddress.host = address;
            serverAddress.port = port;
            serverAddress.connectCount = 3;
            List<ServerAddress> list = new ArrayList<>();
            list.add(serverAddress);
            return new ListServerSelector(list);
        }
        // Rebuilding the selector here makes it wrap the freshly loaded list; an empty load result
        // leaves the list empty, so the reload repeats on each call.
        if (serverList == null || serverList.isEmpty()) {
            loadServerList(context);
            selector = new ListServerSelector(serverList);
        }
        // Covers the case where serverList was filled but no selector was built yet.
        if (selector == null) {
            selector = new ListServerSelector(serverList);
        }
        return selector;
    }

    /**
     * @description 获取本地最大连接数
     */

    public int getMaxConnect(Context context) {
        String serverConfig = IdGenerator.getPrefs(context).getString(
            "link_server_config");
        // Falls back to the bundled asset, as loadServerList does; the result is 0 when neither
        // source exists or when max_connect is absent.
        if (TextUtils.isEmpty(serverConfig)) {
            serverConfig = readLocalConfig(context);
        }
        if (!TextUtils.isEmpty(serverConfig)) {
            return parseMaxConnect(serverConfig);
        }
        return 0;
    }

    /**
     * @description 连接失败的时候，清空服务器列表并强制更新一次配置
     */

    public void onConnectFailed(Context context) {
        serverList = null;
        LinkLog.warn("链接失败，更新服务配置");
        // mustUpdate bypasses the ten-minute throttle, so a fetch starts right away; the new list
        // only takes effect on the next getSelector.
        requestServerConfig(context, true);
    }

    /**
     * 加载服务器配置列表
     */
    private void loadServerList(Context context) throws LinkException.NoServerAddressException {
        String serverConfig = IdGenerator.getPrefs(context).getString("link_server_config");
        if (TextUtils.isEmpty(serverConfig)) {
            LinkLog.debug("保存的服务器配置为空，加载本地配置");
            serverConfig = readLocalConfig(context);
        }

        // The asset also being empty or unreadable means there is no address at all, so callers
        // get NoServerAddressException.
        if (TextUtils.isEmpty(serverConfig)) {
            throw new LinkException.NoServerAddressException();
        }

        List<ServerAddress> entryList = parseEntryList(serverConfig);
        List<ServerAddress> safelinkList = parseSafelinkList(serverConfig);
        List<ServerAddress> wsLinkList = parseWsLinkList(serverConfig);
        serverList = new ArrayList<>();
        // Key type 1 puts entry addresses ahead of safelink addresses; key type 0 uses only
        // wsLink; any other value leaves the list empty.
        if (ConnectionManager.getInstance(context).getKeyType() == 1) {
            serverList.addAll(entryList);
            serverList.addAll(safelinkList);
        } else if (ConnectionManager.getInstance(context).getKeyType() == 0) {
            serverList.addAll(wsLinkList);
        }
    }

    private List<ServerAddress> parseEntryList(String serverInfo) {
        List<ServerAddress> list = new ArrayList<>();
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                // Removes the listed callback prefixes and every ')' in the string, so a
                // JSONP-style body becomes plain JSON; a ')' inside a value is removed as well.
                String replace = serverInfo.replaceAll("im_jsonconf_callback\\(", "")
                    .replaceAll("ms_jsonconf_callback\\(", "")
                    .replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject data = new JSONObject(replace);
                // getJSONArray throws when the section is missing, which is caught below and
                // yields an empty list.
                JSONArray dataArray = data.getJSONArray("entry");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    // 获取服务地址实体
                    ServerAddress bean = new ServerAddress();
                    // Fetched configs carry the host under "ip", while configs saved by
                    // buildConfigJson use "address"; the fallback reads both.
                    bean.host = obj.optString("ip");
                    bean.port = obj.optInt("port");
                    bean.weight = obj.optInt("weight");
                    if (TextUtils.isEmpty(bean.host)) {
                        bean.host = obj.optString("address");
                    }

                    bean.connectCount = 2;
                    bean.timeout = 10 * 1000;
                    // Duplicates are skipped by ServerAddress equality, and only addresses passing
                    // isValid are kept.
                    if (!list.contains(bean) && bean.isValid()) {
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                LinkLog.error("解析长链接服务 IP 信息失败", e);
            }
        }
        return list;
    }

    /**
     * 解析服务配置文件中的保底域名信息
     */
    private List<ServerAddress> parseSafelinkList(String serverInfo) {
        List<ServerAddress> list = new ArrayList<>();
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                String replace = serverInfo.replaceAll("im_jsonconf_callback\\(", "")
                    .replaceAll("ms_jsonconf_callback\\(", "")
                    .replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject data = new JSONObject(replace);
                JSONArray dataArray = data.getJSONArray("safelink");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);

                    ServerAddress bean = new ServerAddress();
                    bean.host = obj.optString("link");
                    bean.port = obj.optInt("port");
                    bean.weight = obj.optInt("weight");
                    if (TextUtils.isEmpty(bean.host)) {
                        bean.host = obj.optString("address");
                    }

                    bean.connectCount = 3;
                    // The parsed weight is overwritten with 11, one above the cap of 10 that
                    // removeHost applies.
                    bean.weight = 11;
                    bean.timeout = 20 * 1000;
                    // Unlike entry addresses, safelink and wsLink addresses are not checked for
                    // duplicates.
                    if (bean.isValid()) {
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                LinkLog.error("解析长链接服务保底域名信息失败", e);
            }
        }
        return list;
    }

    /**
     * 解析服务配置文件中的wsLink信息
     */
    private List<ServerAddress> parseWsLinkList(String serverInfo) {
        List<ServerAddress> list = new ArrayList<>();
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                String replace = serverInfo.replaceAll("im_jsonconf_callback\\(", "")
                    .replaceAll("ms_jsonconf_callback\\(", "")
                    .replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject data = new JSONObject(replace);
                JSONArray dataArray = data.getJSONArray("wsLink");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);

                    ServerAddress bean = new ServerAddress();
                    bean.host = obj.optString("link");
                    bean.port = obj.optInt("port");
                    bean.weight = obj.optInt("weight");
                    if (TextUtils.isEmpty(bean.host)) {
                        bean.host = obj.optString("address");
                    }

                    bean.connectCount = 3;
                    bean.timeout = 10 * 1000;
                    if (bean.isValid()) {
                        list.add(bean);
                    }
                }
            } catch (Exception e) {
                LinkLog.error("解析长链接服务WebSocket信息失败", e);
            }
        }
        return list;
    }

    /**
     * 解析服务配置文件中的max_connect信息
     */
    private int parseMaxConnect(String serverInfo) {
        if (!TextUtils.isEmpty(serverInfo)) {
            try {
                String replace = serverInfo.replaceAll("im_jsonconf_callback\\(", "")
                    .replaceAll("ms_jsonconf_callback\\(", "")
                    .replaceAll("callback\\(", "").replaceAll("\\)", "");
                JSONObject data = new JSONObject(replace);
                // optInt yields 0 when max_connect is missing or not numeric.
                return data.optInt("max_connect");
            } catch (Exception e) {
                LinkLog.error("解析长链接最大连接错误", e);
            }
        }
        return 0;
    }

    private void requestServerConfig(final Context context, boolean mustUpdate) {
        if (isDebugMode(context)) {
            return;
        }
        // The abs of the time difference also triggers the wait when the clock has moved
        // backwards; for example, a check made 4 minutes ago returns here, while one made 11
        // minutes ago fetches.
        if(!mustUpdate){
            // 获取上次检查server config的时间
            long lastTime = IdGenerator.getPrefs(context).getLong(
                "link_last_check_server_time");
            // 间隔10分钟才更新
            if (Math.abs(System.currentTimeMillis() - lastTime) < 10 * 60 * 1000) {
                return;
            }
        }
        LinkLog.debug("请求长链接服务器配置");
        final OkHttpClient httpClient = new OkHttpClient();
        Request post = new Request.Builder().url(getServerUrl(context)).get().build();
        // The callback runs on an OkHttp thread; a failure only logs and leaves the stored
        // timestamp unchanged, so the next call tries again.
        httpClient.newCall(post).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LinkLog.error("请求长链接服务器配置失败: ", e);
            }

            @Override
            public void onResponse(Call call, Response response)
                throws IOException {
                if (response != null && response.body() != null) {
                    String responseStr = response.body().string();
                    if (!TextUtils.isEmpty(responseStr)
                        && (responseStr.contains("entry")
                        || responseStr.contains("safelink") || responseStr
                        .contains("wsLink"))) {
                        LinkLog.debug("请求长链接服务器配置成功: " + responseStr);
                        saveServerConfig(context, responseStr);
                    } else {
                        LinkLog.warn("请求长链接服务器配置失败: " + responseStr);
                    }
                }
            }
        });
    }

    /**
     * 保存到sp
     */
    private void saveServerConfig(Context context, String responseStr) {
        // Every stored config passes through here, so the stored form always uses "address" keys
        // with the entry list shuffled.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        List<ServerAddress> entryList = parseEntryList(responseStr);
        List<ServerAddress> safelinkList = parseSafelinkList(responseStr);
        List<ServerAddress> wsLinkList = parseWsLinkList(responseStr);
        int max_connect = parseMaxConnect(responseStr);
        // Only entry addresses are shuffled; safelink and wsLink keep their response order.
        List<ServerAddress> shuffleList = shuffleByWeight(entryList);
        String jsonString = buildConfigJson(shuffleList, safelinkList, wsLinkList, max_connect);
        IdGenerator.getPrefs(context).putString("link_server_config",
                jsonString.toString());
        // Stamping the time here starts the ten-minute window of requestServerConfig.
        IdGenerator.getPrefs(context).putLong("link_last_check_server_time",
                System.currentTimeMillis());
        LinkLog.debug("随机排序服务器配置成功: " + jsonString);
    }

    /**
     * 保存IP之前，为IP进行了一次排序
     */
    private List<ServerAddress> shuffleByWeight(List<ServerAddress> list) {
        // Groups addresses by weight, orders the groups by ascending weight, and randomizes order
        // within each group; for example, weights 5,3,5,3 give both weight-3 addresses in random
        // order, followed by both weight-5 addresses.
        Set<Integer> weight = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            weight.add(list.get(i).weight);
        }
        Integer[] w = new Integer[weight.size()];
        weight.toArray(w);
        Arrays.sort(w);
        Map<Integer, ArrayList<ServerAddress>> qsList = new HashMap<>();
        for (int i = 0; i < w.length; i++) {
            qsList.put(w[i], new ArrayList<ServerAddress>());
        }
        for (int i = 0; i < list.size(); i++) {
            ServerAddress adr = list.get(i);
            // Each address's weight is present in the map, because the groups were created from
            // these same weights.
            ArrayList<ServerAddress> l = qsList.get(adr.weight);
            int index = 0;
            if (!l.isEmpty()) {
                // nextInt(size+1) gives 0..size inclusive, so the new address can land at any
                // slot, including the end.
                index = Math.abs(new Random().nextInt(l.size() + 1));
            }
            if (index > l.size()) {
                index = l.size();
            }
            l.add(index, adr);
        }
        List<ServerAddress> ret = new ArrayList<>();
        for (int i = 0; i < w.length; i++) {
            ret.addAll(qsList.get(w[i]));
        }
        return ret;
    }

    /**
     * 从本地配置中获取服务配置
     */
    private String readLocalConfig(Context context) {
        InputStream ips = null;
        ByteArrayOutputStream bos = null;
        try {
            // Reads the bundled asset in 2 KB chunks and decodes it with the platform default
            // charset; on any failure the empty string is returned.
            ips = context.getAssets().open("server.conf");
            if (ips != null) {
                bos = new ByteArrayOutputStream();
                byte[] b = new byte[2048];
                int len;
                while ((len = ips.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                return new String(bos.toByteArray());
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (ips != null) {
                    ips.close();
                }
            } catch (Exception e) {
                LinkLog.error("inputstream close exception", e);
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                LinkLog.error("bos close exception", e);
            }
        }
        return "";
    }

    /**
     * 获取是否开启了debug模式
     */
    private boolean isDebugMode(Context context) {
        // Defaults to false, so debug behaviour needs the flag set explicitly in preferences.
        return IdGenerator.getPrefs(context).getBoolean("link_key_debug", false);
    }

    /**
     * 将服务配置转换成json字符串
     */
    private String buildConfigJson(List<ServerAddress> entryList, List<ServerAddress> safelinkList,
                                  List<ServerAddress> wsLinkList, int max_connect) {
        try {
            JSONObject root = new JSONObject();
            JSONArray entries = new JSONArray();
            JSONArray safelinks = new JSONArray();
            JSONArray ws_links = new JSONArray();

            for (ServerAddress entry : entryList) {
                JSONObject obj = new JSONObject();
                // Hosts are written under "address", which the parse methods read through their
                // fallback.
                obj.put("address", entry.host);
                obj.put("port", entry.port);
                obj.put("weight", entry.weight);
                entries.put(obj);
            }
            root.put("entry", entries);
            for (ServerAddress safelink : safelinkList) {
                JSONObject obj = new JSONObject();
                obj.put("address", safelink.host);
                obj.put("port", safelink.port);
                obj.put("weight", safelink.weight);
                safelinks.put(obj);
            }
            root.put("safelink", safelinks);
            for (ServerAddress wsLink : wsLinkList) {
                JSONObject obj = new JSONObject();
                obj.put("address", wsLink.host);
                obj.put("port", wsLink.port);
                obj.put("weight", wsLink.weight);
                ws_links.put(obj);
            }
            root.put("wsLink", ws_links);
            root.put("max_connect", max_connect);
            return root.toString();
        } catch (Exception e){
            LinkLog.error("changeServerInfoListToJsonString error", e);
        }
        // Reached only when building the JSON throws.
        return null;
    }
}
