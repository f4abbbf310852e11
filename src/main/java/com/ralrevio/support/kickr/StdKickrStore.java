/*
 * Keeps a trainer's control settings in a Prefs store named BKickrProcessorStore, one key per
 * setting, beside static tilt state (target tilt, tilt limits, climb lock) that lives only in
 * memory and is shared by every instance. Getters apply defaults and clamps on read, so a stored
 * value can lie outside the range a getter returns. Setting a bike type also rewrites that type's
 * rolling and wind coefficients, and the sim grade logic depends on the static tilt state. toJson
 * collects every getter into one JSON object, and its sim grade read can write to prefs.
 */
package com.ralrevio.support.kickr;

import android.content.Context;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.io.JsonWriter;

import java.io.IOException;

public class StdKickrStore implements JsonWriter.IJsonWriter {

    private final Prefs mPrefs;
    
	public StdKickrStore(Context ctx) {
		// Every instance passes the same store name, so all of them read and write the same keys.
		mPrefs = new Prefs(ctx, "BKickrProcessorStore");
    }
    
	public int getErgPower() {
		return mPrefs.getInt("erg-watts", 100);
	}
	
	public void setErgPower(int watts) {
		mPrefs.putInt("erg-watts", watts);
	}
	
	public int getMode() {
		// -1 marks a missing mode and reads as 0, but setMode compares against the raw -1, so
		// setMode(0) on a fresh store returns true.
		int mode = mPrefs.getInt("mode", -1);
		return (mode != -1) ? mode : 0;
	}

	public int getResistance() {
		return mPrefs.getInt("res-percent", 25);
	}
	
	public void setResistance(int perc) {
		mPrefs.putInt("res-percent", perc);
	}

	public StdKickrSimBikeType getRouteBikeType() {
		// -1 is passed when nothing is stored, with ROAD_BIKE as the fallback argument.
		int simBike = mPrefs.getInt("route-BikeType", -1);
		return StdKickrSimBikeType.fromCode(simBike, StdKickrSimBikeType.ROAD_BIKE);
	}

	public void setRouteBikeType(StdKickrSimBikeType bikeType) {
		// The bike type's coefficients overwrite any set earlier, so custom coefficients must be
		// set after the bike type to be kept.
		mPrefs.putInt("route-BikeType", bikeType.getCode());
		setRouteRollResisCoef(bikeType.getRollingResistanceCoefficient());
		setRouteWindResisCoef(bikeType.getDragCoefficient());
	}
	
	public float getRouteGrade() {
		// Clamped on read only: a stored 0.55 reads as 0.4 and a stored -0.7 as -0.4.
		return Math.min(0.400f, Math.max(-0.400f, mPrefs.getFloat("route-grade", 0.0f)));
	}

	public void setRouteGrade(float grade) {
		mPrefs.putFloat("route-grade", grade);
	}

	public float getRouteRollResisCoef() {
		return mPrefs.getFloat("route-rollResisCoef", 0.0033f);
	}

	public void setRouteRollResisCoef(float coef) {
		mPrefs.putFloat("route-rollResisCoef", coef);
	}

	public float getRouteWindResisCoef() {
		return mPrefs.getFloat("route-windResisCoef", 0.6000f);
	}

	public void setRouteWindResisCoef(float coef) {
		mPrefs.putFloat("route-windResisCoef", coef);
	}

	public float getRouteWindSpeed() {
		return mPrefs.getFloat("route-windSpeed", 0.0f);
	}

	public void setRouteWindSpeed(float nMph) {
		mPrefs.putFloat("route-windSpeed", nMph);
	}
	
	public StdKickrSimBikeType getSimBikeType() {
		int simBike = mPrefs.getInt("sim-BikeType", -1);
		return StdKickrSimBikeType.fromCode(simBike, StdKickrSimBikeType.ROAD_BIKE);
	}

	public void setSimBikeType(StdKickrSimBikeType bikeType) {
		mPrefs.putInt("sim-BikeType", bikeType.getCode());
		setSimRollResisCoef(bikeType.getRollingResistanceCoefficient());
		setSimWindResisCoef(bikeType.getDragCoefficient());
	}
	
	public float getSimGrade() {

        if (sTargetTilt != null) {
            // while not climb locked, the target tilt (in percent) overrides the stored grade
            if (sClimbLocked != null && sClimbLocked == false) {
                // Tilt is held in percent, so 5.0 becomes a 0.05 grade, which is also saved to
                // prefs.
                float slope = sTargetTilt.floatValue() / 100f;
                setSimGrade(slope);
                return slope;
            }
        }

		return Math.min(0.400f, Math.max(-0.400f, mPrefs.getFloat("sim-grade", 0.0f)));
	}

    public void setSimGrade(float grade) {
        // While a target tilt is set, a negative grade such as -0.03 is stored as 0; without one
        // any value is stored as given.
        if (sTargetTilt != null) {
            if (grade < 0) {
                grade = 0;
            }
            mPrefs.putFloat("sim-grade", grade);
        } else {
            mPrefs.putFloat("sim-grade", grade);
        }
    }
    
