/*
 * Development test manager that generates synthetic workouts when one of four broadcast actions
 * arrives; the receiver is registered in onStart and unregistered in onStop. WO builds one workout
 * from intent extras, WO1 and WO3 build fixed scripts, and CLR recreates the StdPeriodDao table.
 * Generation tasks go into mQueue and run one after another. The head is posted, and each task's
 * onComplete removes itself and posts the next. onReceive ignores every action while the queue is
 * non-empty.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple {@link StdWorkout} generator for DEV testing.
 * 
 * Generation is triggered by broadcast intents.
 * 
 * See StdWorkoutGenerator.mTestReceiver
 */
public class StdWorkoutGenerator extends StdManager {
    
    private static final String TAG = "StdWorkoutGenerator";
    
    /**
     * Milliseconds per minute, so 4*MIN is 240000 ms when used as a lap, pause or resume offset.
     */
    private static final long MIN = 60000; // 1 minute
    
    /**
     * The head is the running task; an empty queue means no generation is in progress.
     */
    private final Array<MyStdWorkoutGeneratorTask> mQueue = new Array<>();

    public StdWorkoutGenerator(@NonNull Context context) {
        super(context);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onStart() {
        mTestReceiver.start(getContext());
    }

    @Override
    public void onStop() {
        mTestReceiver.stop();
    }
    
    private class MyStdWorkoutGeneratorTask extends StdWorkoutGeneratorTask {

        MyStdWorkoutGeneratorTask(@NonNull StdLocation midPoint, @NonNull TimeInstant startTime,
                @NonNull TimeInstant endTime, long samplePeriodMs) {
            super("StdWorkoutGenerator", StdWorkoutGenerator.this.getContext(), midPoint, startTime, endTime, samplePeriodMs);
        }

        /**
         * Relies on this task being the queue head. Removing index 0 exposes the next task, or
         * null once the queue is empty, which ends the chain.
         */
        @Override protected void onComplete(@Nullable StdWorkout stdWorkout) {
            Log.v(TAG, "<< StdWorkoutGeneratorTask onComplete", stdWorkout);
            mQueue.remove(0);
            
            MyStdWorkoutGeneratorTask nextTask = mQueue.getFirst();
            if (nextTask != null) {
                Log.v(TAG, "onComplete starting", nextTask);
                post(nextTask);
            }
                
        }
    }
    
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        
        static final String PREFIX = "com.ralrevio.support.stdworkout.StdWorkoutGenerator.";
        
        static final String WO = PREFIX + "WO";
        
        static final String WO1 = PREFIX + "WO1";

        static final String WO3 = PREFIX + "WO3";
        
        static final String CLR = PREFIX + "CLR";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(WO);
            filter.addAction(WO1);
            filter.addAction(WO3);
            filter.addAction(CLR);
        }
        
        // Parses a comma-separated list of whole seconds from a string extra. For example " 10, x
        // ,30" gives [10, 30] after logging the bad part, and a missing or empty extra gives an
        // empty list.
        private @NonNull List<Integer> extractSecondsArray(@NonNull Intent intent, @NonNull String name) {
            final List<Integer> out = new ArrayList<>();

            final String str = intent.getStringExtra(name);
            
            if (str != null && !TextUtils.isEmpty(str)) {
                final String strParts[] = str.trim().split(",");
                
                for (String strPart : strParts) {
                    try {
                        out.add(Integer.parseInt(strPart.trim()));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "extractSecondsArray NumberFormatException", e);
                    }
                }
            }
            
