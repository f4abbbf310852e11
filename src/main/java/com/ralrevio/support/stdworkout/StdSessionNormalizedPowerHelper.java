/*
 * Turns irregular power samples into a moving average and feeds it to StdNormalizedPowerHelper,
 * which yields normalized power, intensity factor, training stress and active time. addPower
 * passes each valid sample to an interpolator. The interpolator's callback rounds each value, adds
 * it to mMovAvg30s, and once that average is full hands it to the onPwrMa30Sec hook and the
 * helper. An invalid sample clears both the interpolator and the moving average, and flags the
 * next full average as a reset. When a CSV file is given, one row is written for each interpolated
 * value, and close closes it.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.utility.CruxInterpolator;

import java.io.File;
import java.io.IOException;

public class StdSessionNormalizedPowerHelper {

    private static final String TAG = "StdSessionNormalizedPowerHelper";
    
    private final CsvLogger mCsv;

    private final MovAvg mMovAvg30s = new MovAvg(30000);
    
    private final StdNormalizedPowerHelper mStdNormalizedPowerHelper;
    
    private long mTimeMs;
    
    private double mPowerWattsMa30Sec = -1;
    
    private double mPowerWatts = -1;
    
    private boolean mReset = true;

    public StdSessionNormalizedPowerHelper(int ftp) {
    	this(ftp, null);
    }
    
    public StdSessionNormalizedPowerHelper(int ftp, File csvFile) {
    	if (csvFile != null) {
    		mCsv = initCsv(csvFile);
    	} else {
    		mCsv = null;
    	}
    	
    	mStdNormalizedPowerHelper = new StdNormalizedPowerHelper(ftp);
    }

    public void addPower(long timeMs, boolean valid, double powerWatts) {
    	// Clearing both stages keeps averaging from spanning the gap. Nothing reaches the helper
    	// again until the moving average refills.
    	if (!valid) {
    		mMovAvg30s.reset();
    		mCruxInterpolator.reset();
    		mReset = true;
    		return;
    	}
    	
    	// mTimeMs holds the latest raw sample time; the callback uses it for the hook and the CSV
    	// rather than the interpolated time.
    	mTimeMs = timeMs;
    	mPowerWatts = powerWatts;
    	mCruxInterpolator.add(timeMs, powerWatts);
    }
    
    public void close() {
    	if (mCsv != null) {
    		mCsv.close();
    	}
    }
    
    public long getActiveTimeMs() {
    	return mStdNormalizedPowerHelper.getActiveTimeMs();
    }
    
    public double getIntensityFactor() {
    	return mStdNormalizedPowerHelper.getIntensityFactor();
    }
    
    public double getNormalizedPower() {
    	return mStdNormalizedPowerHelper.getNormalizedPower();
    }

    public double getTrainingStressScore() {
        return mStdNormalizedPowerHelper.getTrainingStressScore();
    }

    public boolean hasData() {
        return mStdNormalizedPowerHelper.hasData();
    }
    
    /**
     * An empty hook that subclasses can override to see each full moving average and its reset
     * flag.
     */
    protected void onPwrMa30Sec(long timeMs, double powerWattsMa30Sec, boolean reset) {
    }
     
    
    /**
     * Field initializers run before either constructor body regardless of their position in the
     * source, so this exists before addPower can be called.
     */
    private final CruxInterpolator mCruxInterpolator = new CruxInterpolator(1000, 20000) {
        @Override
        protected void onInterpolatedValue(long timeMs, double value, double deltaTimeMs) {
            // Rounds to whole watts, for example 187.6 becomes 188.
            int powerWattsOnFastIntereval = (int) Math.round(value);

            mMovAvg30s.add(timeMs, powerWattsOnFastIntereval);
            // getIfFull returns -1 until the window is full, and the check below relies on that to
            // skip partial averages.
            mPowerWattsMa30Sec = mMovAvg30s.getIfFull(CruxAvgType.AVG, -1);

            if (mPowerWattsMa30Sec >= 0) {
                onPwrMa30Sec(mTimeMs, mPowerWattsMa30Sec, mReset);
                mStdNormalizedPowerHelper.add(mPowerWattsMa30Sec, mReset);
                // Only the first full average after construction or after an invalid sample
                // carries reset=true.
                mReset = false;
            }
            
            // Rows are logged even before the window fills, with pwrMa30Sec showing -1 in that
            // case.
            logCsvLine();
        }
    };
    
    private CsvLogger initCsv(File logFile) {
        Log.v(TAG, "initCsv", logFile);
        
        CsvLogger.Builder builder = new CsvLogger.Builder(logFile, true);
        builder.addColumn("timeMs"); 
        builder.addColumn("activeMs");
        builder.addColumn("pwr");
        builder.addColumn("pwrMa30Sec");
        builder.addColumn("np");
        builder.addColumn("tss");
        builder.addColumn("if");
        builder.addColumn("ftp");
        
        try {
            // If building the CSV fails, the error is logged and null is returned, which turns CSV
            // logging off for this instance.
            return builder.build(); 
        } catch (IOException e) {
            Log.e(TAG, "initCsv IOException", e);
            e.printStackTrace();
        }
        
        return null;
    }
    
	private void logCsvLine() {
		if (mCsv == null) {
			return;
		}
		mCsv.setCell("timeMs", mTimeMs);
		mCsv.setCell("activeMs", mStdNormalizedPowerHelper.getActiveTimeMs());
		mCsv.setCell("pwr", mPowerWatts);
		mCsv.setCell("pwrMa30Sec", mPowerWattsMa30Sec);
		mCsv.setCell("np", mStdNormalizedPowerHelper.getNormalizedPower());
		mCsv.setCell("tss", mStdNormalizedPowerHelper.getTrainingStressScore());
		mCsv.setCell("if", mStdNormalizedPowerHelper.getIntensityFactor());
        mCsv.setCell("ftp", mStdNormalizedPowerHelper.getFtp());
        mCsv.newLine();
	}
}
