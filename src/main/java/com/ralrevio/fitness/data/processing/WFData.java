package com.ralrevio.fitness.data.processing;

import android.support.annotation.NonNull;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.fitness.data.processing.DataTypes.AccumType;
import com.ralrevio.fitness.data.processing.DataTypes.Avg;
import com.ralrevio.fitness.data.processing.DataTypes.RateType;
import com.ralrevio.fitness.data.processing.DataTypes.WorkoutPeriod;

import java.text.DecimalFormat;

/**
 * Immutable result of a lookup: a status plus an optional value. Which other fields are set
 * depends on the constructor. Rate data sets rateType and units. Accumulation data sets accumType
 * and workoutPeriod. Average data sets rateType, avg and workoutPeriod.
 */
public final class WFData {
	
	/**
	 * Speeds that compare strictly below this are reported as OUT_OF_RANGE by ofRate and
	 * ofAverage.
	 */
	private static final Speed OUT_OF_RANGE_THRESHOLD = Speed.fromValue(3.0);
	
	/**
	 * Provides a reason why the data is null when it is null. Null signifies that there is not a value. The 
	 * information can be useful to the user to know why there is no value...
	 */
	public static enum Status {
		
		/**
		 * There is no summary object or no lap count, or for some other reason the workout is not set up yet
		 * so there can be no lap data.
		 */
		NO_LAP,
		
		/**
		 * The data is not sourced, (no device has been connected for this rate).
		 */
		NOT_SOURCED,

		/**
		 * There is data though - (may even have been calculated)
		 */
		OK,
		
		/**
		 * There WAS a source, but the data has not received a value for some time.
		 */
		STALE,

		/**
		 * There is no data yet, we are still waiting for some.
		 */
		STILL_WAITING,
		
		/**
		 * There IS a value, but the value is out of range
		 */
		OUT_OF_RANGE,
		
		;

		/** 
		 * Returns true unless the status is NOT_SOURCED.
		 */
		public boolean isSourced() {
			// NO_LAP, STALE, STILL_WAITING and OUT_OF_RANGE all count as sourced.
			return !equals(NOT_SOURCED);
		}
	}
	
	/**
	 * Encapsulates the various options which may affect formatting.
	 */
	public static class FormatOptions {
		
		public final boolean alternate; // eg reverse the imperial/metric option.
		public final boolean celsius;
		public final boolean fullPrecision; // as opposed to short precision
		
		public FormatOptions(boolean alternate, boolean celsius, boolean fullPrecision) {
			this.alternate = alternate;
			this.celsius = celsius;
			this.fullPrecision = fullPrecision;
		}
	}
	
	/**
	 * These shared instances carry only a status; since every field is final they can be reused
	 * anywhere.
	 */
	public static final WFData noLap = new WFData(Status.NO_LAP);
	
	public static final WFData notSourced = new WFData(Status.NOT_SOURCED);
	
	public static final WFData stillWaiting = new WFData(Status.STILL_WAITING);

	/* 
	 * Members 
	 */

	private final Status status;

	private final RateType rateType;
	/**
	 * Time the value was set. ofRate measures its age against the latency to decide staleness.
	 */
	private final DateTime units;
	private final Object value;
	private final WorkoutPeriod workoutPeriod;
	private final Avg avg;
	private final AccumType accumType;

	/**
	 * Convenience constructor for a single-use WFData object without a value.
	 */
	public WFData(Status status) {
		this.status = status;
		this.rateType = null;
		this.units = null;
		this.value = null;
		this.workoutPeriod = null;
		this.avg = null;
		this.accumType = null;
	}

	/**
	 * Constructor for rate data
	 */
	private WFData(Status status, RateType rateType, DateTime units, Object value) {
		this.status = status;
		this.rateType = rateType;
		this.units = units;
		this.value = value;
		this.workoutPeriod = null;
		this.avg = null;
		this.accumType = null;
	}

	/**
	 * Constructor for accumulation data
	 */
	private WFData(AccumType accumType, WorkoutPeriod workoutPeriod, Object value) {
		// Accumulation data is always OK. ofAccum applies no staleness or range check.
		this.status = Status.OK;
		this.rateType = null;
		this.units = null;
		this.value = value;
		this.workoutPeriod = workoutPeriod;
		this.avg = null;
		this.accumType = accumType;
	}
	
	/**
	 * Constructor for average data
	 */
	private WFData(Status status, RateType rateType, Avg avg, WorkoutPeriod workoutPeriod, Object value) {
		this.status = status;
		this.rateType = rateType;
		this.units = null;
		this.value = value;
		this.workoutPeriod = workoutPeriod;
		this.avg = avg;
		this.accumType = null;
	}
	
	/**
	 * Returns the value as a Distance (possibly null)
	 */
	public Distance getDistanceValue() {
		// The typed getters cast without checking. A null value gives null, and a value of another
		// type throws ClassCastException.
		return (Distance) value;
	}

