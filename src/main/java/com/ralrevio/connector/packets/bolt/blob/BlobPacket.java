/*
 * Holds one decoded blob packet: its id, sequence, last flag and data, all as passed to the
 * constructor.
 */
package com.ralrevio.connector.packets.bolt.blob;

/**
 * An {@link IBlobPacket} as decoded from the raw bytes.
 */
public class BlobPacket implements IBlobPacket
{
	private final Integer blobId;
	/**
	 * IBlobPacket describes the sequence as 8-bit, and nothing here checks its range.
	 */
	private final int sequence;
	private final boolean isLast;
	private final byte[] data;

	public BlobPacket(Integer blobId, int sequence, boolean isLast, byte[] data)
	{
		this.blobId = blobId;
		this.sequence = sequence;
		this.isLast = isLast;
		// data is kept by reference and must be non-null for toString.
		this.data = data;
	}

	@Override
	public Integer getBlobId()
	{
		return blobId;
	}

	@Override
	public int getSequence()
	{
		return sequence;
	}

	@Override
	public boolean isLast()
	{
		return isLast;
	}

	@Override
	public byte[] getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "BlobPacket [id=" + blobId + " seq=" + sequence + " last=" + isLast + " len=" + data.length + "]";
	}
}
