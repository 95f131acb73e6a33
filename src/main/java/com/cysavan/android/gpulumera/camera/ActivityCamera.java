package com.cysavan.android.gpulumera.camera;

import android.content.Intent;
import android.os.Bundle;

import com.camera.xiami.pro.R;
import com.camera.xiami.pro.VideoLoadService;
import com.cysavan.android.gpulumera.config.AppLayoutHelper;
import com.cysavan.android.gpulumera.config.FontManager;

/**
 * The app's start: loads the fonts and computes the layout sizes, then builds the camera screen.
 */
public class ActivityCamera extends ActivityCameraInternal {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FontManager.loadFonts(this);
        AppLayoutHelper.getInstance(this).computeLayoutSizes(R.dimen.bottom_view_height, R.dimen.filter_panel_margin,
                R.drawable.radio, R.dimen.icon_spacing);
        super.onCreate(savedInstanceState);
    }

    /**
     * With the network permissions held, the video tips start.
     */
    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        startService(new Intent(this, VideoLoadService.class));
    }
}
