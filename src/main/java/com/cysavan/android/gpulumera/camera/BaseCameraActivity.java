package com.cysavan.android.gpulumera.camera;

import com.b360.base.BaseActivity;

/**
 * Base of the camera screen.
 */
public class BaseCameraActivity extends BaseActivity {

    /**
     * A setting was changed in the settings panel.
     */
    public void onActivitySetting() {
    }

    /**
     * A message from the settings panel.
     */
    public void handleSettingMessage(String message) {
    }
}
