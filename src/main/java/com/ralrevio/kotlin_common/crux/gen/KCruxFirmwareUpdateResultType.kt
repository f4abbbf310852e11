/*
 * Maps firmware update outcome codes, carried as plain Ints, to enum constants and back through
 * each constant's code. The companion fills VALUES once from values(). Both fromCode overloads
 * read only that map, so a lookup is a single hash probe rather than a scan over the constants.
 */
package com.ralrevio.kotlin_common.crux.gen

import java.util.HashMap

@Suppress("unused")
enum class KCruxFirmwareUpdateResultType(val code: Int) {
	SUCCESS(0),
	BUSY(1),
	DEVICE_CONNECTION_ERROR(2),
	DEVICE_CRC_ERROR(3),
	DEVICE_ERROR(4),
	DEVICE_NO_DFU_MODE(5),
	DEVICE_TIMEOUT(6),
	DOWNLOAD_CONNECTION_ERROR(7),
	DOWNLOAD_SERVER_ERROR(8),
	ENCRYPTED_NOT_SUPPORTED(9),
	FIRMWARE_MISSING_ERROR(10),
	FIRMWARE_PARSE_ERROR(11),
	FIRMWARE_UPGRADE_NOT_SUPPORTED(12),
	INVALID_TARGET_LOCATION_AB(13),
	NOT_READY(14),
	UNRECOGNIZED_DEVICE(15),
	UPGRADE_ALREADY_IN_PROGRESS(16),
	USER_CANCELLED(17),
	FILE_ERROR(18),
	INSUFFICIENT_BATTERY(19),
	DISCOVERY_FAILED(20),
	CONNECTION_FAILED(21),
	CANCEL_IN_DOWNLOADING(22),
	CANCEL_IN_TRANSFERRING(23),
	CANCEL_IN_RESTARTING(24),
	CANCEL_IN_WAIT_DFU_CHARS(25),
	CANCEL_IN_WAIT_CMD_RSP(26),
	DISCONNECT_IN_DOWNLOADING(27),
	DISCONNECT_IN_TRANSFERRING(28),
	DISCONNECT_IN_WAIT_CMD_RSP(29),
	CMD_TIMEOUT_GOTO_DFU_MODE_RSP(30),
	CMD_TIMEOUT_INIT_DFU_PARAMS_RSP(31),
	CMD_TIMEOUT_RECEIVE_FW_IMAGE_RSP(32),
	CMD_TIMEOUT_VALIDATE_FW_RSP(33),
	CMD_TIMEOUT_REPORT_RECEIVED_SIZE_RSP(34),
	CMD_TIMEOUT_START_DFU_RSP(35),
	CMD_TIMEOUT_INVALID(36),
	CMD_FAILED_GOTO_DFU_MODE_RSP(37),
	CMD_FAILED_START_DFU_RSP(38),
	CMD_FAILED_START_DFU_RSP_IN_TRANSFERRING(39),
	CMD_FAILED_RECEIVE_FW_IMAGE_RSP_IN_TRANSFERRING(40),
	CMD_FAILED_RECEIVE_FW_IMAGE_RSP(41),
	CMD_FAILED_INIT_DFU_PARAMS_RSP(42),
	CMD_FAILED_VALIDATE_FW_RSP(43),
	CMD_FAILED_VALIDATE_FW_RSP_CRC(44),
	STATE_TIMEOUT_IN_RESTARTING(45),
	STATE_TIMEOUT_IN_WAIT_DFU_CHARS(46),
	MAX_DFU_MISSES_REACHED(47),
	DOWNLOAD_START_FAILED(48),
	DOWNLOAD_FAILED(49),
	NONE(50),
	FW_FILE_ERROR(51),
	FWU_TYPE_NOT_YET_KNOWN(52),
	FWU_TYPE_NOT_YET_SUPPORTED(53),
	CMD_FAILED_REPORT_RECEIVED_IMAGE_SIZE(54),
	/**
	 * UNKNOWN sits at 255 rather than 55, so codes 55 through 254 match no constant: fromCode(100)
	 * returns null, while fromCode(100, UNKNOWN) returns UNKNOWN.
	 */
	UNKNOWN(255),
	;

	companion object {
		val VALUES = HashMap<Int, KCruxFirmwareUpdateResultType>()

		init {
			for (value in values()) {
				// Codes must stay unique, because a later constant with the same code would
				// overwrite the earlier one in this map.
				VALUES[value.code] = value
			}
		}

		@JvmStatic
		fun fromCode(code: Int?): KCruxFirmwareUpdateResultType? {
			if (code == null) return null
			return VALUES[code]
		}

		@JvmStatic
		fun fromCode(code: Int?, def: KCruxFirmwareUpdateResultType): KCruxFirmwareUpdateResultType {
			if (code == null) return def
			return VALUES[code] ?: def
		}
	}
}
