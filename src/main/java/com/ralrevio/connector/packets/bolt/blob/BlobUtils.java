package com.ralrevio.connector.packets.bolt.blob;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;

/**
 * Abstract class with static methods for converting between {@link IBlob} and {@link IBlobPacket}.
 * 
 */
public abstract class BlobUtils
{
	private final static String TAG = "BlobUtils";

	/**
	 * Converts collection of {@link IBlobPacket} to an {@link IBlob}.
	 * 
	 * @param blobPackets
	 *            {@link IBlobPacket} {@link Array}
	 * @return {@link IBlob}, or null if the packets could not be combined
	 */
	public static IBlob decodeBlobFromPackets(Array<? extends IBlobPacket> blobPackets)
	{
		try
		{
			Encoder blobEnc = new Encoder();

			//
			// blobId = blobPackets.getFirst().id
			// sequence = blobPackets.getFirst().sequence
			//

			IBlobPacket firstPacket = blobPackets.getFirst();
			if (firstPacket == null)
			{
				Log.e(TAG, "decodeBlobFromPackets blobPackets empty");
				return null;
			}

			Integer blobId = firstPacket.getBlobId();
			int sequence = firstPacket.getSequence();

			//
			// for each packet in blobPackets
			// fail if packet.id != blobId
			// fail if packet.sequence != sequence
			//

			for (IBlobPacket packet : blobPackets)
			{
				boolean idsSame = false;

				Integer packetBlobId = packet.getBlobId();
				if (packetBlobId == null && blobId == null)
				{
					idsSame = true;
				}
				else if (packetBlobId != null && blobId != null)
				{
					// Integer values are compared with equals, not ==, so ids above the small
					// boxed cache still match.
					idsSame = packetBlobId.equals(blobId);
				}

				if (idsSame == false)
				{
					Log.e(TAG, "decodeBlob different ids", packetBlobId, blobId);
					return null;
				}

				int actSeq = packet.getSequence();
				if (actSeq != sequence)
				{
					Log.e(TAG, "decodeBlob out-of-sequence expSeq=", sequence, "actSeq=", actSeq);
					return null;
				}

				sequence = (sequence + 1) & 0xFF;

				//
				// blobEnc.bytes(packet.data)
				//

				blobEnc.bytes(packet.getData());
			}

			//
			// return Blob enc packet.id, bytes
			//

			return new Blob(blobId, blobEnc.toByteArray());
		}
		catch (Exception ex)
		{
			Log.e(TAG, "decodeBlob Exception", ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts raw data with the cmd prefix stripped into a null terminated {@link IBlobPacket}.
	 * 
	 * @param dec
	 *            {@link Decoder}
	 * @return {@link IBlobPacket}
	 */
	public static IBlobPacket decodeNullTerminatedPacket(Decoder dec, boolean hasBlobId)
	{
		try
		{
			// uint8 id <optional>
			// uint8 sequence
			// BYTE content/payload
			// 0 if last packet <optional>

			Integer blobId = (hasBlobId) ? dec.uint8() : null;

			int sequence = dec.uint8();

			//
			// if dec.last == 0 then isLast = true
			// byte[] content/payload = dec.bytes(dec.remaining - (isLast ? 1 : 0))
			//

			boolean isLast = (dec.last() == 0);
			int dataLen = dec.remaining();
			if (isLast)
				dataLen--;

			byte[] data = dec.bytes(dataLen);

			return new BlobPacket(blobId, sequence, isLast, data);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "decodeBlobPacketStr Exception", ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts raw data with the cmd prefix stripped into {@link IBlobPacket}.
	 * 
	 * @param dec
	 *            {@link Decoder}
	 * @return {@link IBlobPacket}
	 */
	public static IBlobPacket decodePacketFromRaw(Decoder dec, boolean hasBlobId, boolean isLast)
	{
		try
		{
			// uint8 id <optional>
			// uint8 sequence
			// BYTE content/payload

			Integer blobId = (hasBlobId) ? dec.uint8() : null;

			int sequence = dec.uint8();

			//
			// byte[] content/payload = dec.copyRemaining()
			//

			byte[] data = dec.copyRemaining();

			return new BlobPacket(blobId, sequence, isLast, data);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "decodeBlobPacket Exception", ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Convenience method for {@link #encodeBlobToPackets(byte[], Integer, int, int, int, int)} with maxPacketSize = 20.
	 */
	public static Array<byte[]> encodeBlobToPackets(IBlob blob, Integer blobId, int firstSequence, int notLastCmd, int lastCmd)
	{
		return encodeBlobToPackets(blob.getData(), blobId, firstSequence, notLastCmd, lastCmd, 20);
	}

	/**
	 * Convenience method for {@link #encodeBlobToPackets(byte[], Integer, int, int, int, int)}.
	 */
	public static Array<byte[]> encodeBlobToPackets(IBlob blob, Integer blobId, int firstSequence, int notLastCmd, int lastCmd, int maxPacketSize)
	{
		return encodeBlobToPackets(blob.getData(), blobId, firstSequence, notLastCmd, lastCmd, maxPacketSize);
	}

	/**
	 * Converts data - the actual packet data - to a Blob packets. The packets are not yeat ready to be transmitted. A dataBlobId (0..255) and
	 * sequence (0..255) number are prepended. A cmd byte (notLastCmd, lastCmd) is also prepended to each packet.
	 * 
	 * @param data
	 *            byte[]
	 * @param dataBlobId
	 *            Integer - optional
	 * @param firstSequence
	 *            sequence number of the first packet
	 * @param notLastCmd
	 *            non terminating cmd prefix
	 * @param lastCmd
	 *            cmd prefix of the last packet
	 * @param maxPacketSize
	 *            max size of a packet including the header
	 * @return packets to be transmitted.
	 */
	public static Array<byte[]> encodeBlobToPackets(byte[] data, Integer dataBlobId, int firstSequence, int notLastCmd, int lastCmd, int maxPacketSize)
	{
		Decoder blobDec = new Decoder(data);

		int dataBlobIdSize = (dataBlobId != null) ? 1 : 0;

		int headerLen = 1 + dataBlobIdSize + 1;

		int maxBytesPerPacket = maxPacketSize - headerLen;

		// When the header alone fills maxPacketSize, an empty array is returned instead of looping
		// forever.
		if (maxBytesPerPacket <= 0)
		{
			Log.e(TAG, "encodeBlobToPackets invalid maxPacketSize=" + maxPacketSize, "headerLen=" + headerLen);
			return new Array<>();
		}

		Array<byte[]> packets = new Array<>();

		while (blobDec.remaining() > 0)
		{
			byte[] packetData = blobDec.bytes(Math.min(maxBytesPerPacket, blobDec.remaining()));

			Encoder packetEnc = new Encoder();
			// The chunk just read is the last one once nothing remains.
			if (blobDec.remaining() == 0)
			{
				packetEnc.uint8(lastCmd);
			}
			else
			{
				packetEnc.uint8(notLastCmd);
			}

			if (dataBlobId != null)
			{
				packetEnc.uint8(dataBlobId);
			}

			// Only the low 8 bits are written, so starting at 255 gives 255, 0, 1 and so on.
			packetEnc.uint8(firstSequence & 0xFF);
			firstSequence += 1;

			packetEnc.bytes(packetData);

			packets.add(packetEnc.toByteArray());
		}

		return packets;
	}
}
