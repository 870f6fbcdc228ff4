package com.peltevan.direct.business.risk;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which risk alerts the anchor confirmed and which are still on screen: a dialog holds its
 * event from creation until its view is destroyed.
 */
public class RiskAlertManager {

    private static final RiskAlertManager INSTANCE = new RiskAlertManager();

    private final Set<String> acknowledged = new HashSet<>();
    private final Set<String> showing = new HashSet<>();

    public static RiskAlertManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the event's dialog unless it was confirmed or is already on screen.
     */
    public synchronized boolean show(androidx.fragment.app.FragmentManager manager, RiskAlertEvent event) {
        if (acknowledged.contains(event.getEventId()) || !showing.add(event.getEventId())) {
            return false;
        }
        RiskAlertDialogFragment.newInstance(event).show(manager, "risk_alert_" + event.getEventId());
        return true;
    }

    public synchronized void acknowledge(String eventId) {
        acknowledged.add(eventId);
    }

    public synchronized void release(String eventId) {
        showing.remove(eventId);
    }
}
