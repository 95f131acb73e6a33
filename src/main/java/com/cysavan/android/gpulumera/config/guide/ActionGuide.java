package com.cysavan.android.gpulumera.config.guide;

/**
 * The camera screen's gesture guide: its steps are swipe to switch the filter, swipe up to show
 * the filter panel and swipe down to change the camera, in that order. Each step the user does is
 * carried out on the screen through its listener. The camera screen does not put it on screen.
 */
public class ActionGuide {

    public enum CameraAction {
        CAMERA_SWITCH_FILTER, CAMERA_SHOW_FILTER, CAMERA_CHANGE_CAMERA, NEXT_FILTER, PREVIOUS_FILTER;

        /**
         * The user did this gesture on this step: the showing guide carries it out.
         */
        public void perform(CameraAction gesture) {
            if (showing != null) {
                showing.onGesture(this, gesture);
            }
        }
    }

    private static final CameraAction[] STEPS = {
            CameraAction.CAMERA_SWITCH_FILTER, CameraAction.CAMERA_SHOW_FILTER, CameraAction.CAMERA_CHANGE_CAMERA
    };

    private static ActionGuide showing;

    private final Listener host;
    private int step;
    private CameraAction action;

    /**
     * The screen the guide's steps are carried out on.
     */
    public interface Listener {
        void onGuideAction(CameraAction action);
    }

    public ActionGuide(Listener host) {
        this.host = host;
    }

    public boolean isShown() {
        return showing == this;
    }

    /**
     * The step on screen, or the gesture last done on it; null when the guide is not shown.
     */
    public CameraAction getAction() {
        return isShown() ? action : null;
    }

    /**
     * Ends the current step; when done is true the step's action is carried out. The guide moves
     * on to the next step, or closes after the last one.
     */
    public void reset(boolean done) {
        if (!isShown()) {
            return;
        }
        CameraAction current = STEPS[step];
        step++;
        if (step < STEPS.length) {
            action = STEPS[step];
        } else {
            showing = null;
            action = null;
        }
        if (done) {
            host.onGuideAction(current);
        }
    }

    /**
     * All steps are done.
     */
    public boolean isApplied() {
        return step >= STEPS.length;
    }

    /**
     * Closes the guide; true when it was on screen.
     */
    public boolean dismiss() {
        if (!isShown()) {
            return false;
        }
        showing = null;
        action = null;
        step = STEPS.length;
        return true;
    }

    private void onGesture(CameraAction on, CameraAction gesture) {
        action = gesture;
        host.onGuideAction(on);
    }
}
