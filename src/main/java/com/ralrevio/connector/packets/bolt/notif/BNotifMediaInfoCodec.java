/*
 * Decodes a remote-media-info notification into BAMediaInfo, a subclass of BNotifReqCodec.Req.
 * BNotifReqCodec.decodeReq calls decodeReq with the decoder already past the notification type
 * byte and with the blob id as notifId. The payload is read in a fixed order: three
 * null-terminated strings, then state, volume, a 32-bit duration, rate, a 32-bit position and an
 * optional flags byte. BAMediaInfo records the uptime when it is built so the playback position
 * can be projected forward later.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

public class BNotifMediaInfoCodec 
{
	private static final String TAG = "BNotifMediaInfoCodec";
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// BNotifMediaInfoCodec.BAMediaInfo
	// ///////////////////////////////////////////////////////////////////////////////////////////
	
	public static class BAMediaInfo extends BNotifReqCodec.Req {
		
		private final String mSource;
		private final String mTitle;
		private final String mArtist;
		private final long mUpTimeMs;
		private final int mState;
		private final int mVolume;
		private final long mDurationSec;
		private final int mRate;
		private final long mPositionSec;
		private final boolean mIsMusic;
		
		public BAMediaInfo(int notifId, String source, String title, String artist, int state, 
				int volume, long durationSec, int rate, long positionSec, boolean isMusic) {
			super(notifId, 14);
			mSource = source;
			mTitle = title;
			mArtist = artist;
			// Recorded at decode time, not when the sender sampled the position, so
			// getPositionElapsedAdjSec does not count any delay before the packet was decoded.
			mUpTimeMs = TimePeriod.upTimeMs();
			mState = state;
			mVolume = volume;
			mDurationSec = durationSec;
			mRate = rate;
			mPositionSec = positionSec;
			mIsMusic = isMusic;
		}
		
		public String getArtist() {
			return mArtist;
		}

		public long getDurationSec() {
			return mDurationSec;
		}

		public long getPositionSec() {
			return mPositionSec;
		}
		
		public long getPositionElapsedAdjSec() {
			// Adds only whole seconds of elapsed uptime, and only while the state is PLAYING.
			// Position 30 with 4500 ms elapsed gives 30 + 4 = 34, while a paused track stays at
			// 30. The result is not capped at the duration.
			long elapsedSec = isPlaying() ? (TimePeriod.upTimeElapsedMs(mUpTimeMs) / 1000) : 0;
			return mPositionSec + elapsedSec;
		}

		public int getRate() {
			return mRate;
		}

		public String getSource() {
			return mSource;
		}
		
		public int getState() {
			return mState;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getVolume() {
			return mVolume;
		}
		
		public boolean isMusic() {
			return mIsMusic;
		}
		
		public boolean isPlaying() {
			return mState == CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifRemoteMediaPlaybackState.PLAYING;
		}
		
		@Override
		public String toString() {
			return "BAMediaInfo ["  
					+ " artist=" + mArtist 
					+ " title=" + mTitle 
					+ " src=" + mSource 
					+ " posSec=" + mPositionSec 
					+ " durationSec=" + mDurationSec 
					+ ", "
					+ " state=" + CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifRemoteMediaPlaybackState.toString(mState)
					+ " rate=" + mRate 
					+ " vol=" + mVolume 
					+ " isMusic=" + mIsMusic
					+ " upTimeMs=" + mUpTimeMs
					+ " ]";
		}
		
	}
	
	/**
	 * Decode the request
	 * @param codec codec should be all data after the opcode
	 * @param notifId the id of this notification
	 * @return the decoded packet.
	 */
	public static BAMediaInfo decodeReq(Decoder codec, int notifId) {
		// Any exception while reading is logged and makes the whole decode return null.
		try {
			
			String source = codec.stringWithNull();
	        String title = codec.stringWithNull();
	        String artist = codec.stringWithNull();
	        int state = codec.uint8();
	        int volume = codec.uint8();
	        // Unsigned 32-bit values are held in a long because they can exceed the int range.
	        long durationSec = codec.uint32();
	        int rate = codec.uint8();
	        long positionSec = codec.uint32();
	        
	        // A payload that ends after the position field has no flags byte and is treated as
	        // music.
	        boolean isMusic = true;
	        if (codec.remaining() > 0) {
	        	boolean flags[] = codec.flags();
	        	isMusic = flags[0];
	        }
	        
	        return new BAMediaInfo(notifId, source, title, artist, state, volume, durationSec, 
	        		rate, positionSec, isMusic);
	        
		} catch (Exception e) {
			Log.e(TAG, "decodeReq Exception", e);
			e.printStackTrace();
			return null;			
		}
	}
	
}
