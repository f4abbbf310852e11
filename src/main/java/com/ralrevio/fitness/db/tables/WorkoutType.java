/*
 * Enumerates the workout kinds the app supports and attaches to each a label string resource, an
 * icon drawable resource and a WFProfile.WorkoutTypeGroup, all fixed when the constant is built.
 * getTypeCode maps each constant to a hand-assigned integer that does not depend on declaration
 * order. isCycling, isOutdoor and isOnFoot classify constants through their own switch lists,
 * separately from the stored group. tintIcon and getLocalizedName turn the stored resource ids
 * into a drawable or a string, using a Context the caller supplies.
 */
package com.ralrevio.fitness.db.tables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.ralrevio.fitness.R;
import com.ralrevio.common.log.Logger2;

/**
 * Each constant passes, in order, its label string id, its icon drawable id and its group. The
 * group is only stored and returned by getGroup; the classification methods below keep their own
 * lists and never read it.
 */
public enum WorkoutType {

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// Ensure new types are added to the correct WorkoutTypeGroup
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	BIKING
	(R.string.workout_type_cycling, R.drawable.ic_workout_biking, WFProfile.WorkoutTypeGroup.CYCLING),
	BIKING_INDOOR
	(R.string.workout_type_cycling_indoor, R.drawable.ic_workout_indoorcycling, WFProfile.WorkoutTypeGroup.CYCLING),
	RUNNING
	(R.string.workout_type_running, R.drawable.ic_workout_running, WFProfile.WorkoutTypeGroup.RUNNING),
	RUNNING_TREADMILL
	(R.string.workout_type_running_treadmill, R.drawable.ic_workout_treadmill, WFProfile.WorkoutTypeGroup.RUNNING),
	/**
	 * Walking variants, including hiking and mountaineering further down, are placed in the
	 * RUNNING group rather than a group of their own.
	 */
	WALKING
	(R.string.workout_type_walking, R.drawable.ic_workout_walking, WFProfile.WorkoutTypeGroup.RUNNING),
    BIKING_ROAD
    (R.string.workout_type_cycling_road, R.drawable.ic_workout_roadcycling, WFProfile.WorkoutTypeGroup.CYCLING),
    BIKING_TRACK
    (R.string.workout_type_cycling_track, R.drawable.ic_workout_trackcycling, WFProfile.WorkoutTypeGroup.CYCLING),
    BIKING_MOUNTAIN
    (R.string.workout_type_cycling_mountain, R.drawable.ic_workout_mountainbiking, WFProfile.WorkoutTypeGroup.CYCLING),
    BIKING_CYCLO_CROSS
    (R.string.workout_type_cycling_cyclocross, R.drawable.ic_workout_cyclecross, WFProfile.WorkoutTypeGroup.CYCLING),
    /**
     * This constant is in the CYCLING group, yet isCycling returns false for it and isOnFoot
     * returns false as well, so the group and isCycling give different answers for it.
     */
    BIKING_MOTO_CYCLING
    (R.string.workout_type_cycling_motocycling, R.drawable.ic_workout_motocycling, WFProfile.WorkoutTypeGroup.CYCLING),
    BIKING_RECUMBENT
    (R.string.workout_type_cycling_recumbent, R.drawable.ic_workout_recumbentcycling, WFProfile.WorkoutTypeGroup.CYCLING),
    GYM_CARDIO_CLASS
    (R.string.workout_type_gym_cardio_class, R.drawable.ic_workout_cardioclass, WFProfile.WorkoutTypeGroup.GYM),
    GYM_STAIR_CLIMBER
    (R.string.workout_type_gym_stair_climber, R.drawable.ic_workout_stairclimber, WFProfile.WorkoutTypeGroup.GYM),
    GYM_WORKOUT
    (R.string.workout_type_gym_workout, R.drawable.ic_workout_workout, WFProfile.WorkoutTypeGroup.GYM),
    RUNNING_TRACK
    (R.string.workout_type_running_track, R.drawable.ic_workout_trackrunning, WFProfile.WorkoutTypeGroup.RUNNING),
    RUNNING_TRAIL
    (R.string.workout_type_running_trail, R.drawable.ic_workout_trailrunning, WFProfile.WorkoutTypeGroup.RUNNING),
    WALKING_HIKING
    (R.string.workout_type_walking_hiking, R.drawable.ic_workout_hiking, WFProfile.WorkoutTypeGroup.RUNNING),
    WALKING_MOUNTAINEERING
    (R.string.workout_type_walking_mountaineering, R.drawable.ic_workout_mountaineering, WFProfile.WorkoutTypeGroup.RUNNING),
    WALKING_NORDIC
    (R.string.workout_type_walking_nordic, R.drawable.ic_workout_nordicwalking, WFProfile.WorkoutTypeGroup.RUNNING),
    WALKING_SPEED
    (R.string.workout_type_walking_speed, R.drawable.ic_workout_speedwalking, WFProfile.WorkoutTypeGroup.RUNNING),
    SKATING
    (R.string.workout_type_skating, R.drawable.ic_workout_skating, WFProfile.WorkoutTypeGroup.SKATING),
    SKATING_ICE
    (R.string.workout_type_skating_ice, R.drawable.ic_workout_iceskating, WFProfile.WorkoutTypeGroup.SKATING),
    SKATING_INLINE
    (R.string.workout_type_skating_inline, R.drawable.ic_workout_inlineskating, WFProfile.WorkoutTypeGroup.SKATING),
    SKATING_LONG_BOARDING
    (R.string.workout_type_skating_long_boarding, R.drawable.ic_workout_longboarding, WFProfile.WorkoutTypeGroup.SKATING),
    SNOW_SKIING
    (R.string.workout_type_snow_skiing, R.drawable.ic_workout_skiing, WFProfile.WorkoutTypeGroup.SNOW_SPORTS),
    SNOW_SKIING_CROSS_COUNTRY
    (R.string.workout_type_snow_skiing_cross_country, R.drawable.ic_workout_crosscountryskiing, WFProfile.WorkoutTypeGroup.SNOW_SPORTS),
    SNOW_SKIING_DOWNHILL
    (R.string.workout_type_snow_skiing_downhill, R.drawable.ic_workout_downhillskiing, WFProfile.WorkoutTypeGroup.SNOW_SPORTS),
    SNOW_SNOWBOARDING
    (R.string.workout_type_snow_snowboarding, R.drawable.ic_workout_snowboarding, WFProfile.WorkoutTypeGroup.SNOW_SPORTS),
    SWIMMING
    (R.string.workout_type_swimming, R.drawable.ic_workout_swimming, WFProfile.WorkoutTypeGroup.SWIMMING),
    SWIMMING_LAP
    (R.string.workout_type_swimming_lap, R.drawable.ic_workout_lapswimming, WFProfile.WorkoutTypeGroup.SWIMMING),
    SWIMMING_OPEN_WATER
    (R.string.workout_type_swimming_open_water, R.drawable.ic_workout_openwaterswimming, WFProfile.WorkoutTypeGroup.SWIMMING),
    WATER_CANOEING
    (R.string.workout_type_water_canoeing, R.drawable.ic_workout_canoeing, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_KAYAKING
    (R.string.workout_type_water_kayaking, R.drawable.ic_workout_kayaking, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_KITE_BOARDING
    (R.string.workout_type_water_kite_boarding, R.drawable.ic_workout_kiteboarding, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_ROWING
    (R.string.workout_type_water_rowing, R.drawable.ic_workout_rowing, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_SAILING
    (R.string.workout_type_water_sailing, R.drawable.ic_workout_sailing, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_STAND_UP_PADDLE_BOARD
    (R.string.workout_type_water_stand_up_paddle_board, R.drawable.ic_workout_standuppaddleboard, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    WATER_WINDSURFING
    (R.string.workout_type_water_windsurfing, R.drawable.ic_workout_windsurfing, WFProfile.WorkoutTypeGroup.WATER_SPORTS),
    /**
     * WHEELCHAIR, GOLFING and OTHER share the OTHER group, but isOnFoot returns true only for
     * GOLFING among them.
     */
    WHEELCHAIR
    (R.string.workout_type_other_wheelchair, R.drawable.ic_workout_wheelchair, WFProfile.WorkoutTypeGroup.OTHER),
    GOLFING
    (R.string.workout_type_other_golfing, R.drawable.ic_workout_golfing, WFProfile.WorkoutTypeGroup.OTHER),
    OTHER
	(R.string.workout_type_other, R.drawable.ic_workout_other, WFProfile.WorkoutTypeGroup.OTHER);

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// Ensure new types are added to the correct WorkoutTypeGroup
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// FIELDS
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	private final int nameResId;

	/**
	 * Holds a drawable resource id. tintIcon decodes it with BitmapFactory, so tinting relies on
	 * this resource being a bitmap image that BitmapFactory can decode.
	 */
	private final int iconResId;

	@NonNull
	private WFProfile.WorkoutTypeGroup group;

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// CTORS
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	private WorkoutType(int nameResId, int iconResId, @NonNull WFProfile.WorkoutTypeGroup group) {
		this.nameResId = nameResId;
		this.iconResId = iconResId;
		this.group = group;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	// //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Decodes the icon and tints it with the given colour.
     */
    public Drawable tintIcon(@NonNull Context context, int tintColor) {
        // The bitmap is decoded again on every call, and each call returns a new drawable. Setting
        // a colour filter on one returned drawable therefore does not change any other drawable
        // made for the same icon.
        Resources resources = context.getResources();
        Bitmap src = BitmapFactory.decodeResource(resources, getIconResId());
        BitmapDrawable dst = new BitmapDrawable(resources, src);  
        // SRC_ATOP keeps the icon's alpha and replaces its colour. A fully transparent pixel stays
        // transparent, and a fully opaque pixel takes exactly tintColor, so the icon's shape
        // remains visible in the new colour.
        dst.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        return dst;
    }
    
	public int getIconResId() {
		return iconResId;
	}

	public int getNameResId() {
		return nameResId;
	}

	/**
	 * Codes are written out per constant instead of being taken from ordinal(), so reordering or
	 * inserting constants leaves them unchanged. For example, WALKING is declared fifth but
	 * returns 6. No two constants share a code, and 2 and 18 to 23 are not used by any constant. A
	 * new constant needs its own unused code here, or it falls through to the default below.
	 */
	public int getTypeCode() {
		switch (this) {
		case BIKING:
			return 0;
		case RUNNING:
			return 1;
		case WALKING:
			return 6;
		case RUNNING_TREADMILL:
			return 5;
		case BIKING_INDOOR:
			return 12;
		case WALKING_SPEED:
			return 7;
		case WALKING_NORDIC:
			return 8;
		case WALKING_HIKING:
			return 9;
		case WALKING_MOUNTAINEERING:
			return 10;
		case BIKING_RECUMBENT:
			return 14;
		case BIKING_MOUNTAIN:
			return 13;
		case BIKING_CYCLO_CROSS:
			return 11;
		case BIKING_ROAD:
			return 15;
		case BIKING_TRACK:
			return 16;
		case BIKING_MOTO_CYCLING:
			return 17;
		case RUNNING_TRACK:
			return 3;
		case RUNNING_TRAIL:
			return 4;
		case GYM_WORKOUT:
			return 42;
		case GYM_CARDIO_CLASS:
			return 43;
		case GYM_STAIR_CLIMBER:
			return 44;
		case SWIMMING:
			return 24;
		case SWIMMING_LAP:
			return 25;
		case SWIMMING_OPEN_WATER:
			return 26;
		case SNOW_SNOWBOARDING:
			return 27;
		case SNOW_SKIING:
			return 28;
		case SNOW_SKIING_DOWNHILL:
			return 29;
		case SNOW_SKIING_CROSS_COUNTRY:
			return 30;
		case SKATING:
			return 31;
		case SKATING_ICE:
			return 32;
		case SKATING_INLINE:
			return 33;
		case SKATING_LONG_BOARDING:
			return 34;
        case WATER_SAILING:
            return 35;
        case WATER_WINDSURFING:
            return 36;
        case WATER_CANOEING:
            return 37;
        case WATER_KAYAKING:
            return 38;
        case WATER_ROWING:
            return 39;
        case WATER_KITE_BOARDING:
            return 40;
        case WATER_STAND_UP_PADDLE_BOARD:
            return 41;
        case WHEELCHAIR:
            return 45;
        case GOLFING:
            return 46;
        case OTHER:
            return 47;
		// Only reached when a constant has no case above. It is reported through Logger2.unexpected
		// and then given OTHER's code 47, so it cannot be told apart from OTHER by code.
		default:
			Logger2.unexpected(new Object[]{this});
			return 47;
		}
	}

	@NonNull
	public WFProfile.WorkoutTypeGroup getGroup() {
		return group;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// CALCS
	// //////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isCycling() {
		// Every constant is listed explicitly. A constant added later but missing from both lists
		// reaches the default and throws AssertionError at runtime instead of silently getting an
		// answer. Only the seven BIKING variants other than moto cycling return true.
		switch (this) {
		case BIKING:
		case BIKING_INDOOR:
		case BIKING_ROAD:
		case BIKING_TRACK:
		case BIKING_MOUNTAIN:
		case BIKING_CYCLO_CROSS:
		case BIKING_RECUMBENT:
			return true;
		case RUNNING:
		case RUNNING_TREADMILL:
		case WALKING:
		case BIKING_MOTO_CYCLING:
		case GYM_CARDIO_CLASS:
		case GYM_STAIR_CLIMBER:
		case GYM_WORKOUT:
		case RUNNING_TRACK:
		case RUNNING_TRAIL:
		case WALKING_HIKING:
		case WALKING_MOUNTAINEERING:
		case WALKING_NORDIC:
		case WALKING_SPEED:
		case SKATING:
		case SKATING_ICE:
		case SKATING_INLINE:
		case SKATING_LONG_BOARDING:
		case SNOW_SKIING:
		case SNOW_SKIING_CROSS_COUNTRY:
		case SNOW_SKIING_DOWNHILL:
		case SNOW_SNOWBOARDING:
		case SWIMMING:
		case SWIMMING_LAP:
		case SWIMMING_OPEN_WATER:
		case WATER_CANOEING:
		case WATER_KAYAKING:
		case WATER_KITE_BOARDING:
		case WATER_ROWING:
		case WATER_SAILING:
		case WATER_STAND_UP_PADDLE_BOARD:
		case WATER_WINDSURFING:
		case WHEELCHAIR:
		case GOLFING:
		case OTHER:
			return false;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Unlike the other two classifiers, this one defaults to true. Any constant not listed,
	 * including a newly added one, counts as outdoor; for example, SWIMMING_LAP returns true. Only
	 * indoor cycling, the treadmill and the three gym types return false.
	 */
	public boolean isOutdoor() {
		switch (this) {
		case BIKING_INDOOR:
		case RUNNING_TREADMILL:
		case GYM_WORKOUT:
		case GYM_CARDIO_CLASS:
		case GYM_STAIR_CLIMBER:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Like isCycling, this switch names every constant, and an unlisted one throws AssertionError.
	 * GOLFING and RUNNING_TREADMILL count as on foot. GYM_STAIR_CLIMBER, WHEELCHAIR and OTHER do
	 * not.
	 */
	public boolean isOnFoot() {
		switch (this) {
		case BIKING:
		case BIKING_INDOOR:
		case BIKING_ROAD:
		case BIKING_TRACK:
		case BIKING_MOUNTAIN:
		case BIKING_CYCLO_CROSS:
		case BIKING_MOTO_CYCLING:
		case BIKING_RECUMBENT:
		case SNOW_SKIING:
		case SNOW_SKIING_DOWNHILL:
		case SNOW_SKIING_CROSS_COUNTRY:
		case SNOW_SNOWBOARDING:
		case SKATING:
		case SKATING_ICE:
		case SKATING_INLINE:
		case SKATING_LONG_BOARDING:
        case SWIMMING:
        case SWIMMING_LAP:
        case SWIMMING_OPEN_WATER:
		case WATER_CANOEING:
		case WATER_KAYAKING:
		case WATER_KITE_BOARDING:
		case WATER_ROWING:
		case WATER_SAILING:
		case WATER_STAND_UP_PADDLE_BOARD:
		case WATER_WINDSURFING:
        case WHEELCHAIR:
        case OTHER:
        case GYM_CARDIO_CLASS:
        case GYM_STAIR_CLIMBER:
        case GYM_WORKOUT:
			return false;
		case WALKING:
		case RUNNING:
        case WALKING_HIKING:
        case WALKING_MOUNTAINEERING:
        case WALKING_NORDIC:
        case WALKING_SPEED:
        case RUNNING_TRACK:
        case RUNNING_TRAIL:
        case RUNNING_TREADMILL:
        case GOLFING:
			return true;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * The string is looked up through the given context's resources on each call and is not
	 * stored. The result therefore follows that context's locale configuration at the time of the
	 * call.
	 */
	public String getLocalizedName(@NonNull Context context) {
		return context.getResources().getString(getNameResId());
	}
}
