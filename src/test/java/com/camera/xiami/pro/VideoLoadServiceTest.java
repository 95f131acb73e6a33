/*
 * Tests VideoLoadService and the notification it posts, against a local HTTP server. The server
 * returns a JSON array whose items are JSON strings, each encoding an object with a link. A system
 * property points the service at it. The first test waits for the notification, checks that the
 * tap intent carries the URL built from the second link, that it is posted again after being
 * cancelled while the service runs, and that nothing is posted after destroy. The second test
 * follows a tap through OpenVideoActivity.
 */
package com.camera.xiami.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class VideoLoadServiceTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // The property is cleared and the server stopped after each test, so neither carries over
        // to the next.
        System.clearProperty("video_list_url");
        if (server != null)
            server.stop(0);
    }

    private static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static Intent tapIntent(Notification notification) {
        // The intent wrapped in the notification's PendingIntent, as Robolectric saved it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void servedListGivesNotificationOfALaterEntryAndRepostsIt() throws Exception {
        byte[] list = "[\"{\\\"link\\\":\\\"first\\\"}\",\"{\\\"link\\\":\\\"second\\\"}\"]"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; the URL below reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/videos.json", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        System.setProperty("video_list_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/videos.json");

        // Only create runs; the assertions expect the service to fetch the list and post the
        // notification from there.
        ServiceController<VideoLoadService> controller = Robolectric.buildService(VideoLoadService.class).create();
        // Polls for up to 250 rounds of 20 ms, about 5 seconds, running main-looper work each
        // time, because the fetch completes off the test thread.
        for (int i = 0; i < 250 && notifications().size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications().size());
        Intent intent = tapIntent(notifications().getAllNotifications().get(0));
        assertEquals(OpenVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video URL is built from the second link in the list, not the first.
        assertEquals("https://www.youtube.com/watch?v=second", intent.getStringExtra("url"));
        assertEquals("second", controller.get().linkvideo);

        manager().cancelAll();
        // Advances the looper clock by 10,000 seconds; exactly one notification must be back after
        // the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000000));
        assertEquals(1, notifications().size());

        // Once the service is gone nothing is posted any more.
        manager().cancelAll();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000000));
        assertEquals(0, notifications().size());
    }

    @Test
    public void tappingTheNotificationOpensItsUrlInAViewerAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Posts directly, without the service, with the id "abc".
        new NotifiUltis().showVideoNotification(context, "abc");
        notifications().getAllNotifications().get(0).contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenVideoActivity.class.getName(), started.getComponent().getClassName());

        OpenVideoActivity activity = Robolectric.buildActivity(OpenVideoActivity.class, started).create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", view.getDataString());
        // The activity opens the URL and finishes itself during create.
        assertTrue(activity.isFinishing());
    }
}
