/*
 * Shows CameraSettingView inside a test activity that counts onActivitySetting calls and records
 * setting messages. `setUp` resets the static AppConfig values and builds a screen with a preview
 * and one more view. `open` builds and shows a panel as the screen does. `rows`, `text` and `row`
 * find list rows by their title, and `tap` clicks a row and drains the looper. The tests check the
 * row order and the panel's place on the screen, that a switch row writes the preference and
 * AppConfig and is read back, that only one quality is checked, and that a text row sends its key.
 */
package com.cysavan.android.gpulumera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b360.android.engine.view.GLTextureAll;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.camera.BaseCameraActivity;
import com.cysavan.android.gpulumera.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * `rows()` reads only the RecyclerView's laid-out children, so the screen must be tall enough for
 * all eleven rows to be created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CameraSettingViewTest {

    public static class Host extends BaseCameraActivity {
        /**
         * One increment per onActivitySetting call; the tests expect exactly 1 after a switch or
         * quality tap.
         */
        int changes;
        /**
         * Records the keys that rows send through handleSettingMessage.
         */
        List<String> messages = new ArrayList<>();

        @Override
        public void onActivitySetting() {
            changes++;
        }

        @Override
        public void handleSettingMessage(String message) {
            messages.add(message);
        }
    }

    private Host host;
    private FrameLayout screen;
    private GLTextureAll preview;

    @Before
    public void setUp() {
        // AppConfig fields are static and carry over between tests. The switch test relies on
        // isGeoTag starting false.
        AppConfig.isGeoTag = false;
        AppConfig.quality = AppConfig.Quality.NORMAL;
        // `setup()` takes the activity through create, start and resume before views are added.
        host = Robolectric.buildActivity(Host.class).setup().get();
        screen = new FrameLayout(host);
        preview = new GLTextureAll(host);
        screen.addView(preview);
        // A second child after the preview. The first test expects the panel at index 1, between
        // the preview and this view.
        screen.addView(new View(host));
        host.setContentView(screen);
    }

    /** A panel as the screen makes it, then shown. */
    private CameraSettingView open() {
        CameraSettingView panel = new CameraSettingView(host, preview, 0);
        panel.setCallback(host, host.getWindow().getDecorView().getHandler());
        panel.setShown(true);
        // Runs the work posted while the panel is shown, so that its rows exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    /**
     * The panel's first child must be the RecyclerView. The rows come back in on-screen order.
     */
    private static List<View> rows(CameraSettingView panel) {
        RecyclerView list = (RecyclerView) panel.getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Header rows come back prefixed "# ". Any other row must have setting_title_text, or the cast
     * chain throws a NullPointerException.
     */
    private static String text(View row) {
        TextView header = row.findViewById(R.id.setting_header_title_text);
        if (header != null) {
            return "# " + header.getText();
        }
        return ((TextView) row.findViewById(R.id.setting_title_text)).getText().toString();
    }

    /**
     * Returns the first row whose text matches exactly, and fails with the title if no row
     * matches.
     */
    private static View row(CameraSettingView panel, String title) {
        for (View row : rows(panel)) {
            if (text(row).equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * The click goes to the row's setting_item_root_layout, not to the row view itself.
     */
    private static void tap(View row) {
        row.findViewById(R.id.setting_item_root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownPanelListsTheSettingsUnderTheirHeadersOverThePreview() {
        CameraSettingView panel = open();
        List<String> texts = new ArrayList<>();
        for (View row : rows(panel)) {
            texts.add(text(row));
        }
        assertEquals(Arrays.asList("# Camera", "Tap to shoot", "Mirror the front camera", "Save location",
                "# Picture quality", "High", "Medium", "Normal",
                "# Saving", "Save the original too", "Picture folder"), texts);
        // Index 1 means the panel was inserted directly above the preview and below the extra
        // view.
        assertEquals(1, screen.indexOfChild(panel));
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.setShown(false);
        // Hiding the panel must give GONE, not INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void switchRowStoresItsPrefAndConfigTellsTheScreenAndIsReadBack() {
        tap(row(open(), "Save location"));

        // The switch's preference key is "isGeoTag", stored in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("isGeoTag", false));
        assertTrue(AppConfig.isGeoTag);
        assertEquals(1, host.changes);
        // A second panel is built here, so its checked state must come from the stored value, not
        // from the view that was tapped.
        SwitchButton again = row(open(), "Save location").findViewById(R.id.setting_switch);
        assertTrue(again.isChecked());
    }

    @Test
    public void checkRowSelectsOneQualityAndTextRowSendsItsKey() {
        // HIGH is stored before the panel opens, so tapping Normal moves the check away from a
        // stored choice.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putInt("isPicQuality", AppConfig.Quality.HIGH.ordinal()).apply();
        CameraSettingView panel = open();

        tap(row(panel, "Normal"));
        // A default of -1 tells a missing preference apart from any stored ordinal.
        assertEquals(AppConfig.Quality.NORMAL.ordinal(), PreferenceManager.getDefaultSharedPreferences(host).getInt("isPicQuality", -1));
        assertEquals(AppConfig.Quality.NORMAL, AppConfig.quality);
        // Only the tapped quality stays checked; the row that was checked before is cleared.
        assertFalse(((CheckBox) row(panel, "High").findViewById(R.id.setting_toggle)).isChecked());
        assertTrue(((CheckBox) row(panel, "Normal").findViewById(R.id.setting_toggle)).isChecked());

        tap(row(panel, "Picture folder"));
        // The folder row sends only its key. `changes` stays at 1, from the quality tap, so the
        // folder tap did not call onActivitySetting.
        assertEquals(Arrays.asList("imageSavePath"), host.messages);
        assertEquals(1, host.changes);
    }
}
