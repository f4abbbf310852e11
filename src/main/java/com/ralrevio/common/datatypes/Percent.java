package com.ralrevio.common.datatypes;

import com.ralrevio.common.log.LogCounter;

/**
 * Class represent a percent such as rider effort, mech eff, ..., etc.
 * 
 */
public class Percent {
	private static final String TAG = "Percent";
	
    private static final LogCounter sAllocCounter = new LogCounter(TAG, 100);

    /**
     * Percent has no equals override, so two instances with the same fraction compare unequal.
     */
    public static final Percent ZERO = Percent.fromFraction(0);

	private final double fraction;

    private Percent(double fraction) {
        sAllocCounter.increment();
        
		this.fraction = fraction;
	}

	public double asFraction() {
		return fraction;
	}

	public double asPercent() {
		return fraction * 100.0;
	}

    /**
     * Prints the fraction, not the percentage: 45% shows as "Percent [0.45]".
     */
    @Override
	public String toString() {
		return "Percent [" + fraction + "]";
	}

	public static Percent fromFraction(double f) {
		return new Percent(f);
	}

	public static Percent fromPercent(double p) {
		return new Percent(p / 100.0);
	}

    /**
     * Calculates the percentage of whole that part represents.
     *  
     * @return 
     *      absolute value representing part as a percentage of whole,
     *      Returns 0 if whole is 0
     *      
     *  @apiNote 
     *      Eg: 450 of 1000 is 45%
     */
	public static int to_percent(int part, int whole) {
	    if (whole==0) return 0;
	    // Integer division truncates before abs, so 1 of 3 gives 33 and -450 of 1000 gives 45.
	    // part * 100 overflows int once part exceeds about 21.4 million.
	    int answer=part*100/whole;
	    return Math.abs(answer);
	}

}
