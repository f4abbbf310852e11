/*
 * Holds one sensor configuration item: a BoltCfg.BSensorCfg type, a sensor id and an optional
 * value. It converts that item both to and from wire bytes and to and from native CruxPrefs
 * storage. On the wire the encoder writes the SENSOR opcode, the type code, the uint16 sensor id
 * and then a value whose width depends on the type. The decoder starts at the type code, so the
 * opcode must already be consumed, and it reads an empty remainder as an item without a value. The
 * CruxPrefs helpers handle each CruxBoltCfgSensor key with the same Java value classes the wire
 * encoder casts to.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.utility.CruxPrefsUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgSensor;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

/**
 * Codec to decode <code>sensor_cfg_req/rsp</code>
 */
public class BSensorCfgPacket extends BCfgPacket {
    
    private static final String TAG = "BSensorCfgPacket";
    
    private final BoltCfg.BSensorCfg type;
    
    private final int sensorId;
    
    /**
     * Null when no bytes followed the sensor id, or when the type has no case in the decoder's
     * switch.
     */
    private final Object value;
    
    private BSensorCfgPacket(BoltCfg.BSensorCfg type, int sensorId, Object value) {
        super(PacketType.BSensorCfgPacketV1);
        this.type = type;
        this.sensorId = sensorId;
        this.value = value;
    }
    
    public BoltCfg.BSensorCfg getCfgType() {
        return type;
    }
    
    public int getSensorId() {
        return sensorId;
    }
    
    public Object getValue() {
        return value;
    }
    
    @Override
    public String toString() {
        return "BSensorCfgPacket [" + type + " " + value + "]";
    }

