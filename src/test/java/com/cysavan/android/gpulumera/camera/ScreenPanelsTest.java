/*
 * Robolectric tests of three parts of the camera screen: the settings panel opened from
 * btn_capture, the series panel opened from flashIcon with its badge, and the first-run alert
 * dialog. Each test starts the screen through CameraScreen.start(null) and clicks through click,
 * so work posted by a click runs before the assertions. Saved preferences carry over to a second
 * start inside one test. This is how tap to shoot is seen to persist and how the alert is seen to
 * appear only once.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.ui.NotificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenPanelsTest {

    /**
     * Runs the main looper after the click so that handlers posted by the click run before the
     * caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionsOpenTheSettingsWhereTapToShootIsSetKeptAndBackCloses() {
        ActivityCamera screen = CameraScreen.start(null).get();
        click(screen.findViewById(R.id.btn_capture));
        assertEquals(View.VISIBLE, screen.cameraSettingView.getVisibility());

        // The list is taken as the panel's first child, and only rows that exist as child views
        // are scanned. If no title equals "Tap to shoot", nothing is clicked and the isTouchShot
        // assertion fails.
        RecyclerView list = (RecyclerView) screen.cameraSettingView.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.setting_title_text);
            if (title != null && "Tap to shoot".contentEquals(title.getText())) {
                click(row.findViewById(R.id.setting_item_root_layout));
            }
        }
        assertTrue(screen.isTouchShot);

        // With the panel open, back closes the panel instead of finishing the activity.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.cameraSettingView.getVisibility());
        assertFalse(screen.isFinishing());
        // A freshly started screen reads the flag back, which passes only if the setting was saved
        // and not just held in the old screen's field.
        assertTrue(CameraScreen.start(null).get().isTouchShot);
    }

    @Test
    public void seriesClickClearsTheBadgeAndItsPrefAndOpensThePanelBackCloses() {
        ActivityCamera screen = CameraScreen.start(null).get();
        View badge = screen.findViewById(R.id.betaIcon);
        assertEquals(View.VISIBLE, badge.getVisibility());

        click(screen.findViewById(R.id.flashIcon));
        assertEquals(View.GONE, badge.getVisibility());
        // The default is true, so this reads false only if the click wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("seriesUpdate", true));
        assertTrue(screen.isSeriesPanelVisible());

        screen.onBackPressed();
        // Runs whatever the back press posted before the panel state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isSeriesPanelVisible());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void firstRunAlertShowsOnTheFirstStartOnly() {
        ActivityCamera screen = CameraScreen.start(null).get();
        // The latest dialog must be the one shown while the screen was starting.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof NotificationDialog && alert.isShowing());
        assertEquals(screen.getString(R.string.first_alert_message),
                ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());

        // Starting a second screen in the same test must show no dialog, so the count of shown
        // dialogs stays at 1.
        CameraScreen.start(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
