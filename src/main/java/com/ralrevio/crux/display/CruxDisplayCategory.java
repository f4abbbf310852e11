/*
 * Holds display category codes and static lookups into native tables. For a given profile, workout
 * type, sport, device type and device software, it returns the top-level categories, the
 * subcategories of one category, the definition types within a category, or a category's display
 * name. getCategoriesAndSubCategories combines the first two lookups into one flat list. Nothing
 * is cached, so every call goes to native code.
 */
package com.ralrevio.crux.display;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CruxDisplayCategory {

    public static final int SPEED = 0;
    public static final int DISTANCE = 1;
    public static final int MAP = 2;
    public static final int TIME = 3;
    public static final int CLIMBING = 4;
    public static final int WEATHER = 5;
    public static final int CADENCE = 6;
    public static final int HEART_RATE = 7;
    public static final int CALORIES = 8;
    public static final int POWER = 9;
    public static final int TARGET = 10;
    public static final int KICKR = 11;
    public static final int GEAR_SELECTION = 12;
    public static final int MUSCLE_OXYGEN = 13;
    public static final int BATTERY = 14;
    public static final int WORKOUT = 15;
    public static final int STRAVA = 16;
    public static final int PLANNED_WORKOUTS = 17;
    public static final int TYRE_PRESSURE = 18;
    public static final int POWER_GENERAL = 19;
    public static final int POWER_BALANCE = 20;
    public static final int POWER_AVG_OVER_TIME = 21;
    public static final int POWER_MAX_OVER_TIME = 22;
    public static final int POWER_TORQUE = 23;
    public static final int POWER_ZONES = 24;
    public static final int POWER_FTP = 25;
    public static final int POWER_PEDALING = 26;
    public static final int SWIMMING = 27;
    public static final int LEV = 28;
    public static final int MULTISPORT = 29;
    public static final int RUN_DYNAMICS = 30;
    public static final int RUN_POWER_DYNAMICS = 31;
    /**
     * Code 32 is not defined; the codes jump from 31 to 33.
     */
    public static final int CLIMBING_GENERAL = 33;
    public static final int CLIMBING_SUMMIT = 34;
    public static final int BODY_TEMP = 35;
    public static final int WIND = 36;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxDisplayCategoryEnum {
    }

    /**
     * The public parameter order puts sportId third, but the native call takes it last, after the
     * device type and software, so this method reorders the arguments.
     */
    public static int[] getCategories(int appProfileType, int workoutType, int sportId, int boltType, int boltSW) {
		return get_categories(appProfileType, workoutType, boltType, boltSW, sportId);
	}

	public static int[] getSubCategories(@CruxDisplayCategoryEnum int category, int appProfileType, int workoutType, int sportId, int boltType, int boltSW) {
		return get_sub_categories(category, appProfileType, workoutType, boltType, boltSW, sportId);
	}

    /**
     * Unlike getCategories and getSubCategories, this method already takes sportId last, matching
     * the native order, so callers switching between these methods must watch the argument order.
     */
    public static int[] getCategoryDefnTypes(@CruxDisplayCategoryEnum int category, int appProfileType, int workoutType, int boltType, int boltSW, int sportId) {
        return get_defn_types(category, appProfileType, workoutType, boltType, boltSW, sportId);
    }

    public static String getCategoryName(@CruxDisplayCategoryEnum int category, int appProfileType) {
        return get_category_name(category, appProfileType);
    }

	/**
	 * Each category is followed directly by its own subcategories; for example, categories [0, 9],
	 * where 9 has subcategories [19, 20] and 0 has none, give [0, 9, 19, 20]. A null category
	 * array yields an empty list, a null subcategory array is skipped, and duplicates are kept.
	 */
	public static List<Integer> getCategoriesAndSubCategories(int appProfileType, int workoutType, int sportId, int boltType, int boltSW) {
		List<Integer> categories = new ArrayList<>();
		int[] appProfileCategories = getCategories(appProfileType, workoutType, sportId, boltType, boltSW);
		if (appProfileCategories == null) {
			return categories;
		}

		for (int category : appProfileCategories) {
			categories.add(category);

			int[] subCategories = getSubCategories(category, appProfileType, workoutType, sportId, boltType, boltSW);
			if (subCategories != null) {
				for (int subCategory : subCategories) {
					categories.add(subCategory);
				}
			}
		}

		return categories;
	}

    private static native int[] get_categories(int cCruxAppProfileType, int cCruxWorkoutType, int cProductType, int cSW, int cSportId);

    private static native String get_category_name(@CruxDisplayCategoryEnum int cCruxDisplayCategory, int cCruxAppProfileType);

    private static native int[] get_sub_categories(@CruxDisplayCategoryEnum int cCruxDisplayCategory, int cCruxAppProfileType, int cCruxWorkoutType, int cProductType, int cSW, int cSportId);

    private static native int[] get_defn_types(@CruxDisplayCategoryEnum int cCruxDisplayCategory, int cCruxAppProfileType, int cCruxWorkoutType, int cProductType, int cSW, int cSportId);

}
