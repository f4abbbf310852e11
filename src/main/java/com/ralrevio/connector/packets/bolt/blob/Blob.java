/*
 * Holds a reassembled blob's id and bytes as given.
 */
package com.ralrevio.connector.packets.bolt.blob;

/**
 * An {@link IBlob} put together from its packets.
 */
public class Blob implements IBlob
{
	private final Integer blobId;
	private final byte[] data;

	public Blob(Integer blobId, byte[] data)
	{
		this.blobId = blobId;
		// The array reference is stored without copying, and toString reads data.length, so data
		// must be non-null.
		this.data = data;
	}

	@Override
	public Integer getBlobId()
	{
		return blobId;
	}

	@Override
	public byte[] getData()
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "Blob [id=" + blobId + " len=" + data.length + "]";
	}
}
