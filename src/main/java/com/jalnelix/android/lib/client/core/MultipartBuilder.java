/*
 * Mutable builder collecting the parts, media type and boundary that MultipartRequestBody
 * serializes. Each builder gets a random UUID string as its boundary. Parts keep the order in
 * which addPart was called.
 */
package com.jalnelix.android.lib.client.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MultipartBuilder {

    private final String boundary;
    /**
     * Default subtype. setMediaType accepts only values starting with "multipart"; it rejects null
     * with NullPointerException and anything else with IllegalArgumentException.
     */
    private String mediaType = "multipart/mixed; charset=utf-8";
    private final List<RequestParams> parts = new ArrayList<>();

    private MultipartBuilder(String boundary) {
        this.boundary = boundary;
    }

    private MultipartBuilder() {
        this(UUID.randomUUID().toString());
    }

    public String getBoundary() {
        return boundary;
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * Returns the live list, so changes made through it affect what is serialized.
     */
    public List<RequestParams> getParts() {
        return parts;
    }

    public MultipartBuilder setMediaType(String type) {

        if (type == null) {
            throw new NullPointerException("type == null");
        }

        if (!type.startsWith("multipart")) {
            throw new IllegalArgumentException("multipart != " + type);
        }

        this.mediaType = type;
        return this;
    }

    public MultipartBuilder addPart(RequestParams requestParams) {

        if (requestParams == null) {
            throw new NullPointerException("part == null");
        }

        this.parts.add(requestParams);

        return this;
    }

    /**
     * 创建一个MultipartBuilder
     */
    public static MultipartBuilder create() {
        return new MultipartBuilder();
    }

}
