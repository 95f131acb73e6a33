/*
 * Checks how the camera screen picks filters. Horizontal swipes on the preview step through the
 * filter list, the filter panel shows a strip whose rows a tap selects and a long tap marks as
 * favourite, a recording in progress blocks filter changes, and the filter test panel swaps the
 * FilterController for a new one. The helpers read the controller registered for the application,
 * drive views with synthetic touches and idle the main looper so animations and posted work finish
 * before each assert; rows turns the strip's adapter into a short text that the asserts compare.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.b360.android.filter.manager.action.FilterNavigator;
import com.camera.xiami.pro.R;
import com.cysavan.android.gpulumera.config.FilterAdapter;
import com.cysavan.android.gpulumera.control.FilterController;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Unregisters the controller after each test; the swipe test also does this mid-test so a new
     * controller must load the saved filter.
     */
    @After
    public void forget() {
        FilterController.unregister(RuntimeEnvironment.getApplication());
    }

    private static String current() {
        return FilterController.getInstance(RuntimeEnvironment.getApplication()).getCurrentFilter().getName();
    }

    /**
     * A horizontal swipe from fromX to toX in pixels at height y, with a move halfway; the 300 ms
     * of looper time after it lets the filter change settle.
     */
    private static void touch(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static void tap(View view) {
        // A tap is a swipe of zero length at the view's centre.
        touch(view, view.getWidth() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The strip's rows: a filter's name, * when highlighted, + when a favourite; "toggle" for the toggle row. */
    private static String rows(ActivityCamera screen) {
        // Idles first so pending adapter updates land, then binds a fresh holder for every
        // position, so rows scrolled out of sight count too; a row without a filter_name view is
        // the toggle row.
        ShadowLooper.idleMainLooper();
        RecyclerView strip = screen.findViewById(R.id.filterList);
        RecyclerView.Adapter adapter = strip.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            TextView name = item.findViewById(R.id.filter_name);
            text.append(i == 0 ? "" : " ").append(name == null ? "toggle" : name.getText()
                    + (item.findViewById(R.id.filter_selection).getVisibility() == View.VISIBLE ? "*" : "")
                    + (item.findViewById(R.id.filter_favorite).getVisibility() == View.VISIBLE ? "+" : ""));
        }
        return text.toString();
    }

    private static void press(ActivityCamera screen, int position, boolean longPress) {
        RecyclerView strip = screen.findViewById(R.id.filterList);
        // Scrolls the position into view and idles so a laid-out holder exists for it before its
        // item is clicked or long clicked.
        strip.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aFlingSelectsTheNextOrPreviousFilterShowsAndSavesItsNameAndARestartRestoresIt() {
        ActivityCamera screen = CameraScreen.start(null).get();
        // Starting on Original in the list Original, Mono, Sepia, Vintage, two right-to-left
        // swipes reach Sepia and one left-to-right swipe comes back to Mono.
        touch(screen.glView, 500, 100, 400);
        touch(screen.glView, 500, 100, 400);
        touch(screen.glView, 100, 500, 400);

        assertEquals("Mono", current());
        assertEquals("Mono", screen.titleText.getText().toString());
        assertEquals(View.VISIBLE, screen.titleText.getVisibility());
        // The name is saved under lastBeautyFilterNameClassic, and within two seconds of looper
        // time the title is hidden again.
        assertEquals("Mono", PreferenceManager.getDefaultSharedPreferences(screen).getString("lastBeautyFilterNameClassic", null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, screen.titleText.getVisibility());

        // Unregistering and starting again makes a new controller read the saved name back.
        FilterController.unregister(screen);
        CameraScreen.start(null);
        assertEquals("Mono", current());
    }

    @Test
    public void thePanelListsTheStripATapSelectsALongTapTogglesAFavouriteAndItCloses() {
        ActivityCamera screen = CameraScreen.start(null).get();
        View panelButton = screen.findViewById(R.id.lowerlMenu);
        tap(panelButton);
        // The panel first lists the four filters with Original highlighted.
        assertEquals("Original* Mono Sepia Vintage", rows(screen));

        press(screen, 2, false);
        assertEquals("Sepia", current());
        // A long press on Mono makes it a favourite: a Mono row and a toggle row come before the
        // full list, Mono is marked + in both places and Sepia keeps the highlight, six rows in
        // all.
        press(screen, 1, true);
        assertEquals("Mono+ toggle Original Mono+ Sepia* Vintage", rows(screen));
        FilterAdapter strip = (FilterAdapter) ((RecyclerView) screen.findViewById(R.id.filterList)).getAdapter();
        // With six rows, moveToNext from 0 lands on 2, skipping the toggle row at 1; two moves
        // back from 2 reach 0 and then wrap to 5, and one move forward from 5 wraps to 0.
        strip.setSelectedPosition(0);
        strip.moveToNext(FilterNavigator.MoveType.MoveFilter);
        assertEquals(2, strip.getSelectedPosition());
        strip.moveToPrevious(FilterNavigator.MoveType.MoveFilter);
        strip.moveToPrevious(FilterNavigator.MoveType.MoveFilter);
        assertEquals(5, strip.getSelectedPosition());
        strip.moveToNext(FilterNavigator.MoveType.MoveFilter);
        assertEquals(0, strip.getSelectedPosition());
        // Position 4 is Sepia in the six rows; a long press on the favourite row at 0 removes Mono
        // as a favourite, and the strip is back to four rows with Sepia highlighted.
        strip.setSelectedPosition(4);
        press(screen, 0, true);
        assertEquals("Original Mono Sepia* Vintage", rows(screen));

        // Back closes the panel once its second of looper time has run; the panel button then
        // opens and closes it, and a tap on the preview also closes it.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isOverlayVisible());
        tap(panelButton);
        assertTrue(screen.isOverlayVisible());
        tap(panelButton);
        assertFalse(screen.isOverlayVisible());
        tap(panelButton);
        tap(screen.glView);
        assertFalse(screen.isOverlayVisible());
    }

    @Test
    public void whileRecordingTheFilterStaysUntilTheRecordingIsPaused() {
        // arm64-v8a is reported before start so the switch can enter video; the video shutter's
        // click then starts recording.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        ActivityCamera screen = CameraScreen.start(null).get();
        click(screen.findViewById(R.id.btn_studio));
        View shutter = screen.findViewById(R.id.btn_video_shutter);
        click(shutter);
        assertTrue(screen.videoRecorder.isRecording());

        // While recording, neither a swipe nor the panel button has any effect: the filter stays
        // Original and the panel stays closed.
        touch(screen.glView, 500, 100, 400);
        tap(screen.findViewById(R.id.lowerlMenu));
        assertEquals("Original", current());
        assertFalse(screen.isOverlayVisible());

        // The second shutter click pauses the recording, after which the panel opens and selecting
        // position 2 gives Sepia.
        click(shutter);
        tap(screen.findViewById(R.id.lowerlMenu));
        press(screen, 2, false);
        assertEquals("Sepia", current());
        screen.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isOverlayVisible());
    }

    @Test
    public void theFilterTestPanelRebuildsTheController() {
        ActivityCamera screen = CameraScreen.start(null).get();
        FilterController before = FilterController.getInstance(screen);
        // Showing frag_filter_test and clicking its second button must register a new controller,
        // and a swipe on the preview still changes the filter through it, from Original to Mono.
        screen.showFragment("frag_filter_test", false);
        screen.findViewById(R.id.filterTestButton2).performClick();

        assertNotSame(before, FilterController.getInstance(screen));
        touch(screen.glView, 500, 100, 400);
        assertEquals("Mono", screen.titleText.getText().toString());
    }
}
