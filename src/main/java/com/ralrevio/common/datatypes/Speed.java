package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Speed is stored only as meters per second, and every other unit is converted on each call.
 */
public class Speed implements Comparable<Speed> {

	private final static String TAG = "Speed";
	
	/**
	 * DecimalFormat is not thread-safe and this instance is shared, so toString locks on it.
	 */
	private static final DecimalFormat DF2 = new DecimalFormat("#.00");
	
	private static final LogCounter sAllocCounter = new LogCounter(TAG,100);
	
	/**
	 * Base unit is meter per second 
	 */
	private final double metersPerSecond;
	
	/**
	 * Must stay below sAllocCounter, because the constructor increments the counter while this
	 * field initialises.
	 */
	public static final Speed ZERO = fromMetersPerSecond(0.0);
	
	private Speed(double mps) {
		sAllocCounter.increment();
		metersPerSecond = mps;
	}
	
	public double asFeetPerMinute() {
		// 3.2808399 is feet per meter, so 1 m/s is about 196.85 ft/min.
		return metersPerSecond * 60.0 * 3.2808399;
	}
	
	/**
	 * Get the speed as an kilometers per hour value.
	 * @return speed in Kilometers / Hour
	 */
	public double asKilometersPerHour() {
		return mps_to_kph(metersPerSecond);
	}
	
	/**
	 * Get the speed as an kilometers per hour value
	 * @return speed in Kilometers / Hour
	 */
	public double asKph() {
		return mps_to_kph(metersPerSecond);
	}
	
	public double asMetersPerMinute() {
		return metersPerSecond * 60.0;
	}
	
	/**
	 * Get the speed as an miles per hour value.
	 * @return speed in Miles / Hour
	 */
	public double asMilesPerHour() {
		return mps_to_mph(metersPerSecond);
	}
	
	/**
	 * Get the speed as an minutes per kilometer value.
	 * @return speed in Minutes / Kilometer
	 */
	public double asMinutesPerKilometer() {
		// 99.999 caps the pace, so zero or very slow speeds return 99.999 instead of infinity.
		// Anything under about 0.167 m/s hits the cap.
		return convertMetersPerSecondToMinutesPerKilometer(metersPerSecond, 99.999);
	}
	
	/**
	 * Get the speed as an minutes per mile value.
	 * @return speed in Minutes / Mile
	 */
	public double asMinutesPerMile() {
		return convertMetersPerSecondToMinutesPerMile(metersPerSecond, 99.999);
	}
	
	/**
	 * Get the speed as an miles per hour value
	 * @return speed in Miles / Hour
	 */
	public double asMph() {
		return mps_to_mph(metersPerSecond);
	}
	
	/**
	 * Get the speed as an meters per second value
	 * @return speed in meters per second
	 */
	public double asMps() {
		return metersPerSecond;
	}
	
	public TimePeriod asTimePeriodPerKilometer() {
		// Because of the 99.999 cap, this period is never infinite, even at zero speed.
		return TimePeriod.fromMinutes(asMinutesPerKilometer());
	}
	
	public TimePeriod asTimePeriodPerMile() {
		return TimePeriod.fromMinutes(asMinutesPerMile());
	}
	
