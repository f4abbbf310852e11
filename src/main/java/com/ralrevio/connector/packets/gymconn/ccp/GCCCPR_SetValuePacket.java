/*
 * Builds the byte requests that set each controllable value, and represents the equipment's
 * response to one of them. Every encoder writes the setting type first; GCSettingControlType
 * defines these types to equal the op codes. The value then follows, scaled to its wire unit and
 * rounded. A response keeps only the setting type it answers, and getFEValueType maps that type
 * back to the FEControl value type.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl.FEControlValueType;

/**
 * The response to setting a value, and the requests that set them. Units on the wire: speed
 * uint16 in 0.01 km/h, incline sint16 in 0.1 %, resistance uint8 level, target power sint16 in W,
 * target heart rate uint8 in bpm; simulation settings: wind speed sint16 in 0.001 m/s, grade
 * sint16 in 0.01 %, rolling resistance uint8 in 0.0001, wind resistance uint8 in 0.01 kg/m;
 * simulation constants: wheel circumference uint16 in mm, total weight uint16 in 0.01 kg.
 */
public class GCCCPR_SetValuePacket extends GCCCPR_Packet {

    /**
     * This holds the raw setting type, which is also the op code of the request being answered.
     */
    private final int settingControlType;

    public GCCCPR_SetValuePacket(int rspCode, int settingControlType) {
        super(PacketType.GCCCPR_SetValuePacket, rspCode);
        this.settingControlType = settingControlType;
    }

    /**
     * Maps the raw setting type to its FEControl value type.
     */
    public FEControlValueType getFEValueType() {
        switch (settingControlType) {
            case GCControl.GCSettingControlType.SPEED:
                return FEControlValueType.SPEED;
            case GCControl.GCSettingControlType.INCLINE:
                return FEControlValueType.INCLINE;
            case GCControl.GCSettingControlType.RESISTANCE:
                return FEControlValueType.RESISTANCE;
            case GCControl.GCSettingControlType.TARGET_POWER:
                return FEControlValueType.TARGET_POWER;
            case GCControl.GCSettingControlType.TARGET_HEART_RATE:
                return FEControlValueType.TARGET_HEART_RATE;
            case GCControl.GCSettingControlType.INDOOR_BIKE_SIM_SETTINGS:
                return FEControlValueType.INDOOR_BIKE_SIM_SETTINGS;
            // Any code not listed here, including an unknown one, is reported as
            // INDOOR_BIKE_SIM_CONSTANTS.
            default:
                return FEControlValueType.INDOOR_BIKE_SIM_CONSTANTS;
        }
    }

    public static byte[] encodeSetSpeed(double kmh) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.SPEED);
        // The value is rounded rather than truncated, so floating-point error cannot drop a unit;
        // 12.34 km/h becomes 1234. The request is 3 bytes long.
        encoder.uint16((int) Math.round(kmh * 100));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetIncline(double percent) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.INCLINE);
        // The incline is in steps of 0.1 %, so -2.5 % becomes -25. A negative value is valid
        // because the field is signed.
        encoder.sint16((int) Math.round(percent * 10));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetResistance(int level) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.RESISTANCE);
        // The level is sent as a raw single byte, with no scaling, giving a 2-byte request.
        encoder.uint8(level);
        return encoder.toByteArray();
    }

    public static byte[] encodeSetTargetPower(int watts) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.TARGET_POWER);
        // The power is sent as a signed 16-bit value in whole watts, with no scaling.
        encoder.sint16(watts);
        return encoder.toByteArray();
    }

    public static byte[] encodeSetTargetHR(int hr) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.TARGET_HEART_RATE);
        // The heart rate is sent as one unsigned byte in bpm, giving a 2-byte request.
        encoder.uint8(hr);
        return encoder.toByteArray();
    }

    public static byte[] encodeSetIndoorBikeSimulationSettings(double windSpeedMPS, double gradePercent, double crr, double cw) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.INDOOR_BIKE_SIM_SETTINGS);
        // The request is 7 bytes: the type byte, two sint16 values, then two uint8 values. For
        // example, a grade of 4.5 % becomes 450. Rounding matters here: 0.29 * 100 evaluates to
        // 28.999999999999996, which rounds to 29 but would truncate to 28.
        encoder.sint16((int) Math.round(windSpeedMPS * 1000));
        encoder.sint16((int) Math.round(gradePercent * 100));
        encoder.uint8((int) Math.round(crr * 10000));
        encoder.uint8((int) Math.round(cw * 100));
        return encoder.toByteArray();
    }

    public static byte[] encodeSetIndoorBikeSimulationConstants(double wheelCircumferenceM, double totalWeightKG) {
        Encoder encoder = new Encoder();
        encoder.uint8(GCControl.GCSettingControlType.INDOOR_BIKE_SIM_CONSTANTS);
        // The wheel circumference is given in metres but sent in millimetres, so 2.105 m becomes
        // 2105. The weight is sent in 0.01 kg, so 85.5 kg becomes 8550. The request is 5 bytes.
        encoder.uint16((int) Math.round(wheelCircumferenceM * 1000));
        encoder.uint16((int) Math.round(totalWeightKG * 100));
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        // The output shows the mapped value type rather than the raw setting code.
        return "GCCCPR_SetValuePacket [" + getFEValueType() + " rspCode=" + getRspCode() + "]";
    }
}
