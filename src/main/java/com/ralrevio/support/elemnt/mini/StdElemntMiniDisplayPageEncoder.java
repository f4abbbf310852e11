/*
 * Encodes one display page into a byte message from the current values of the page's defn types.
 * encode asks the provider for each type in page order and files it into one of four groups. Three
 * groups hold 8-bit, 16-bit and 32-bit value entries, each a uint16 type followed by a scaled
 * integer value. The fourth group holds a uint16 type plus a uint8 status code for values that are
 * missing or stale. The groups are then appended after the page id, each one preceded by its entry
 * count.
 */
package com.ralrevio.support.elemnt.mini;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.display.CruxDisplayPage;
import com.ralrevio.crux.track.CruxDefnUtils;
import com.ralrevio.support.stdworkout.StdValue;

public class StdElemntMiniDisplayPageEncoder {

	private static final String TAG = "StdElemntMiniDisplayPageEncoder";

	/**
	 * Status codes for the fourth group: NOT_SOURCED covers both a null StdValue and a StdValue
	 * whose value is null, and STALE marks a value that is present but not fresh.
	 */
	private static final int NOT_SOURCED	= 1;
	private static final int STALE			= 2;

	private final CruxDisplayPage cruxDisplayPage;
	private final StdValue.IStdValueProvider stdValueProvider;

	public StdElemntMiniDisplayPageEncoder(CruxDisplayPage cruxDisplayPage, StdValue.IStdValueProvider stdValueProvider) {
		this.cruxDisplayPage = cruxDisplayPage;
		this.stdValueProvider = stdValueProvider;
	}