	@Override
	public int compareTo(Speed another) {
		return Double.compare(metersPerSecond, another.metersPerSecond);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!getClass().equals(obj.getClass()))
			return false;
		Speed other = (Speed) obj;
		return Double.doubleToLongBits(metersPerSecond) == Double.doubleToLongBits(other.metersPerSecond);
	}	
	
	public String format(String formatString) {
		return formatMetersPerSecond(this, formatString);
	}
	
	@Override
	public int hashCode() {
	    final long temp = Double.doubleToLongBits(metersPerSecond);
	    return 31 + (int)(temp ^ (temp >>> 32));
	}
	
	/**
	 * Returns true if the Speed is negative
	 * @return
	 */
	public boolean isNegative() {
		return metersPerSecond < 0;
	}
	
	/**
	 * Returns true if the Speed is positive
	 * @return
	 */
	public boolean isPositive() {
		return metersPerSecond > 0;
	}
	
	/**
	 * Returns true if the Speed is zero
	 * @return
	 */
	public boolean isZero() {
		return metersPerSecond == 0;
	}
	
	public String toString() {
	     synchronized (DF2) {
	    	 return DF2.format(metersPerSecond) + " mps";
	    }
	}
	
	@Deprecated
	public String toString(String prefix) {
    	return prefix +" asKilometersPerHour "+asKilometersPerHour()+"\n"+
    		   prefix +" asMetersPerSecond "+asMps()+"\n"+
    		   prefix +" asMilesPerHour "+asMilesPerHour()+"\n"+ 
    		   prefix +" asMinutesPerKilometer "+ asMinutesPerKilometer()+"\n"+
    		   prefix +" asMinutesPerMile "+ asMinutesPerMile()
    		   ;
	}
	
	/**
	 * Takes a speed in meters per second and returns the converted value in minutes/kilometer
	 * @param metersPerSecond Speed in meters per second. 
     * @return The speed converted to minutes per kilometer;
	 */
	public static double convertMetersPerSecondToMinutesPerKilometer (double metersPerSecond, double maxMinutesPerKilometer) {
		double minutesPerKilometer = maxMinutesPerKilometer;
		if (metersPerSecond != 0) {
			// 16.6667 is 1000 m over 60 s, rounded. Math.abs gives negative speeds a positive
			// pace. For example, 5 m/s is about 3.33 min/km.
			minutesPerKilometer = Math.min(maxMinutesPerKilometer, 16.6667 / Math.abs(metersPerSecond));
        }
 
        return minutesPerKilometer;
	}
	
	/**
	 * Takes a speed in meters per second and returns the converted value in minutes/mile
	 * @param metersPerSecond Speed in meters per second. 
     * @return The speed converted to minutes per mile;
	 */
	public static double convertMetersPerSecondToMinutesPerMile (double metersPerSecond, double maxMinutesPerMile) {
		double minutesPerMile = maxMinutesPerMile;
		if (metersPerSecond != 0) {
			// 26.8224 is 1609.344 m over 60 s. For example, 4 m/s is 6.7056 min/mile.
			minutesPerMile = Math.min(maxMinutesPerMile, 26.8224 / Math.abs(metersPerSecond));
        }
 
        return minutesPerMile;
	}
	
	public static double convertToSecondsPer100 (double metersPerSecond) {
		
		double secondsPer100 = metersPerSecond;
		
		if (metersPerSecond != 0) {
		     // This is the seconds needed to cover 100 m, so 2 m/s gives 50. A zero speed returns
		     // 0, because the input is passed back unchanged.
		     secondsPer100 = 100 / Math.abs(metersPerSecond);
		}
		
		return secondsPer100;
	}
	
	/** Convert speed from the FIT unit (millimeters per second) */
	public static float fit_to_mps(int speedFit) {
		
		// The FIT value is an unsigned 16-bit count of mm/s. Out-of-range input is logged and
		// returns 0. 0xFFFF, the all-ones value, also returns 0 rather than 65.535, and 5000
		// returns 5.0.
		if (speedFit < 0 || speedFit > 0xFFFF) {
			Log.e(TAG, "fit_to_mps invalid speed_fit="+speedFit);
			return 0;
		}
		
		return speedFit == 0xFFFF ? 0 : speedFit / 1000f;
	}
	
	public static String formatMetersPerSecond(Speed speed, String formatString) {
		
		final double kph = speed.asKilometersPerHour();
		final double mph = speed.asMilesPerHour();
		final double mps = speed.asMps();
		
		String s = formatString;
		// Locale.US keeps '.' as the decimal separator whatever the device locale. The "0" tags
		// truncate toward zero, so 3.9 prints as "3". Each tag is a literal text replace, and tags
		// absent from the format string are left alone.
		s = s.replace("[MPS0]", 	String.format(Locale.US, "%d", (int) mps));
		s = s.replace("[MPS1]", 	String.format(Locale.US, "%.1f", mps));
		s = s.replace("[MPS2]", 	String.format(Locale.US, "%.2f", mps));
		
		s = s.replace("[KPH0]", 	String.format(Locale.US, "%d", (int) kph));
		s = s.replace("[KPH1]", 	String.format(Locale.US, "%.1f", kph));
		s = s.replace("[KPH2]", 	String.format(Locale.US, "%.2f", kph));
		
		s = s.replace("[MPH0]", 	String.format(Locale.US, "%d", (int) mph));
		s = s.replace("[MPH1]", 	String.format(Locale.US, "%.1f", mph));
		s = s.replace("[MPH2]", 	String.format(Locale.US, "%.2f", mph));
		
		return s;
	}

	public static Speed fromAngularSpeed(AngularSpeed angularSpeed, Circle circumference) {
        double wheelCircumference = circumference.getCircumference().asMeters();
		double rpm = angularSpeed.asRevolutionsPerMinute(); 
        return fromAngularSpeed(rpm, wheelCircumference);
	}
	
	public static Speed fromAngularSpeed(double rpm, double wheelCircumference) {
		// Circumference in meters times rpm gives meters per minute. For example, 2.1 m at 90 rpm
		// is 189 m/min, or 3.15 m/s.
		return fromMetersPerMinute(wheelCircumference * rpm);
	}
	
	public static Speed fromDistance(Distance distance, TimePeriod timePeriod) {
		return fromDistance(distance.asM(), timePeriod.asSeconds());
	}
	
	/**
	 * Create a Speed object given a meters and seconds. The speed calculated
	 * will be meters/second
	 * @param meters Meters Travelled (x)
	 * @param seconds Seconds travelling that distance (y)
	 */
	public static Speed fromDistance(double meters, double seconds) {
		// Only an exact zero is caught. This returns ZERO rather than infinity or NaN, while
		// negative seconds give a negative speed.
		if (seconds == 0)
			return Speed.ZERO;
		
		return new Speed(meters / seconds);
	}
	
	/**
	 * Create a speed object from a kilometers per hour.
	 * @param kph
	 * @return
	 */
	public static Speed fromKilometersPerHour(double kph) {
		return new Speed(kph_to_mps(kph));
	}
	
	/**
	 * Create a Speed object from a kph.
	 * @param kph Speed in kph
	 * @return
	 */
	public static Speed fromKph(double kph) {
		return new Speed(kph_to_mps(kph));
	}
	
	/**
	 * Create a speed object from a distance traveled in a single minute. 
	 * @param metersPerMinute
	 * @return
	 */
	public static Speed fromMetersPerMinute(double metersPerMinute) {
		return new Speed(metersPerMinute / 60.0);
	}

	/**
	 * Create a speed object from mps (meters per second)
	 * @param mps Speed in meters / second
	 * @return
	 */
	public static Speed fromMetersPerSecond(double mps) {
		return new Speed(mps);
	}

	/**
	 * Create a Speed object from a MPH.
	 * @param mph Speed in MPH
	 * @return
	 */
	public static Speed fromMilesPerHour(double mph) {
		return new Speed(mph_to_mps(mph));
	}
	
	/**
	 * Create a speed object from a minute / kilometer.
	 * @param minutesPerKilometer Speed in min / km 
	 * @return
	 */
	public static Speed fromMinutesPerKilometer(double minutesPerKilometer) {
		return new Speed(convertMinutesPerKilometerToMetersPerSecond(minutesPerKilometer));
	}
	
	/**
	 * Create a speed object from a minute / mile.
	 * @param minutesPerMile Speed in min / mile 
	 * @return
	 */
	public static Speed fromMinutesPerMile(double minutesPerMile) {
		return new Speed(convertMinutesPerMileToMetersPerSecond(minutesPerMile));
	}
	
	/**
	 * Create a Speed object from a MPH.
	 * @param mph Speed in MPH
	 * @return
	 */
	public static Speed fromMph(double mph) {
		return new Speed(mph_to_mps(mph));
	}
	
	/**
	 * Create a speed object from mps (meters per second)
	 * @param mps Speed in meters / second
	 * @return
	 */
	public static Speed fromMps(double mps) {
		return new Speed(mps);
	}
	
	/**
	 * Do not use - do not store speed as kph
	 * @param kph
	 * @return
	 */
	@Deprecated
	public static double convertKilometersPerHourToMilesPerHour(double kph) {
		return kph * 0.621371;
	}
	
	/**
	 * Do not use
	 * @param metersPerSecond
	 * @return
	 */
	@Deprecated
	public static double convertMetersPerSecondToKilometersPerHour(double metersPerSecond) {
		return metersPerSecond * 3.6;
	}

	/**
	 * Do not use
	 * @param metersPerSecond
	 * @return
	 */
	@Deprecated
	public static double convertMetersPerSecondToMilesPerHour(double metersPerSecond) {
		return metersPerSecond * 2.23693629;
	}

	/**
	 * Do not use
	 * @param mph
	 * @return
	 * @see #mph_to_kph
	 */
	@Deprecated
	public static double convertMilesPerHourToKilometersPerHour(double mph) {
		return mph * 1.60934;
	}
	
	/**
	 * Do not use
	 * @param mph
	 * @return
	 * @see #mph_to_mps
	 */
	@Deprecated
	public static double convertMilesPerHourToMetersPerSecond(double mph) {
		return mph / 2.23693629;
	}
	
	/**
	 * Takes a speed in minutes/kilometer and returns the converted value in meters per second.
	 * @return The speed converted to meters per second;
	 */
	public static double convertMinutesPerKilometerToMetersPerSecond(double minutesPerKilometer) {
        // Unlike the reverse conversion, there is no cap here, so a zero pace gives infinity.
        return 16.6667 / minutesPerKilometer;
	}
	
	/**
	 * Takes a speed in minutes/mile and returns the converted value in meters per second.
	 * @return The speed converted to meters per second;
	 */
	public static double convertMinutesPerMileToMetersPerSecond(double minutesPerMile) {
        return 26.8224 / minutesPerMile;
	}
	
    public static double kph_to_mph(double kph) {
        // 0.621371 and 1.60934 are not exact inverses. A round trip drifts slightly, e.g. 100 mph
        // returns about 99.9997.
        return kph * 0.621371;
    }
    
    public static double kph_to_mps(double kph) {
        return kph / 3.6;
    }
    
    public static double mph_to_kph(double mph) {
        return mph * 1.60934;
    }
    
    public static double mph_to_mps(double mph) {
        // Uses the same constant as mps_to_mph, so a round trip through these two only loses
        // floating-point precision.
        return mph / 2.23693629;
    }
    
    public static double mps_to_kph(double mps) {
        return mps * 3.6;
    }
    
    public static double mps_to_mph(double mps) {
        return mps * 2.23693629;
    }

}
