package com.peltevan.direct.library.channel;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The latest messages this device sent (their decoded text), at most 100.
 */
public class ChannelMessageStore {

    private static final int MAX = 100;
    private static final Deque<String> messages = new ArrayDeque<>();

    public static synchronized void add(String message) {
        if (messages.size() >= MAX) {
            messages.removeFirst();
        }
        messages.addLast(message);
    }
}
