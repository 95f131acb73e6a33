package com.b360.android.filter.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.b360.android.engine.filter.BaseFilter;
import com.b360.android.engine.filter.FilterChain;
import com.b360.android.engine.filter.FilterShader;
import com.b360.android.engine.filter.ShaderProgram;
import com.b360.android.filter.manager.action.FilterNavigator;
import com.b360.android.filter.model.FilterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The filter catalogue (assets/filters.json) in its categories, 0 classic, 1 selfie, 2 unique and
 * -2 the favourites; the current filter, stepping to the next or previous one of its category,
 * and the listeners told of each change with the program to draw. The current filter of each
 * category and the favourites are kept in the default shared preferences.
 */
public class FilterManager {
    private static final String TAG = "FilterManager";
    public static final int CATEGORY_FAVORITES = -2;
    private static final String CATALOGUE = "filters.json";
    private static final String PREF_CATEGORY = "BEAUTY_FILTER_CATE_MODE";
    private static final String[] PREF_LAST = {"lastBeautyFilterNameClassic", "lastBeautyFilterNameSelfie", "lastBeautyFilterNameUnique"};
    private static final String PREF_FAVORITES = "favoriteFilters";

    public interface FilterChangeListener {
        void onRenderRequest();

        void onFilterChanged(ShaderProgram shader, FilterItem item, boolean clearCache);
    }

    public interface ReadyCallback {
        void onReady();
    }

    public interface MoveListener {
        void onMove(FilterNavigator.MoveType type, int position, int direction, boolean isAutoSelect);
    }

    /** NONE at rest, START while a selection begins, SWIPE while a swipe changes the filter. */
    public enum FilterState {NONE, START, SWIPE}

    public enum Event {SHOT}

    protected final Context context;
    private final List<FilterItem> catalogue = new ArrayList<>();
    private final ArrayList<FilterItem> favorites = new ArrayList<>();
    private final List<FilterChangeListener> listeners = new CopyOnWriteArrayList<>();
    private MoveListener moveListener;
    private FilterItem current;
    private int categoryId;
    private FilterState state = FilterState.NONE;
    protected ShaderProgram program;

    protected FilterManager(Context context) {
        this.context = context;
        loadCatalogue();
        reloadConfig();
    }

