package com.ralrevio.fitness.db.pages;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.fitness.db.DatabaseHolder;

import java.util.List;

import model.NamedItem;
import model.Relations;

/**
 * Represents a collection of {@link WFWorkoutPage}s, a page configuration.
 */
@DatabaseTable(tableName = "PageConfiguration")
public class WFWorkoutPageCfg implements NamedItem, Cloneable {

    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_START_PAGE_INDEX = "StartPageIndex";
    public static final String EXTRA_PAGE_CONFIGURATION_ID = "com.ralrevio.fitness.extra.PAGE_CONFIGURATION_ID";

    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    private int mId;

    @DatabaseField(columnName = COLUMN_NAME)
    private String mName;

    @DatabaseField(columnName = COLUMN_START_PAGE_INDEX)
    private int mStartPageIndex = 0;

    public WFWorkoutPageCfg() {
    }

    public WFWorkoutPageCfg(String name) {
        this(name, 0);
    }

    public WFWorkoutPageCfg(String name, int startPageIndex) {
        mName = name;
        mStartPageIndex = startPageIndex;
    }

    /**
     * Equality and hash use mId only. Configs not yet saved share mId 0 and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WFWorkoutPageCfg)) {
            return false;
        }
        final WFWorkoutPageCfg rhs = (WFWorkoutPageCfg) obj;

        return mId == rhs.mId;
    }

    @Override
    public int getId() {
        return mId;
    }

    @NonNull
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(@NonNull String name) {
        mName = name;
    }

    public int getStartPageIndex() {
        return mStartPageIndex;
    }

    public void setStartPageIndex(int startPageIndex) {
        mStartPageIndex = startPageIndex;
    }

    public void save() {
        DatabaseHolder.getInstance().save(this);
    }

    public void delete() {
        DatabaseHolder.getInstance().deletePageCfg(this);
    }

    /**
     * Inserts page into this config after afterPage's index i. If afterPage has no mapping in this
     * config, the page is inserted at index 0.
     */
    public void addPageAfter(@NonNull WFWorkoutPage page, @NonNull WFWorkoutPage afterPage) {

        // Query mapping list
        List<WFWorkoutPageMapping> pageMappings = Relations.queryMappings(this);

        // Find where to insert new page
        WFWorkoutPageMapping afterPageMapping = WFWorkoutPageMapping.findByConfigAndPage(this, afterPage);
        // Example: afterPage at index 2 gives i = 2 and newPageIndex = 3.
        int i = (afterPageMapping != null) ? afterPageMapping.getPageIndex() : 0;
        int newPageIndex = (afterPageMapping != null) ? i + 1 : 0;

        // Move mappings at or after newPageIndex up by one
        for (WFWorkoutPageMapping pageMapping : pageMappings) {
            int currentPageIndex = pageMapping.getPageIndex();
            // The mapping of afterPage itself has index i, so it is not moved here.
            if (currentPageIndex >= newPageIndex) {
                pageMapping.setPageIndex(currentPageIndex + 1);
                DatabaseHolder.getInstance().update(pageMapping);
            }
        }

        // Create Mapping for new page at newPageIndex
        WFWorkoutPageMapping newPageMapping = new WFWorkoutPageMapping(this, page, newPageIndex);
        // This is created after the loop, so the new mapping is not in pageMappings and keeps
        // index newPageIndex.
        DatabaseHolder.getInstance().create(newPageMapping);
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * This is a shallow copy that keeps mId, so the clone equals and hashes like the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
