/*
 * Static helpers turn a packed sensor payload, one byte per short entry, into normalized force
 * components, and combine two components into an angle or a magnitude. Normal components are 4-bit
 * sign-and-magnitude values, two per entry, scaled by 7. Tangential components are 7-bit
 * sign-and-magnitude values packed across entry boundaries, scaled by 63.
 */
package com.ralrevio.connector.conn.characteristics.pioneer;

public class PioneerPedalMonitorUtils {

    // Normal force, 12 components, bytes 0-5
    static float[] decodeNormalComponents(short[] pm) {
        // Entries 0 to 5 each give two nibbles, high nibble first; for example pm[0] = 0xA3 yields
        // 10 and 3, decoded as -2/7 and 3/7.
        return new float[] {
                decodeNormalValue((pm[0] & 0xf0) >> 4),
                decodeNormalValue((pm[0] & 0xf)),
                decodeNormalValue((pm[1] & 0xf0) >> 4),
                decodeNormalValue((pm[1] & 0xf)),
                decodeNormalValue((pm[2] & 0xf0) >> 4),
                decodeNormalValue((pm[2] & 0xf)),
                decodeNormalValue((pm[3] & 0xf0) >> 4),
                decodeNormalValue((pm[3] & 0xf)),
                decodeNormalValue((pm[4] & 0xf0) >> 4),
                decodeNormalValue((pm[4] & 0xf)),
                decodeNormalValue((pm[5] & 0xf0) >> 4),
                decodeNormalValue((pm[5] & 0xf))
        };
    }

    // Tang force, 12 components of 7 bits each
    static float[] decodeTangentialComponents(short[] pm) {
        // Slots that are never reached keep 0.0f, so an input shorter than 11 entries leaves its
        // trailing components at zero.
        float[] tan = new float[12];
        int j = 0;
        for (int i = 0; i < pm.length; i++) {
            byte ini;
            byte b;

            // Entries 0-6 and entries 7-10 form two bit streams of 7-bit fields, read from the top
            // bit down; each branch joins the low bits left over from the previous entry with the
            // high bits of the current one.
            if (i == 0 || i == 7) {
                tan[j++] = convertTanValue((pm[i] & 0xFE) >> 1);  // converted 1, 8
            } else if (i == 1 || i == 8) {  // 2, 9
                // For example, pm[0] = 0x01 and pm[1] = 0x80 give ini = 64 and b = 32, so the
                // field is 96, decoded as -32/63.
                ini = (byte) ((pm[i - 1] & 1) << 6);
                b = (byte) ((pm[i] & 0xFC) >> 2);
                tan[j++] = convertTanValue(ini | b);
            } else if (i == 2 || i == 9) { // 3, 10
                ini = (byte) ((pm[i - 1] & 3) << 5);
                b = (byte) ((pm[i] & 0xF8) >> 3);
                tan[j++] = convertTanValue(ini | b);
            } else if (i == 3 || i == 10) {  // 4, 11
                ini = (byte) ((pm[i - 1] & 7) << 4);
                b = (byte) ((pm[i] & 0xF0) >> 4);
                tan[j++] = convertTanValue(ini | b);
            } else if (i == 4) { // 5
                ini = (byte) ((pm[i - 1] & 0x0F) << 3);
                b = (byte) ((pm[i] & 0xE0) >> 5);
                tan[j++] = convertTanValue(ini | b);
            } else if (i != 5) { // two components from this byte
                ini = (byte) ((pm[i - 1] & 0x3F) << 1);
                b = (byte) ((pm[i] & 0x80) >> 7);
                tan[j++] = convertTanValue(ini | b);
                tan[j++] = convertTanValue(pm[i] & 0x7F);
            } else {
                ini = (byte) ((pm[i - 1] & 0x1F) << 2); // 6
                b = (byte) ((pm[i] & 0xC0) >> 6);
                tan[j++] = convertTanValue(ini | b);
            }
        }
        return tan;
    }

    static double getForceAngleRad(double x, double y) {
        // The arguments go to atan2 as (x, y), so the angle is measured from the positive y axis
        // toward x: x = 1, y = 0 gives pi/2, and x = 0, y = 1 gives 0.
        return Math.atan2(x, y);
    }

    static double getForceMagnitude(double normal, double tang) {
        // Euclidean length of the two components, so 3 and 4 give 5.
        return Math.sqrt(normal * normal + tang * tang);
    }

    static float convertTanValue(int in) {
        // Bit 6 is the sign and bits 0-5 the magnitude, so 70 becomes -6/63, the result lies in
        // [-1, 1], and 64 maps to zero.
        int outTan = (in > 63) ? (in & 63) * -1 : in;
        return (float) outTan / 63;
    }

    static float decodeNormalValue(int in) {
        // Bit 3 is the sign and bits 0-2 the magnitude, so 10 becomes -2/7 and 8 maps to zero.
        int out = (in > 7) ? (in & 7) * -1 : in;
        return (float) out / 7;
    }

}