    /**
     * Requests and responses share this one layout, so the same decoder serves both. An unknown
     * type code is logged and gives null before the sensor id is read.
     */
    public static BSensorCfgPacket decodeReqRsp_V1(Decoder decoder) {
        try {
            int sensorCfgCode = decoder.uint8();
            BoltCfg.BSensorCfg type = BoltCfg.BSensorCfg.fromCode(sensorCfgCode);
            if (type == null) {
                Log.e(TAG, "decodeReqRsp_V1 failed to decode sensorCfgCode", sensorCfgCode);
                return null;
            }
            int sensorId = decoder.uint16();
            
            // With nothing after the sensor id, for example the bytes [code, 0x00, 0x07], the
            // result has value null.
            if (decoder.remaining() <= 0) {
                return new BSensorCfgPacket(type, sensorId, null);
            }
            
            final Object value;
            
            switch (type) {
            case SENSOR_LOCATION:
                value = decoder.uint8();
                break;
            case WHEEL_CIRC_MM:
            case CTF_OFFSET_HZ:
            case CHARGE_COUNT:
                value = decoder.uint16();
                break;
            case ODOMETER_M:
                value = decoder.uint32();
                break;
            case CRANK_LENGTH_M:
                value = decoder.float4();
                break;
            case WHEEL_CIRC_AUTO_CAL:
                value = decoder.bool();
                break;
            case DISPLAY_NAME:
                // The name is read as a length-prefixed string, the form encodeReqRspV1 writes
                // with stringWithLen.
                value = decoder.stringWithLen();
                break;
            case FRONT_GEAR_CFG:
            case REAR_GEAR_CFG:
                // Gear configurations take every remaining byte, so they must be the last field in
                // the packet.
                value = decoder.bytes(decoder.remaining());
                break;
            // Types without a case still produce a packet, with a null value, and their value
            // bytes stay unread.
            default: 
                value = null;
                break;
            }
            
            return new BSensorCfgPacket(type, sensorId, value);
            
        } catch (Exception e) {
            Log.e(TAG, "decodeReqRsp_V1 Exception", e);
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * With a null value the output is four bytes: opcode, type code and the two-byte sensor id.
     * decodeReqRsp_V1 reads that back with value null.
     */
    public static byte[] encodeReqRspV1(BoltCfg.BSensorCfg type, int sensorId, Object value) {
        Encoder enc = new Encoder();
        enc.uint8(CruxBoltCharConfigOpcodes.SENSOR);
        enc.uint8(type.getCode());
        enc.uint16(sensorId);
        
        if (value != null) {
        
            switch (type) {
            case SENSOR_LOCATION:
                // Each case casts value to the class it expects, so a value of another class
                // throws ClassCastException.
                enc.uint8((Integer) value);
                break;
            case WHEEL_CIRC_MM:
            case CTF_OFFSET_HZ:
            case CHARGE_COUNT:
                enc.uint16((Integer) value);
                break;
            case ODOMETER_M:
                enc.uint32((Long) value);
                break;
            case CRANK_LENGTH_M:
                enc.float4((Float) value);
                break;
            case WHEEL_CIRC_AUTO_CAL:
                enc.bool((Boolean) value);
                break;
            case FRONT_GEAR_CFG:
            case REAR_GEAR_CFG:
                enc.bytes((byte[]) value);
                break;
            case DISPLAY_NAME:
                // names are truncated to 13 characters
                String name = (String) value;
                if (name.length() > 13) name = name.substring(0, 13);
                enc.stringWithLen(name);
                break;
            // Types without a case write no value bytes, even when value is non-null.
            default: 
                break;
            }
        }
        
        return enc.toByteArray();
    }
    
    //
    // CFG
    //

    // Read/write sensor config values of the matching type in native CruxPrefs
    public static Object decodeFromCruxPrefs(long jniPrefs, int sensorCfg) {
        // A handle of 0 or an absent key gives null. The _def defaults below are therefore reached
        // only for keys that exist, and a missing key stays distinct from a stored zero.
        if (jniPrefs == 0) return null;
        if (!CruxPrefs.contains(jniPrefs, sensorCfg)) return null;
        switch (sensorCfg) {
        case CruxBoltCfgSensor.LOCATION:
            return CruxPrefs.get_uint8_def(jniPrefs, sensorCfg, 0);
        case CruxBoltCfgSensor.FRONT_GEAR_CFG:
        case CruxBoltCfgSensor.REAR_GEAR_CFG:
            return CruxPrefsUtils.getBytes(jniPrefs, sensorCfg);
        case CruxBoltCfgSensor.WHEEL_CIRC_MM:
        case CruxBoltCfgSensor.CTF_OFFSET_HZ:
        case CruxBoltCfgSensor.CHARGE_COUNT:
            return CruxPrefs.get_uint16_def(jniPrefs, sensorCfg, 0);
        case CruxBoltCfgSensor.WHEEL_CIRC_AUTO_CAL:
            return CruxPrefs.get_bool_def(jniPrefs, sensorCfg, false);
        case CruxBoltCfgSensor.CRANK_LENGTH_M:
            return CruxPrefs.get_float_def(jniPrefs, sensorCfg, 0.f);
        case CruxBoltCfgSensor.ODOMETER_M:
            return CruxPrefs.get_uint32_def(jniPrefs, sensorCfg, 0L);
        case CruxBoltCfgSensor.DISPLAY_NAME:
            return CruxPrefs.clone_string(jniPrefs, sensorCfg);
        }
        // Keys outside the handled set raise an assertion log and give null.
        Log.assert_("decodeFromCruxPrefs unexpected sensorCfg="+sensorCfg);
        return null;
    }
    
    /**
     * Writes without checking contains, so an existing entry is replaced. Each case casts value as
     * the matching decodeFromCruxPrefs case returns it, so values read there can be written back.
     */
    public static void encodeToCruxPrefs(long jniPrefs, int sensorCfg, Object value) {
        if (jniPrefs == 0) return;
        
        switch (sensorCfg) {
        case CruxBoltCfgSensor.LOCATION:
            CruxPrefs.put_int8(jniPrefs, sensorCfg, (Integer)value);
            break;
        case CruxBoltCfgSensor.FRONT_GEAR_CFG:
        case CruxBoltCfgSensor.REAR_GEAR_CFG:
            CruxPrefsUtils.putBytes(jniPrefs, sensorCfg, (byte[])value);
            break;
        case CruxBoltCfgSensor.WHEEL_CIRC_MM:
        case CruxBoltCfgSensor.CTF_OFFSET_HZ:
        case CruxBoltCfgSensor.CHARGE_COUNT:
            CruxPrefs.put_int16(jniPrefs, sensorCfg, (Integer)value);
            break;
        case CruxBoltCfgSensor.WHEEL_CIRC_AUTO_CAL:
            CruxPrefs.put_bool(jniPrefs, sensorCfg, (Boolean)value);
            break;
        case CruxBoltCfgSensor.CRANK_LENGTH_M:
            CruxPrefs.put_float(jniPrefs, sensorCfg, (Float)value);
            break;
        case CruxBoltCfgSensor.ODOMETER_M:
            CruxPrefs.put_uint32(jniPrefs, sensorCfg, (Long)value);
            break;
        case CruxBoltCfgSensor.DISPLAY_NAME:
            CruxPrefs.put_string(jniPrefs, sensorCfg, (String)value);
            break;
        // Unknown keys raise an assertion log and store nothing.
        default: Log.assert_("encodeToCruxPrefs unexpected sensorCfg="+sensorCfg);
        }
    }

}
