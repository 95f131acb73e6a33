/*
 * Declares only a success/failure callback interface, nested in an otherwise empty class.
 */
package com.camera.xiami.pro;

public class AdmobADs {

    public interface Callback{
        void onSuccess();
        void onFail();
    }

}
