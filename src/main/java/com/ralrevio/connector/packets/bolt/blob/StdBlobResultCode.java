package com.ralrevio.connector.packets.bolt.blob;

/**
 * The result codes of a standard blob response, as sent on the wire.
 */
public abstract class StdBlobResultCode
{
	public static final int SUCCESS = 0;
	public static final int OUT_OF_SEQUENCE = 1;
	public static final int DECODING_ERROR = 2;

	public static String toString(int code)
	{
		switch (code)
		{
			case SUCCESS:
				return "SUCCESS";
			case OUT_OF_SEQUENCE:
				return "OUT_OF_SEQUENCE";
			case DECODING_ERROR:
				return "DECODING_ERROR";
			default:
				return "UNKNOWN_" + code;
		}
	}
}
