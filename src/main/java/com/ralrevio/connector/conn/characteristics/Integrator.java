package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;

/**
 * Integrates a rate over time, interpolating linearly between
 * successive rate values.
 */
public class Integrator {
	
	public static enum RateType {
		PER_MINUTE,
		PER_SECOND
	}

	private final RateType rateType; 
	
	private double lastEventsPerMs; // Last rate converted to events per ms

	private double deltaEvents; // Calculated delta we last added to accumulatedEvents
	private long deltaMs; // Last delta value between updates
	private double accumulatedEvents; // calculated from interpolation
	private long samples; // num samples taken
	private long lastTimeMs; // last time passed to our ctor or registerRate
	private long firstTimeMs; // start time of the current accumulation
	private double lastRate; // last rate RPM or RPS value passed to our ctor or registerRate
	
	/**
	 * @param rateType as received from the sensor (PER_MINUTE or PER_SECOND)
	 * @param rawRate as received from the sensor (in rateType units)
	 * @param timeMs as received from the sensor 
	 */
	public Integrator(RateType rateType, double rawRate, long timeMs) {
		this.rateType = rateType;
		this.lastRate = rawRate;
		this.lastEventsPerMs = getEventsPerMs(rateType, rawRate);
		this.lastTimeMs = timeMs;
		
		this.firstTimeMs = timeMs;
		// Counts the constructor's rate as the first sample.
		this.samples++;
	}

	public double getAccumulatedEvents() {
		return accumulatedEvents;
	}

	public long getAccumulationTimeMs() {
		return lastTimeMs - firstTimeMs;
	}
	
	/**
	 * Until some events have accumulated, the last raw rate is returned. After that, events per ms
	 * over the whole accumulation span are converted back to rateType units. For example, 1.5
	 * events over 1000 ms gives 90 per minute.
	 */
	public double getAvgRate() {
		if (accumulatedEvents == 0.0) {
			return lastRate; // Until we receive another pkt just send the last value we received
		}
		
		final double deltaTime = (lastTimeMs - firstTimeMs);
		final double evtsPerMs = accumulatedEvents / deltaTime; 
		
		switch (rateType) {
		case PER_MINUTE:
			return evtsPerMs * 1000 * 60;
		case PER_SECOND:
			return evtsPerMs * 1000;
		default:
			Log.assert_("Unexpected enum constant " + rateType);
			return 0;
		}
	}

	/**
	 * @return the last calculated delta we added to accumulatedEvents
	 */
	public double getDeltaEvents() {
		return deltaEvents;
	}

	/**
	 * @return the last time delta between updates
	 */
	public long getDeltaMs() {
		return deltaMs;
	}

	public double getLastRate() {
		return lastRate;
	}

	public long getLastTimeMs() {
		return lastTimeMs;
	}
	
	public RateType getRateType() {
		return rateType;
	}
	
	/**
	 * @param newRawRate as received from the sensor (in rateType units)
	 * @param newTimeMs as received from the sensor
	 */
	public void registerRate(double newRawRate, long newTimeMs) {
		this.deltaMs = newTimeMs - lastTimeMs;
		
		final double newEventsPerMs = getEventsPerMs(rateType, newRawRate);
		
		// Linear interpolation to estimate events if we are continuously registering rates
		deltaEvents = lastEventsPerMs * deltaMs + ((newEventsPerMs - lastEventsPerMs) * deltaMs * 0.5);  
		
		// Trapezoid rule using the average of the old and new rate times the elapsed ms. For
		// example, PER_MINUTE 60 then 120 over 1000 ms gives (0.001 + 0.002) / 2 * 1000 = 1.5
		// events.
		accumulatedEvents += deltaEvents;
		
		lastEventsPerMs = newEventsPerMs;
		samples++;
		lastRate = newRawRate;
		lastTimeMs = newTimeMs;
	}

	/**
	 * The new accumulation starts at the last time and keeps lastRate, so the next registerRate
	 * interpolates from it. samples becomes 1 to count that seed value.
	 */
	public void reset() {
		firstTimeMs = lastTimeMs;
		
		lastEventsPerMs = getEventsPerMs(rateType, lastRate);
		
		accumulatedEvents = 0;
		samples = 1; 
		
		deltaMs = 0;
		deltaEvents = 0;
	}
	
	@Override
	public String toString() {
		return "Integrator [" + rateType + " lastEventsPerMs=" + lastEventsPerMs + " accumEvents=" + accumulatedEvents +
				" samples="+ samples + " lastTimeMs=" + lastTimeMs + " firstTimeMs=" + firstTimeMs + " " +
						"lastRate=" + lastRate + " avgRate=" + getAvgRate() + "]";
	}
	
	/**
	 * For example, 120 PER_MINUTE gives 120 / 60000 = 0.002 events per ms.
	 */
	private static double getEventsPerMs(RateType rateType, double rate) {
		final double eventsPerMs;
		
		switch (rateType) {
		case PER_MINUTE:
			eventsPerMs = rate / 60000;
			break;
		case PER_SECOND:
			eventsPerMs = rate / 1000;
			break;
		default:
			Log.assert_("Unexpected enum constant " + rateType);
			eventsPerMs = 0;
			break;
		}
		
		return eventsPerMs;
	}

}
