/*
 * Keeps an in-memory count for each event type, shared through one lazily created instance. While
 * enabled, track adds one to the count for a type, and count reads it back. Both are synchronized
 * on the instance, so calls from different threads do not lose increments.
 */
package com.norsadex.musicquiz.util;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts the game's events; an event is recorded only while tracking is enabled, which the quiz
 * screens do while they are resumed.
 */
public class Analytics {

    public enum EventType {
        CLICK, ADD_COIN, CORRECT, WRONG, TIME_UP, MOVE_LETTER_TO_ANSWER, MOVE_LETTER_TO_OPTIONS,
        BOOST, OUT_OF_COINS, USE_HELP, PRESS_BUTTON, CLAPS, FAIL_WHA_WHA_VERSION
    }

    private static Analytics instance;
    /**
     * Holds only the types that have been tracked at least once. A type with no entry reads as 0
     * in count.
     */
    private final Map<EventType, Integer> counts = new EnumMap<>(EventType.class);
    /**
     * Starts out true, so events are counted from creation until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void track(int value, EventType type) {
        if (enabled) {
            // Reads the current count and adds one, so the first event of a type stores 1.
            counts.put(type, count(type) + 1);
        }
    }

    public synchronized int count(EventType type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }
}
