/*
 * Shows a BaseDialog whose layout and styling depend on a DialogType chosen by name through
 * setDialogType. That method parses the name into the dialogType field and then passes the same
 * string to the base class. getCustomLayoutId, initView and onTouchEvent change behaviour only
 * when the base buttonType is CUSTOM, and each then switches on dialogType. A CANDY_INDUCE dialog
 * gets its own layout id plus the font and margin changes made by adjustMargins. A
 * FACE_DETECT_FAILED dialog closes on any touch.
 */
package com.cysavan.android.gpulumera.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b360.base.ui.BaseDialog;
import com.b360.base.util.BaseFontHelper;
import com.camera.xiami.pro.R;

public class NotificationDialog extends BaseDialog {
    /**
     * Defaults to CUSTOM, a type for which getCustomLayoutId returns -1 and initView adds nothing
     * beyond the base setup.
     */
    protected DialogType dialogType = DialogType.CUSTOM;
    private boolean initialized = false;

    public NotificationDialog(Context context, String title, BaseDialog.DialogListener listener) {
        super(context, title, listener);
    }

    public NotificationDialog(Context context, String title, String message, BaseDialog.DialogListener listener) {
        super(context, title, message, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstaveState) {
        super.onCreate(savedInstaveState);
    }

    @Override
    protected int getCustomLayoutId() {
        // -1 is the result whenever buttonType is not CUSTOM or the type has no layout of its own;
        // only CANDY_INDUCE maps to a resource.
        int nLayoutId = -1;
        if (buttonType == BaseDialog.ButtonType.CUSTOM) {
            switch (dialogType) {
                case CANDY_INDUCE:
                    // layout resource of the candy induce dialog
                    nLayoutId = 2131361823;
                    break;
            }
        }
        return nLayoutId;
    }

    @Override
    public BaseDialog setDialogType(String type) {
        // valueOf is case-sensitive and must match a constant name exactly; any other string
        // throws IllegalArgumentException and null throws NullPointerException, both before the
        // base class sees the value.
        dialogType = DialogType.valueOf(type);
        return super.setDialogType(type);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (buttonType == BaseDialog.ButtonType.CUSTOM) {
            // Any touch on a custom FACE_DETECT_FAILED dialog dismisses it, but the event is still
            // passed on to the base handler.
            if (dialogType == DialogType.FACE_DETECT_FAILED) {
                dismiss();
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initView() {
        // Base setup runs first; the type-specific steps below then restyle the views it provides.
        super.initView();

        if (buttonType == BaseDialog.ButtonType.CUSTOM) {
            switch (dialogType) {
                case CANDY_INDUCE:
                    adjustMargins();
                    break;
                case FACE_DETECT_FAILED:
                    handleFaceDetectFailed();
                    break;
            }
        }
    }

    private void handleFaceDetectFailed() {
    }


    private void adjustMargins() {
        // Each call applies the default font at a dimension-resource size; the action views are
        // styled only when they are TextViews, because applyFont takes a TextView.
        styleHelper.applyFont(BaseFontHelper.defaultFont, R.dimen.notification_template_icon_low_bg, messageText);
        styleHelper.applyFont(BaseFontHelper.defaultFont, R.dimen.notification_icon_background, titleText);
        if (firstActionView != null) {
            if (firstActionView instanceof TextView) {
                styleHelper.applyFont(BaseFontHelper.defaultFont, com.facebook.R.dimen.tooltip_frame_light, (TextView) firstActionView);
            }
        }

        if (secondActionView != null) {
            if (secondActionView instanceof TextView) {
                styleHelper.applyFont(BaseFontHelper.defaultFont, com.facebook.R.dimen.tooltip_frame_light, (TextView) secondActionView);
            }
        }

        // Margins change only when the style helper reports a resize. Each params object is edited
        // in place and then set back, so the view lays itself out again; the casts throw
        // ClassCastException if the bottom container is not a LinearLayout or a view's params lack
        // margins.
        if (styleHelper.isResizeRequired()) {
            LinearLayout bottomLayout = (LinearLayout) dialogView.findViewById(R.id.base_dialog_bottom);
            ViewGroup.MarginLayoutParams bottomLayoutParam = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            bottomLayoutParam.topMargin = getPixelSize(R.dimen.tooltip_frame_dark);
            bottomLayoutParam.leftMargin = bottomLayoutParam.rightMargin = getPixelSize(R.dimen.notify_panel_notification_icon_bg);
            bottomLayoutParam.bottomMargin = getPixelSize(R.dimen.notification_bg_normal);
            bottomLayout.setLayoutParams(bottomLayoutParam);

            ViewGroup.MarginLayoutParams buttonCancelLayoutParams = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
            buttonCancelLayoutParams.bottomMargin = getPixelSize(R.dimen.notification_bg_low_pressed);
            cancelButton.setLayoutParams(buttonCancelLayoutParams);

            ViewGroup.MarginLayoutParams textMessageLayoutParams = (ViewGroup.MarginLayoutParams) messageText.getLayoutParams();
            textMessageLayoutParams.bottomMargin = getPixelSize(R.dimen.notification_template_icon_bg);
            messageText.setLayoutParams(textMessageLayoutParams);
        }
    }

    /**
     * Constant names double as the strings accepted by setDialogType.
     */
    public enum DialogType {
        CUSTOM,
        CANDY_INDUCE,
        FACE_DETECT_FAILED
    }
}
