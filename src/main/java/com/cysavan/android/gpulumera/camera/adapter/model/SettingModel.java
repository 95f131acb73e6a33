package com.cysavan.android.gpulumera.camera.adapter.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the settings panel. Type 1 is a check row, one choice (value) of several under the
 * same key; type 2 a switch; type 3 a text row that only reports its click. The listener stores
 * a change and says whether it took.
 */
public class SettingModel {

    public interface OnSettingListener {
        boolean onSettingChanged(SettingModel setting, boolean checked);

        void onSettingClicked(SettingModel setting);
    }

    private int type;
    private String key;
    private int value;
    private String title;
    private String subtitle;
    private boolean checked;
    private boolean disabled;
    private OnSettingListener listener;

    public SettingModel(int type, String key, int value, String title, String subtitle, boolean checked, boolean disabled, OnSettingListener listener) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.disabled = disabled;
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The panel's rows carry no icon.
     */
    public Drawable getIcon() {
        return null;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSwitchOff() {
        return !checked;
    }

    /**
     * Only a text row reports a click; switch and check rows change through onSwitchClicked and
     * onCheckClicked, which the row calls next.
     */
    public void performClick() {
        if (type == 3 && listener != null) {
            listener.onSettingClicked(this);
        }
    }

    /**
     * A check row selects its choice whatever it showed; returns the state to show.
     */
    public boolean onCheckClicked(boolean shown) {
        if (listener.onSettingChanged(this, true)) {
            checked = true;
        }
        return checked;
    }

    /**
     * Turns the switch from its current state; returns whether the change took.
     */
    public boolean onSwitchClicked(boolean current) {
        if (!listener.onSettingChanged(this, !current)) {
            return false;
        }
        checked = !current;
        return true;
    }
}
