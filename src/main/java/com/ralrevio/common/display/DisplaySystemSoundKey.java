/*
 * Maps system sound names to numeric codes, matching text against constant names while ignoring
 * case and surrounding spaces.
 */
package com.ralrevio.common.display;

import java.util.Locale;

enum DisplaySystemSoundKey {
    systemSoundPowerOn      (0x01),
    systemSoundPowerOff     (0x02),
    systemSoundButton       (0x03),
    systemSoundNotApplicable(0x04),
    systemSoundAlertDefault (0x05),
    UNKNOWN                 (0x00),

    	;

	public static final DisplaySystemSoundKey[] all = DisplaySystemSoundKey.values();

	private final int code;

	private DisplaySystemSoundKey(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

    public static DisplaySystemSoundKey fromString(String soundKey) {
		for (DisplaySystemSoundKey key : all) {
			// " SystemSoundButton " matches systemSoundButton; no match gives UNKNOWN, whose code
			// is 0x00.
			if (key.toString().toLowerCase(Locale.US).trim().equals(soundKey.toLowerCase(Locale.US).trim())) {
				return key;
			}
		}
		return DisplaySystemSoundKey.UNKNOWN;
    }
}
