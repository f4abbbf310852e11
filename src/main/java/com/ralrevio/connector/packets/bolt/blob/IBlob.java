package com.ralrevio.connector.packets.bolt.blob;

/**
 * A block of data sent in several packets, with an optional id.
 */
public interface IBlob
{
	/** @return the blob id, or null if the packets carry none */
	Integer getBlobId();

	byte[] getData();
}
