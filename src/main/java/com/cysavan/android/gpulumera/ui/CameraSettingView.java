/*
 * Connects the engine's setting view to the camera screen: setting changes and text messages go to
 * the inherited activity when it is a BaseCameraActivity, and are dropped otherwise.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;

import com.b360.android.engine.view.BaseSettingView;
import com.b360.android.engine.view.GLTextureAll;
import com.b360.base.util.log.Logger;
import com.cysavan.android.gpulumera.camera.BaseCameraActivity;

public class CameraSettingView extends BaseSettingView {
    public CameraSettingView(Context context, GLTextureAll glTextureAll, int type) {
        super(context, glTextureAll, type);
    }

    @Override
    public void onSettingsChanged() {
        // Logs whether an activity is attached before forwarding, so a dropped change still shows
        // in the log.
        Logger.log("onActivitySetting " + (activity != null));
        if (activity != null && activity instanceof BaseCameraActivity) {
            ((BaseCameraActivity) activity).onActivitySetting();
        }
    }

    @Override
    public void onMessage(String message) {
        if (activity != null && activity instanceof BaseCameraActivity) {
            ((BaseCameraActivity) activity).handleSettingMessage(message);
        }
    }
}
