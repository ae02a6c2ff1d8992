package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's Tracker. Nothing leaves the device: each hit sent, with the
 * screen name and fields set on the tracker, is recorded in the device log under the tag
 * "Tracker". Any thread may use it.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    public Tracker() {
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> record = new HashMap<>(fields);
        record.putAll(hit);
        Log.i("Tracker", record.toString());
    }
}