	public byte[] encode() {
		Encoder cmd0Enc = new Encoder(); // uint8 values
		Encoder cmd1Enc = new Encoder(); // uint16 values
		Encoder cmd2Enc = new Encoder(); // uint32 values
		Encoder cmd3Enc = new Encoder(); // not sourced / stale status
		int cmd0Count = 0;
		int cmd1Count = 0;
		int cmd2Count = 0;
		int cmd3Count = 0;

		// Entries in each group keep the order of getCruxDefnTypes. Counts are kept apart from the
		// group bodies because each count is written before its body in the final message.
		for (Integer cruxDefnType : cruxDisplayPage.getCruxDefnTypes()) {
			final StdValue stdValue = stdValueProvider.getValue(CruxDefnUtils.getCruxDefn(cruxDefnType));

			if (stdValue == null) {
				Log.v(TAG, "encode", cruxDefnType, "value null");
				cmd3Enc.uint16(cruxDefnType);
				cmd3Enc.uint8(NOT_SOURCED);
				cmd3Count++;

			} else {
				Double value = stdValue.getValue();
				if (value == null) {
					Log.v(TAG, "encode", cruxDefnType, "value not sourced");
					cmd3Enc.uint16(cruxDefnType);
					cmd3Enc.uint8(NOT_SOURCED);
					cmd3Count++;

				} else if (!stdValue.isFresh()) {
					Log.v(TAG, "encode", cruxDefnType, "value stale");
					cmd3Enc.uint16(cruxDefnType);
					cmd3Enc.uint8(STALE);
					cmd3Count++;

				} else {

					Log.v(TAG, "encode", cruxDefnType, value);

					// Each case picks a field width and a scale, and the integer written is
					// Math.round of the scaled value. For example, 1.2345 in the times-1000 branch
					// becomes 1235.
					switch (cruxDefnType) {

					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 108:
					case 155:
					case 158:
					case 201:
					case 271:
					case 311:
					case 312:
					case 313:
					case 314: {
						int valueInt = (int) Math.round(value * 1000);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.uint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 10:
					case 11:
					case 20:
					case 21:
					case 241:
					case 254:
					case 336: {
						int valueInt = (int) Math.round(value * 100);
						cmd2Enc.uint16(cruxDefnType);
						cmd2Enc.uint32_latch(valueInt);
						cmd2Count++;
						break;
					}

					case 24: {
						// Wraps the value into one turn before halving it so it fits a byte: 370
						// becomes 10 and is sent as 5.
						int valueInt = (int) Math.round(value % 360 * 0.5);
						cmd0Enc.uint16(cruxDefnType);
						cmd0Enc.uint8_latch(valueInt);
						cmd0Count++;
						break;
					}

					case 25:
					case 75:
					case 121:
					case 244: {
						int valueInt = (int) Math.round(value);
						cmd0Enc.uint16(cruxDefnType);
						cmd0Enc.uint8_latch(valueInt);
						cmd0Count++;
						break;
					}

					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 77:
					case 78:
					case 79:
					case 80:
					case 81:
					case 91:
					case 246:
					case 247:
					case 248:
					case 249:
					case 250:
					case 251:
					case 252:
					case 253:
					case 328:
					case 329:
					case 335: {
						int valueInt = (int) Math.round(value);
						cmd2Enc.uint16(cruxDefnType);
						cmd2Enc.uint32_latch(valueInt);
						cmd2Count++;
						break;
					}

					case 40:
					case 41:
					case 42:
					case 43:
					case 90:
					case 102:
					case 103:
					case 104:
					case 105:
					case 107:
					case 120:
					case 154:
					case 156:
					case 157:
					case 161:
					case 162:
					case 163:
					case 164:
					case 165:
					case 166:
					case 167:
					case 168:
					case 169:
					case 170:
					case 171:
					case 172:
					case 173:
					case 174:
					case 175:
					case 176:
					case 177:
					case 180:
					case 186:
					case 255:
					case 256:
					case 260:
					case 270:
					case 272:
					case 281:
					case 337:
					case 392: {
						int valueInt = (int) Math.round(value);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.uint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 44:
					case 257:
					case 258:
					case 259:
					case 425: {
						// Converts degrees to percent first and then keeps two decimals, so a
						// result of 3.456 percent is sent as 346 in a signed field.
						int valueInt = (int) Math.round(Angle.convertDegreesToPercent(value) * 100);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.sint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 45:
					case 46:
					case 237: {
						// Adds 500 before scaling by 5 so that negative values fit an unsigned
						// field: -10 becomes 490 and is sent as 2450.
						int valueInt = (int) Math.round((value + 500) * 5);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.uint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 47: {
						// Uses the same times-1000 scale as the first branch but a signed field,
						// so -0.25 is sent as -250.
						int valueInt = (int) Math.round(value * 1000);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.sint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 50:
					case 51:
					case 52:
					case 53: {
						// Rounds to a whole number and writes it as a signed byte, so -3.4 is sent
						// as -3.
						int valueInt = (int) Math.round(value);
						cmd0Enc.uint16(cruxDefnType);
						cmd0Enc.sint8_latch(valueInt);
						cmd0Count++;
						break;
					}

					case 60:
					case 61:
					case 62:
					case 63:
					case 64:
					case 70:
					case 71:
					case 72:
					case 73:
					case 74:
					case 268:
					case 269:
					case 338:
					case 339:
					case 340:
					case 341:
					case 342: {
						// Scaled by 60, so 1.5 is sent as 90 in one byte.
						int valueInt = (int) Math.round(value * 60);
						cmd0Enc.uint16(cruxDefnType);
						cmd0Enc.uint8_latch(valueInt);
						cmd0Count++;
						break;
					}

					case 106:
					case 194:
					case 195:
					case 196:
					case 197:
					case 198:
					case 199:
					case 200: {
						int valueInt = (int) Math.round(value * 10);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.uint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					case 109:
					case 110:
					case 111:
					case 112:
					case 122:
					case 130:
					case 131:
					case 159:
					case 160:
					case 181:
					case 261:
					case 282:
					case 283:
					case 284:
					case 285:
					case 286:
					case 287:
					case 288:
					case 289: {
						// Doubled so that half steps survive rounding: 7.5 is sent as 15.
						int valueInt = (int) Math.round(value * 2);
						cmd0Enc.uint16(cruxDefnType);
						cmd0Enc.uint8_latch(valueInt);
						cmd0Count++;
						break;
					}

					case 187:
					case 188:
					case 189:
					case 190:
					case 191:
					case 192:
					case 193: {
						int valueInt = (int) Math.round(value * 100);
						cmd1Enc.uint16(cruxDefnType);
						cmd1Enc.uint16_latch(valueInt);
						cmd1Count++;
						break;
					}

					// A fresh value of an unlisted type appears in no group, not even the status
					// group, and no count is incremented.
					default: {
						// Unsupported types are left out of the page data
						break;
					}

					}
				}
			}
		}
		// Page id followed by each group's count and entries
		Encoder enc = new Encoder();
		enc.format(0);
		enc.uint16_latch(cruxDisplayPage.getId());

		enc.uint8(cmd0Count);
		// An empty group adds only its zero count, so each count alone tells how many entries of
		// that group follow before the next count.
		if (cmd0Count > 0) {
			enc.bytes(cmd0Enc.toByteArray());
		}
		enc.uint8(cmd1Count);
		if (cmd1Count > 0) {
			enc.bytes(cmd1Enc.toByteArray());
		}
		enc.uint8(cmd2Count);
		if (cmd2Count > 0) {
			enc.bytes(cmd2Enc.toByteArray());
		}
		enc.uint8(cmd3Count);
		if (cmd3Count > 0) {
			enc.bytes(cmd3Enc.toByteArray());
		}
		return enc.toByteArray();
	}

}