	/**
	 * Returns the value as a Double (possibly null)
	 */
	public Double getDoubleValue() {
		return (Double) value;
	}
	
	/**
	 * Returns the value as an Integer (possibly null)
	 */
	public Integer getIntValue() {
		return (Integer) value;
	}
	
	/**
	 * Returns the value as a Power (possibly null)
	 */
	public Power getPowerValue() {
		return (Power) value;
	}

	/**
	 * Returns the value as a Rate (possibly null)
	 */
	public Rate getCadenceValue() {
		return (Rate) value;
	}
	
	/**
	 * Returns the value as a Speed (possibly null)
	 */
	public Speed getSpeedValue() {
		return (Speed) value;
	}
	/**
	 * Returns the value as an TimeUtil (possibly null)
	 */
	public TimeUtil getTimeValue() {
		return (TimeUtil) value;
	}
	
	/**
	 * Returns a formatted string for this object. Note this string should NOT be parsed
	 */
	public String format(@NonNull FormatOptions options) {
		
		// Only OK formats the value. NOT_SOURCED gives "n/a" and the other statuses give "--",
		// even when a value is held, as with OUT_OF_RANGE.
		switch (status) {
		case OK:
			// rateType is tested first, so average data, which also sets rateType, is formatted as
			// a rate. An OK instance with neither type set, such as new WFData(Status.OK), throws.
			if (rateType != null) {
				return formatRate(options);
			} else if (accumType != null) {
				return formatAccum(options);
			} else {
				throw new AssertionError();
			}
			
		case NOT_SOURCED:
			return "n/a";
			
		case STALE:
			return "--";
			
		case STILL_WAITING:
			return "--";
			
		case NO_LAP:
			return "--";
			
		case OUT_OF_RANGE:
			return "--";
			
		default:
			throw new AssertionError(status.name());
		}
	}
	
	/**
	 * Returns the accum type of this data or null if the instance was not created for an accumulation. 
	 */
	public AccumType getAccumType() {
		return accumType;
	}
	
	/**
	 * Returns the average type of this data or null if the instance was not created for an average. 
	 */
	public Avg getAvg() {
		return avg;
	}
	
	/**
	 * Returns the workout period of this data or null if the instance was not created for an accumulation or average. 
	 */
	public WorkoutPeriod getWorkoutPeriod() {
		return workoutPeriod;
	}
	
	/**
	 * Returns the rate type of this data or null if the instance was not created for a rate or average. 
	 */
	public RateType getRateType() {
		return rateType;
	}
	
	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Returns the units (time the value was set) of this data or null if the instance was not created for a rate. 
	 */
	public DateTime getUnits() {
		return units;
	}
	
	/**
	 * Returns the value assoicated with this instance. This may be null for obvious reasons.
	 */
	public Object getValue() {
		return value;
	}
	
	public boolean isOk() {
		return status == Status.OK;
	}
	
	@Override
	public String toString() {
		return "WFData [value=" + value + ", status=" + status + "]";
	}

