/*
 * Holds the target values for one route sector: distance, grade, power, speed and duration, plus
 * optional wind, drag, rolling-resistance and weight figures. fromCruxRouteCourseSector reads a
 * native sector handle, converts each raw field to metres, percent or metres per second, and turns
 * every optional field that holds the unset marker into null. Instances are immutable; toJson
 * writes whole numbers for the required values and omits any optional value that is null.
 */
package com.ralrevio.support.routes.model;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.cruxjni.crux_route.CruxRouteCourseSector;

import java.io.IOException;

/**
 * Representation of a Route CourseSector.
 */
public class CourseSector implements JsonWriter.IJsonWriter {

    private final double mGradePercent;
    private final double mTargetPowerW;
    private final double mTargetSpeedMps;
    private final double mTargetDurationSec;
    private final double mDistanceM;
    
    /**
     * Signed wind speed: positive for a headwind, negative for a tailwind, null when unset.
     */
    private final Number mWindSpeedMps;
    private final Number mWindResistanceCoef;
    
    /**
     * The four Number fields are null when the source had no value for them; callers must check
     * before unboxing.
     */
    private final Number mWeightKg;
    private final Number mRollingResistanceCoef; 
    

    public CourseSector(double distanceM, double gradePercent, double targetPowerW, double targetSpeedMps, double targetDurationSec, Number windSpeedMps, Number windResistanceCoef, Number rollingResistanceCoef, Number weightKg) {
        mGradePercent = gradePercent;
        mTargetPowerW = targetPowerW;
        mTargetSpeedMps = targetSpeedMps;
        mTargetDurationSec = targetDurationSec;
        mDistanceM = distanceM;
        mWindSpeedMps = windSpeedMps;
        mWindResistanceCoef = windResistanceCoef;
        mWeightKg = weightKg;
        mRollingResistanceCoef = rollingResistanceCoef;
    }

    public double getDistanceM() {
        return mDistanceM;
    }


    public double getGradePercent() {
        return mGradePercent;
    }

    @Override
    public void toJson(JsonWriter writer, boolean longversion) throws IOException {
        writer.put("distanceM", (int) mDistanceM);
        // Truncation drops fractions toward zero, so a grade of 4.8 percent is written as 4 and
        // -0.5 percent as 0.
        writer.put("gradePercent", (int) mGradePercent);
        if (mRollingResistanceCoef != null) {
            writer.put("rollingResistanceCoef", mRollingResistanceCoef);
        }
        writer.put("targetDurationSec", (int) mTargetDurationSec);
        writer.put("targetPowerW", (int) mTargetPowerW);
        writer.put("targetSpeedMps", (int) mTargetSpeedMps);
        if (mWeightKg != null) {
            // Weight is written as a whole kilogram, so 75.9 becomes 75, while the coefficients
            // keep their fractions.
            writer.put("weightKg", mWeightKg.intValue());
        }
        if (mWindResistanceCoef != null) {
            writer.put("windResistanceCoef", mWindResistanceCoef);
        }
        if (mWindSpeedMps != null) {
            writer.put("windSpeedMps", mWindSpeedMps);
        }
    }

	

	public Number getRollingResistanceCoef() {
		return mRollingResistanceCoef;
	}

	public double getTargetDurationSec() {
		return mTargetDurationSec;
	}



	public double getTargetPowerW() {
		return mTargetPowerW;
	}



	public double getTargetSpeedMps() {
		return mTargetSpeedMps;
	}



	public Number getWeightKg() {
		return mWeightKg;
	}



	public Number getWindResistanceCoef() {
		return mWindResistanceCoef;
	}



	public Number getWindSpeedMps() {
		return mWindSpeedMps;
	}



	@Override
    public String toString() {
        return "CourseSector [ dist=" + mDistanceM + " pwr=" + mTargetPowerW + " spd=" + mTargetSpeedMps + " time=" + mTargetDurationSec + " grade="+ mGradePercent+"% wnd=" + mWindSpeedMps + " kg=" + mWeightKg + " C=" + mWindResistanceCoef + " Rcc=" + mRollingResistanceCoef +"]";
    }

    public static CourseSector fromCruxRouteCourseSector(long cruxRouteCourseSector) {
      
        // The required values are converted unconditionally; unlike the fields below they have no
        // unset check.
        double distanceM = Distance.fit_to_m(CruxRouteCourseSector.get_distance_fit(cruxRouteCourseSector));
        double gradePercent = Angle.fit_grade_to_perc(CruxRouteCourseSector.get_grade_fit(cruxRouteCourseSector));
        double targetPowerW = CruxRouteCourseSector.get_power_watts(cruxRouteCourseSector);
        double targetSpeedMps = Speed.fit_to_mps(CruxRouteCourseSector.get_speed_fit(cruxRouteCourseSector));
        double targetDurationSec = CruxRouteCourseSector.get_duration_sec(cruxRouteCourseSector);
        
        // 65535 marks an unset value in the following fields
        int windSpeedFit = CruxRouteCourseSector.get_wind_speed_fit(cruxRouteCourseSector);
        Float windSpeedMps = null;
        if (windSpeedFit != 65535) {
        		boolean headwind = CruxRouteCourseSector.get_wind_is_headwind(cruxRouteCourseSector);
        		// The raw speed is always non-negative, and the headwind flag supplies the sign;
        		// the flag is read only when a speed is present.
        		windSpeedMps = Speed.fit_to_mps(windSpeedFit) * (headwind ? 1 : -1);
        }
        
        Double windResistanceCoef = null;
        int windResistCoefU16 = CruxRouteCourseSector.get_wind_resist_coef_u16(cruxRouteCourseSector);
        if (windResistCoefU16 != 65535) {
        		// The raw value is in thousandths, so 450 gives 0.45.
        		windResistanceCoef = windResistCoefU16 / 1000.0;
        }
        
        Double rollingResistanceCoef = null;
        int rollResistCoefU16 = CruxRouteCourseSector.get_roll_resist_coef_u16(cruxRouteCourseSector);
        if (rollResistCoefU16 != 65535) {
        		// The rolling value uses a finer scale of ten-thousandths, so 40 gives 0.004.
        		rollingResistanceCoef = rollResistCoefU16 / 10000.0;
        }
        
        Double weightKg = null;
        int weightHg = CruxRouteCourseSector.get_weight_hg(cruxRouteCourseSector);
        if (weightHg != 65535) {
        		// Weight arrives in tenths of a kilogram, so 750 gives 75.0 kg.
        		weightKg = weightHg / 10.0;
        }

        return new CourseSector(distanceM, gradePercent, targetPowerW, targetSpeedMps, targetDurationSec, windSpeedMps, windResistanceCoef, rollingResistanceCoef, weightKg);
    }

	


	
}
