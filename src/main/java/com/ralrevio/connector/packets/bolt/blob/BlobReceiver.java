/*
 * Reassembles the packets of one blob that arrive in sequence order, with sequence numbers
 * wrapping from 255 to 0. Each in-order packet is stored and reported, and the last one triggers
 * combining the stored packets into onBlob or onBlobDecodeFailed.
 */
package com.ralrevio.connector.packets.bolt.blob;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;

public abstract class BlobReceiver
{
	private final Array<IBlobPacket> blobPackets = new Array<>();

	private int expSeq = 0;

	private int lastSeq = -1;

	/**
	 * Add the specified blob packet to the receiver.
	 * 
	 * @param bp
	 *            {@link IBlobPacket}
	 */
	public void addPacket(IBlobPacket bp)
	{
		int actSeq = bp.getSequence();

		// Checked first, so a repeat of the last seen sequence is reported as a duplicate, never
		// stored and never treated as out of order.
		if (lastSeq == actSeq)
		{
			Log.w(TAG(), "addPacket duplicate sequence rcvd", actSeq);
			onDuplicate(bp);
			return;
		}
		else if (expSeq == actSeq)
		{
			lastSeq = actSeq;
			blobPackets.add(bp);

			expSeq = (expSeq + 1) & 0xFF;

			boolean isLast = bp.isLast();

			onPacket(bp, isLast);

			if (isLast)
			{
				IBlob blob = BlobUtils.decodeBlobFromPackets(blobPackets);
				// Cleared before the callbacks; expSeq is not reset, so the next blob continues
				// the sequence.
				blobPackets.clear();

				if (blob != null)
				{
					onBlob(blob);
				}
				else
				{
					Log.e(TAG(), "addPacket decodeBlobFromPackets FAILED");
					onBlobDecodeFailed();
				}
			}

			return;
		}
		else
		{
			// Example: expecting 3 and getting 5 stores nothing, keeps expSeq at 3 and sets
			// lastSeq to 5, so a second 5 counts as a duplicate.
			lastSeq = actSeq;
			Log.e(TAG(), "addPacket out-of-sequence expSeq=" + expSeq, "actSeq=" + actSeq);
			onOutOfSequence(bp, expSeq);
			return;
		}
	}

	public int getLastSeq()
	{
		return lastSeq;
	}

	public void reset()
	{
		blobPackets.clear();
		expSeq = 0;
		lastSeq = -1;
	}

	//
	// Override Me!!
	//

	protected abstract String TAG();

	protected void onPacket(IBlobPacket bp, boolean isLast)
	{
	}

	protected void onDuplicate(IBlobPacket bp)
	{
	}

	protected abstract void onOutOfSequence(IBlobPacket bp, int expSeq);

	protected abstract void onBlob(IBlob blob);

	protected abstract void onBlobDecodeFailed();
}
