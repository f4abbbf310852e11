package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;
import java.util.Locale;

/*
A read only Distance data type.
FIT distances are stored in centimeters (meters * 100).
Invalid FIT value = 0xFFFF FFFF = 4294967295
 */
public class Distance implements Comparable<Distance>{

	private static final String TAG = "Distance";
	
	private static final DecimalFormat DF1 = new DecimalFormat("##.#");

	private static final DecimalFormat DF2 = new DecimalFormat("##.##");

	private static final DecimalFormat DF3 = new DecimalFormat("##.###");

	private static final DecimalFormat DF2a = new DecimalFormat("#.00");

	/**
	 * Must stay declared above ZERO, because constructing ZERO increments this counter during
	 * static initialisation.
	 */
	private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

	public static float fit_to_m(long distance_fit) {
		// Valid input is an unsigned 32-bit value held in a long, 0..0xFFFFFFFF. Anything outside
		// that range is logged and read as 0.
		if((distance_fit < 0) || distance_fit > 0xFFFFFFFFl){
			Log.e(TAG, "fit_to_m invalid distance_fit=" + distance_fit);
			return 0.0f;
		}
		// 0xFFFFFFFF is the invalid marker and returns 0 without logging. Example: 12345 ->
		// 123.45f. The long is converted to float before dividing, so counts above 16777216 (2^24
		// cm, about 167.8 km) lose centimetre precision.
		if(distance_fit == 0xFFFFFFFFl)
			return 0;
		else
			return distance_fit / 100.f;
	}

	public static long m_to_fit(double meters) {
		// This rounds to the nearest centimetre, with no range check. Example: 1.5 m -> 150.
		return Math.round(meters * 100);
	}

	/**
	 * Format a distance. Placeholders such as [M1], [KM1], [MI1] and [FT1] are replaced.
	 * 
	 * @return a formatted distance
	 */
	public static String formatMeters(Distance distance, String format) {
		double meters = distance.asMeters();
		double km = distance.asKilometers();
		double miles = distance.asMiles();
		double feet = distance.asFeet();

		String formattedDistance = format;
		// The [xx0] tokens truncate toward zero via the int cast, while [xx1]/[xx2] round.
		// Example: 1999.96 m gives "1999" for [M0] but "2000.0" for [M1]. All String.format tokens
		// use Locale.US, so the decimal separator is always a dot.
		formattedDistance = formattedDistance.replace("[M0]", String.format(Locale.US, "%d", (int) meters));
		formattedDistance = formattedDistance.replace("[M1]", String.format(Locale.US, "%.1f", meters));
		formattedDistance = formattedDistance.replace("[M2]", String.format(Locale.US, "%.2f", meters));
		formattedDistance = formattedDistance.replace("[KM0]", String.format(Locale.US, "%d", (int) km));
		formattedDistance = formattedDistance.replace("[KM1]", String.format(Locale.US, "%.1f", km));
		formattedDistance = formattedDistance.replace("[KM2]", String.format(Locale.US, "%.2f", km));
		formattedDistance = formattedDistance.replace("[MI0]", String.format(Locale.US, "%d", (int) miles));
		formattedDistance = formattedDistance.replace("[MI1]", String.format(Locale.US, "%.1f", miles));
		formattedDistance = formattedDistance.replace("[MI2]", String.format(Locale.US, "%.2f", miles));
		formattedDistance = formattedDistance.replace("[FT0]", String.format(Locale.US, "%d", (int) feet));
		formattedDistance = formattedDistance.replace("[FT1]", String.format(Locale.US, "%.1f", feet));
		formattedDistance = formattedDistance.replace("[FT2]", String.format(Locale.US, "%.2f", feet));

		// The "-" tokens are distinct strings, for example "[M1]" does not match "[M1-]", so
		// replacement order does not matter. These DecimalFormats drop trailing zeros (5.0 -> "5")
		// and use the default locale's separator. Each shared format is locked because
		// DecimalFormat is not thread-safe.
		synchronized (DF1) {
			formattedDistance = formattedDistance.replace("[M1-]",  DF1.format(meters));
			formattedDistance = formattedDistance.replace("[KM1-]", DF1.format(km));
			formattedDistance = formattedDistance.replace("[MI1-]", DF1.format(miles));
			formattedDistance = formattedDistance.replace("[FT1-]", DF1.format(feet));
		}
		
		synchronized (DF2) {
			formattedDistance = formattedDistance.replace("[M2-]",  DF2.format(meters));
			formattedDistance = formattedDistance.replace("[KM2-]", DF2.format(km));
			formattedDistance = formattedDistance.replace("[MI2-]", DF2.format(miles));
			formattedDistance = formattedDistance.replace("[FT2-]", DF2.format(feet));
		}

		synchronized (DF3) {
			formattedDistance = formattedDistance.replace("[M3-]",  DF3.format(meters));
			formattedDistance = formattedDistance.replace("[KM3-]", DF3.format(km));
			formattedDistance = formattedDistance.replace("[MI3-]", DF3.format(miles));
			formattedDistance = formattedDistance.replace("[FT3-]", DF3.format(feet));
		}

		return formattedDistance;

	}

