package com.b360.android.filter.model;

/**
 * One filter of the catalogue: its id and names, category (0 classic, 1 selfie, 2 unique), the
 * colour it is shown in, its level (0..1), whether it is the plain original and whether it
 * changes the picture at all, its art and whether the user keeps it among the favourites.
 */
public class FilterItem {
    private final int filterId;
    private final String name;
    private final String displayName;
    private final int categoryMode;
    private final int color;
    private final boolean isDefault;
    private final boolean enabled;
    private final int thumbnailResId;
    private final int badgeResId;
    private float level;
    private boolean favorite;

    public FilterItem(int filterId, String name, String displayName, int categoryMode, int color, float level,
                      boolean isDefault, boolean enabled, int thumbnailResId, int badgeResId) {
        this.filterId = filterId;
        this.name = name;
        this.displayName = displayName;
        this.categoryMode = categoryMode;
        this.color = color;
        this.level = level;
        this.isDefault = isDefault;
        this.enabled = enabled;
        this.thumbnailResId = thumbnailResId;
        this.badgeResId = badgeResId;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCategoryMode() {
        return categoryMode;
    }

    public int getColor() {
        return color;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public boolean hasBadge() {
        return badgeResId != 0;
    }

    public int getBadgeResId() {
        return badgeResId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FilterItem && ((FilterItem) other).filterId == filterId;
    }

    @Override
    public int hashCode() {
        return filterId;
    }
}
