/*
 * Subclasses supply the workout's descriptive fields, segments, sample rate, set count and the raw
 * samples of each set, and buildStdWorkout turns these into a StdWorkout whose std samples are
 * filled by linear interpolation between raw samples. For each set the raw samples are sorted by
 * relative time, then a sliding pair of neighbouring raw samples walks forward alongside the std
 * samples in order. buildInBackground runs the same build on an AsyncTask and hands the result to
 * an optional callback.
 */
package com.ralrevio.fitness.data.standardworkout;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.fitness.db.samples.RawSample;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdSegment;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.util.Comparator;

public abstract class WFStdWorkoutFactoryBase {
	
	private static final Logger2 LOG = new Logger2("WFStdWorkoutFactoryBase");
	
	/**
	 * Tells the loop whether to keep the current raw pair and move to the next std sample, or move
	 * to the next pair and retry the same std sample; the BEFORE variant means the std sample lies
	 * earlier than the pair.
	 */
	private enum InterpolationResult {
		NEXT_PAIR_SAME_SAMPLE,
		NEXT_SAMPLE_SAME_PAIR,
		NEXT_SAMPLE_SAME_PAIR_BEFORE,
	};
	
	/**
	 * Passed as the default to getValue so that a missing value can be told apart from any real
	 * reading.
	 */
	private static final float NO_VALUE = -Float.MAX_VALUE;
	
	/* 
	 * Abstract 
	 */
	
	@NonNull
	protected abstract String getName();
	
	@NonNull
	protected abstract String getDescription();
	
	protected abstract int getSportType();
	
	protected abstract int getStartIndex();
	
	protected abstract Array<StdSegment> getSegments();
	
	protected abstract int getSampleRate();
	
	protected abstract int getSetCount();
	
	protected abstract Array<RawSample> getRawSamples(int setIndex);

	/**
	 * Create a new StdWorkout by interpolating the raw samples of each set onto its std samples.
	 */
	
	@NonNull
	public StdWorkout buildStdWorkout() {
		long start = TimeUtil.nowMs();

		Array<StdSegment> segments = getSegments();
		
		final StdWorkout stdWorkout =
				new StdWorkout(getName(), getStartIndex(), getSportType(), getDescription(), getSampleRate(), segments);
		
		final int sampleCount = stdWorkout.getSampleCount();
		final int setCount = getSetCount();
		
		for (int setIndex = 0; setIndex < setCount; setIndex++) {
			Array<RawSample> rawSamples = getRawSamples(setIndex);
			
			// A pair needs two raw samples, so a set with fewer writes nothing into the std
			// samples.
			if (rawSamples.size() < 2) {
				// No interpolation possible
				continue;
			}
			
			// Sorting with duplicates removed gives strictly increasing times, which the check
			// below relies on and which keeps the weight's divisor above zero.
			rawSamples.sortRemoveDups(new Comparator<RawSample>() {
				
				public int compare(RawSample lhs, RawSample rhs) {
					return compareRelTime(lhs, rhs);
				}

				public int compareRelTime(RawSample lhs, RawSample rhs) {
					long relTimeMsA = lhs.getRelTimeMs();
					long relTimeMsB = rhs.getRelTimeMs();

					if (relTimeMsA > relTimeMsB) {
						return 1;
					} else if (relTimeMsA == relTimeMsB) {
						LOG.warn("interpolate duplicate found at relTimeMs", relTimeMsA, lhs, rhs);
						return 0;
					} else {
						return -1;
					}
				}
			});
			
			LOG.info("interpolate interpolating", rawSamples.size(), "raw samples to", sampleCount, "std samples");

			RawSample beforeSample = rawSamples.get(0);
			RawSample afterSample = rawSamples.get(1);
			int rawSampleIndexA = 0;
			int preRangeCount = 0;
			int postRangeCount = 0;
			boolean firstSampleInRange = false;
			for (int i = 0; i < sampleCount; i++) {
				StdSample stdSample = (StdSample) stdWorkout.getSample(i);

				// When the pair has no after sample, each value the before sample holds is copied
				// unchanged and the sample is counted as post-range.
				if (beforeSample == null || afterSample == null) {
					if (beforeSample == null) {
						throw new AssertionError();
					}
					// Past the last pair: copy the last raw values
					for (CruxDataType cruxDataType : CruxDataType.VALUES) {
						float valA = beforeSample.getValue(cruxDataType, NO_VALUE);
						if (valA != NO_VALUE) {
							stdWorkout.setValue(stdSample, cruxDataType, valA);
						}
					}
					postRangeCount++;
					continue;
				}
				
				if (beforeSample.getRelTimeMs() >= afterSample.getRelTimeMs()) {
					throw new AssertionError("sortNoDups failed");
				}
				
				InterpolationResult result = interpolateSample(stdWorkout, beforeSample, afterSample, stdSample);
				
				switch (result) {
				case NEXT_SAMPLE_SAME_PAIR_BEFORE:
					preRangeCount++;
					// Pairs only move forward, so a std sample that falls before the pair after
					// one was already in range means std sample times are not increasing.
					if (firstSampleInRange) {
						throw new AssertionError("Interpolation range error");
					}
					continue;
				case NEXT_SAMPLE_SAME_PAIR:
					firstSampleInRange = true;
					continue;
				case NEXT_PAIR_SAME_SAMPLE:
					rawSampleIndexA++;
					beforeSample = rawSamples.get(rawSampleIndexA);
					afterSample = rawSamples.get(rawSampleIndexA + 1);
					// Stepping i back retries the same std sample against the next pair, so one
					// std sample may pass several pairs before it is written.
					i--;
					firstSampleInRange = true;
					continue;
				}
			}

			LOG.debug("interpolate interpolaton complete with", preRangeCount, "pre-range",
					postRangeCount, "post-range samples");
		}
		

		
		LOG.info("interpolate took", TimeUtil.elapsedMs(start), "ms for", setCount, "sets over", sampleCount,
				"samples");

		return stdWorkout;

	}

