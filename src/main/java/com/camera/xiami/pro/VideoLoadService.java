package com.camera.xiami.pro;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Started service that schedules video notifications on its handler; binding is not supported.
 */
public class VideoLoadService extends Service {

    public VideoLoadService() {

    }


    String linkvideo = "";
    @Override
    public void onCreate() {
        super.onCreate();
        ReadData();

    }

    /**
     * Created on the thread that constructs the service, so posted runnables run there.
     */
    Handler handler = new Handler();
    public void ReadData() {
        new Thread(new VideoLoadService$1(this)).start();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Drops every pending notification run so nothing fires after the service is gone.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
