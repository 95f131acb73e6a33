package com.camera.xiami.pro;

/**
 * Only holds the result callback contract for the full-screen ad.
 */
public class FacebookAudienceFull {
    public interface Callback{
        void onSuccess();
        void onFail();
    }




}
