package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.GZipHelper;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encodes data from a file into packets.
 * 
 * Calls abstract onPacket/onComplete methods.
 * 
 * This encoder has the ability to GZIP data while encoding it (if mZip == true).
 * 
 */
public abstract class BFileEncoder {
	
    /**
     * Each encoder logs under the tag its creator passes in; the worker thread's name is built
     * from it too.
     */
    private final String TAG; // Tag for logging purposes
	
    private final int mRequestId; // The transaction id
    private final File mFile; // The file to be encoded
    private final long mTotalBytesToEncode; // The "raw" number of bytes to encode
    private final int mMaxPacketSize; // The max size of each packet in bytes
    private final boolean mZip; // Determines whether we should GZIP the data as we encode it
    private final RandomAccessFile mRaf; // Random access file lets us read any part of the file.
    private final long mStartTimeMs;
    
    /**
     * bytesRemaining is written by the worker thread and read by the progress getters, so every
     * access goes through this monitor.
     */
    private final MustLock lock = new MustLock(); // state that must only be accessed while holding this lock
    private final MyThread mThread;
    
    private static class MustLock
    {
    	boolean started; // True if encoding was started
    	long bytesRemaining; // The number of bytes remaining
    }
    
    /**
     * Constructor to transfer the given portion of the given file as a series of packets
     * 
     * @param tag           Tag for logging purposes
     * @param requestId     id of the transaction
     * @param fileForReq    the file to be encoded
     * @param startOffset   zero-based offset in the file to start reading from
     * @param length        number of bytes to encode
     * @param maxPacketSize max size of each packet
     * @param zip           gzip the file data before encoding it
     * @throws IOException 
     */
    public BFileEncoder(String tag, int requestId, File fileForReq, long startOffset, long length, int maxPacketSize, boolean zip) throws IOException
    {
    	// The file is opened and positioned here, so a missing or unreadable file fails
    	// construction with IOException rather than failing later on the worker thread.
    	mRequestId = requestId;
        mFile = fileForReq;
        lock.bytesRemaining = length;
        mTotalBytesToEncode = length;
        mMaxPacketSize = maxPacketSize;
        mZip = zip;
        mRaf = new RandomAccessFile(fileForReq, "r");
        mRaf.seek(startOffset);
        // The start time is taken at construction, not in start(), so any delay before start()
        // lowers the average rate.
        mStartTimeMs = TimePeriod.upTimeMs();
        
        TAG = tag;
        // The thread is only created here; nothing is read until start() is called.
        mThread = new MyThread(tag + "-" + requestId);
    }
    
    public int getRequestId() {
        return mRequestId;
    }
    
    /**
     * Guarded because Thread.start() throws IllegalThreadStateException if called twice.
     */
    public void start() {
    	synchronized (lock) {
    		if (lock.started) {
    			Log.d(TAG, "start already started");
    		} else {
    			Log.d(TAG, "start");
    			mThread.start();
    			lock.started = true;
    		}
    	}
    }

    /**
     * The flag is set before the interrupt so a woken thread sees it at its next loop check.
     * Packets of the current chunk stop at the next index check.
     */
    public void stop() {
        Log.d(TAG, "stop");
        mThread.mCancelled.set(true);
        mThread.interrupt();
        synchronized (lock) {
        	if (!lock.started) {
        		FileHelper.closeQuietly(mRaf);
        	}
        }
    }

