package com.cysavan.android.gpulumera.camera.adapter;

/**
 * Base of the settings list's own row holders. The rows of the panel are drawn by SettingItem's
 * holders, so it carries no state.
 */
public class BaseSettingHolder {
}
