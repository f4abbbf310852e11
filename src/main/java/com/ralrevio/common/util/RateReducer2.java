package com.ralrevio.common.util;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Schedules future calls to doRun when not too soon.
 */
public abstract class RateReducer2 {

	private final String TAG;

	private final Handler mHandler;

	private final long mMinPeriodMs;

	private final AtomicLong mLastUpTimeMs = new AtomicLong(0);
	private final AtomicBoolean mRunScheduled = new AtomicBoolean(false);

	public RateReducer2(String name, long minPeriodMs) {
		TAG = name;
		mMinPeriodMs = minPeriodMs;
		mHandler = Handler.main(name);
	}

	public void reqRun(String txt) {

		long tip = TimePeriod.upTimeMs();
		// Every request becomes the new reference time, even a dropped or delayed one.
		long lastUpTimeMs = mLastUpTimeMs.getAndSet(tip);

		if (lastUpTimeMs == 0) {
			// First request
			Log.v(TAG, "reqRun run [" + txt + "]");
			doRun(txt);
		}

		else {
			// With a 1000 ms period, a request 300 ms after the previous one is delayed by 700 ms.
			long timeRemainingMs = mMinPeriodMs - (tip - lastUpTimeMs);

			if (timeRemainingMs <= 0) {
				// > minPeriodMs have passed since the last request
				Log.v(TAG, "reqRun run [" + txt + "]");
				doRun(txt);
			}

			else {
				// At most one delayed run is pending. It carries the text of the request that
				// scheduled it.
				if (mRunScheduled.getAndSet(true)) {
					// Have already scheduled a run - drop this request
					Log.v(TAG, "reqRun drop (too soon) [" + txt + "]");
				}

				else {
					// Have not scheduled a run - schedule one
					Log.v(TAG, "reqRun run in", timeRemainingMs + "ms [" + txt + "]");

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.v(TAG, "reqRun run (delayed) [" + txt + "]");
							// Cleared before doRun, so a request made during the run can schedule
							// the next one.
							mRunScheduled.set(false);
							doRun(txt);
						}
					}, timeRemainingMs);

				}
			}
		}

	}

	protected abstract void doRun(String txt);

}
