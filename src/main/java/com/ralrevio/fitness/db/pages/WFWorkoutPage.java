/*
 * Represents one built-in workout page stored as a row of the StaticWorkoutPages table, whose only
 * own column is the page type. The nested enum ties each type to its name, description and preview
 * icon resource ids, and the page's getters forward to it. getPagesForConfiguration reads the link
 * rows for one page configuration, puts them in index order and reloads each linked page through
 * its DAO, so callers get filled pages in display order.
 */
package com.ralrevio.fitness.db.pages;

import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.DatabaseManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "StaticWorkoutPages")
public class WFWorkoutPage extends WorkoutPageBase {
	/**
	 * Each constant holds three Android resource ids, fixed at construction, which WFWorkoutPage's
	 * getters return unchanged.
	 */
	public static enum WFWorkoutPageType {
		BIKE_POWER(R.string.workout_page_bike_power_name, R.string.workout_page_bike_power_description, R.drawable.preview_workout_bike_power),
		BURN_BURST(R.string.workout_page_burn_burst_detail_name, R.string.workout_page_burn_burst_detail_description, R.drawable.preview_workout_burnburst),
		DETAILED(R.string.workout_page_detailed_name, R.string.workout_page_detailed_description, R.drawable.preview_workout_detailed),
		ELEVATION(R.string.workout_page_elevation_name, R.string.workout_page_elevation_description, R.drawable.preview_workout_elevation),
		HEART_RATE(R.string.workout_page_heart_rate_name, R.string.workout_page_heart_rate_description, R.drawable.preview_workout_heartrate),
		KICKR(R.string.workout_page_kickr_name, R.string.workout_page_kickr_description, R.drawable.preview_kickr),
		MAP(R.string.workout_page_simple_map_name, R.string.workout_page_simple_map_description, R.drawable.preview_map),
		MEDIUM(R.string.workout_page_medium_name, R.string.workout_page_medium_description, R.drawable.preview_workout_medium),
		NIKE_FUEL(R.string.workout_page_nikefuel_detail_name, R.string.workout_page_nikefuel_detail_description, R.drawable.preview_workout_nikefuel),
		RUNNING_SMOOTHNESS(R.string.workout_page_running_smoothness_name, R.string.workout_page_running_smoothness_description, R.drawable.preview_workout_smoothness),
		RUNNING_SMOOTHNESS_DETAIL(R.string.workout_page_running_smoothness_detail_name, R.string.workout_page_running_smoothness_detail_description, R.drawable.preview_workout_runmotion),
		SIMPLE(R.string.workout_page_simple_name, R.string.workout_page_simple_description, R.drawable.preview_workout_simple),
		SIMPLE_POWER(R.string.workout_page_simple_power_name, R.string.workout_page_simple_power_description, R.drawable.preview_workout_bike_power_simple)
		;

		private final int nameRes;
		private final int descriptionRes;
		private final int iconRes;

		private WFWorkoutPageType(int nameRes, int descRes, int iconRes) {
			this.nameRes = nameRes;
			this.descriptionRes = descRes;
			this.iconRes = iconRes;
		}

		public int getDescriptionRes() {
			return descriptionRes;
		}
		public int getNameRes() {
			return nameRes;
		}
		public int getIconRes() {
			return iconRes;
		}
	}



	public static final String PAGE_TYPE_COLUMN = "PageType";

	/**
	 * With no persister set on the annotation, ORMLite stores the enum by its constant name, so
	 * renaming or removing a constant leaves existing rows holding a value that no longer matches.
	 */
	@DatabaseField(columnName = PAGE_TYPE_COLUMN)
	@NonNull
	private WFWorkoutPageType pageType;

	public WFWorkoutPage() {
		// No-arg constructor required by ORMLite
	}
	/**
	 * The getters below dereference pageType, so a page built with the no-arg constructor needs
	 * ORMLite to fill this column before getIconRes, getNameRes or getDescriptionRes is called.
	 */
	public WFWorkoutPage(@NonNull WFWorkoutPageType pageType) {
		this.pageType = pageType;
	}

	@NonNull
	public WFWorkoutPageType getPageType() {
		return pageType;
	}

	@Override
	public String toString() {
		// id is inherited from WorkoutPageBase; a page with id 3 and type MAP prints as
		// WFWorkoutPage [3 MAP].
		return "WFWorkoutPage ["+ id + " " + pageType + "]";
	}

	public static WFWorkoutPage getById(int id) {
		return DatabaseManager.getInstance().getWorkoutPage(id);
	}

	@Override
	public int getIconRes() {
		return pageType.getIconRes();
	}

	public int getNameRes() {
		return pageType.getNameRes();
	}

	public int getDescriptionRes() {
		return pageType.getDescriptionRes();
	}


	@NonNull
	public static List<WFWorkoutPage> getPagesForConfiguration(@NonNull PageConfiguration configuration) {
		try {
			Dao<PageConfigPageLink, Integer> ppDoa = DatabaseManager.getInstance().getDao(PageConfigPageLink.class);
			Dao<WFWorkoutPage, Integer> wfpDoa = DatabaseManager.getInstance().getDao(WFWorkoutPage.class);

			// Only PageID and PageIndex are read from each link, which is all the loop below
			// needs.
			QueryBuilder<PageConfigPageLink, Integer> query = ppDoa.queryBuilder();
			query.selectColumns("PageID", "PageIndex");
			query.where().eq("PageConfigurationID", configuration);
			query.orderBy("PageIndex", true);

			List<PageConfigPageLink> lst = query.query();
			// Sorts again in memory by ascending index, so links with indexes 2, 0, 1 come out as
			// 0, 1, 2; a negative difference puts lhs first.
			Collections.sort(lst, new Comparator<PageConfigPageLink>() {

				@Override
				public int compare(PageConfigPageLink lhs, PageConfigPageLink rhs) {
					return lhs.getIndex() - rhs.getIndex();
				}
			});
			List<WFWorkoutPage> wfpList = new ArrayList<WFWorkoutPage>();

			for (PageConfigPageLink ppLink : lst) {
				WFWorkoutPage wfp = ppLink.getPage();
				// refresh re-reads the page's row by its id, filling pageType and its other
				// columns, so the returned page does not depend on what the link query loaded.
				wfpDoa.refresh(wfp);
				wfpList.add(wfp);
			}

			return wfpList;
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<WFWorkoutPage>();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<WFWorkoutPage>();
		}
	}
}