	private static InterpolationResult interpolateSample(StdWorkout stdWorkout, RawSample beforeSample,
			RawSample afterSample, StdSample stdSample) {
		
		double relTimeMs = stdSample.getRelTimeMs();
		double relTimeMsA = beforeSample.getRelTimeMs();
		double relTimeMsB = afterSample.getRelTimeMs();

		// Example: a pair at 1000 and 2000 ms with a std sample at 1250 ms gives weight 0.25;
		// below 0 the std sample is before the pair, above 1 it is after it.
		double weight = (relTimeMs - relTimeMsA) / (relTimeMsB - relTimeMsA);

		if (weight < 0) {
			return InterpolationResult.NEXT_SAMPLE_SAME_PAIR_BEFORE;
		} else if (weight <= 1) {
			// Only types present in the before sample are written; a type missing there leaves the
			// std value unset.
			for (CruxDataType type : beforeSample.getDataTypes()) {
				float valA = beforeSample.getValue(type, NO_VALUE);
				if (valA == NO_VALUE) {
					// no interpolation possible
					continue;
				}

				float valB = afterSample.getValue(type, NO_VALUE);
				if (valB == NO_VALUE) {
					LOG.warn("interpolate valB is null " + type);
					valB = 0;
				}

				// Example: valA 10, valB 20 and weight 0.25 give 12.5; a missing valB becomes 0
				// after the warning.
				double iVal = valA + (valB - valA) * weight;
				stdWorkout.setValue(stdSample, type, iVal);
			}
			return InterpolationResult.NEXT_SAMPLE_SAME_PAIR;
		} else {
			return InterpolationResult.NEXT_PAIR_SAME_SAMPLE;
		}
	}

	public interface Callback {
		
		public void onComplete(StdWorkout stdWorkout);
	}
			
	/**
	 * The result reaches the callback in onPostExecute; with a null callback the built workout is
	 * dropped.
	 */
	public void buildInBackground(@Nullable final Callback callback) {
		new AsyncTask<Void, Void, StdWorkout>() {
			@Override
			protected StdWorkout doInBackground(Void... params) {
				return build(params);
			}
			
			@Override
			protected void onPostExecute(StdWorkout result) {
				notifyCallback(result);
			}
			
			protected StdWorkout build(Void... params) {
				return buildStdWorkout();
			}
			
			protected void notifyCallback(StdWorkout result) {
				if (callback != null)
					callback.onComplete(result);
			}
			
		}.execute();
	}
	
}
