/*
 * Talks to the material box server over OkHttp. Both list calls go through request, which builds
 * host plus material/<list> with scene and material type as query parameters, and parses the JSON
 * body with Gson into the asked type. downLoadMaterialResource writes a material's resource into
 * the cache folder. Every outcome is posted to the main thread as onSuccess or as onFail. The fail
 * code is the HTTP status on a non-2xx reply, -2 when reading or parsing a list fails, and -1 for
 * the other failures.
 */
package com.jalnelix.android.lib.media.materialbox;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalnelix.android.lib.media.base.CreateSDKContext;
import com.jalnelix.android.lib.media.materialbox.model.BeautyFaceList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.Material;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Client of the material box server: lists the materials of a scene as JSON and downloads a
 * material's resource into the cache folder. Callbacks run on the main thread.
 */
public class MaterialBoxManager {
    /**
     * Created once at class load, so all callers share the same host, client and parser.
     */
    private static final MaterialBoxManager INSTANCE = new MaterialBoxManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private String host;

    public static MaterialBoxManager getInstance() {
        return INSTANCE;
    }

    /**
     * Base url of the material box server; lists fail until it is set.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Filters of a scene grouped by business, with the ones used lately included.
     */
    public void getMaterialListWithUsed(String sceneType, String materialType,
            MaterialResourceCallback<FilterBizMaterialList> callback) {
        // withUsed has no business filter, so no bizTypeId parameter is sent.
        request("withUsed", sceneType, materialType, null, FilterBizMaterialList.class, callback);
    }

    public void getMaterialByBusiness(String sceneType, String materialType, String bizTypeId,
            MaterialResourceCallback<BeautyFaceList> callback) {
        // The reply is parsed as a BeautyFaceList, whatever material type is asked for.
        request("byBusiness", sceneType, materialType, bizTypeId, BeautyFaceList.class, callback);
    }

    /**
     * Saves the resource as materialbox/&lt;effectId&gt; in the cache folder and sets it as the
     * material's path.
     */
    public void downLoadMaterialResource(Material material, MaterialResourceCallback<File> callback) {
        // The cache folder is taken from the context given to WDMediaKit.init, so init must run
        // first.
        File dir = new File(CreateSDKContext.getContext().getCacheDir(), "materialbox");
        // The file is named by effect id alone, so fetching the same material again overwrites it.
        File file = new File(dir, String.valueOf(material.getEffectId()));
        client.newCall(new Request.Builder().url(material.getUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports code -1 with the exception's message.
                fail(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, including the early
                // returns.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail(callback, r.code(), r.message());
                        return;
                    }
                    dir.mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(r.body().source());
                    } catch (IOException e) {
                        // A write error reports -1 and returns, so the path is not set and
                        // onSuccess is not posted.
                        fail(callback, -1, e.getMessage());
                        return;
                    }
                }
                // The path is set on the main thread just before onSuccess, so the callback sees a
                // material whose path is already set.
                mainHandler.post(() -> {
                    material.setPath(file.getAbsolutePath());
                    callback.onSuccess(file);
                });
            }
        });
    }

    private <T> void request(String list, String sceneType, String materialType, String bizTypeId,
            Type type, MaterialResourceCallback<T> callback) {
        // Without a host no call is made, and the failure is still posted and not thrown.
        if (host == null) {
            fail(callback, -1, "material box host is not set");
            return;
        }
        // For example, list "byBusiness" with scene "record" gives
        // host/material/byBusiness?sceneType=record&materialType=… plus bizTypeId when it is
        // given. addPathSegments splits on slashes and adds each segment in turn.
        HttpUrl.Builder url = HttpUrl.get(host).newBuilder().addPathSegments("material/" + list)
                .addQueryParameter("sceneType", sceneType)
                .addQueryParameter("materialType", materialType);
        if (bizTypeId != null) {
            url.addQueryParameter("bizTypeId", bizTypeId);
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail(callback, r.code(), r.message());
                        return;
                    }
                    // Gson maps the body onto the class passed as type, and JSON fields with no
                    // matching member are ignored.
                    T data = gson.fromJson(r.body().string(), type);
                    mainHandler.post(() -> callback.onSuccess(data));
                } catch (Exception e) {
                    // An error while reading or parsing the body reports -2, which keeps it apart
                    // from the network failures reported as -1.
                    fail(callback, -2, e.getMessage());
                }
            }
        });
    }

    private void fail(MaterialResourceCallback<?> callback, int code, String msg) {
        // Posting keeps onFail on the main thread, as onSuccess is, whichever thread failed.
        mainHandler.post(() -> callback.onFail(code, msg));
    }
}
