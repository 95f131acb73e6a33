/*
 * Declares a subclass of BaseSettingHolder that adds no fields or methods of its own.
 */
package com.cysavan.android.gpulumera.camera.adapter;

public class DefaultSettingHolder extends BaseSettingHolder {
}
