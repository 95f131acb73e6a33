package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app events logger, whose real one needs the SDK set up with an app
 * id and its servers. It keeps the events it is given in this process and logs each one.
 */
public class AppEventsLogger {

    private static final List<String> EVENTS = new ArrayList<>();

    private final Context context;

    private AppEventsLogger(Context context) {
        this.context = context;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        int count;
        synchronized (EVENTS) {
            EVENTS.add(eventName);
            count = EVENTS.size();
        }
        Log.i("AppEventsLogger", context.getPackageName() + " event " + eventName + " (" + count + " kept)");
    }
}
