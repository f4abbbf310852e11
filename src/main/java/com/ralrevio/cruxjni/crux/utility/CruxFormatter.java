/*
 * Wraps a native formatter handle, held in a long, so Java code can set unit and display options
 * and turn raw values into text. A wrapper comes from createWrapper, which passes thirteen
 * settings to native create and owns the result, or from two factories that adopt an existing
 * handle as owned or borrowed. Instance methods pass the stored handle to static native functions.
 * Strings come back as UTF-8 byte arrays that static helpers decode, giving an empty string on
 * null or failure. destroy releases only owned handles and zeroes the field, so a later finalize
 * does nothing.
 */
package com.ralrevio.cruxjni.crux.utility;

import androidx.annotation.IntDef;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFormatter 
	implements 
		 CruxJniObject
{ 
	/**
	 * <code>borrowed crux_formatter_instance_t*</code> 
	 */
	private long instance;
	/**
	 * True when this wrapper must release the handle; false for borrowed handles, which destroy
	 * and finalize leave untouched so freeing stays with whoever supplied them.
	 */
	private boolean instance_is_owned;
	/**
	 * Returns the raw handle without passing ownership; after destroy on an owned wrapper it
	 * returns 0.
	 */
	@Override
	public long getBorrowedInstance ()
	{
		return this.instance;
	}

	/**
	 * Adopts a handle so this wrapper frees it in destroy or finalize; wrapping the same handle as
	 * owned twice would make native destroy run once per wrapper on one handle.
	 */
	public static CruxFormatter createWrapperFromOwnedInstance(long instance) {
		CruxFormatter wrapper = new CruxFormatter();
		wrapper.instance = instance;
		wrapper.instance_is_owned = true;
		return wrapper;
	}

	/**
	 * Wraps a handle without taking ownership, so destroy and finalize skip it and the handle must
	 * stay valid for as long as this wrapper is used.
	 */
	public static CruxFormatter createWrapperFromBorrowedInstance(long instance) {
		CruxFormatter wrapper = new CruxFormatter();
		wrapper.instance = instance;
		wrapper.instance_is_owned = false;
		return wrapper;
	}

	/**
	 * Private, so every wrapper is built by a factory that sets both fields.
	 */
	private CruxFormatter () {
	}
	

	public static CruxFormatter createWrapper(
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_elevation, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_speed_distance, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_temperature, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_tyre_pressure, 
			/**
			 * <code>wf::crux::CruxFormatterSpeedFormatEnum</code> 
			 */
			int format_speed_as_pace, 
			/**
			 * <code>wf::crux::CruxFormatterDistanceFormatEnum</code> 
			 */
			int format_distance, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_cadence_as_steps, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_strides_as_steps, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_duration_with_deciseconds, 
			/**
			 * <code>long int</code> 
			 */
			long decisecond_display_threshold, 
			/**
			 * <code>int</code> 
			 */
			int time_zone_offset_sec, 
			/**
			 * <code>utf8</code> 
			 */
			String time_format, 
			/**
			 * <code>long int</code> 
			 */
			long expiry_time_ms
	)
	{
		CruxFormatter wrapper = new CruxFormatter();
		// If native create returns 0, the wrapper is still returned, and its destroy later skips
		// the release because of the instance != 0 test.
		wrapper.instance = CruxFormatter.create(

			is_metric_elevation,		//bit
			is_metric_speed_distance,		//bit
			is_metric_temperature,		//bit
			is_metric_tyre_pressure,		//bit
			format_speed_as_pace,		//wf::crux::CruxFormatterSpeedFormatEnum
			format_distance,		//wf::crux::CruxFormatterDistanceFormatEnum
			format_cadence_as_steps,		//bit
			format_strides_as_steps,		//bit
			format_duration_with_deciseconds,		//bit
			decisecond_display_threshold,		//long int
			time_zone_offset_sec,		//int
			time_format,		//utf8
			expiry_time_ms		//long int
	   
		);
		// Set after create so an owned wrapper always holds the handle it released responsibility
		// for.
		wrapper.instance_is_owned = true;
		
		return wrapper;
	}

	/**
	 * Can run any number of times: the first call on an owned, nonzero handle releases it, and
	 * later calls see 0 and return.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance); // crux_formatter_destroy
			// Zeroing stops a second native destroy from this wrapper, for example an explicit
			// destroy followed by finalize at collection.
			instance = 0;		
		}
	}

	/**
	 * Fallback release for a wrapper collected without an explicit destroy; the collector picks
	 * when this runs, so callers who need a prompt release call destroy themselves.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Formats one value chosen by a CruxFormatterDefn32Enum code with this wrapper's settings; the
	 * result is never null, an empty string standing in for a null native result or a decode
	 * failure.
	 */
	public String allocFormatDefn32(
			/**
			 * <code>wf::crux::CruxFormatterDefn32Enum</code> 
			 */
			int defn32, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value1, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value2, 
			/**
			 * <code>long int</code> 
			 */
			long value3, 
			/**
			 * <code>double</code> 
			 */
			double valuef, 
			/**
			 * <code>unsigned int</code> 
			 */
			int flags
	)
	{
		// The static helper needs the handle passed explicitly; on a destroyed owned wrapper this
		// passes 0.
		return alloc_format_defn32(
				instance,
				defn32,
				value1,
				value2,
				value3,
				valuef,
				flags);
	}


	public static class CruxFormatterDistanceFormat {
		public final static int STD = 0;
		public final static int TRACK = 1;
		public final static int SWIM = 2;

		@Retention(RetentionPolicy.SOURCE)
		@IntDef({
			STD,
			TRACK,
			SWIM,
		})
		public @interface CruxFormatterDistanceFormatEnum {}
	}


	/**
	 * Int codes for the speed setting used by create, set_format_speed_as_pace and
	 * get_format_speed_as_pace, with the same lint-only checking as the distance codes.
	 */
	public static class CruxFormatterSpeedFormat {		
		public final static int SPEED = 0;
		public final static int PACE = 1;
		public final static int PACE_SWIM = 2;

		@Retention(RetentionPolicy.SOURCE)
		@IntDef({
			SPEED,
			PACE,
			PACE_SWIM,
		})
		public @interface CruxFormatterSpeedFormatEnum {}
	}

	/**
	 * Returns a new handle as a long; createWrapper marks it owned, so it is released through
	 * destroy(long) once the wrapper's destroy or finalize runs.
	 */
	public static native long create(
			 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_elevation, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_speed_distance, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_temperature, 
			/**
			 * <code>bit</code> 
			 */
			boolean is_metric_tyre_pressure, 
			/**
			 * <code>wf::crux::CruxFormatterSpeedFormatEnum</code> 
			 */
			int format_speed_as_pace, 
			/**
			 * <code>wf::crux::CruxFormatterDistanceFormatEnum</code> 
			 */
			int format_distance, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_cadence_as_steps, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_strides_as_steps, 
			/**
			 * <code>bit</code> 
			 */
			boolean format_duration_with_deciseconds, 
			/**
			 * <code>long int</code> 
			 */
			long decisecond_display_threshold, 
			/**
			 * <code>int</code> 
			 */
			int time_zone_offset_sec, 
			/**
			 * <code>utf8</code> 
			 */
			String time_format, 
			/**
			 * <code>long int</code> 
			 */
			long expiry_time_ms
	);

	/**
	 * @param instance <code>borrowed crux_formatter_instance_t*</code>
	 */
	public static native void destroy(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * The static getters read one setting from a raw handle and take no wrapper, so callers pass
	 * getBorrowedInstance() or another handle they hold.
	 */
	public static native long get_decisecond_display_threshold(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native long get_expiry_time_ms(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native boolean get_format_cadence_as_steps(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * Returns a CruxFormatterDistanceFormat code as a plain int, for example 1 for TRACK.
	 */
	public static native 
	int
			get_format_distance(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	); //Return value=wf::crux::CruxFormatterDistanceFormatEnum

	public static native boolean get_format_duration_with_deciseconds(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * Returns a CruxFormatterSpeedFormat code as a plain int, for example 2 for PACE_SWIM.
	 */
	public static native 
	int
			get_format_speed_as_pace(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	); //Return value=wf::crux::CruxFormatterSpeedFormatEnum

	public static native boolean get_format_strides_as_steps(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native boolean get_is_metric_elevation(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native boolean get_is_metric_speed_distance(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native boolean get_is_metric_temperature(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native boolean get_is_metric_tyre_pressure(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * Raw UTF-8 bytes of the time format; get_time_format decodes them and maps null to an empty
	 * string.
	 */
	public static native byte[] get_time_format_as_bytes(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	public static native int get_time_zone_offset_sec(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	);

	/**
	 * Raw UTF-8 bytes of a formatted value; the decoding wrapper alloc_format_defn32 turns them
	 * into a String.
	 */
	public static native byte[] alloc_format_defn32_as_bytes(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxFormatterDefn32Enum</code> 
			 */
			int defn32, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value1, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value2, 
			/**
			 * <code>long int</code> 
			 */
			long value3, 
			/**
			 * <code>double</code> 
			 */
			double valuef, 
			/**
			 * <code>unsigned int</code> 
			 */
			int flags
	);


	/**
	 * The static setters change one setting on a live handle, so a formatter can be reconfigured
	 * after creation without building a new one.
	 */
	public static native void set_decisecond_display_threshold(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>long int</code> 
			 */
			long value
	);

	public static native void set_expiry_time_ms(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>long int</code> 
			 */
			long value
	);

	public static native void set_format_cadence_as_steps(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_format_distance(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxFormatterDistanceFormatEnum</code> 
			 */
			int distance_format
	);

	public static native void set_format_duration_with_deciseconds(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_format_speed_as_pace(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxFormatterSpeedFormatEnum</code> 
			 */
			int value
	);

	public static native void set_format_strides_as_steps(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_is_metric_elevation(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_is_metric_speed_distance(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_is_metric_temperature(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_is_metric_tyre_pressure(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>bit</code> 
			 */
			boolean value
	);

	public static native void set_time_format(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>utf8</code> 
			 */
			String time_format
	);

	public static native void set_time_zone_offset_sec(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>int</code> 
			 */
			int value
	);

	/**
	 * Decodes the native result as UTF-8; the instance method allocFormatDefn32 is a thin wrapper
	 * over this.
	 */
	public static String alloc_format_defn32(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance, 
			/**
			 * <code>wf::crux::CruxFormatterDefn32Enum</code> 
			 */
			int defn32, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value1, 
			/**
			 * <code>long unsigned int</code> 
			 */
			long value2, 
			/**
			 * <code>long int</code> 
			 */
			long value3, 
			/**
			 * <code>double</code> 
			 */
			double valuef, 
			/**
			 * <code>unsigned int</code> 
			 */
			int flags
	) //Return value=utf8
	{
		try {
			byte[] bytes = alloc_format_defn32_as_bytes(instance, defn32, value1, value2, value3, valuef, flags);
			// A null array becomes an empty string, so callers cannot tell a null native result
			// from an empty one.
			if (bytes == null) {
				return "";
			}
			// UTF-8 is a charset every Java platform must support, so the named-charset
			// constructor does not fail on the name; the catch still absorbs anything else thrown
			// here.
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			// Failures are printed and turned into an empty string instead of being thrown to the
			// caller.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes the stored time format the same way as alloc_format_defn32, giving an empty string
	 * on null or failure.
	 */
	public static String get_time_format(
			/**
			 * <code>borrowed crux_formatter_instance_t*</code> 
			 */
			long instance
	) //Return value=utf8
	{
		try {
			byte[] bytes = get_time_format_as_bytes(instance);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
