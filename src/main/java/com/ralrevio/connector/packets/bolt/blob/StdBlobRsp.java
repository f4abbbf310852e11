package com.ralrevio.connector.packets.bolt.blob;

/**
 * A decoded standard blob response: the reply op code, the request id, the last sequence received,
 * the {@link StdBlobResultCode} and the custom bytes that follow.
 */
public class StdBlobRsp
{
	private final int replyOpCode;
	private final int requestId;
	private final int lastSeq;
	private final int resultCode;
	private final byte[] customBytes;

	public StdBlobRsp(int replyOpCode, int requestId, int lastSeq, int resultCode, byte[] customBytes)
	{
		this.replyOpCode = replyOpCode;
		this.requestId = requestId;
		this.lastSeq = lastSeq;
		this.resultCode = resultCode;
		this.customBytes = customBytes;
	}

	public int getReplyOpCode()
	{
		return replyOpCode;
	}

	public int getRequestId()
	{
		return requestId;
	}

	public int getLastSeq()
	{
		return lastSeq;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public byte[] getCustomBytes()
	{
		return customBytes;
	}

	@Override
	public String toString()
	{
		return "StdBlobRsp [op=" + replyOpCode + " reqId=" + requestId + " seq=" + lastSeq + "]";
	}
}
