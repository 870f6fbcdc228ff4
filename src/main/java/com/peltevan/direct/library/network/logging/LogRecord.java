package com.peltevan.direct.library.network.logging;

/**
 * One gateway response kept by LogStore: its trace id, the interface url and the response data.
 */
public class LogRecord {

    private final String trackId;
    private final String url;
    private final String data;

    public LogRecord(String trackId, String url, String data) {
        this.trackId = trackId;
        this.url = url;
        this.data = data;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getUrl() {
        return url;
    }

    public String getInterfaceName() {
        return url;
    }
}
