/*
 * A started service that downloads a JSON array of videos on a background thread, then keeps
 * showing video notifications from its main-thread handler. VideoListLoader reads and parses the
 * list, then posts a VideoNotifier to the handler. VideoNotifier picks a random entry, stores its
 * "link" in linkvideo, shows the notification and re-posts itself. The handler's queue is what
 * keeps the cycle going until onDestroy clears it. Binding is not supported.
 */
package com.camera.xiami.pro;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoadService extends Service {

    public VideoLoadService() {

    }


    /**
     * The last link shown. It is written only by VideoNotifier, on the handler's thread.
     */
    String linkvideo = "";
    @Override
    public void onCreate() {
        super.onCreate();
        ReadData();

    }

    /**
     * Created while the service object is constructed on the main thread, so everything posted to
     * it runs on the main looper.
     */
    Handler handler = new Handler();
    public void ReadData() {
        new Thread(new VideoListLoader(this)).start();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removing every callback and message ends the self-re-posting VideoNotifier loop.
            // Without this, it would keep running on the main looper after the service is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Loads the video list off the main thread, then starts the notification runs on the service's handler.
     */
    static class VideoListLoader implements Runnable {

        final VideoLoadService service;

        VideoListLoader(VideoLoadService service) {
            this.service = service;

        }

        @Override
        public void run() {
            // The list address is the string resource, unless a run names another in the system property.
            String address = System.getProperty("video_list_url", service.getString(R.string.video_list_url));
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(address).openConnection();
                // Reads the whole body as UTF-8, joining lines without separators. In JSON, line
                // breaks only matter as whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    text.append(line);
                reader.close();
                JSONArray array = new JSONArray(text.toString());
                // Parsing happens here off the main thread, and only the parsed array crosses to
                // the handler. The first notification appears as soon as the handler runs it.
                service.handler.post(new VideoNotifier(this, new Random(), array));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    static class VideoNotifier implements Runnable {

        final VideoListLoader loader;

        final Random random;

        final JSONArray array;

        VideoNotifier(VideoListLoader loader, Random random, JSONArray array) {
            this.loader = loader;
            this.random = random;
            this.array = array;

        }

        @Override
        public void run() {
            // A draw of 0 becomes 1, so index 0 is never used and index 1 gets two chances. With 5
            // entries, draws 0 and 1 both pick entry 1.
            int k = random.nextInt(array.length());
            if(k == 0)
                k++;
            try {
                // Each entry is read as a string and parsed again. This accepts both entries
                // stored as JSON objects and strings holding JSON text.
                JSONObject jsonObject = new JSONObject(array.getString(k));
                loader.service.linkvideo = jsonObject.getString("link");


                NotifiUltis notifiUltis=new NotifiUltis();
                notifiUltis.showVideoNotification(loader.service.getApplicationContext(),loader.service.linkvideo);

                System.out.println("#create noto data");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Re-posts whether or not this run succeeded, 10,000,000 ms later, which is about 2.8
            // hours.
            loader.service.handler.postDelayed(this, 10000000);
        }
    }
}
