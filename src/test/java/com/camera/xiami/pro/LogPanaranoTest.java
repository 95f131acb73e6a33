/*
 * Checks that LogPanarano.NewEvent leaves exactly one log entry under the AppEventsLogger tag that
 * names the event.
 */
package com.camera.xiami.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogPanaranoTest {

    @Test
    public void newEventRecordsTheNamedEvent() {
        new LogPanarano().NewEvent(RuntimeEnvironment.getApplication(), "open_camera");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals(1, logs.size());
        // The log message is passed as the failure text, so a mismatch shows what was logged.
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("event open_camera"));
    }
}
