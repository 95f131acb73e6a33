package com.camera.xiami.pro;

/**
 * Keeps the owning FacebookAudienceFull and its Callback together so a listener can reach both.
 */
class FacebookAudienceFull$1   {

    final FacebookAudienceFull this$0;

    final FacebookAudienceFull.Callback val$callback;

    FacebookAudienceFull$1(FacebookAudienceFull facebookaudiencefull, FacebookAudienceFull.Callback callback1) {
        this$0 = facebookaudiencefull;
        val$callback = callback1;

    }
}
