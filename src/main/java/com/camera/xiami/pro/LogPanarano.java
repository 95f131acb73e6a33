/*
 * Records a named app event through Facebook's AppEventsLogger, creating a fresh logger for the
 * given context on every call.
 */
package com.camera.xiami.pro;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public class LogPanarano {

    public void NewEvent(Context context, String name) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(name);
    }
}
