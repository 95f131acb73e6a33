/*
 * A singleton bound to the application context that sizes the camera screen from its aspect ratio
 * and styles text views. computeLayoutSizes classifies the screen as tall or wide, sizes the
 * bottom bar, filter panel and icon spacing in BaseState, then copies the screen and bar sizes
 * into AppConfig. The whole computation runs only while AppConfig.layoutHeight is not positive.
 * Each BaseState size is filled only while it is still 0, so values from an earlier call are kept.
 */
package com.cysavan.android.gpulumera.config;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.b360.base.context.BaseContext;
import com.b360.base.state.BaseState;
import com.b360.base.util.log.Logger;
import com.facebook.R;

public class AppLayoutHelper extends BaseContext {
    private float sendIconSize = 0;

    protected AppLayoutHelper(Context context) {
        super(context);
        sendIconSize = super.getDimension(R.dimen.com_facebook_button_send_icon_white);
    }

    public static AppLayoutHelper getInstance(Context context) {
        // lock and instance come from BaseContext. Holding the lock means concurrent callers
        // create at most one helper.
        synchronized (lock) {
            if (instance == null)
                instance = new AppLayoutHelper(context.getApplicationContext());
            return (AppLayoutHelper) instance;
        }
    }

    public void computeLayoutSizes(int bottomViewHeightRes, int filterPanelMarginRes, int iconSizeRes, int iconSpacingRes) {
        if (AppConfig.layoutHeight <= 0) {
            if (BaseState.screenInfo == null)
                BaseState.screenInfo = createScreenInfo();
            // Below KitKat the status bar height is taken as 0.
            AppConfig.statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? instance.getStatusBarHeight() : 0;
            float w = screenSize.x;
            float h = screenSize.y;
            // For example, 1080x2160 gives 2.0 and counts as tall, and 1080x1440 gives 1.33 and
            // counts as wide. 1080x1920 gives 1.78, which is neither.
            float ratio = h / w;
            AppConfig.isTallScreen = false;
            if (ratio >= 1.8f) {
                AppConfig.isTallScreen = true;
                Logger.e("jayden is need resize bottomTop height");
            }
            else
            if(ratio <= 1.4f){
                AppConfig.isWideScreen = true;
            }

            // Roughly the height difference between 16:9 and 4:3 frames of the screen width, about
            // 480 px for w = 1080. The int casts truncate each term first.
            int pickerHeight = (int) (w * 1.77777777777778) - (int) (w * 1.33333333333333);
            if (BaseState.bottomHeight == 0) {
                float stdBottomHeight = getDimension(bottomViewHeightRes);
                if (AppConfig.isTallScreen) {
                    // calculate additional size for bottom view
                    float cleanH = (float) (w * 1.33333333333333);
                    float remainedH = h - cleanH;
                    // Tall screens grow the bottom bar by the share of height left below a 4:3
                    // frame. For w = 1080 and h = 2160, cleanH is about 1440 and remainedH about
                    // 720, so inc is 0.5 and a 200 px standard bar becomes 300 px.
                    float inc = remainedH / cleanH;
                    int bottomSize = (int) ((1 + inc) * stdBottomHeight);
                    // The bar never drops below the standard height.
                    BaseState.bottomHeight = bottomSize >= stdBottomHeight ? bottomSize : Math.round(stdBottomHeight);
                    Logger.e("jayden : " + cleanH + " / " + remainedH + " / " + inc);
                } else {
                    BaseState.bottomHeight = Math.round(stdBottomHeight);
                }
            }

            if (BaseState.panelHeight == 0) {
                int cleanH = (int) (screenSize.x * 1.33333333333333);
                int panelH = Math.round(getDimension(filterPanelMarginRes) * 2f + ResourcesCompat.getDrawable(context.getResources(), iconSizeRes, null).getIntrinsicHeight());
                int remainedH = screenSize.y - cleanH;
                // Wide screens stack the panel on top of the bottom bar. Other screens use the
                // space below a 4:3 frame, capped at the 16:9 to 4:3 gap. On 1080x1920 both are
                // about 480 px.
                BaseState.panelHeight = AppConfig.isWideScreen ? BaseState.bottomHeight + panelH : Math.min(remainedH, pickerHeight);
            }

            if (BaseState.iconSpacing == 0)
                BaseState.iconSpacing = Math.round(getDimension(iconSpacingRes));

            // The camera screen reads the screen and its bars from AppConfig.
            AppConfig.screenSize = screenSize;
            AppConfig.bottomBarHeight = BaseState.bottomHeight;
            // The height left below a 4:3 frame of the screen width.
            AppConfig.bottomAreaHeight = screenSize.y - (int) (w * 1.33333333333333);
            // One dp rounded to whole pixels, for example 3 at density 3.0.
            AppConfig.functionLineHeight = Math.round(context.getResources().getDisplayMetrics().density);
        }
    }

    public void applyTextStyle(TextView textView) {
        if (textView != null) {
            int hPadding = (int) super.getDimension(2131100017);
            int vPadding = (int) super.getDimension(2131099827);
            textView.setPadding(hPadding, vPadding, hPadding, vPadding);
            textView.setTypeface(FontManager.primaryFont);
            // useCustomTextSize is inherited from BaseContext. When it is false, the view keeps
            // its own text size.
            if(useCustomTextSize)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getDimension(2131100018));
            // getLineSpacingMultiplier only exists from Jelly Bean, so older versions pass a
            // multiplier of 1.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                textView.setLineSpacing(super.getDimension(2131100016), textView.getLineSpacingMultiplier());
            else
                textView.setLineSpacing(super.getDimension(2131100016), 1);
        }
    }
}
