package com.camera.xiami.pro;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a random entry from the array, shows it as a notification, then reposts itself.
 */
class VideoLoadService$1$1  implements Runnable  {

    final VideoLoadService$1 this$1;

    final Random val$rd;

    final JSONArray val$array;

    VideoLoadService$1$1(VideoLoadService$1 outer, Random random, JSONArray jsonarray) {
        this$1 = outer;
        val$rd = random;
        val$array = jsonarray;

    }

    @Override
    public void run() {
        // Index 0 is never used: a roll of 0 is bumped to 1.
        int k = val$rd.nextInt(val$array.length());
        if(k == 0)
            k++;
        // With a one-element array, index 1 is out of range and getString throws the JSONException
        // caught below.
        try {
            JSONObject jsonObject = new JSONObject(val$array.getString(k));
            this$1.this$0.linkvideo = jsonObject.getString("link");


            NotifiUltis notifiUltis=new NotifiUltis();
            notifiUltis.OnCreat(this$1.this$0.getApplicationContext(),this$1.this$0.linkvideo);

            System.out.println("#create noto data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reposted even after a JSON failure; 10,000,000 ms is about 2.8 hours.
        this$1.this$0.handler.postDelayed(this, 10000000);
    }
}