	public float getSimRollResisCoef() {
		return mPrefs.getFloat("sim-rollResisCoef", 0.0033f);
	}

	public void setSimRollResisCoef(float coef) {
		mPrefs.putFloat("sim-rollResisCoef", coef);
	}

	public float getSimWindResisCoef() {
		return mPrefs.getFloat("sim-windResisCoef", 0.6000f);
	}

	public void setSimWindResisCoef(float coef) {
		mPrefs.putFloat("sim-windResisCoef", coef);
	}

	public float getSimWindSpeed() {
		return mPrefs.getFloat("sim-windSpeed", 0.0f);
	}
	
	public void setSimWindSpeed(float nMph) {
		mPrefs.putFloat("sim-windSpeed", nMph);
	}
	
    public int getStandardLevel() {
        return mPrefs.getInt("std-level", 3);
    }
    
    public void setStandardLevel(int level) {
        mPrefs.putInt("std-level", level);
    }
    
    public Float getWeight() {
        float weight = mPrefs.getFloat("std-weight", -1.0f);
        // -1 marks no weight; any stored value of 0 or below reads as null.
        return (weight > 0) ? weight : null;
    }
    
    public void setWeight(Number weight) {
        // Removing the key on null makes getWeight return null rather than a stored number.
        if (weight == null)
            mPrefs.remove("std-weight");
        else
            mPrefs.putFloat("std-weight", weight.floatValue());
    }
    
    public boolean setMode(int mode) {
        // Writes only on change, so repeating the same mode returns false and leaves prefs
        // untouched.
        if (mPrefs.getInt("mode", -1) != mode) {
            mPrefs.putInt("mode", mode);
            return true;
        } else {
            return false;
        }
    }

    public static Double getMaximumTiltSlopeLimit() {
        return 0.4;
    }

    /**
     * No target tilt or an active climb lock pins the floor at 0; otherwise the percent limit is
     * scaled, e.g. -10 gives -0.1, and a null or 0 limit falls back to -0.4.
     */
    public static Double getMinimumTiltSlopeLimit() {
        if (sTargetTilt == null) {
            return 0.0;
        }
        if ((sClimbLocked != null && sClimbLocked == true)){
            return 0.0;
        }
        return (sTiltLimitMin == null || sTiltLimitMin.doubleValue() == 0.0) ? -0.4 : sTiltLimitMin / 100.0;
    }

    /**
     * Static tilt fields start null and are never persisted, so they reset with the process.
     */
    private static Double sTargetTilt;

    public static Double getTargetTilt() {
        return sTargetTilt;
    }

    public static void setTargetTilt(Double targetTilt) {
        StdKickrStore.sTargetTilt = targetTilt;
    }

    private static Double sTiltLimitMax;

    public static Double getTiltLimitMax() {
        return sTiltLimitMax;
    }

    private static Double sTiltLimitMin;

    public static Double getTiltLimitMin() {
        return sTiltLimitMin;
    }

    public static void setTiltLimitMin(Double tiltLimitMin) {
        sTiltLimitMin = tiltLimitMin;
    }

    /**
     * Stays null until setClimbLocked is called; getSimGrade treats null like a lock and applies
     * no tilt override.
     */
    private static Boolean sClimbLocked;

    public static Boolean isClimbLocked() {
        return sClimbLocked;
    }

    public static void setClimbLocked(boolean climbLocked) {
        sClimbLocked = climbLocked;
    }

    public static void setTiltLimitMax(Double tiltLimitMax) {
        sTiltLimitMax = tiltLimitMax;
    }

    /**
     * Each value goes through its getter, so defaults and clamps apply, and unset nullable values
     * such as weight and the tilt fields are written as null.
     */
    @Override
    public void toJson(JsonWriter json, boolean forNetwork) throws IOException {
        json.put("ergPwr", getErgPower());
        json.put("maxTiltSlopeLim", getMaximumTiltSlopeLimit());
        json.put("minTiltSlopeLim", getMinimumTiltSlopeLimit());
        json.put("mode", getMode());
        json.put("resistance", getResistance());
        json.put("routeBikeType", getRouteBikeType());
        json.put("routeGrade", getRouteGrade());
        json.put("routeRollResisCoef", getRouteRollResisCoef());
        json.put("routeWindResisCoef", getRouteWindResisCoef());
        json.put("routeWindSpd", getRouteWindSpeed());
        json.put("simBikeType", getSimBikeType());
        json.put("simGrade", this.getSimGrade());
        json.put("simRollResisCoef", getSimRollResisCoef());
        json.put("simWindResisCoef", getSimWindResisCoef());
        json.put("simWindSed", getSimWindSpeed());
        json.put("stdLevel", getStandardLevel());
        json.put("targetTilt", getTargetTilt());
        json.put("tiltLimitMax", getTiltLimitMax());
        json.put("tiltLimitMin", getTiltLimitMin());
        json.put("weight", getWeight());
        json.put("isClimbLocked", isClimbLocked());
    }
}
