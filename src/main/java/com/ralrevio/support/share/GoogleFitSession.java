/*
 * Builds the Google Fit payload for one workout: the summary period decides which data sets exist,
 * and the session then supplies the session metadata and the data sets to a caller. The
 * constructor runs setWorkout, which fills in the name, activity type, description and finish
 * time. It then creates an instantaneous data set for each type whose value (or its secondary
 * type's value) is present in the summary, and an aggregate data set for summary-only types.
 * Afterwards addStdSample feeds active samples into the instantaneous sets, and
 * getAggregateDataPoints appends summary points to the aggregate sets, giving the location
 * bounding-box aggregate its instantaneous partner.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoogleFitSession {

    private static final String TAG = "GoogleFitSession";

    @NonNull
    private final Context mContext;

    @NonNull
    private final StdWorkout mStdWorkout;

    /**
     * Filled only by setWorkout, so later calls never gain new keys; EnumMap iterates in enum
     * declaration order, which fixes the order of the lists returned below.
     */
    @NonNull
    private final Map<GoogleFitInstDataType, GoogleFitInstDataSet> mInstDataSets = new EnumMap<>(GoogleFitInstDataType.class);

    @NonNull
    private final Map<GoogleFitAggrDataType, GoogleFitAggrDataSet> mAggrDataSets = new EnumMap<>(GoogleFitAggrDataType.class);
    
    @NonNull
    private String mDescription = "";

    @NonNull
    private String mName = "";

    @NonNull
    private String mActivityType = "unknown";

    /**
     * Start time plus active duration only, so time spent paused is not counted.
     */
    private long mFinishTimeMs;

    public GoogleFitSession(@NonNull Context context, @NonNull StdWorkout stdWorkout) {
        mContext = context;
        mStdWorkout = stdWorkout;
        setWorkout();
    }

    public void addStdSample(@NonNull StdSample sample) {
        Log.d(TAG,"addStdSample");
        // Only types that setWorkout created are fed. Samples that are not active are dropped for
        // every type.
        for (GoogleFitInstDataType dataType : GoogleFitInstDataType.VALUES) {
            Log.d(TAG, "addStdSample dataType", dataType);
            GoogleFitInstDataSet dataSet = mInstDataSets.get(dataType);
            if (dataSet != null) {
                if(sample.isActive()) {
                    dataSet.addDataPoint(sample, dataType);
                }
            }
        }
    }

    @NonNull
    public List<GoogleFitAggrDataSet> getAggregateDataPoints() {
        Log.d(TAG,"getAggregateDataPoints");
        // Each call invokes addAggregateDataPoint once on every aggregate set that exists.
        for (GoogleFitAggrDataType dataType : GoogleFitAggrDataType.VALUES) {
            GoogleFitAggrDataSet dataSet = mAggrDataSets.get(dataType);
            if (dataSet != null) {
                GoogleFitInstDataSet bboxDataSet = null;
                // Only the bounding-box aggregate gets an instantaneous set, looked up through the
                // partner recorded during setWorkout; every other type receives null.
                if ( dataType == GoogleFitAggrDataType.LOCATION_BOUND_BOX ){
                    bboxDataSet = mInstDataSets.get(dataType.getAssocInstDataType());
                }
                dataSet.addAggregateDataPoint(mStdWorkout, dataType, bboxDataSet);
            }
        }
        // A fresh list, so callers cannot change the session's map through it.
        return new ArrayList<>(mAggrDataSets.values());
    }

    @NonNull
    public String getDescription() {
        return mDescription;
    }

    @NonNull
    public String getFitnessActivity() {
        return mActivityType;
    }

    @NonNull
    public List<GoogleFitInstDataSet> getInstantaneousDataSets() {
        return new ArrayList<>(mInstDataSets.values());
    }

    public long getSessionFinishTimeMs() {
        return mFinishTimeMs;
    }

    @NonNull
    public String getSessionName() {
        return mName;
    }

    public long getSessionStartTimeMs() {
        // Read from the workout on every call, unlike the finish time, which is fixed at
        // construction.
        return mStdWorkout.getStartTimeMs();
    }

    @NonNull
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkout.getStdWorkoutId();
    }

    private void setWorkout(){
        final StdPeriod workout = mStdWorkout.getWorkout();

        // For example, a start of 1,000,000 ms with 600,000 ms active gives 1,600,000 ms, even if
        // the workout clock ran longer because of pauses.
        mFinishTimeMs      = mStdWorkout.getStartTimeMs() + workout.getActiveDurationMs();
        mActivityType      = CruxWorkoutTypeUtils.getGoogleFitActivityType(mStdWorkout.getCruxWorkoutType());
        mName              = CruxWorkoutTypeUtils.getString(mContext, mStdWorkout.getCruxWorkoutType());

        Log.v(TAG, "setWorkout mFinishTimeMs=" + mFinishTimeMs, "mActivityType=" + mActivityType, "mName=" + mName);

        final String wahooLabs = StdDeviceIdManager.get().getAppName();
        // The localized text is joined directly to the app name, with no separator added here.
        mDescription   = mContext.getString(R.string.session_description) + wahooLabs;

        for (GoogleFitInstDataType dataType : GoogleFitInstDataType.VALUES) {
            Log.d(TAG,"setWorkout dataType is ",dataType.toString());
            // Activity segment sets are always created, whatever the summary holds.
            if ( dataType.isActivitySegment()){
                mInstDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext, mActivityType));
            }else {
                boolean primary;
                CruxAvgType avgType;
                primary = dataType.isPrimary();
                // Distance is accumulated, other types use the last value
                if (dataType.isDistance()) {
                    avgType = CruxAvgType.ACCUM;
                } else {
                    avgType = CruxAvgType.LAST;
                }
                Log.v(TAG, "setWorkout dataType is Primary ", primary,
                        "averageType is ", avgType.toString());
                //Check if the std datatype is primary. if so, check for existence of this or secondary std sample
                if (primary) {
                    GoogleFitAggrDataType dataTypeAgg = null;
                    // A primary type is kept only when the summary has a value under the chosen
                    // average type. For example, a workout with no summary value for a sensor gets
                    // no data set for it.
                    if (workout.getValue(dataType.getStdDataType(), avgType) != null) {
                        Log.d(TAG,"setWorkout StdSample exists and added");
                        mInstDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext, mActivityType));
                        dataTypeAgg = dataType.getAggrDataType();
                        if (dataTypeAgg != null) {
                            Log.d(TAG,"setWorkout associated Aggregate dataType exists");
                            // The enum constant is shared by every session, so this link persists
                            // beyond this object and is later read by getAggregateDataPoints.
                            dataTypeAgg.setAssocInstDataType(dataType);
                        }
                    }else if (dataType.getSecondaryDataType()!= dataType){
                        Log.d(TAG,"setWorkout secondart dataType exists");
                        if (workout.getValue(dataType.getSecondaryDataType().getStdDataType(), avgType) != null) {
                            Log.d(TAG,"setWorkout StdSample exists and added");
                            // The set is stored under the secondary type's key, so addStdSample
                            // later feeds it with the secondary type.
                            mInstDataSets.put( dataType.getSecondaryDataType(), dataType.createGoogleFitDataSet(mContext, mActivityType));
                            dataTypeAgg = dataType.getSecondaryDataType().getAggrDataType();
                            if (dataTypeAgg != null) {
                                Log.d(TAG,"setWorkout associated Aggregate dataType exists");
                                dataTypeAgg.setAssocInstDataType(dataType.getSecondaryDataType());
                            }
                        }
                    }
                    // An aggregate set appears here only when an instantaneous set was just
                    // created and that type has an aggregate partner.
                    if (dataTypeAgg != null) {
                        Log.d(TAG,"setWorkout aggrDataType added");
                        mAggrDataSets.put(dataTypeAgg, dataTypeAgg.createGoogleFitDataSet(mContext));
                    }
                }
            }
        }

        // Summary workout data.
        for (GoogleFitAggrDataType dataType : GoogleFitAggrDataType.VALUES) {
            // Partnered aggregates were already added in the loop above when their instantaneous
            // data existed, so this loop only covers summary-only types.
            if (dataType.hasInstPartner()){
                //Skip types that have an instantaneous partner
                continue;
            }
            // Each type is checked with its own summary data type and average type, not the
            // distance/last rule used above.
            if (workout.getValue(dataType.getAvgStdDataType(), dataType.getAverageType()) != null) {
                Log.v(TAG, "setWorkout sample added",dataType);
                mAggrDataSets.put(dataType, dataType.createGoogleFitDataSet(mContext));
            }else {
                Log.v(TAG, "setWorkout sample not added",dataType);
            }
        }
    }
}