    @Override
    public String toString() {
        return "BFileEncoder [" + mRequestId + " " + mFile + "]";
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Incremental progress info
    // ///////////////////////////////////////////////////////////////////////////////////////////

    protected int getAvgBps()
    {
    	// Average over the whole run, e.g. 8192 bytes after 2000 ms gives 4096 bytes per second.
    	double elapsedMs = TimePeriod.upTimeElapsedMs(mStartTimeMs);
    	return (int) ((getProgressBytes() / (elapsedMs/1000.0)));
    }

    protected int getEstTimeRemainSec() {
    	synchronized (lock) {
	        int bps = getAvgBps();
	        // A zero rate returns 0 instead of dividing by zero.
	        if (bps == 0) return 0;
	        // For example, 20480 bytes left at 4096 bytes per second gives 5 seconds.
	        return (int) (lock.bytesRemaining / bps);
    	}
    }

    protected long getProgressBytes() {
    	synchronized (lock) {
	        return mTotalBytesToEncode - lock.bytesRemaining;
    	}
    }

    protected int getProgressPercent() {
        // An empty range reports 0% rather than dividing by zero.
        if (mTotalBytesToEncode == 0)
            return 0;
        
        // Multiplies before dividing, in long, so small progress is not truncated to 0; 2048 of
        // 8192 gives 25.
        return (int) ((getProgressBytes() * 100) / mTotalBytesToEncode);
    }

    protected boolean isThreadCancelled() {
        return mThread.mCancelled.get();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called one time for each packet.
     * 
     * @param packet
     *            the bytes of the packet
     * @param idx
     *            the index of this packet within the current chunk (0-based)
     * @param seq
     *            the sequence number of this packet in the stream
     */
    protected abstract void onPacket(byte[] packet, int idx, int seq);

    /**
     * Called one time when the package is complete.
     * 
     * @param result result code
     */
    protected abstract void onComplete(int result);

    /**
     * The thread responsible for reading and encoding the file.
     */
    private class MyThread extends Thread {
    	
    	final AtomicBoolean mCancelled = new AtomicBoolean(false);
    	
    	MyThread(String name) {
    		super(name);
    	}
    	
        @Override
        public void run() {
            Log.v(TAG, "run sending", mFile, "using maxPacketSize", mMaxPacketSize);
            
            // seq keeps counting across chunks, while idx in onPacket restarts at 0 for each
            // chunk.
            int seq = 0;
            
            while (!mCancelled.get()) {
            	try {
	                byte[] data;
	                int bytesRead;
	                long bytesRemaining;
	
                	synchronized (lock) {
                		// Reads in chunks of at most 4096 bytes; 10000 bytes go as 4096, 4096 and
                		// 1808. Zero or less left means the requested range is done.
                		int dataPacketSize = (int) Math.min(4096L, lock.bytesRemaining);
                		if (dataPacketSize <= 0) {
                			Log.v(TAG, "run no more data needed, COMPLETE");
                			onComplete(0);
                			return;
                		}
                		data = new byte[dataPacketSize];
		                // The read and the decrement share the lock so the progress getters never
		                // see a read without its count.
		                bytesRead = mRaf.read(data);
		                lock.bytesRemaining -= bytesRead;
		                bytesRemaining = lock.bytesRemaining;
                	}
		            
		            // read() returns -1 at end of file; a file shorter than the requested range
		            // ends here with result 0.
		            if (bytesRead <= 0) {
		                Log.e(TAG, "run more data expected, but not available, send COMPLETE");
		                onComplete(0);
		                return;
		            }
		            
		            if (bytesRead != 4096) {
		            	// Only the bytes actually read are encoded. A short final chunk is copied
		            	// even when it was read in full.
		            	data = Arrays.copyOf(data, bytesRead);
		            }
		            
		            int dataRawSize = data.length;
		            
		            if (mZip) {
		                data = GZipHelper.compress(data, data);
		            }
		            int compressedSize = data.length;
		            // bytesRead > 0 was checked, so dataRawSize is never zero; 4096 raw bytes
		            // zipped to 1024 gives 25.
		            int percent = compressedSize * 100 / dataRawSize;
		
		            Array<byte[]> packets = BlobUtils.encodeBlobToPackets(
		            		data, 
		            		mRequestId, // IBlob id 
		            		0, // flag1
		            		10, 
		            		11, 
		            		mMaxPacketSize);
		            int packetCount = packets.size();
		            Log.v(TAG, "run", dataRawSize + ">" + compressedSize, packetCount + " packets", percent + "%", ToString.getSizeString(bytesRemaining, "?") + " remain");
		
		            // Cancellation is checked before each packet, so stop() can drop the rest of a
		            // chunk.
		            for (int idx = 0; idx < packetCount && !mCancelled.get(); idx++) {
		                byte[] packet = packets.get(idx);
		                onPacket(packet, idx, seq++);
		            }
		            
            	} catch (IOException e) {
            		
            		Log.e(TAG, "run IOException", e);
					e.printStackTrace();
					onComplete(2); // I/O error
					return;
            		
            	}
            }
            onComplete(1); // cancelled
        }
        
        /**
         * Closes the file first, then posts the result so the subclass's onComplete always runs on
         * the main handler thread. Result codes: 0 done, 1 cancelled, 2 I/O error.
         */
        void onComplete(final int result) {
        	try {
				mRaf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	Log.v(TAG, ">> Handler post in onComplete", CruxCodecBtleBoltFile.CruxCodecBtleBoltFileStopTransferResult.toString(result));
        	Handler.main(TAG).post(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "<< Handler run in onComplete", CruxCodecBtleBoltFile.CruxCodecBtleBoltFileStopTransferResult.toString(result));
					BFileEncoder.this.onComplete(result);
				}
			});
        }
    }

}
