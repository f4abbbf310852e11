/*
 * Maps an ANT sensor, given as a network-type value plus a subtype code, to an integer component
 * code in which 0 means unknown. The public entry toComponentType(int, int) derives the network
 * family first. Only ANT+ goes on to a per-device-type switch, and only there does the subtype
 * matter. Bike power and shifting decode the subtype through their enum's fromCode and then map
 * each enum constant. For example, an ANT+ bike-power sensor whose subtype resolves to LEFT_PEDAL
 * yields 13. Any case no switch covers calls Log.assert_ and falls back to 0.
 */
package com.ralrevio.connector.conn.devices.ant;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.connector.pages.antplus.bikepower.ANTPlusBikePowerComponentType;
import com.ralrevio.connector.pages.antplus.shifting.ANTPlusShiftingComponentType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntPlusDeviceType;

public class ANTDeviceUtils {

	/**
	 * Each listed device type returns from its own case. The code after the switch runs only for a
	 * device type not listed here.
	 */
	private static int toComponentTypeAntPlus(int antDeviceType, int antSubtype) {
		switch (antDeviceType) {
		case CruxAntPlusDeviceType.BIKE_POWER: {
			ANTPlusBikePowerComponentType bpSubtype = ANTPlusBikePowerComponentType.fromCode(antSubtype);
			// A subtype code that fromCode cannot resolve gives null, which becomes 0 here; the
			// enum switch is never reached with null.
			return bpSubtype == null ? ILES_BLE_COMPONENT_UNKNOWN : toComponentType(bpSubtype);
		}
		case CruxAntPlusDeviceType.FITNESS_EQUIPMENT: {
			return ILES_BLE_COMPONENT_UNKNOWN;
		}
		case CruxAntPlusDeviceType.LIGHT_ELECTRIC_VEHICLE: {
			// Returns 14, a code no other mapping in this class produces.
			return 14;
		}
		case CruxAntPlusDeviceType.MUSCLE_OXYGEN: {
			return 1;
		}
		case CruxAntPlusDeviceType.SHIFTING: {
			ANTPlusShiftingComponentType shftninSubtype = ANTPlusShiftingComponentType.fromCode(antSubtype);
			return shftninSubtype == null ? ILES_BLE_COMPONENT_UNKNOWN: toComponentType(shftninSubtype);
		}
		case CruxAntPlusDeviceType.BIKE_RADAR: {
			return 1;
		}
		case CruxAntPlusDeviceType.TYRE_PRESSURE: {
			return 1;
		}
		case CruxAntPlusDeviceType.UNKNOWN: {
			return ILES_BLE_COMPONENT_UNKNOWN;
		}
		// These device types, like muscle oxygen, radar, tyre pressure and core temperature, all
		// share code 1. Shifting's SYSTEM component maps to the same value.
		case CruxAntPlusDeviceType.HEART_RATE:
		case CruxAntPlusDeviceType.BIKE_SPEED_CADENCE:
		case CruxAntPlusDeviceType.BIKE_CADENCE:
		case CruxAntPlusDeviceType.BIKE_SPEED:
		case CruxAntPlusDeviceType.STRIDE_SPEED_DISTANCE:
			return 1;
		case CruxAntPlusDeviceType.CORE_TEMP: {
			return 1;
		}
		}
		// Reached only for a device type not matched above; it logs the value and returns unknown.
		Log.assert_(antDeviceType);
		return ILES_BLE_COMPONENT_UNKNOWN;
	}
	
	static int toComponentType(int antNetworkType, int antSubtype) {
		// The same antNetworkType argument yields both the network family here and, for ANT+, the
		// device type on the next step.
		int cruxAntNetworkType = CruxAntSensorTypeUtils.getCruxAntNetworkType(antNetworkType);
		switch (cruxAntNetworkType) {
		case CruxAntNetworkType.ANT_PLUS: {
			int antDeviceType = CruxAntSensorTypeUtils.getAntDeviceType(antNetworkType);
			return toComponentTypeAntPlus(antDeviceType, antSubtype);
		}
		case CruxAntNetworkType.PIONEER:
			// Pioneer and Shimano sensors ignore the subtype and always report code 1.
			return 1; // ILES_BLE_COMPONENT_SYSTEM;
		case CruxAntNetworkType.SHIMANO:
			return 1; // ILES_BLE_COMPONENT_SYSTEM;
		}
		Log.assert_(cruxAntNetworkType);
		return ILES_BLE_COMPONENT_UNKNOWN;
	}

	/**
	 * Switching on a null enum throws NullPointerException, so callers resolve the subtype with
	 * fromCode and check for null first, as toComponentTypeAntPlus does.
	 */
	static int toComponentType(ANTPlusBikePowerComponentType component) {
		switch (component) {
		case LEFT_PEDAL:
			return 13; // ILES_BLE_COMPONENT_LEFT_PEDAL;
		case RIGHT_PEDAL:
			return 12; // ILES_BLE_COMPONENT_RIGHT_PEDAL;
		case UNKNOWN:
			return ILES_BLE_COMPONENT_UNKNOWN;
		}
		Log.assert_(component);
		return ILES_BLE_COMPONENT_UNKNOWN;
	}

	/**
	 * Ten shifter and derailleur positions map to codes 2 through 11, and SYSTEM maps to 1. For
	 * example, REAR_DERAILLEUR gives 3.
	 */
	private static int toComponentType(ANTPlusShiftingComponentType component) {
		switch (component) {
		case EXTENSION_SHIFTER_ONE:
			return 6; // ILES_BLE_COMPONENT_EXTENSION_SHIFTER_ONE;
		case EXTENSION_SHIFTER_TWO:
			return 9; // ILES_BLE_COMPONENT_EXTENSION_SHIFTER_TWO;
		case FRONT_DERAILLEUR:
			return 2; // ILES_BLE_COMPONENT_FRONT_DERAILLEUR;
		case LEFT_EXTENSION_SHIFTER_ONE:
			return 7; // ILES_BLE_COMPONENT_LEFT_EXTENSION_SHIFTER_ONE;
		case LEFT_EXTENSION_SHIFTER_TWO:
			return 10; // ILES_BLE_COMPONENT_LEFT_EXTENSION_SHIFTER_TWO;
		case LEFT_SHIFTER:
			return 4; // ILES_BLE_COMPONENT_LEFT_SHIFTER;
		case REAR_DERAILLEUR:
			return 3; // ILES_BLE_COMPONENT_REAR_DERAILLEUR;
		case RIGHT_EXTENSION_SHIFTER_ONE:
			return 8; // ILES_BLE_COMPONENT_RIGHT_EXTENSION_SHIFTER_ONE;
		case RIGHT_EXTENSION_SHIFTER_TWO:
			return 11; // ILES_BLE_COMPONENT_RIGHT_EXTENSION_SHIFTER_TWO;
		case RIGHT_SHIFTER:
			return 5; // ILES_BLE_COMPONENT_RIGHT_SHIFTER;
		case SYSTEM:
			return 1; // ILES_BLE_COMPONENT_SYSTEM;
		case UNKNOWN:
			return ILES_BLE_COMPONENT_UNKNOWN;
		}
		Log.assert_(component);
		return ILES_BLE_COMPONENT_UNKNOWN;
	}

    /**
     * Shared fallback returned for every unresolved or unexpected input.
     */
    private static final int ILES_BLE_COMPONENT_UNKNOWN   = 0;
}
