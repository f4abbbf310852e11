/*
 * Static native accessors for two native raw-packet records, one for ANT and one for BTLE, where
 * each call takes the record's handle as wrapper. The getters read the time, payload, payload
 * length, sensor id and the device or characteristic fields. The setters cover the same scalar
 * fields, but the payload itself has only a getter. The class holds no state, and every method
 * goes straight to native code.
 */
package com.ralrevio.crux.codecs.clm;

public class CruxClmCodecRawPacket {
	public static native long crux_clm_codec_raw_packet_ant_t_get_abs_time_ms(long wrapper);
	public static native byte[] crux_clm_codec_raw_packet_ant_t_get_payload(long wrapper);
	public static native int crux_clm_codec_raw_packet_ant_t_get_ant_device_num(long wrapper);
	public static native int crux_clm_codec_raw_packet_ant_t_get_ant_device_type(long wrapper);
	public static native int crux_clm_codec_raw_packet_ant_t_get_payload_len(long wrapper);
	public static native int crux_clm_codec_raw_packet_ant_t_get_sensor_id(long wrapper);

	public static native void crux_clm_codec_raw_packet_ant_t_set_abs_time_ms(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_ant_t_set_ant_device_num(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_ant_t_set_ant_device_type(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_ant_t_set_payload_len(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_ant_t_set_sensor_id(long wrapper, int value);

	/**
	 * The BTLE record has a char_type field instead of the ANT device type and device number.
	 */
	public static native long crux_clm_codec_raw_packet_btle_t_get_abs_time_ms(long wrapper);
	public static native byte[] crux_clm_codec_raw_packet_btle_t_get_payload(long wrapper);
	public static native int crux_clm_codec_raw_packet_btle_t_get_char_type(long wrapper);
			
	public static native int crux_clm_codec_raw_packet_btle_t_get_payload_len(long wrapper);
	public static native int crux_clm_codec_raw_packet_btle_t_get_sensor_id(long wrapper);

	public static native void crux_clm_codec_raw_packet_btle_t_set_abs_time_ms(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_btle_t_set_char_type(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_btle_t_set_payload_len(long wrapper, int value);
	public static native void crux_clm_codec_raw_packet_btle_t_set_sensor_id(long wrapper, int value);

}
