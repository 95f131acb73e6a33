package com.b360.android.engine.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.b360.android.engine.base.util.FileUtils;
import com.b360.base.ui.flexibleadapter.FlexibleAdapter;
import com.b360.base.ui.flexibleadapter.b.b_2;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.camera.adapter.HeaderItem;
import com.cysavan.android.gpulumera.camera.adapter.SettingItem;
import com.cysavan.android.gpulumera.camera.adapter.model.SettingModel;
import com.cysavan.android.gpulumera.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings panel of the camera view: the settings the app keeps, as switch and check rows
 * under section headers, laid right over the preview in the preview's parent. A change is
 * stored in the preferences and AppConfig and reported through onSettingsChanged; a text row's
 * click is posted on the handler as its key to onMessage. Rows start from the stored values,
 * with the defaults the camera screen reads them with.
 */
public class BaseSettingView extends FrameLayout implements SettingModel.OnSettingListener {
    private static final int[] QUALITY_TITLES = {R.string.setting_quality_high, R.string.setting_quality_medium, R.string.setting_quality_normal};

    protected Activity activity;
    private Handler handler;
    private SharedPreferences prefs;
    private List<SettingModel> settings = new ArrayList<>();
    private FlexibleAdapter adapter;

    /**
     * The type is the camera the panel is opened for; the settings are the same for both.
     */
    public BaseSettingView(Context context, GLTextureAll glTextureAll, int type) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setBackgroundColor(0xcc000000);
        // taps on the panel don't reach the preview under it
        setClickable(true);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FlexibleAdapter(createItems());
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (glTextureAll != null && glTextureAll.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) glTextureAll.getParent();
            parent.addView(this, parent.indexOfChild(glTextureAll) + 1, new ViewGroup.LayoutParams(glTextureAll.getLayoutParams()));
        }
    }

    private List<b_2> createItems() {
        List<b_2> items = new ArrayList<>();
        items.add(new HeaderItem(getContext().getString(R.string.setting_header_camera)));
        addSwitch(items, "isTouchShot", R.string.setting_touch_shot, false);
        addSwitch(items, "isFlipLeft", R.string.setting_flip_left, AppConfig.flipByDefault);
        addSwitch(items, "isGeoTag", R.string.setting_geo_tag, false);

        // The screen turns HIGH and MEDIUM into NORMAL on a low-spec device.
        items.add(new HeaderItem(getContext().getString(R.string.setting_header_quality)));
        int quality = prefs.getInt("isPicQuality", AppConfig.Quality.NORMAL.ordinal());
        for (AppConfig.Quality q : AppConfig.Quality.values()) {
            boolean disabled = q != AppConfig.Quality.NORMAL && FileUtils.isLowSpecDevice();
            add(items, new SettingModel(1, "isPicQuality", q.ordinal(), getContext().getString(QUALITY_TITLES[q.ordinal()]), null, q.ordinal() == quality, disabled, this));
        }

        items.add(new HeaderItem(getContext().getString(R.string.setting_header_save)));
        addSwitch(items, "isSaveOrig", R.string.setting_save_original, false);
        add(items, new SettingModel(3, "imageSavePath", 0, getContext().getString(R.string.setting_picture_path), prefs.getString("imageSavePath", AppConfig.photoDir), false, false, this));
        return items;
    }

    private void addSwitch(List<b_2> items, String key, int titleRes, boolean defaultValue) {
        add(items, new SettingModel(2, key, 0, getContext().getString(titleRes), null, prefs.getBoolean(key, defaultValue), false, this));
    }

    private void add(List<b_2> items, SettingModel setting) {
        settings.add(setting);
        items.add(new SettingItem(setting));
    }

    public void setCallback(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setShown(boolean shown) {
        setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * Stores the change under the setting's key and in AppConfig. A check row stores its value,
     * and the other choices of its key are cleared.
     */
    @Override
    public boolean onSettingChanged(SettingModel setting, boolean checked) {
        String key = setting.getKey();
        if (setting.getType() == 1) {
            prefs.edit().putInt(key, setting.getValue()).apply();
            for (SettingModel other : settings) {
                if (other != setting && key.equals(other.getKey())) {
                    other.setChecked(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            prefs.edit().putBoolean(key, checked).apply();
        }

        // isTouchShot is the screen's own field; it reads it again on the change.
        switch (key) {
            case "isSaveOrig":
                AppConfig.saveOriginal = checked;
                break;
            case "isGeoTag":
                AppConfig.isGeoTag = checked;
                break;
            case "isFlipLeft":
                AppConfig.flipLeft = checked;
                break;
            case "isPicQuality":
                AppConfig.quality = AppConfig.Quality.values()[setting.getValue()];
                break;
        }
        onSettingsChanged();
        return true;
    }

    @Override
    public void onSettingClicked(final SettingModel setting) {
        Runnable message = new Runnable() {
            @Override
            public void run() {
                onMessage(setting.getKey());
            }
        };
        if (handler != null) {
            handler.post(message);
        } else {
            message.run();
        }
    }

    public void onSettingsChanged() {
    }

    public void onMessage(String message) {
    }
}
