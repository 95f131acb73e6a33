package com.b360.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.b360.base.context.BaseContext;
import com.camera.xiami.pro.R;

/**
 * Dialog with a title, a message and action buttons. Subclasses give their layout, or a custom
 * one for a named dialog type, and fill it in setupViews and adjustLayout. Without a listener the
 * buttons dismiss the dialog.
 *
 * View ids looked up in the layout: dialog_title, dialog_message, button_positive and
 * button_negative (the first and second action) and button_cancel; base_dialog_layout marks the
 * dialog panel when the root holds more than the panel.
 */
public class BaseDialog extends Dialog implements View.OnClickListener, RippleRelativeLayout.OnClickRippleListener
{
    public interface DialogListener
    {
        void onPositiveClick(BaseDialog dialog);

        void onNegativeClick(BaseDialog dialog);
    }

    public enum ButtonType
    {
        DEFAULT, CUSTOM
    }

    protected ButtonType buttonType = ButtonType.DEFAULT;
    protected BaseContext styleHelper;
    protected View rootView;
    protected View dialogView;
    protected View clickView;
    protected View cancelButton;
    protected View firstActionView;
    protected View secondActionView;
    protected TextView titleView;
    protected TextView titleText;
    protected TextView messageText;

    private final String title;
    private final String message;
    private DialogListener dialogListener;

    public BaseDialog(Context context)
    {
        this(context, null, null, null);
    }

    public BaseDialog(Context context, String title, DialogListener listener)
    {
        this(context, title, null, listener);
    }

    public BaseDialog(Context context, String title, String message, DialogListener listener)
    {
        super(context);
        this.title = title;
        this.message = message;
        this.dialogListener = listener;
        this.styleHelper = BaseContext.getInstance(context);
    }

    public void setDialogListener(DialogListener listener)
    {
        this.dialogListener = listener;
    }

    /**
     * Marks the dialog as one of the subclass's named types, which getCustomLayoutId maps to a
     * layout. Call before show().
     */
    public BaseDialog setDialogType(String type)
    {
        buttonType = ButtonType.CUSTOM;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        setupViews();
        adjustLayout();
    }

    protected int getLayoutId()
    {
        return R.layout.dialog_base;
    }

    /**
     * The layout of a custom-type dialog, or -1 to use getLayoutId.
     */
    protected int getCustomLayoutId()
    {
        return -1;
    }

    protected void initView()
    {
        int layoutId = buttonType == ButtonType.CUSTOM ? getCustomLayoutId() : -1;
        rootView = getLayoutInflater().inflate(layoutId != -1 ? layoutId : getLayoutId(), null);
        setContentView(rootView);
        dialogView = rootView.findViewById(R.id.base_dialog_layout);
        if (dialogView == null)
            dialogView = rootView;
        titleText = rootView.findViewById(R.id.dialog_title);
        messageText = rootView.findViewById(R.id.dialog_message);
        firstActionView = rootView.findViewById(R.id.button_positive);
        secondActionView = rootView.findViewById(R.id.button_negative);
        cancelButton = rootView.findViewById(R.id.button_cancel);
        if (titleText != null && title != null)
            titleText.setText(title);
        if (messageText != null && message != null)
            messageText.setText(message);
        for (View button : new View[] { firstActionView, secondActionView, cancelButton })
            if (button != null)
                button.setOnClickListener(this);
    }

    /**
     * Finds and fills the subclass's own views; runs after initView.
     */
    protected void setupViews()
    {
    }

    /**
     * Sizes and margins that depend on the screen; runs last.
     */
    protected void adjustLayout()
    {
    }

    public int getPixelSize(int dimenRes)
    {
        return Math.round(styleHelper.getDimension(dimenRes));
    }

    @Override
    public void onClick(View view)
    {
        if (view == firstActionView || view == clickView)
        {
            if (dialogListener != null)
                dialogListener.onPositiveClick(this);
            else
                dismiss();
        }
        else if (view == secondActionView || view == cancelButton)
        {
            if (dialogListener != null)
                dialogListener.onNegativeClick(this);
            else
                dismiss();
        }
    }

    @Override
    public void onClickRipple(RippleRelativeLayout view)
    {
        onClick(view);
    }
}
