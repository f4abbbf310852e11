/*
 * A row relating one page to one page configuration at an index. WFWorkoutPageCfg.addPageAfter
 * reads these rows, renumbers them and creates new ones, using findByConfigAndPage to locate the
 * page to insert after. queryAll returns every mapping and deletes, as it goes, those whose
 * configuration reads as null. The foreign fields are auto-refreshed, so a loaded mapping carries
 * its page and configuration objects.
 */
package com.ralrevio.fitness.db.pages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.db.DatabaseHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Relates {@link WFWorkoutPage}s with a {@link WFWorkoutPageCfg}.
 */
@DatabaseTable(tableName = "WorkoutPageMapping")
public class WFWorkoutPageMapping implements Cloneable {

    private static final String TAG = "WFWorkoutPageMapping";

    public static final String COLUMN_ID = "_ID";
    public static final String COLUMN_PAGE_INDEX = "PageIndex";
    public static final String COLUMN_PAGE_CONFIGURATION_ID = "PageConfigurationID";
    public static final String COLUMN_PAGE_ID = "PageID";

    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    private int mId;

    @DatabaseField(columnName = COLUMN_PAGE_INDEX)
    private int mPageIndex;

    /**
     * With foreignAutoRefresh, OrmLite loads the referenced row when the mapping is read, not only
     * its id.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_PAGE_CONFIGURATION_ID, foreignAutoRefresh = true)
    private WFWorkoutPageCfg mPageConfiguration;

    @DatabaseField(foreign = true, columnName = COLUMN_PAGE_ID, foreignAutoRefresh = true)
    private WFWorkoutPage mPage;

    public WFWorkoutPageMapping() {
    }

    /**
     * The new mapping has id 0 and no row until it is saved or passed to create.
     */
    public WFWorkoutPageMapping(WFWorkoutPageCfg pageConfiguration, WFWorkoutPage page, int index) {
        mPageConfiguration = pageConfiguration;
        mPage = page;
        mPageIndex = index;
    }

    public void save() {
        DatabaseHolder.getInstance().save(this);
    }

    public void delete() {
        DatabaseHolder.getInstance().delete(this);
    }

    /**
     * Find the page mapping for the passed in page configuration and page if it exists.
     *
     * @return {@link WFWorkoutPageMapping} or <code>null</code> if the mapping does not exist
     */
    @Nullable
    public static WFWorkoutPageMapping findByConfigAndPage(@NonNull WFWorkoutPageCfg config, @NonNull WFWorkoutPage page) {
        try {
            DatabaseHolder db = DatabaseHolder.getInstance();
            Dao<WFWorkoutPageMapping, Object> dao = db.getDao(WFWorkoutPageMapping.class);

            QueryBuilder<WFWorkoutPageMapping, Object> qb = dao.queryBuilder();
            // OrmLite compares the foreign columns with the ids of the passed objects, so both
            // must already have rows.
            qb.where()
                    .eq(COLUMN_PAGE_CONFIGURATION_ID, config)
                    .and()
                    .eq(COLUMN_PAGE_ID, page);
            // If the same page is mapped more than once in a configuration, the lowest index wins.
            qb.orderBy(COLUMN_PAGE_INDEX, true);

            // Returns null when no row matches.
            return qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<WFWorkoutPageMapping> queryAll() {

        List<WFWorkoutPageMapping> result = new ArrayList<>();

        List<WFWorkoutPageMapping> mappings = DatabaseHolder.getInstance().queryAllPageMappings();

        for (WFWorkoutPageMapping mapping : mappings) {
            // A mapping whose configuration reads as null is treated as dead and removed.
            boolean invalid = (mapping.getPageConfiguration() == null);

            if (invalid) {
                Logger.warn(TAG, "queryAll dead mapping found with no page config", mapping);
                // The row is deleted during the query, so calling queryAll changes the table.
                mapping.delete();
            } else {
                result.add(mapping);
            }
        }

        return result;
    }

    public WFWorkoutPage getPage() {
        return mPage;
    }

    public WFWorkoutPageCfg getPageConfiguration() {
        return mPageConfiguration;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageConfiguration(WFWorkoutPageCfg config) {
        mPageConfiguration = config;
    }

    public void setPageIndex(int index) {
        mPageIndex = index;
    }

    @Override
    public String toString() {
        return "WFWorkoutPageMapping [" + mId + " index=" + mPageIndex + " " + mPageConfiguration + " " + mPage + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