	/**
	 * Distance representing no distance.
	 */
	public static final Distance ZERO = fromMeters(0.0);

	public static double in_to_m(double inches) {
		return cm_to_m(in_to_cm(inches)); }

	public static double ft_to_m(double feet) {
		// This divides by the same factor m_to_ft multiplies by, so the pair are inverses.
		return feet / 3.2808399; }

	public static double yds_to_m(double yards) {
		// This divides by the same factor m_to_yds multiplies by, so the pair are inverses.
		return yards / 1.09361; }

	public static double mi_to_m(double miles) {
		// 1609.344 m is the international mile.
		return miles * 1609.344; }

	public static double cm_to_m(double centimeters) {
		return centimeters / 100; }

	public static double mm_to_m(double millimeters) {
		return millimeters / 1000; }

	public static double cm_to_in(double centimeters) {
		return centimeters / 2.54; }

	public static double km_to_m(double kilometers) {
		return kilometers * 1000; }
		
	public static double m_to_cm(double meters) {
		return meters * 100; }

	public static double m_to_ft(double meters) {
		return meters * 3.2808399; }

	public static double m_to_in(double meters) {
		// Metres become centimetres, then divide by 2.54. Example: 1 m -> 39.37 in.
		return cm_to_in(meters * 100); }

	public static double m_to_km(double meters) {
		return meters / 1000; }

	public static double m_to_mi(double meters) {
		return meters / 1609.344; }

	public static double m_to_mm(double meters) {
		return meters * 1000; }

	public static double m_to_yds(double meters) {
		return meters * 1.09361; }

	public static double in_to_cm(double inches) {
		return inches * 2.54; }

	public static Distance fromMm(double millimeters) {
		return new Distance(mm_to_m(millimeters));
	}

	public static Distance fromMillimeters(double millimeters) {
		return new Distance(mm_to_m(millimeters));
	}

	public static Distance fromInches(double inches) {
		return new Distance(in_to_m(inches));
	}

	public static Distance fromKm(double km) {
		return new Distance(km_to_m(km));
	}
	
	/**
	 * This int overload catches fromKm(5) calls. The value is widened to double inside km_to_m.
	 */
	public static Distance fromKm(int km) {
		return new Distance(km_to_m(km));
	}

	public static Distance fromYds(double yards) {
		return new Distance(yds_to_m(yards));
	}

	public static Distance fromMiles(double miles) {
		return new Distance(mi_to_m(miles));
	}

	/**
	 * 1 decameter = 10 m.
	 */
	public static Distance fromDecameters(double decameters) {
		return new Distance(decameters * 10.0);
	}

	public static Distance fromMeters(double meters) {
		return new Distance(meters);
	}

	public static Distance fromCentimeters(double centimeters) {
		return new Distance(cm_to_m(centimeters));
	}

	public static Distance fromKilometers(double kilometers) {
		return new Distance(km_to_m(kilometers));
	}

	public static Distance fromM(double meters) {
		return new Distance(meters);
	}

	public static Distance fromCm(double centimeters) {
		return new Distance(cm_to_m(centimeters));
	}
	
	/**
	 * Create a new Distance based on a Speed and TimePeriod.
	 *
	 * @return a new Distance
	 */
	public static Distance fromSpeed(Speed speed, TimePeriod duration) {
		// Metres per second times seconds gives metres.
		return Distance.fromMeters(speed.asMps() * duration.asSeconds());
	}
	
	/**
	 * Adds a Distance.
	 */
	public Distance add(Distance other) {
		// Distance is immutable, so the sum is a new instance and neither operand changes.
		return Distance.fromMeters(meters + other.meters);
	}