	/**
	 * One decimal place: 21.46 formats as "21.5".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	private String formatAccum(FormatOptions options) {

		switch (accumType) {
		case LAP_INDEX:
			// The lap index is held zero-based and shown one-based: 0 formats as "1".
			return "" + ((Integer) value + 1);

		case ACTIVE_TIME:
		case TOTAL_TIME:
		case PAUSE_TIME: {
			return ((TimeUtil) value).format(null, null, "[H]:[mm]:[ss]",
					"[mm]:[ss]", "[mm]:[ss]");
		}
		case BURN_TIME:
			throw new AssertionError("todo");
		case BURST_TIME:
			throw new AssertionError("todo");
		case CALORIES_BURNED_CAL:
			throw new AssertionError("todo");
		case CRANK_REVS:
			throw new AssertionError("todo");
		case HEART_BEATS:
			throw new AssertionError("todo");
		case HRZONE0_TIME:
			throw new AssertionError("todo");
		case HRZONE1_TIME:
			throw new AssertionError("todo");
		case HRZONE2_TIME:
			throw new AssertionError("todo");
		case HRZONE3_TIME:
			throw new AssertionError("todo");
		case HRZONE4_TIME:
			throw new AssertionError("todo");
		case HRZONE5_TIME:
			throw new AssertionError("todo");
		case STEPS:
			throw new AssertionError("todo");

		case CLIMB:
		case CLIMB_DEVICE:
		case CLIMB_GPS: {
			Distance climb = ((Distance) value);
			if (options.alternate) {
				// Rounds to whole units in the unit system picked by options.alternate: 12.6 gives
				// "13".
				return "" + Math.round(climb.getAlternateUnitValue());
			} else {
				return "" + Math.round(climb.getDefaultUnitValue());
			}
		}

		case DISTANCE:
		case DISTANCE_BIKE:
		case DISTANCE_RUN:
		case DISTANCE_GPS: {
			return com.ralrevio.fitness.ui.ValueFormatter.format((Distance) this.value, options,
					false);
		}
		case NIKE_FUEL:
			return "" + (Integer) value;

		default:
			throw new AssertionError(accumType.name());
		}

	}


	private String formatRate(FormatOptions options) {
		
		switch (rateType) {

		case SPEED_BIKE:
		case SPEED_GPS:
		case SPEED_RUN:
			return com.ralrevio.fitness.ui.ValueFormatter.format((Speed) this.value, options, false);

		case CALORIE_BURN_RATE:
			throw new AssertionError("todo");
			
		case CADENCE_BIKE:
			// Rounded to a whole number: 89.6 rpm gives "90".
			return "" + Math.round(((Rate) this.value).getValue());
			
			
		case HEART_RATE:
			return "" + Math.round(((Rate) this.value).getValue());

		case SPEED:
			// The averaged types SPEED, CADENCE, ELEVATION and GRADE always throw here; only their
			// source-specific variants can be formatted.
			throw new AssertionError("Abstract");
		case CADENCE_RUN:
			return "" + Math.round(((Rate) this.value).getValue()); 
			
		case CADENCE:
			throw new AssertionError("Abstract");
			
		case ELEVATION:
			throw new AssertionError("Abstract");
			
		case ELEVATION_GPS:
		case ELEVATION_DEVICE: {
			Distance climb = ((Distance) value);
			if (options.alternate) {
				return "" + Math.round(climb.getAlternateUnitValue());
			} else {
				return "" + Math.round(climb.getDefaultUnitValue());
			}
		}

		case GRADE:
			throw new AssertionError("Abstract");
			
		case GRADE_GPS:
		case GRADE_DEVICE: {
			double grade = ((Angle) this.value).getDegrees();
			// Degrees are clamped to the range -90 to 90, then scaled linearly so that 90 degrees
			// shows as 100. For example, 4.5 degrees gives "5.0" and 120 degrees gives "100.0".
			if (grade > 90) {
				grade = 90;
			} else if (grade < -90) {
				grade = -90;
			}
			double percent = (grade * 100d) / 90d;
			return "" + decimalFormat.format(percent);
		}

		case TEMPERATURE: {
			Temperature temperature = (Temperature) this.value;
			if (options.celsius) {
				return decimalFormat.format(temperature.getCelsius());
			} else {
				return decimalFormat.format(temperature.getFahrenheit());
			}
		}
		case POWER:
			return "" + Math.round(((Power) this.value).getWatts());
			
		case SMOOTHNESS:
			// Truncated rather than rounded, unlike the other rates: 7.9 gives "7".
			return "" + ((Double) this.value).intValue();
			
		case GCT:
			// Shown as whole milliseconds.
			return "" + Math.round(((TimeUtil)value).getMs());
			
		case VERT_OSC:
			return "" + Math.round(((Distance)value).getValue());
			
		case NIKE_FUEL_RATE:
			return "" + Math.round(((Rate) this.value).getValue());
			
		default:
			throw new AssertionError(rateType.name());
		}
	}
	
	/**
	 * Creates rate data. The status is STALE when the age of the value has reached the latency, otherwise it is
	 * a reflection on the value argument.
	 */
	public static WFData ofRate(RateType type, DateTime units, Object value, TimeUtil latency) {
		// Staleness is checked only when both units and latency are non-null. An age equal to the
		// latency already counts as STALE, and a stale value skips the speed range check.
		if (units != null && latency != null && units.getAge().compare(latency) >= 0) {
			return new WFData(Status.STALE, type, units, value);
		}
		Status status = Status.OK;
		// Only Speed values are range-checked; a null value or any other type stays OK.
		if (value instanceof Speed) {
			status = statusOf((Speed) value);
		}
		return new WFData(status, type, units, value);
	}

	/**
	 * Creates accumulation data
	 */
	public static WFData ofAccum(AccumType accumType, WorkoutPeriod workoutPeriod, Object value) {
		return new WFData(accumType, workoutPeriod, value);
	}
	
	/**
	 * Creates average data
	 */
	public static WFData ofAverage(RateType rateType, Avg avg, WorkoutPeriod workoutPeriod, Object value) {
		Status status = Status.OK;
		if (value instanceof Speed) {
			status = statusOf((Speed) value);
		}
		return new WFData(status, rateType, avg, workoutPeriod, value);
	}

	/**
	 * Returns OUT_OF_RANGE if the speed compares below OUT_OF_RANGE_THRESHOLD, else OK
	 */
	private static Status statusOf(Speed speed) {
		Status status = Status.OK;
		// A speed exactly equal to the threshold is still OK.
		if (speed instanceof Speed && speed.compare(OUT_OF_RANGE_THRESHOLD) < 0) {
			status = Status.OUT_OF_RANGE;
		}
		return status;
	}
	
	public Angle getGradeValue() {
		return (Angle) value;
	}
}
