/*
 * Declares the remote query that ThorInvoker calls through ThorManager's service lookup, along
 * with the shape of its reply.
 */
package com.jalnelix.android.lib.protocol.upload;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorParameter;
import com.jalnelix.android.lib.protocol.thor.ThorResult;

import java.io.Serializable;
import java.util.Map;

interface ThorVimgService {

    @ThorApi(name = "queryVideoPublicUrl", scope = "vimg", version = "1.0")
    ThorResult<ThorQueryResult> queryVideo(@ThorParameter("scope") String scope, @ThorParameter("id") String id) throws ThorException;

    class ThorQueryResult implements Serializable {
        /**
         * The map is copied as is into UploadResult.setVideos.
         */
        public Map<String, String> videos;
    }

}
