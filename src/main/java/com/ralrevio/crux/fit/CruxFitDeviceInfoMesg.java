/*
 * Exposes device details from a native device info message: type, descriptor, index, manufacturer,
 * product name, serial number and timestamp. Several values come in two forms: a raw int code and
 * a boxed value that has passed through a CruxFitValid check. The handle is released with
 * crux_free on destroy, and developer fields come back as null.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

public class CruxFitDeviceInfoMesg extends CruxObject implements ICruxFitDeviceInfoMesg {
	@SuppressWarnings("unused")
	private static final String TAG = "CruxFitDeviceInfoMesg";
	
	public CruxFitDeviceInfoMesg(long cruxFitMesgField) {
		initCppObj(cruxFitMesgField);
	}
	
	@Override
	public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
		return null;
	}

	@Override
	public int getAntPlusDeviceTypeCode() {
		// Returns the native short widened to int with no validity check; getAntplusDeviceType
		// reads the same field through CruxFitValid.uint8.
		return get_ant_plus_device_type(mCppObj);
	}
	
	@Override
	public Short getAntplusDeviceType() {
		return CruxFitValid.uint8(get_ant_plus_device_type(mCppObj));
	}

	@Override
	public String getDescriptor() {
		return get_descriptor(mCppObj);
	}

	@Override
	public Short getDeviceIndex() {
		return CruxFitValid.uint8(get_device_index(mCppObj));
	}

	@Override
	public Integer getManufacturer() {
		// The boxed form passes through CruxFitValid.uint16, while getManufacturerCode reads the
		// same native field as a raw int.
		return CruxFitValid.uint16(get_manufacturer(mCppObj));
	}
	
	@Override
	public int getManufacturerCode() {
		return get_manufacturer(mCppObj);
	}

	@Override
	public String getProductName() {
		return get_product_name(mCppObj);
	}

	@Override
	public Long getSerialNumber() {
		// The serial number goes through CruxFitValid.uint32z, not the plain uint32 check used for
		// other 32-bit fields.
		return CruxFitValid.uint32z(get_serial_number(mCppObj));
	}

	@Override
	public Long getTimeMs() {
		// The native long timestamp is turned into milliseconds by
		// CruxFitValid.validTimestampToTimeMs.
		return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
	}

	/*
	 * CruxObject
	 */

	@Override
	protected String TAG() {
		return TAG;
	}

	/*
	 * onDestroyCppObj
	 */

	@Override
	protected void onDestroyCppObj(long cppObj) {
		crux_free(mCppObj);
	}
	
	/*
	 * CruxFitDeviceInfoMesg
	 */

	private static native short get_ant_plus_device_type(long cppObj);

	private static native String get_descriptor(long cppObj);

	private static native int get_device_index(long cppObj);

	private static native int get_manufacturer(long cppObj);

	private static native String get_product_name(long cppObj);

	private native long get_serial_number(long cppObj);

	private static native long get_time_stamp(long cppObj);

}
