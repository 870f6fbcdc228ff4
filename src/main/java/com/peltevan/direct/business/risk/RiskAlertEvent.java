package com.peltevan.direct.business.risk;

/**
 * One risk alert the platform sent about the live: its id and the texts the dialog shows.
 */
public class RiskAlertEvent {

    private final String eventId;
    private final String title;
    private final String content;

    public RiskAlertEvent(String eventId, String title, String content) {
        this.eventId = eventId;
        this.title = title;
        this.content = content;
    }

    public String getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
