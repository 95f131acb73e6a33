package com.camera.xiami.pro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the video list off the main thread, then starts the notification runs on the service's handler.
 */
class VideoLoadService$1  implements Runnable  {

    final VideoLoadService this$0;

    VideoLoadService$1(VideoLoadService outer) {
        this$0 = outer;

    }

    @Override
    public void run() {
        // The list address is the string resource, unless a run names another in the system property.
        String address = System.getProperty("video_list_url", this$0.getString(R.string.video_list_url));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line);
            reader.close();
            JSONArray array = new JSONArray(text.toString());
            this$0.handler.post(new VideoLoadService$1$1(this, new Random(), array));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
