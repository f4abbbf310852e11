package com.ralrevio.connector.packets.bolt.blob;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Collects packetized blob requests per request id. When a request completes, a standard blob response is sent if a response op code
 * was given.
 */
public abstract class StdBlobReceiver
{
	private final static String sTAG = "StdBlobReceiver";

	/**
	 * Layout: reply op code, request id, last sequence, result code, then all remaining bytes as custom bytes.
	 * Returns null on any decoding exception.
	 */
	public static StdBlobRsp decodeStdBlobRsp(Decoder dec)
	{
		try
		{
			int replyOpCode = dec.uint8();
			int requestId = dec.uint8(); // 0x00..0xFF
			int lastSeq = dec.uint8(); // 0x00..0xFF
			int resultCode = dec.uint8();
			byte[] customBytes = dec.copyRemaining();

			return new StdBlobRsp(replyOpCode, requestId, lastSeq, resultCode, customBytes);
		}
		catch (Exception ex)
		{
			Log.e(sTAG, "decodeStdBlobRsp Exception", ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Layout: reply op code, request id, last sequence, result code, then the custom bytes if they
	 * are not null.
	 */
	private static byte[] encodeStdBlobRsp(int replyOpCode, int requestId, int lastSeq, int resultCode, byte[] customBytes)
	{
		Encoder enc = new Encoder();

		enc.uint8(replyOpCode);
		enc.uint8(requestId); // 0x00..0xFF
		enc.uint8(lastSeq); // 0x00..0xFF
		enc.uint8(resultCode);
		if (customBytes != null)
			enc.bytes(customBytes);

		return enc.toByteArray();
	}

	//
	//
	//

	private static class MustLock
	{
		final SparseArray<MyBlobReceiver> receivers = new SparseArray<MyBlobReceiver>();
	}

	private class MyBlobReceiver extends BlobReceiver
	{
		final int requestId;

		MyBlobReceiver(int requestId)
		{
			this.requestId = requestId;
		}

		@Override
		protected String TAG()
		{
			return StdBlobReceiver.this.TAG();
		}

		@Override
		protected void onPacket(IBlobPacket bp, boolean isLast)
		{
			StdBlobReceiver.this.onPacket(requestId);
		}

		@Override
		protected final void onOutOfSequence(IBlobPacket bp, int expSeq)
		{
			onComplete(requestId, getLastSeq(), StdBlobResult.OUT_OF_SEQUENCE);
		}

		@Override
		protected void onBlob(IBlob blob)
		{
			int lastSeq = getLastSeq();
			try
			{
				Integer blobId = blob.getBlobId();

				// The null check must come first, because the comparison with the int requestId
				// unboxes blobId.
				if ((blobId == null) || (blobId != requestId))
				{
					Log.e(TAG(), "onBlob unexpected blob id", blobId, requestId);
					onComplete(requestId, lastSeq, StdBlobResult.DECODING_ERROR);
				}
				else
				{
					StdBlobResult result = StdBlobReceiver.this.onBlob(blobId, lastSeq, blob);
					// A null result means the subclass will call onComplete later. Until then the
					// receiver stays registered and keeps taking packets for this id.
					if (result != null)
					{
						onComplete(blobId, lastSeq, result);
					}
				}
			}
			catch (Exception ex)
			{
				Log.e(TAG(), "onBlob Exception", ex);
				ex.printStackTrace();
				onComplete(requestId, lastSeq, StdBlobResult.DECODING_ERROR);
			}
		}

		@Override
		protected final void onBlobDecodeFailed()
		{
			StdBlobReceiver.this.onComplete(requestId, getLastSeq(), StdBlobResult.DECODING_ERROR);
		}
	}

	//
	//
	//

	private final MustLock ML = new MustLock();

	private final Integer cmd;

	protected StdBlobReceiver()
	{
		this.cmd = null;
	}

	protected StdBlobReceiver(int cmd)
	{
		this.cmd = cmd;
	}

	/**
	 * 
	 * Add a packetized blob request packet.
	 * <p>
	 * The requestId is the first byte and the sequence the second byte of every packet. Packets are collected per requestId; a new
	 * sequence is started for a requestId that has no pending packets.
	 * <p>
	 * NOTE: The request packets of a request Id must observe an incrementing sequence starting from 0. An out-of-sequence packet completes
	 * the request with an out-of-sequence result.
	 * 
	 * @param dec
	 *            {@link Decoder}
	 * 
	 * @param isLast
	 *            true if this is the last packet of the request.
	 * 
	 * @return true if decoded
	 */
	public boolean addPacket(Decoder dec, boolean isLast)
	{
		// hasBlobId is true because the first byte of every request packet is its request id.
		IBlobPacket packet = BlobUtils.decodePacketFromRaw(dec, true, isLast);
		if (packet == null)
		{
			Log.e(TAG(), "addPacket decodePacketFromRaw FAILED");
			return false;
		}

		return addPacket(packet);
	}

	public boolean addPacket(IBlobPacket packet)
	{
		Integer requestId = packet.getBlobId();
		if (requestId == null)
		{
			Log.e(TAG(), "addPacket no requestId");
			return false;
		}

		MyBlobReceiver mbr = null;

		synchronized (ML)
		{
			mbr = ML.receivers.get(requestId);
			if (mbr == null)
			{
				mbr = new MyBlobReceiver(requestId);

				ML.receivers.put(requestId, mbr);

				Log.v(TAG(), "addPacket register reqId=" + requestId, "count=" + ML.receivers.size());
			}
		}

		// This runs after the lock is released, so ML does not guard the receiver's own state.
		// Packets for one request id must arrive from one thread at a time.
		mbr.addPacket(packet);

		return true;
	}

	/**
	 * The response is sent before the receiver is removed. After removal, the next packet with
	 * this id starts a new receiver that expects sequence 0. This also applies after an
	 * out-of-sequence result.
	 */
	protected void onComplete(int requestId, int lastSeq, StdBlobResult result)
	{
		checkSendRsp(requestId, lastSeq, result);

		synchronized (ML)
		{
			ML.receivers.remove(requestId);

			Log.v(TAG(), "onComplete deregister reqId=" + requestId, "count=" + ML.receivers.size());
		}
	}

	//
	// Override Me!!
	//

	protected abstract String TAG();

	protected void onPacket(int requestId)
	{
	}

	/**
	 * Fired when the blob is complete and ready to be handled.
	 * 
	 * @param requestId
	 * @param seq
	 * @param blob
	 * @return null if handling the blob asynchronously and onComplete will be called when the result is ready. Otherwise return result here.
	 */
	protected abstract StdBlobResult onBlob(int requestId, int seq, IBlob blob);

	//
	// Private
	//

	private void checkSendRsp(int requestId, int seq, StdBlobResult result)
	{
		// Send an rsp to request if cmd is set
		if (cmd != null)
		{
			// A response is sent only when the receiver was built with a cmd. Null custom bytes
			// are simply left out.
			byte[] rs = encodeStdBlobRsp(cmd, requestId, seq, result.getStdBlobResultCode(), result.getCustomBytes());
			sendRsp(rs);
		}
	}

	// Override to transmit the encoded response
	protected void sendRsp(byte[] rs)
	{
	}
}
