/*
 * Int message numbers for FIT messages, plus a reserved block for manufacturer-specific messages
 * and an invalid marker taken from the FIT library. Entries are not in numeric order: CONNECTIVITY
 * (127) and WATCHFACE_SETTINGS (159) come last. No two constants share a value except
 * PAUSED_RECORD, which reuses MFG_RANGE_MIN.
 */
package com.ralrevio.crux.fit;

import com.garmin.fit.Fit;

/**
 * FIT MesgNums.
 */
public class CruxMesgNums {
	
	/**
	 * Numbers from 0xFF00 to 0xFFFE inclusive form the manufacturer block. A number n belongs to
	 * it when MFG_RANGE_MIN <= n <= MFG_RANGE_MAX, so 0xFF02 (65282) does and 208 does not.
	 */
	public static final int MFG_RANGE_MIN = 0xFF00;
	public static final int MFG_RANGE_MAX = 0xFFFE;
	
	/**
	 * Taken from the FIT library's unsigned 16-bit invalid value, 0xFFFF, rather than written as a
	 * literal. It lies just above MFG_RANGE_MAX, so a range check never counts it as a
	 * manufacturer message.
	 */
	public static final int INVALID = Fit.UINT16_INVALID;

	public static final int FILE_ID = 0;
	public static final int CAPABILITIES = 1;
	public static final int DEVICE_SETTINGS = 2;
	public static final int USER_PROFILE = 3;
	public static final int HRM_PROFILE = 4;		// Heart Rate Monitor Profile
	public static final int SDM_PROFILE = 5;		// Stride Speed Distance Monitor Profile
	public static final int BIKE_PROFILE = 6;
	public static final int ZONES_TARGET = 7;
	public static final int HR_ZONE = 8;
	public static final int POWER_ZONE = 9;
	public static final int MET_ZONE = 10;
	public static final int SPORT = 12;
	public static final int GOAL = 15;
	public static final int SESSION = 18;
	public static final int LAP = 19;
	public static final int RECORD = 20;
	public static final int EVENT = 21;
	public static final int DEVICE_INFO = 23;
	public static final int WORKOUT = 26;
	public static final int WORKOUT_STEP = 27;
	public static final int SCHEDULE = 28;
	public static final int WEIGHT_SCALE = 30;
	public static final int COURSE = 31;
	public static final int COURSE_POINT = 32;
	public static final int TOTALS = 33;
	public static final int ACTIVITY = 34;
	public static final int SOFTWARE = 35;
	public static final int FILE_CAPABILITIES = 37;
	public static final int MESG_CAPABILITIES = 38;
	public static final int FIELD_CAPABILITIES = 39;
	public static final int FILE_CREATOR = 49;
	public static final int BLOOD_PRESSURE = 51;
	public static final int SPEED_ZONE = 53;
	public static final int MONITORING = 55;
	public static final int TRAINING_FILE = 72;
	public static final int HRV = 78;
	public static final int ANT_RX = 80;
	public static final int ANT_TX = 81;
	public static final int ANT_CHANNEL_ID = 82;
	public static final int LENGTH = 101;
	public static final int MONITORING_INFO = 103;
	public static final int PAD = 105;
	public static final int SLAVE_DEVICE = 106;
	public static final int CADENCE_ZONE = 131;
	public static final int HR = 132;
	public static final int SEGMENT_LAP = 142;
	public static final int MEMO_GLOB = 145;
	public static final int SEGMENT_ID = 148;
	public static final int SEGMENT_LEADERBOARD_ENTRY = 149;
	public static final int SEGMENT_POINT = 150;
	public static final int SEGMENT_FILE = 151;
	public static final int GPS_METADATA = 160;
	public static final int CAMERA_EVENT = 161;
	public static final int TIMESTAMP_CORRELATION = 162;
	public static final int GYROSCOPE_DATA = 164;
	public static final int ACCELEROMETER_DATA = 165;
	public static final int THREE_D_SENSOR_CALIBRATION = 167;
	public static final int VIDEO_FRAME = 169;
	public static final int OBDII_DATA = 174;
	public static final int NMEA_SENTENCE = 177;
	public static final int AVIATION_ATTITUDE = 178;
	public static final int VIDEO = 184; 
	public static final int VIDEO_TITLE = 185;
	public static final int VIDEO_DESCRIPTION = 186;
	public static final int VIDEO_CLIP = 187;
	public static final int OHR_SETTINGS = 188;
	public static final int EXD_SCREEN_CONFIGURATION = 200;
	public static final int EXD_DATA_FIELD_CONFIGURATION = 201;
	public static final int EXD_DATA_CONCEPT_CONFIGURATION = 202;
	public static final int FIELD_DESCRIPTION = 206;
	public static final int DEVELOPER_DATA_ID = 207;
	public static final int MAGNETOMETER_DATA = 208;
	public static final int CONNECTIVITY = 127;
	public static final int WATCHFACE_SETTINGS = 159;
	
	// Manufacturer-specific mesgs
	
	public static final int WAHOO_ID                          = 0XFF01; // 65281
	/**
	 * This constant and the one above sit one and two past MFG_RANGE_MIN, inside the manufacturer
	 * block. A new manufacturer code must stay at or below MFG_RANGE_MAX and avoid 0xFF00, which
	 * PAUSED_RECORD takes.
	 */
	public static final int WAHOO_SEGMENT_LEADERBOARD_ENTRY   = 0XFF02; // 65282
	
	/**
	 * Reuses the first number of the manufacturer block, 0xFF00 (65280), which lies above every
	 * standard number listed here, so it collides with none of them.
	 */
	public static final int PAUSED_RECORD = MFG_RANGE_MIN;
}
