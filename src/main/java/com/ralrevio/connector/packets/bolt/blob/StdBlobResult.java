package com.ralrevio.connector.packets.bolt.blob;

/**
 * The result sent in a standard blob response: a {@link StdBlobResultCode} and optional custom
 * bytes that follow it.
 */
public class StdBlobResult
{
	public static final StdBlobResult SUCCESS = new StdBlobResult(StdBlobResultCode.SUCCESS, null);
	public static final StdBlobResult OUT_OF_SEQUENCE = new StdBlobResult(StdBlobResultCode.OUT_OF_SEQUENCE, null);
	public static final StdBlobResult DECODING_ERROR = new StdBlobResult(StdBlobResultCode.DECODING_ERROR, null);

	private final int stdBlobResultCode;
	private final byte[] customBytes;

	public StdBlobResult(int stdBlobResultCode, byte[] customBytes)
	{
		this.stdBlobResultCode = stdBlobResultCode;
		this.customBytes = customBytes;
	}

	public int getStdBlobResultCode()
	{
		return stdBlobResultCode;
	}

	/** @return the bytes sent after the result code, or null */
	public byte[] getCustomBytes()
	{
		return customBytes;
	}

	@Override
	public String toString()
	{
		return StdBlobResultCode.toString(stdBlobResultCode);
	}
}
