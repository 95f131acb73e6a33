/*
 * Holds three optional listeners that a panel subclass reads directly and calls as it opens,
 * closes or becomes ready. Each setter replaces the earlier listener. A listener left null must be
 * skipped by the subclass, as the filter panel does before each call.
 */
package com.cysavan.android.gpulumera.config.base;

import android.support.v4.app.Fragment;

/**
 * Base of the camera screen's panels: the listeners a panel reports its opening, closing and
 * readiness to.
 */
public class BaseFragment extends Fragment {

    public enum ThemeColor {
        WHITE, GRAY
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface PanelAnimationListener {
        void onOpenStart();

        void onOpenEnd();

        void onCloseStart();

        void onCloseEnd();

        void onExpand();

        void onCollapse();
    }

    /**
     * Protected so subclasses can call them directly; each stays null until its setter is called.
     */
    protected OnDismissListener dismissListener;
    protected OnReadyListener readyListener;
    protected PanelAnimationListener panelAnimationListener;

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        readyListener = listener;
    }

    public void setPanelAnimationListener(PanelAnimationListener listener) {
        panelAnimationListener = listener;
    }
}
