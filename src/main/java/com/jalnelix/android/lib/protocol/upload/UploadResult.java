/*
 * Holds what an upload request returned: the status code and message, raw response text and trace
 * id. It also holds the result fields, such as the key, state, URLs, video id, upload and part
 * ids, and a map of video URLs. getVideoUrl picks one entry from that map and prefers the entry
 * keyed by videoId. toString shows only the status, key, URL and multipart ids.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.util.Map;

/**
 * 上传结果：服务端返回的 status（code、message）和 result 中的字段（key、state、url、视频 id 和清晰度等）
 */
public class UploadResult {
    private int code;
    private String message;
    private String rawData;
    private String traceId;
    private String key;
    private int state;
    private String url;
    private String innerUrl;
    private String videoId;
    private String videoThumbnail;
    private String videoGifUrl;
    private String uploadId;
    private String partId;
    /**
     * Map from a name to a video URL; getVideoUrl looks it up by videoId.
     */
    private Map<String, String> videos;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public String getVideoGifUrl() {
        return videoGifUrl;
    }

    public void setVideoGifUrl(String videoGifUrl) {
        this.videoGifUrl = videoGifUrl;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public Map<String, String> getVideos() {
        return videos;
    }

    public void setVideos(Map<String, String> videos) {
        this.videos = videos;
    }

    /**
     * 视频地址：清晰度表中以视频 id 为名的一项，没有时取第一项
     */
    public String getVideoUrl() {
        // A null or empty map yields null, so callers can get no URL even when videoId is set.
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        // A null videoId makes this a lookup with a null key; a HashMap returns null for it, while
        // some Map types throw instead.
        String url = videos.get(videoId);
        // The fallback is whichever value the map's iterator yields first. For example, with
        // entries hd and sd and a videoId of x, a HashMap may return either URL, and the chosen
        // value can itself be null.
        return url != null ? url : videos.values().iterator().next();
    }

    @Override
    public String toString() {
        // Leaves out rawData, traceId, innerUrl and all the video fields.
        return "UploadResult{code=" + code + ", message='" + message + "', state=" + state + ", key='" + key
                + "', url='" + url + "', uploadId='" + uploadId + "', partId='" + partId + "'}";
    }
}
