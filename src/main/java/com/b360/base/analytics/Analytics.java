package com.b360.base.analytics;

import android.content.Context;

import com.b360.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Event log of the app. An event is a name, then category, action and label, then key/value
 * pairs; each is kept in order and written to the log as one line.
 */
public class Analytics
{
    private static final String[] FIELDS = { "category", "action", "label" };
    private static Analytics instance;

    private final List<String> events = new ArrayList<>();

    public static synchronized Analytics getInstance(Context context)
    {
        if (instance == null)
            instance = new Analytics();
        return instance;
    }

    /**
     * A pair missing its value is logged with an empty value.
     */
    public void logEvent(String event, String... values)
    {
        StringBuilder line = new StringBuilder(event).append(" {");
        int i = 0;
        for (; i < values.length && i < FIELDS.length; i++)
            line.append(i == 0 ? "" : ", ").append(FIELDS[i]).append('=').append(values[i]);
        for (; i < values.length; i += 2)
            line.append(", ").append(values[i]).append('=').append(i + 1 < values.length ? values[i + 1] : "");
        line.append('}');
        synchronized (events)
        {
            events.add(line.toString());
        }
        Logger.info("event " + line);
    }
}
