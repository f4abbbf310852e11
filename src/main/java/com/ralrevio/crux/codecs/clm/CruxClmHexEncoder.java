/*
 * Produces a hex text line from raw CLM bytes, either through the native encode_line or in Java
 * with a timestamp prefix.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxClmHexEncoder
{
	public static String encodeLine(byte[] bytes)
	{
		return encode_line(bytes, bytes.length);
	}
	
	public static String encodedHexStringFromByteArray(byte[] bytes) {
        // The result is the current time, then " CLM:", then two uppercase hex digits per byte.
        // For example, the bytes {0x0A, -1} give "0AFF", because %02X prints a negative byte as
        // its unsigned value.
        String nowStr = TimeInstant.now().format("yyyy.MM.dd H:m:s.SSSS+z");

        StringBuilder str = new StringBuilder(nowStr + " CLM:");
        for (byte b : bytes) {
            str.append(String.format("%02X", b));
        }
        return str.toString();
    }
	
	static {
		CruxObject.checkLoadCrux();
	}
	
	private static native String encode_line(byte[] bytes, int len);

}
