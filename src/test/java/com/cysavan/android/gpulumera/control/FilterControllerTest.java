/*
 * Tests the per-application FilterController singleton: stepping through a four-filter category
 * with next and previous, brightness, deactivation, beauty passes in the shader chain, and saved
 * favourites. The listener logs each callback into heard and keeps the last ShaderProgram, adding
 * " shown" to a filter name when clearCache is false. forget unregisters the controller after each
 * test, so the next getInstance builds a fresh one.
 */
package com.cysavan.android.gpulumera.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterControllerTest {
    private final List<String> heard = new ArrayList<>();
    private ShaderProgram lastProgram;

    /**
     * Logs "render" for render requests and the filter name for changes, so one string shows the
     * order of callbacks.
     */
    private final FilterManager.FilterChangeListener listener = new FilterManager.FilterChangeListener() {
        @Override
        public void onRenderRequest() {
            heard.add("render");
        }

        @Override
        public void onFilterChanged(ShaderProgram shader, FilterItem item, boolean clearCache) {
            lastProgram = shader;
            heard.add(item.getName() + (clearCache ? "" : " shown"));
        }
    };

    @After
    public void forget() {
        FilterController.unregister(RuntimeEnvironment.getApplication());
    }

    @Test
    public void nextAndPreviousStepThroughTheCategoryAndTellTheListener() {
        FilterController controller = FilterController.getInstance(RuntimeEnvironment.getApplication());
        controller.setListener(listener);
        assertEquals("Original", controller.getCurrentFilter().getName());
        assertEquals(4, controller.getFilters().size());

        // Starting from Original at index 0, next goes to Mono, previous returns to Original, and
        // previous again wraps to Vintage at index 3.
        controller.selectNext(true);
        controller.selectPrevious(true);
        controller.selectPrevious(true);
        assertEquals("[Mono shown, Original shown, Vintage shown]", heard.toString());
        assertEquals("Vintage", lastProgram.getParams().name);
        assertSame(controller.getCurrentFilter(), controller.getFilters().get(3));

        // The brightness goes into the current program's params, read here through lastProgram.
        controller.setBrightness(70);
        assertEquals(70, lastProgram.getParams().brightness);
        // While inactive, selectNext keeps Vintage selected, and the last callback is a render
        // request instead of a filter change.
        controller.setActive(false);
        controller.selectNext(true);
        assertEquals("Vintage", controller.getCurrentFilter().getName());
        assertEquals("render", heard.get(heard.size() - 1));
    }

    @Test
    public void beautyPassesJoinTheProgramUntilDisabledAndFavouritesAreKept() {
        FilterController controller = FilterController.getInstance(RuntimeEnvironment.getApplication());
        controller.setListener(listener);
        BeautyFilter beauty = new BeautyFilter();
        controller.setBeautyFilter(beauty);
        // Setting an enabled beauty filter puts three passes in the program's chain. After
        // disabling it, refresh(false, true) sends a program with an empty chain.
        assertEquals(3, lastProgram.getChain().getFilters().size());
        beauty.setEnabled(false);
        controller.refresh(false, true);
        assertTrue(lastProgram.getChain().getFilters().isEmpty());

        FilterItem sepia = controller.getFilters().get(2);
        controller.addFavorite(sepia);
        // Unregistering and calling getInstance again builds a new controller, yet sepia is still
        // the first favourite, so favourites outlive the instance.
        FilterController.unregister(RuntimeEnvironment.getApplication());
        FilterController again = FilterController.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(sepia, again.getFilters(FilterManager.CATEGORY_FAVORITES).get(0));
        assertTrue(again.getFilters(0).get(2).isFavorite());
        // Removing the favourite clears the flag on the same filter in category 0.
        again.removeFavorite(again.getFilters(0).get(2));
        assertFalse(again.getFilters(0).get(2).isFavorite());
    }
}
