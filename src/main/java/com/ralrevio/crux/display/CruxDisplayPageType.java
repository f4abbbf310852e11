/*
 * An enum of display page kinds, each holding an int code that a sparse-array lookup maps back to
 * its constant. It also gives per-kind rules for whether a page may be deleted, disabled or
 * edited, and how many data fields it holds. Codes do not follow declaration order:
 * PLANNED_WORKOUT takes 15 though it is listed before ZOOM, so code lookups must not rely on
 * ordinal(). The field limit for some kinds depends on the CruxBoltType passed in. Every switch
 * lists each constant and logs anything else as unexpected.
 */
package com.ralrevio.crux.display;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public enum CruxDisplayPageType {

	
	WORKOUT(0),
	
	LAP(1),
	
	CLIMB(2),
	
	MAP(3),

	KICKR(4),

	PLANNED_WORKOUT(15),

	ZOOM(5),
	
	GRAPH(6),

	SEGMENT(8),
	
	MINI_WORKOUT(9),
	
	MINI_LAP(10),
	
	MINI_CADENCE(11),
	
	MINI_HEARTRATE(12),
	
	MINI_CALORIES(13),

	MINI_CUSTOM(14),
	
	RNNR_WORKOUT(16),
	
	RNNR_CADENCE(17),
	
	RNNR_LAP(18),
	
	RNNR_CLIMB(19),
	
	RNNR_HEARTRATE(20),
	
	RNNR_POWER(21),

	RNNR_CUSTOM(22)
	
	;
	
	@NonNull
	public static final CruxDisplayPageType[] VALUES = values();

	@NonNull
	private static SparseArray<CruxDisplayPageType> CODE_LOOKUP = new SparseArray<>();
	
	static {
		// A repeated code stops class initialization with an AssertionError. A new constant needs
		// a code not yet taken; 7 is the only gap below 22.
		for (CruxDisplayPageType t : VALUES) {
			if (CODE_LOOKUP.indexOfKey(t.code) >= 0) 
				throw new AssertionError("Non unique code"); //$NON-NLS-1$
			
			CODE_LOOKUP.put(t.code, t);
		}
	}

	private final int code;
	
	CruxDisplayPageType(int code) {
		this.code = code;
	}
	
	/**
	 * Only ZOOM, MINI_CUSTOM and RNNR_CUSTOM can be deleted; every other kind returns false.
	 */
	public boolean canDelete() {
		switch (this) {
		case WORKOUT: return false;
		case LAP: return false;
		case CLIMB: return false;
		case MAP: return false;
		case KICKR: return false;
		case GRAPH: return false;
		case SEGMENT: return false;
		case PLANNED_WORKOUT: return false;

		case ZOOM: return true;

		case MINI_WORKOUT: return false;
		case MINI_LAP: return false;
		case MINI_CADENCE: return false;
		case MINI_HEARTRATE: return false;
		case MINI_CALORIES: return false;
		case MINI_CUSTOM: return true;

		case RNNR_WORKOUT: return false;
		case RNNR_CADENCE: return false;
		case RNNR_LAP: return false;
		case RNNR_CLIMB: return false;
		case RNNR_HEARTRATE: return false;
		case RNNR_POWER: return false;
		case RNNR_CUSTOM: return true;

		default:
			Logger2.unexpected(this);
			return false;
		}
	}
	
	/**
	 * Every kind can be disabled except KICKR, SEGMENT and PLANNED_WORKOUT.
	 */
	public boolean canDisable() {
		switch (this) {
		case WORKOUT: return true;
		case LAP: return true;
		case CLIMB: return true;
		case MAP: return true;
		case KICKR: return false;
		case GRAPH: return true;
		case SEGMENT: return false;
		case PLANNED_WORKOUT: return false;

		case ZOOM: return true;

		case MINI_WORKOUT: return true;
		case MINI_LAP: return true;
		case MINI_CADENCE: return true;
		case MINI_HEARTRATE: return true;
		case MINI_CALORIES: return true;
		case MINI_CUSTOM: return true;

		case RNNR_WORKOUT: return true;
		case RNNR_CADENCE: return true;
		case RNNR_LAP: return true;
		case RNNR_CLIMB: return true;
		case RNNR_HEARTRATE: return true;
		case RNNR_POWER: return true;
		case RNNR_CUSTOM: return true;

		default:
			Logger2.unexpected(this);
			return false;
		}
	}
	
	/**
	 * Editing is refused only for SEGMENT and the five mini pages before MINI_CUSTOM. MINI_CUSTOM
	 * and all RNNR kinds are editable.
	 */
	public boolean canEdit() {
		switch (this) {
		case WORKOUT: 			return true;
		case LAP: 				return true;
		case CLIMB: 			return true;
		case MAP: 				return true;
		case KICKR: 			return true;
		case GRAPH: 			return true;
		case SEGMENT: 			return false;
		case PLANNED_WORKOUT: 	return true;

		case ZOOM: 				return true;

		case MINI_WORKOUT: 		return false;
		case MINI_LAP: 			return false;
		case MINI_CADENCE: 		return false;
		case MINI_HEARTRATE: 	return false;
		case MINI_CALORIES: 	return false;
		case MINI_CUSTOM: 		return true;

		case RNNR_WORKOUT: 		return true;
		case RNNR_CADENCE: 		return true;
		case RNNR_LAP: 			return true;
		case RNNR_CLIMB: 		return true;
		case RNNR_HEARTRATE: 	return true;
		case RNNR_POWER: 		return true;
		case RNNR_CUSTOM:  		return true;

		default:
			Logger2.unexpected(this);
			return false;
		}
		
	}

	public int getCode() {
		return code;
	}

	/**
	 * When boltType.isBolt() is true, the limit drops from 11 to 9 for WORKOUT, LAP and ZOOM, and
	 * from 6 to 4 for MAP. Every other kind has a fixed count, and GRAPH holds none. For example,
	 * a LAP page whose type returns false from isBolt() allows 11 fields.
	 */
	public int getMaxFields(@NonNull CruxBoltType boltType) {
		switch (this) {
		case WORKOUT: 
		case LAP: 
		case ZOOM:
			return boltType.isBolt() ? 9 : 11;
			
		case CLIMB: 
		case SEGMENT: 
			return 7;
			
		case PLANNED_WORKOUT: 
			return 8;

		case MAP: 
			return boltType.isBolt() ? 4 : 6;
			
		case KICKR: 
			return 4;
			
		case GRAPH: 
			return 0;
			
		case RNNR_WORKOUT:	
		case RNNR_CADENCE:	
		case RNNR_LAP:	
		case RNNR_POWER:	
		case RNNR_CUSTOM:
			return 5;

		case RNNR_CLIMB:	
		case RNNR_HEARTRATE: 
			return 2;

		case MINI_WORKOUT:
		case MINI_LAP:
		case MINI_CADENCE:
		case MINI_HEARTRATE:
		case MINI_CALORIES:	
		case MINI_CUSTOM:
			return 3;
			
		default:
			Logger2.unexpected(this);
			return 0;
		}
	}
	
	public boolean isClimb() {
		return this == CLIMB;
	}
	
	public boolean isKickr() {
		return this == KICKR;
	}
	
	public boolean isLap() {
		return this == LAP;
	}
	 
	public boolean isMap() {
		return this == MAP;
	}
	
	public boolean isPlannedWorkout() {
		return this == PLANNED_WORKOUT;
	}
	
	public boolean isSegment() {
		return this == SEGMENT;
	}
	
	public boolean isWorkout() {
		return this == WORKOUT;
	}
	
	/**
	 * Returns null for a code with no constant, such as 7 or 23.
	 */
	@Nullable
	public static CruxDisplayPageType fromCode(int code) {
		return CODE_LOOKUP.get(code);
	}

}
