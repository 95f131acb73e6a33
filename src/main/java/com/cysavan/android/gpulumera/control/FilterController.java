package com.cysavan.android.gpulumera.control;

import android.content.Context;

import com.b360.android.engine.filter.BaseFilter;
import com.b360.android.engine.filter.FilterChain;
import com.b360.android.engine.filter.FilterShader;
import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.filter.manager.FilterManager;
import com.b360.android.filter.model.BeautyFilter;
import com.b360.android.filter.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's filters: the catalogue and current filter of FilterManager, drawn after
 * the beauty pass, with the brightness and square crop of the screen. One per process.
 */
public class FilterController extends FilterManager {
    private static FilterController instance;

    private BeautyFilter beautyFilter;
    private int brightness = 50;
    private boolean square;
    private boolean enabled = true;
    private boolean active = true;
    private boolean panelOpen;

    private FilterController(Context context) {
        super(context);
    }

    public static synchronized FilterController getInstance(Context context) {
        if (instance == null) {
            instance = new FilterController(context.getApplicationContext());
        }
        return instance;
    }

    /** Forgets the instance; the next getInstance makes a new one. */
    public static synchronized void unregister(Context context) {
        instance = null;
    }

    public void setBeautyFilter(BeautyFilter beautyFilter) {
        this.beautyFilter = beautyFilter;
        notifyFilterChanged(true);
    }

    /** With filters disabled only the beauty pass is drawn. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyFilterChanged(true);
    }

    /** While inactive, next and previous leave the filter as it is. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** While the filter panel is open it shows the selection, so a change shows no name. */
    public void setPanelOpen(boolean panelOpen) {
        this.panelOpen = panelOpen;
    }

    @Override
    public void selectNext(boolean showName) {
        if (active) {
            super.selectNext(showName && !panelOpen);
        }
    }

    @Override
    public void selectPrevious(boolean showName) {
        if (active) {
            super.selectPrevious(showName && !panelOpen);
        }
    }

    /** The level (0..1) of the current filter. */
    public void setLevel(float level) {
        FilterItem item = getCurrentFilter();
        if (item != null) {
            item.setLevel(level);
            update();
        }
    }

    public float getFilterValue() {
        FilterItem item = getCurrentFilter();
        return item != null ? item.getLevel() : 0f;
    }

    /** The brightness slider's progress, 0..100 with 50 unchanged. */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        update();
    }

    public void setSquare(boolean square) {
        this.square = square;
        update();
    }

    private void update() {
        if (program != null) {
            FilterShader params = program.getParams();
            FilterItem item = getCurrentFilter();
            params.level = item != null ? item.getLevel() : 0f;
            params.brightness = brightness;
            params.square = square;
        }
        notifyRender();
    }

    @Override
    protected ShaderProgram buildProgram(FilterItem item) {
        List<BaseFilter> passes = new ArrayList<>();
        if (beautyFilter != null) {
            passes.addAll(beautyFilter.getFilters());
        }
        if (enabled && item != null && !item.isDefault()) {
            passes.add(new BaseFilter());
        }
        FilterChain chain = new FilterChain(passes.toArray(new BaseFilter[0]));
        return new ShaderProgram(chain, new FilterShader(item != null ? item.getName() : null,
                item != null ? item.getLevel() : 0f, brightness, square));
    }
}