            return out;
        }
        
        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);
            
            // Every action, including CLR, is dropped while a generation run is still queued.
            if (mQueue.isNotEmpty()) {
                Log.e(TAG, "onReceive already in progress");
                return;
            }
            
            // Every generated workout uses this fixed latitude and longitude as its mid point.
            final StdLocation midPoint = StdLocation.fromLatLon(TimeInstant.nowMs(), -27, 153);
            
            switch (action) {
            case WO:
                // Defaults are 900 s of workout and a 2 s sample period. For example
                // durationSec=600 ends the workout now and starts it 10 minutes earlier.
                final int durationSec = intent.getIntExtra("durationSec", 30 * 30);
                final long deltaMs = intent.getIntExtra("deltaSec", 2) * 1000;
                final List<Integer> lapSecs = extractSecondsArray(intent, "lapSecs");
                final List<Integer> pauseSecs = extractSecondsArray(intent, "pauseSecs");
                final List<Integer> resumeSecs = extractSecondsArray(intent, "resumeSecs");
                
                final TimeInstant endTime1 = TimeInstant.now();
                final TimeInstant startTime1 = endTime1.subtract(TimePeriod.fromSeconds(durationSec));
                
                final MyStdWorkoutGeneratorTask task1 = new MyStdWorkoutGeneratorTask(midPoint, startTime1, endTime1, deltaMs);
                
                // All laps are added before any pause, and all pauses before any resume, whatever
                // order the extras listed them in.
                for (int lapSec : lapSecs) {
                    task1.lap(lapSec * 1000);
                }

                for (int pauseSec : pauseSecs) {
                    task1.pause(pauseSec * 1000);
                }

                for (int resumeSec : resumeSecs) {
                    task1.resume(resumeSec * 1000);
                }
                
                mQueue.add(task1);
                post(mQueue.getFirst());
                break;
                
            case WO1:
                final TimeInstant endTime22 = TimeInstant.now();
                final TimeInstant startTime22 = endTime22.subtract(TimePeriod.fromMinutes(15));
                final MyStdWorkoutGeneratorTask task22 = new MyStdWorkoutGeneratorTask(midPoint, startTime22, endTime22, 2000);
                // A 15-minute workout sampled every 2 s, with laps at 1, 2, 3 and 12 minutes and a
                // pause from 6 to 11 minutes.
                task22.lap(1*MIN).lap(2*MIN).lap(3*MIN).pause(6*MIN).resume(11*MIN).lap(12*MIN);
                mQueue.add(task22);
                
                post(mQueue.getFirst());
                break;
                
            case WO3:
                // Three 15-minute workouts ending two days ago, one day ago and now; all three are
                // queued before the first is posted, so they run in that order.
                final TimeInstant endTime31 = TimeInstant.now().subtract(TimePeriod.fromDays(2));
                final TimeInstant startTime31 = endTime31.subtract(TimePeriod.fromMinutes(15));
                final MyStdWorkoutGeneratorTask task31 = new MyStdWorkoutGeneratorTask(midPoint, startTime31, endTime31, 2000);
                mQueue.add(task31);

                final TimeInstant endTime32 = TimeInstant.now().subtract(TimePeriod.fromDays(1));
                final TimeInstant startTime32 = endTime32.subtract(TimePeriod.fromMinutes(15));
                final MyStdWorkoutGeneratorTask task32 = new MyStdWorkoutGeneratorTask(midPoint, startTime32, endTime32, 2000);
                task32.lap(4*MIN).lap(8*MIN);
                mQueue.add(task32);
                
                final TimeInstant endTime33 = TimeInstant.now();
                final TimeInstant startTime33 = endTime33.subtract(TimePeriod.fromMinutes(15));
                final MyStdWorkoutGeneratorTask task33 = new MyStdWorkoutGeneratorTask(midPoint, startTime33, endTime33, 2000);
                task33.pause(4*MIN).resume(8*MIN);
                mQueue.add(task33);

                post(mQueue.getFirst());
                break;
                
            case CLR:
                // Destructive !!!
                final StdDatabase db = StdDatabaseManager.db();
                Log.w(TAG, "onReceive clearing table StdPeriodDao");
                // Drops and rebuilds the period table, wiping stored periods. Nothing is queued
                // here, so the next action is accepted at once.
                db.recreateTable(StdPeriodDao.class);
                break;
            }
        }
    };
}
