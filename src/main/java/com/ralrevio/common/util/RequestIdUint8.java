package com.ralrevio.common.util;

public class RequestIdUint8 {
	
	private static class MustLock {
		int nextRequestId;
	}
	private final MustLock ML = new MustLock();
	
	/**
	 * Returns 1 to 255 in turn and wraps 255 back to 1. It never returns 0.
	 */
	public int next() {
		synchronized(ML) {
			ML.nextRequestId++; // increment
			ML.nextRequestId &= 0xFF; // mask against overflows
			if (ML.nextRequestId == 0) 
				ML.nextRequestId = 1; // account for uint8 overflow
			
			return ML.nextRequestId;
		}
	}
}