    private void loadCatalogue() {
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray items = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String name = item.getString("name");
                catalogue.add(new FilterItem(item.getInt("id"), name, item.optString("display", name),
                        item.getInt("category"), Color.parseColor(item.getString("color")),
                        (float) item.optDouble("level", 1.0), item.optBoolean("default"), item.optBoolean("enabled", true),
                        drawable(item.optString("thumb")), drawable(item.optString("badge"))));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "filter catalogue", e);
        }
    }

    private int drawable(String name) {
        return name.isEmpty() ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Reads the favourites and the last filter of the last category back from the preferences. */
    public void reloadConfig() {
        SharedPreferences prefs = prefs();
        favorites.clear();
        String saved = "," + prefs.getString(PREF_FAVORITES, "") + ",";
        for (FilterItem item : catalogue) {
            item.setFavorite(saved.contains("," + item.getFilterId() + ","));
            if (item.isFavorite()) {
                favorites.add(item);
            }
        }
        categoryId = prefs.getInt(PREF_CATEGORY, 0);
        List<FilterItem> filters = getFilters(categoryId);
        if (filters.isEmpty()) {
            categoryId = 0;
            filters = getFilters(0);
        }
        String last = categoryId >= 0 && categoryId < PREF_LAST.length ? prefs.getString(PREF_LAST[categoryId], null) : null;
        current = filters.isEmpty() ? null : filters.get(0);
        for (FilterItem item : filters) {
            if (item.getName().equals(last)) {
                current = item;
            }
        }
    }

    /** The filters of a category, or the favourites for -2. */
    public ArrayList<FilterItem> getFilters(int categoryId) {
        if (categoryId == CATEGORY_FAVORITES) {
            return new ArrayList<>(favorites);
        }
        ArrayList<FilterItem> filters = new ArrayList<>();
        for (FilterItem item : catalogue) {
            if (item.getCategoryMode() == categoryId) {
                filters.add(item);
            }
        }
        return filters;
    }

    /** The filters of the current category. */
    public ArrayList<FilterItem> getFilters() {
        return getFilters(categoryId);
    }

    public Integer getSelectedCategoryId() {
        return categoryId;
    }

    public FilterItem getCurrentFilter() {
        return current;
    }

    public boolean hasFilter(Integer filterId) {
        for (FilterItem item : catalogue) {
            if (filterId != null && item.getFilterId() == filterId) {
                return true;
            }
        }
        return false;
    }

    /** Makes the item current in its own category, showing its name. */
    public void setFilter(FilterItem item) {
        current = item;
        categoryId = item.getCategoryMode();
        notifyFilterChanged(false);
    }

    public void selectNext(boolean showName) {
        move(1, showName);
    }

    public void selectPrevious(boolean showName) {
        move(-1, showName);
    }

    private void move(int direction, boolean showName) {
        List<FilterItem> filters = getFilters();
        int index = FilterNavigator.move(filters.indexOf(current), filters.size(), direction);
        if (index < 0) {
            return;
        }
        current = filters.get(index);
        notifyFilterChanged(!showName);
        if (moveListener != null) {
            FilterNavigator.MoveType type = categoryId == CATEGORY_FAVORITES
                    ? FilterNavigator.MoveType.MoveCategory : FilterNavigator.MoveType.MoveFilter;
            moveListener.onMove(type, index, direction, direction > 0);
        }
    }

    public void addFavorite(FilterItem item) {
        if (!favorites.contains(item)) {
            item.setFavorite(true);
            favorites.add(item);
            saveFavorites();
        }
    }

    public void removeFavorite(FilterItem item) {
        item.setFavorite(false);
        favorites.remove(item);
        saveFavorites();
    }

    private void saveFavorites() {
        StringBuilder ids = new StringBuilder();
        for (FilterItem item : favorites) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.getFilterId());
        }
        prefs().edit().putString(PREF_FAVORITES, ids.toString()).apply();
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void setListener(FilterChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FilterChangeListener listener) {
        listeners.remove(listener);
    }

    public FilterState getState() {
        return state;
    }

    public void setFilterState(FilterState state) {
        this.state = state;
    }

    /** A finished swipe returns the state to NONE. */
    public void updateState() {
        if (state == FilterState.SWIPE) {
            state = FilterState.NONE;
        }
    }

    /** A shot asks for the frame to be drawn with the current filter. */
    public void onEvent(Event event) {
        if (event == Event.SHOT) {
            notifyRender();
        }
    }

    /** The catalogue is read when the manager is made, so the callback runs at once. */
    public void setReadyCallback(ReadyCallback callback) {
        if (callback != null) {
            callback.onReady();
        }
    }

    /** Tells the listeners the current program again; render asks them to draw too. */
    public void refresh(boolean render, boolean clearCache) {
        notifyFilterChanged(clearCache);
        if (render) {
            notifyRender();
        }
    }

    /** Frees the program's passes, saving the current filter first if asked, and drops the listeners if asked. */
    public void release(boolean saveState, boolean clearListeners) {
        if (saveState && current != null) {
            SharedPreferences.Editor editor = prefs().edit().putInt(PREF_CATEGORY, categoryId);
            if (categoryId >= 0 && categoryId < PREF_LAST.length) {
                editor.putString(PREF_LAST[categoryId], current.getName());
            }
            editor.apply();
        }
        if (program != null) {
            program.getChain().release();
            program = null;
        }
        if (clearListeners) {
            listeners.clear();
        }
    }

    /** The passes and values for an item; the catalogue holds no shaders, so its pass draws the picture as it is. */
    protected ShaderProgram buildProgram(FilterItem item) {
        BaseFilter pass = new BaseFilter();
        return new ShaderProgram(new FilterChain(pass), new FilterShader(item == null ? null : item.getName(),
                item == null ? 0f : item.getLevel(), 50, false));
    }

    protected void notifyFilterChanged(boolean clearCache) {
        program = buildProgram(current).setCategory(current == null ? null : current.getCategoryMode());
        for (FilterChangeListener listener : listeners) {
            listener.onFilterChanged(program, current, clearCache);
        }
    }

    protected void notifyRender() {
        for (FilterChangeListener listener : listeners) {
            listener.onRenderRequest();
        }
    }
}
