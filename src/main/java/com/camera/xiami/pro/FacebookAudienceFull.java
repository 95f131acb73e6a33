/*
 * Defines a success/failure callback interface and a Listener holder that pairs an owner instance
 * with one callback. Neither member runs any logic of its own.
 */
package com.camera.xiami.pro;

public class FacebookAudienceFull {
    public interface Callback{
        void onSuccess();
        void onFail();
    }

    static class Listener   {

        final FacebookAudienceFull owner;

        final FacebookAudienceFull.Callback callback;

        Listener(FacebookAudienceFull owner, FacebookAudienceFull.Callback callback) {
            this.owner = owner;
            this.callback = callback;

        }
    }
}
