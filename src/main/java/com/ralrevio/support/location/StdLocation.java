/*
 * Immutable location sample holding a time in milliseconds, latitude and longitude, plus an
 * optional heading, elevation and horizontal and vertical accuracies. The static factories read
 * values from Crux location objects, from route point handles or from the app's current values,
 * and all of them pass through the constructor. Instances can be converted back to a CruxLocation
 * or written as JSON, and in both cases fields that are null are left out.
 */
package com.ralrevio.support.location;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Elevation;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.cruxjni.crux.location.CruxLocationUtils;
import com.ralrevio.cruxjni.crux_route.CruxRouteLocationPoint;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;

public class StdLocation implements JsonWriter.IJsonWriter {

	/**
	 * Absolute time in milliseconds; getCruxLocation and fromCruxLocation convert it to and from
	 * whole seconds.
	 */
	private final long mTimeMs;
	private final double mLatDeg;
	private final double mLonDeg;
	/**
	 * The boxed fields use null to mean "unknown".
	 */
	private final Float mHeadingDeg;
	private final Double mElevationM;
	private final Float mHorAccM;
	private final Float mVertAccM;

	public StdLocation(long timeMs, double latDeg, double lonDeg, Float headingDeg, Double elevationM, Float horAccM, Float vertAccM) {
		mTimeMs = timeMs;
		// Latitude and longitude are stored after Angle.fix180, and the heading after
		// Angle.fix360, so the getters return those results rather than the raw inputs.
		mLatDeg = Angle.fix180(latDeg);
		mLonDeg = Angle.fix180(lonDeg);
		mHeadingDeg = headingDeg != null ? Float.valueOf((float) Angle.fix360(headingDeg.floatValue())) : null;
		mElevationM = elevationM;
		mHorAccM = horAccM;
		mVertAccM = vertAccM;
	}

	public CruxLocation getCruxLocation() {
		CruxLocation cruxLocation = CruxLocation.createWrapper(mLatDeg, mLonDeg);
		// Integer division drops the sub-second part; for example, 1500 ms becomes 1 s, so a round
		// trip through fromCruxLocation gives 1000 ms.
		cruxLocation.setAbsTimeSec(mTimeMs / 1000);
		if (mElevationM != null) {
			// Elevation is narrowed from double to float here.
			cruxLocation.setAltitudeM(mElevationM.floatValue());
		}
		if (mHorAccM != null) {
			cruxLocation.setHorizontalAccuracyM(mHorAccM);
		}
		if (mVertAccM != null) {
			cruxLocation.setVerticalAccuracyM(mVertAccM);
		}
		return cruxLocation;
	}

	public float getDistanceToM(StdLocation other) {
		// Uses only latitude and longitude, so elevation is ignored. A null argument throws
		// NullPointerException.
		return CruxLocationUtils.get_distance_between(mLatDeg, mLonDeg, other.mLatDeg, other.mLonDeg);
	}

	public Double getElevationM() {
		return mElevationM;
	}

	public double getElevationM(double defaultValM) {
		return (mElevationM != null) ? mElevationM.doubleValue() : defaultValM;
	}

	public float getHeadingDeg(float defaultValDeg) {
		return (mHeadingDeg != null) ? mHeadingDeg.floatValue() : defaultValDeg;
	}

	public Float getHeadingDeg() {
		return mHeadingDeg;
	}

	public Float getHorAccM() {
		return mHorAccM;
	}

	public double getLatDeg() {
		return mLatDeg;
	}

	public double getLonDeg() {
		return mLonDeg;
	}

	@Override
	public void toJson(JsonWriter jw, boolean withInsertionOrder) throws IOException {
		jw.putTimeMs("time", mTimeMs);
		jw.put("latDeg", Double.valueOf(mLatDeg));
		jw.put("lonDeg", Double.valueOf(mLonDeg));
		if (mElevationM != null) {
			jw.put("elevationM", mElevationM);
		}
		if (mHeadingDeg != null) {
			jw.put("headingDeg", mHeadingDeg);
		}
		if (mHorAccM != null) {
			jw.put("horAccM", mHorAccM);
		}
		if (mVertAccM != null) {
			jw.put("vertAccM", mVertAccM);
		}
	}

