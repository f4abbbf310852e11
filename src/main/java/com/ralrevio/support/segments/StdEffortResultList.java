/*
 * Collects effort results under the list's lock, and add keeps at most one per effort id by
 * replacing an earlier result with the same id. The climb and segment getters return new filtered
 * lists, so callers can iterate them while this list changes. add(Intent) builds a result from
 * intent extras and fills gaps with fixed defaults, and removeAll drops every result of one
 * provider type.
 */
package com.ralrevio.support.segments;

import android.content.Intent;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.segments.provider.StdEffortProviderType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StdEffortResultList implements JsonWriter.IJsonWriter {
    
    private static final String TAG = "StdEffortResultList";
    
    private final List<StdEffortResult> mResults = new ArrayList<>();

    /**
     * Keeps only climbs that pass isLongEnoughToReport; getSegmentResults needs no such check
     * because segments always pass.
     */
    public synchronized List<StdEffortResult> getClimbResults() {
        List<StdEffortResult> climbResults = new ArrayList<>();
        for (StdEffortResult result : mResults) {
            if (result.getEffortId().isClimb() && result.isLongEnoughToReport()) {
                climbResults.add(result);
            }
        }
        return climbResults;
    }

    public synchronized List<StdEffortResult> getSegmentResults() {
        List<StdEffortResult> segmentResults = new ArrayList<>();
        for (StdEffortResult result : mResults) {
            if (result.getEffortId().isSegment()) {
                segmentResults.add(result);
            }
        }
        return segmentResults;
    }

    //--------------------------------------------------------------------------------------
    // IJsonWriter
    //--------------------------------------------------------------------------------------

    @Override
    public synchronized void toJson(JsonWriter jw, boolean includeNulls) throws IOException {
        jw.putArrayOfObjects("results", mResults, includeNulls);
    }

    //----------------------------------------------------------------------

    synchronized void add(StdEffortResult segmentEffort) {
        Log.v(TAG, "add", segmentEffort);
        for (Iterator<StdEffortResult> iter = mResults.iterator(); iter.hasNext();) {
            StdEffortResult effort = iter.next();
            if (effort.getEffortId().equals(segmentEffort.getEffortId())) {
                Log.e(TAG, "add replacing duplicate result", effort);
                iter.remove();
            }
        }
        mResults.add(segmentEffort);
    }

    //----------------------------------------------------------------------

    synchronized void add(Intent intent) {

        String PROVIDER = "provider"; // (String)
        String ID = "id"; // (String)
        String NAME = "name"; // (String)
        String START = "startSec"; // (float)
        String END = "endSec"; // (float)
        String ACHIEVEMENT = "achievement"; // "pr", "kom" or null

        String providerRaw = intent.getStringExtra(PROVIDER);
        String idRaw = intent.getStringExtra(ID);
        String nameRaw = intent.getStringExtra(NAME);
        float startSec = intent.getFloatExtra(START, 0f);
        float endSec = intent.getFloatExtra(END, 8 * 60f);
        String achievementRaw = intent.getStringExtra(ACHIEVEMENT);

        String provider = providerRaw != null ? providerRaw : "STRAVA";
        String id = idRaw != null ? idRaw : "574115";
        String name = nameRaw != null ? nameRaw : "Fake Name";
        String achievementStr = achievementRaw != null ? achievementRaw : "";
        final StdEffortAchievementType achievementType;
        // Matching is case-sensitive, so only lowercase "pr" and "kom" set a type; anything else,
        // including an absent extra, leaves it null.
        switch (achievementStr) {
            case "pr":
                achievementType = StdEffortAchievementType.PR;
                break;
            case "kom":
                achievementType = StdEffortAchievementType.KOM;
                break;
            default:
                achievementType = null;
                break;
        }
        
        // Turns the provider key into the integer type that StdEffortId stores and removeAll
        // compares.
        int providerType = StdEffortProviderType.fromKey(provider);
        
        StdEffortId effortId = new StdEffortId(providerType, id);
        StdEffortResult results = new StdEffortResult(
                effortId, 
                name, 
                120d, 0f, 
                achievementType, 12345L, 

                StdLocation.fromLatLon((long)(1000*startSec), 0, 0), 
                StdLocation.fromLatLon((long)(1000*endSec), 0, 0), 
                0);
        
        add(results);
    }

    //----------------------------------------------------------------------

    /*package*/ synchronized void clear() {
        mResults.clear();
    }

    /**
     * Compares the integer provider type of each result's id and removes matches through the
     * iterator, so the list is not changed behind the loop.
     */
    synchronized void removeAll(int providerType) {
        Log.v(TAG, "removeAll", StdEffortProviderType.getKey(providerType));
        
        for (Iterator<StdEffortResult> iter = mResults.iterator(); iter.hasNext();) {
            StdEffortResult results = iter.next();
            int type = results.getEffortId().getProviderType();
            if (type == providerType) {
                iter.remove();
            }
        }
        
    }


}
