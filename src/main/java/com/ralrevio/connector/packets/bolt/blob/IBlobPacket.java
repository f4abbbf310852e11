package com.ralrevio.connector.packets.bolt.blob;

/**
 * One packet of an {@link IBlob}: an optional blob id, an 8-bit sequence and a part of the data.
 */
public interface IBlobPacket
{
	/** @return the blob id, or null if the packets carry none */
	Integer getBlobId();

	int getSequence();

	/** @return true for the last packet of the blob */
	boolean isLast();

	byte[] getData();
}
