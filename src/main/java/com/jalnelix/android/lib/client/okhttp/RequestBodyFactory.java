/*
 * Turns the core library's form and multipart descriptions into OkHttp bodies and returns them
 * wrapped as core RequestBody objects: FormRequestBody for forms and MultipartRequestBody for
 * multipart. The core body of each multipart part is itself wrapped in a CoreRequestBodyAdapter.
 * Writing the whole multipart body therefore writes each part through its adapter.
 */
package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.DefaultRequestBodyFactory;
import com.jalnelix.android.lib.client.core.MultipartBuilder;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.RequestParams;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

/**
 * use okhttp3 implement RequestBody
 */
final class RequestBodyFactory extends DefaultRequestBodyFactory {
    @Override
    public RequestBody create(com.jalnelix.android.lib.client.core.FormBody formBody) {
        if (formBody == null) {
            throw new IllegalArgumentException("form == null");
        }
        FormBody.Builder builder = new FormBody.Builder();
        List<String> keys = formBody.getEncodedNames();
        List<String> values = formBody.getEncodedValues();
        // Names and values are paired by index, so both lists must exist and match in size; a pair
        // with a null on either side is skipped, so names [a, b, c] with values [1, null, 3] give
        // a=1&c=3.
        if (keys == null || values == null) {
            throw new IllegalArgumentException("key or value is null");
        } else {
            if (keys.size() != values.size()) {
                throw new IllegalArgumentException("key.size != value.size");
            }
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String value = values.get(i);
                if (key != null && value != null) {
                    // addEncoded takes both strings as already percent-encoded and does not encode
                    // them again.
                    builder.addEncoded(key, value);
                }
            }
        }

        return FormRequestBody.wrapFormBody(builder.build());
    }

    @Override
    public RequestBody create(MultipartBuilder multipart) {
        if (multipart == null) {
            throw new IllegalArgumentException("multipart == null");
        }
        // The boundary comes from the core builder, and the parsed type must be a multipart type
        // or OkHttp's setType rejects it.
        MultipartBody.Builder builder =
                new MultipartBody.Builder(multipart.getBoundary());
        MediaType mediaType = MediaType.parse(multipart.getMediaType());
        builder.setType(mediaType);

        // set parts
        List<RequestParams> params = multipart.getParts();
        // OkHttp's build() refuses a multipart body with no parts, so a null or empty list fails
        // there.
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                final RequestParams mRequestParams = params.get(i);
                Map<String, String> headers = mRequestParams.getHeaders();
                // OkHttp's Part.create rejects part headers that include Content-Type or
                // Content-Length; the part's type and length come from the wrapped body instead.
                if (headers != null) {
                    builder.addPart(
                            MultipartBody.Part.create(Headers.of(headers),
                                    CoreRequestBodyAdapter.wrapRequestBody(mRequestParams.getBody())));
                } else {
                    builder.addPart(MultipartBody.Part.create(
                            CoreRequestBodyAdapter.wrapRequestBody(mRequestParams.getBody())));
                }
            }
        }
        return MultipartRequestBody.wrapMultipartBody(builder.build());
    }

}
