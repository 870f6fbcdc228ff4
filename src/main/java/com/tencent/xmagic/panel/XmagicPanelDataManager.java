/*
 * A process-wide store of material paths grouped by type name; every method is synchronized on the
 * one instance.
 */
package com.tencent.xmagic.panel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The beauty panel's materials by type, read from the resources; cleared when a live ends.
 */
public class XmagicPanelDataManager {
    private static final XmagicPanelDataManager INSTANCE = new XmagicPanelDataManager();

    /**
     * LinkedHashMap keeps the types in the order they were first added.
     */
    private final Map<String, List<String>> items = new LinkedHashMap<>();

    public static XmagicPanelDataManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addItem(String type, String path) {
        items.computeIfAbsent(type, k -> new ArrayList<>()).add(path);
    }

    public synchronized List<String> getItems(String type) {
        List<String> list = items.get(type);
        // Returns a copy, so callers may change it freely; an unknown type gives a new empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void clearData() {
        items.clear();
    }
}