	public long getTimeMs() {
		return mTimeMs;
	}

	public double getTimeSec() {
		// For example, 1500 ms gives 1.5 s.
		return (double) mTimeMs / 1000.0;
	}

	public Float getVertAccM() {
		return mVertAccM;
	}

	@Override
	public String toString() {
		return "StdLocation [" + mTimeMs + " lat=" + mLatDeg + " lon=" + mLonDeg + "]";
	}

	public static StdLocation fromCruxLocation(CruxLocation location) {
		// A location with no absolute time gets time 0. Only the coordinates are kept; altitude
		// and accuracies are not carried over.
		long timeMs = (location.hasAbsTimeSec()) ? 1000L * location.getAbsTimeSec() : 0L;
		double latDeg = location.getLatitudeDeg();
		double lonDeg = location.getLongitudeDeg();
		return fromLatLon(timeMs, latDeg, lonDeg);
	}

	public static StdLocation fromCruxRouteLocationPoint(long timeMs, long routeLocationPoint) {
		// A zero handle is treated as "no point" and gives null instead of a location.
		if (routeLocationPoint == 0) {
			return null;
		}
		int lat_fit = CruxRouteLocationPoint.get_lat_fit(routeLocationPoint);
		int lon_fit = CruxRouteLocationPoint.get_lon_fit(routeLocationPoint);
		int elevation_fit = CruxRouteLocationPoint.get_elevation_fit(routeLocationPoint);

		double latDeg = Angle.semi_to_deg(lat_fit);
		double lonDeg = Angle.semi_to_deg(lon_fit);
		// 65535 marks an unknown elevation
		Double elevation = (elevation_fit != 65535) ? Double.valueOf(Elevation.fit_to_m(elevation_fit)) : null;

		// Route points carry no heading or accuracies, so those fields stay null.
		return new StdLocation(timeMs, latDeg, lonDeg, null, elevation, null, null);
	}

	public static StdLocation fromLatLon(long timeMs, double latDeg, double lonDeg) {
		return new StdLocation(timeMs, latDeg, lonDeg, null, null, null, null);
	}

	public static StdLocation fromLatLonHeading(long timeMs, double latDeg, double lonDeg, Float headingDeg) {
		return new StdLocation(timeMs, latDeg, lonDeg, headingDeg, null, null, null);
	}

	public static StdLocation getCurrentLatLon(CruxDefn latDefn, CruxDefn lonDefn) {
		StdValue.Known latKnown = StdApp.getValue(latDefn).asKnown(false);
		StdValue.Known lonKnown = StdApp.getValue(lonDefn).asKnown(false);

		// A null from asKnown for either coordinate means there is no current position, so null is
		// returned.
		if (latKnown == null || lonKnown == null) {
			return null;
		}

		// The timestamp comes from the latitude value alone, even if the longitude was updated at
		// a different time.
		long timeMs = latKnown.getTimeMs();
		double latDeg = latKnown.getValue().doubleValue();
		double lonDeg = lonKnown.getValue().doubleValue();

		return fromLatLon(timeMs, latDeg, lonDeg);
	}

	public static StdLocation getCurrentLatLonHeading(CruxDefn latDefn, CruxDefn lonDefn, CruxDefn headingDefn) {
		StdValue.Known latKnown = StdApp.getValue(latDefn).asKnown(false);
		StdValue.Known lonKnown = StdApp.getValue(lonDefn).asKnown(false);

		if (latKnown == null || lonKnown == null) {
			return null;
		}

		// Heading is optional: if it is unknown, the result has a null heading instead of the
		// whole location being null.
		StdValue.Known headingKnown = StdApp.getValue(headingDefn).asKnown(false);

		long timeMs = latKnown.getTimeMs();
		double latDeg = latKnown.getValue().doubleValue();
		double lonDeg = lonKnown.getValue().doubleValue();
		Float headingDeg = (headingKnown != null) ? Float.valueOf(headingKnown.getValue().floatValue()) : null;

		return fromLatLonHeading(timeMs, latDeg, lonDeg, headingDeg);
	}

}