	/**
	 * Subtracts a Distance.
	 */
	public Distance subtract(Distance other) {
		return Distance.fromMeters(meters - other.meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asMeters() {
		return meters;
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asM() {
		return meters;
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asMillimeters() {
		return m_to_mm(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asMm() {
		return m_to_mm(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asInches() {
		return m_to_in(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asIn() {
		return m_to_in(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asKilometers() {
		return m_to_km(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asKm() {
		return m_to_km(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asYd() {
		return m_to_yds(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asMiles() {
		return m_to_mi(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asMi() {
		return m_to_mi(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asFeet() {
		return m_to_ft(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asFt() {
		return m_to_ft(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asDecameters() {
		return meters / 10.0;
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asCentimeters() {
		return m_to_cm(meters);
	}

	/**
	 * Returns the distance as a double.
	 */
	public double asCm() {
		return m_to_cm(meters);
	}

	@Override
	public int compareTo(Distance another) {
		// Double.compare orders -0.0 below 0.0 and NaN above everything. This is consistent with
		// the bit-based equals.
		return Double.compare(meters, another.meters);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true; // identity
		if (o == null) return false; // null
		if (!getClass().equals(o.getClass())) return false; // wrong type
		Distance other = (Distance) o;
		if (Double.doubleToLongBits(meters) != Double.doubleToLongBits(other.meters)) return false;
		return true;
	}

	/**
	 * Format a distance.
	 * 
	 * @see #formatMeters
	 * @return a formatted distance
	 */
	public String format(String format) {
		return formatMeters(this, format);
	}

	/**
	 * Format a distance based on fixed kmThreshold.
	 * 
	 * @see #formatMeters
	 * @return a formatted distance (KM or M based on distance)
	 */
	public String formatKm(String kmFormat, String mFormat) {
		// The threshold is inclusive: exactly 1000 m uses kmFormat.
		if (meters >= 1000) return formatMeters(this, kmFormat);
		else return formatMeters(this, mFormat);
	}

	/**
	 * Format a distance based on fixed mileThreshold.
	 * 
	 * @see #formatMeters
	 * @return a formatted distance (Miles or M based on distance)
	 */
	public String formatMile(String mileFormat, String mFormat) {
		// The threshold is inclusive: exactly 1609.344 m uses mileFormat.
		if (meters >= mi_to_m(1.0)) return formatMeters(this, mileFormat);
		else return formatMeters(this, mFormat);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(meters);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public boolean isPositive() {
		// 0.0, -0.0 and NaN are all not positive.
		return meters > 0.0;
	}

	@Override
	public String toString() {
		// The shared DecimalFormat is not thread-safe, so access is serialised on it. "#.00"
		// prints 0.5 as ".50".
		synchronized(DF2a) {
			return DF2a.format(meters) + " meters";
		}
	}
	
	private final double meters;

	/**
	 * Every construction is counted, including ZERO.
	 */
	private Distance(double meters) {
		sAllocCounter.increment();
		this.meters = meters;
	}

	/**
	 * @deprecated use {@link #fromCm} and {@link #asInches}
	 */
	@Deprecated
	public static double convertCentimetersToInches(double centimeters) {
		return cm_to_in(centimeters);
	}

	/**
	 * @deprecated use {@link #fromCm} and {@link #asM}
	 */
	@Deprecated
	public static double convertCentimetersToMeters(double centimeters) {
		return cm_to_m(centimeters);
	}

	/**
	 * @deprecated use {@link #fromInches} and {@link #asCm}
	 */
	@Deprecated
	public static double convertInchesToCentimeters(double inches) {
		return in_to_cm(inches);
	}

	/**
	 * @deprecated use {@link #fromInches} and {@link #asM}
	 */
	@Deprecated
	public static double convertInchesToMeters(double inches) {
		return in_to_m(inches);
	}

	/**
	 * @deprecated use {@link #fromKm} and {@link #asM}
	 */
	@Deprecated
	public static double convertKilometersToMeters(double kilometers) {
		return km_to_m(kilometers);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asCm}
	 */
	@Deprecated
	public static double convertMetersToCentimeters(double meters) {
		return m_to_cm(meters);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asFt}
	 */
	@Deprecated
	public static double convertMetersToFeet(double meters) {
		return m_to_ft(meters);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asKm}
	 */
	@Deprecated
	public static double convertMetersToKilometers(double meters) {
		return m_to_km(meters);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asInches}
	 */
	@Deprecated
	public static double convertMetersToInches(double meters) {
		return m_to_in(meters);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asMi}
	 */
	@Deprecated
	public static double convertMetersToMiles(double meters) {
		return m_to_mi(meters);
	}

	/**
	 * @deprecated use {@link #fromM} and {@link #asMm}
	 */
	@Deprecated
	public static double convertMetersToMillimeters(double meters) {
		return m_to_mm(meters);
	}

	/**
	 * @deprecated use {@link #fromMiles} and {@link #asM}
	 */
	@Deprecated
	public static double convertMilesToMeters(double miles) {
		return mi_to_m(miles);
	}

	/**
	 * @deprecated use {@link #fromMm} and {@link #asM}
	 */
	@Deprecated
	public static double convertMillimetersToMeters(double millimeters) {
		return mm_to_m(millimeters);
	}

	/**
	 * @deprecated use {@link #fromInches} and {@link #asCm}
	 */
	@Deprecated
	public static double convertsInchesToCentimeter(double inches) {
		return in_to_cm(inches);
	}
}
