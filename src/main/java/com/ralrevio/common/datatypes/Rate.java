package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

import java.text.DecimalFormat;

/**
 * Class to represent a rate (such as cadence or heart rate) with the ability to 
 * convert between different units.
 * 
 * All internal values are in units of Events per Second.
 */
public class Rate {

    private static final String TAG = "Rate";

    /**
     * DecimalFormat is not thread-safe, and this instance is shared by every Rate, so toString
     * locks on it. "#.00" prints no digit before the point for values under one, e.g. 0.5 becomes
     * ".50".
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#.00");

    /**
     * Static fields initialise in source order, so this must stay above ZERO. The constructor
     * increments it, and ZERO is built during class initialisation.
     */
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);
    
    /** Rate of zero */
    public static final Rate ZERO = fromEventsPerSecond(0);
    
    /** Internal rate stored in Event / second */
    private final double eventsPerSecond;
    
    /**
     * Instances are created only through the static factories and never change after construction.
     */
    private Rate(double eventsPerSecond) {
    	sAllocCounter.increment();
        this.eventsPerSecond = eventsPerSecond;
    }

    /**
     * The rate in Events / hours
     * @return
     */
    public double asEventsPerHour() {
        return eventsPerSecond * 3600.0;
    }

    /**
     * The rate in Events / millisecond 
     * @return
     */
    public double asEventsPerMillisecond() {
        return eventsPerSecond / 1000.0;
    }

    /**
     * The rate in Events / minutes 
     * @return
     */
    public double asEventsPerMinute() {
        return eventsPerSecond * 60.0;
    }

    /**
     * The rate in Events / seconds 
     * @return
     */
    public double asEventsPerSecond() {
        return eventsPerSecond;
    }

    /**
     * @see Double#compare(double, double)
     */
    public int compare(Rate another) {
        return Double.compare(eventsPerSecond, another.eventsPerSecond);
    }

    public static int compare(Rate r1, Rate r2) {
        return Double.compare(r1.eventsPerSecond, r2.eventsPerSecond);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;
        Rate other = (Rate) obj;
        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0. This keeps equals
        // consistent with hashCode and Double.compare. isZero uses ==, so it still reports -0.0 as
        // zero.
        return Double.doubleToLongBits(eventsPerSecond) == Double.doubleToLongBits(other.eventsPerSecond);
    }

    /**
     * Create a Rate object from the number of events per hour.
     * @param eventsPerHour
     * @return
     */
    public static Rate fromEventsPerHour(double eventsPerHour) {
        return new Rate(eventsPerHour / 3600.0);
    }

    /**
     * Create a Rate object from the number of events per millisecond.
     * @param eventsPerMillisecond
     * @return
     */
    public static Rate fromEventsPerMillisecond(double eventsPerMillisecond) {
        return new Rate(eventsPerMillisecond * 1000.0);
    }    

    /**
     * Create a Rate object from the number of events per minute.
     * @param eventsPerMinute
     * @return
     */
    public static Rate fromEventsPerMinute(double eventsPerMinute) {
        return new Rate(eventsPerMinute / 60.0);
    }    
    
    /**
     * Create a Rate object from the number of events per second.
     * @param eventsPerSecond
     * @return
     */
    public static Rate fromEventsPerSecond(double eventsPerSecond) {
        return new Rate(eventsPerSecond);
    }    

    /**
     * Calculates the number of events that occurred over a given a period of time, if the 
     * rate of events being measured had been steady and unchanging.
     * 
     * @param periodMilliseconds The period of time being measured (in milliseconds)
     * @return total number of events occurring over the given period of time
     */
    public double getEventsOverPeriod(long periodMilliseconds) {
        // Dividing by 1000.0 avoids integer division of the long. For example, 1.5 events/s over
        // 2000 ms gives 3 events.
        return asEventsPerSecond() * (periodMilliseconds / 1000.0);
    }

    public double getEventsOverPeriod(Rate currentRate, double periodMilliseconds) {
        // This rate is taken as the previous rate and the argument as the current one.
        return getEventsOverPeriod(asEventsPerSecond(), currentRate.asEventsPerSecond(), periodMilliseconds);
    }

    public double getEventsOverPeriod(Rate currentRate, TimePeriod timePeriod) {
        return getEventsOverPeriod(asEventsPerSecond(), currentRate.asEventsPerSecond(), timePeriod.asMs());
    }

    /**
     * Calculates the number of events that occur over the given period of time at this steady rate.
     * @param timePeriod
     * @return
     */
    public double getEventsOverPeriod(TimePeriod timePeriod) {
    	return asEventsPerSecond() * timePeriod.asSeconds();
    }
    
    @Override
    public int hashCode() {
        final long temp = Double.doubleToLongBits(eventsPerSecond);
        // Must stay derived from the same bits equals compares.
        return 31 + (int) (temp ^ (temp >>> 32));
    }

    /**
     * Returns true if the rate is negative
     * @return
     */
    public boolean isNegative() {
        return eventsPerSecond < 0;
    }

    /**
     * Returns true if the rate is positive
     * @return
     */
    public boolean isPositive() {
        return eventsPerSecond > 0;
    }

    /**
     * Returns true if the rate is zero
     * @return
     */
    public boolean isZero() {
        return eventsPerSecond == 0;
    }
    
    @Override    
    public String toString() {
    	synchronized (DF2) {
        	return DF2.format(eventsPerSecond) + "/sec, " + DF2.format(asEventsPerMinute()) + "/min";
        }
        
    }
    
    public static double epm_to_eps(double epm) {
    	return epm / 60.0;
    }
    public static double eps_to_epm(double eps) {
    	return eps * 60.0;
    }
    
    /**
     * Calculates the number of events that occurred between the previous Rate 
     * and this Rate, over a given a period of time, such as from the last sensor update
     * to the current update.
     * 
     * @param previousRate The previous rate (e.g., from the last speed sensor update) in Events per Second
     * @param currentRate The current rate (from the most recent speed sensor update) in Events per Second
     * @param periodMilliseconds The period of time between the periods being measured (in milliseconds)

     * @return total number of events that occurred over the given period of time, at a linear rate from one report to the next
     */
    public static double getEventsOverPeriod(double previousRate, double currentRate, double periodMilliseconds) {
    	double periodSeconds = periodMilliseconds / 1000.0;
    	
        // since we've assumed the trend from the previous value to the current value is linear, 
    	// the average of the previous rate and current rate (after being multiplied by the
    	// period of time) is the answer.
    	return (currentRate * periodSeconds) + (((previousRate - currentRate) * periodSeconds) / 2.0);
    }
}
