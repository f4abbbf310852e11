/*
 * Keeps the user's KICKR bike profiles (names, gear setup, shifting type, brake location and fit
 * dimensions) in one profile manager, which is loaded from an internal config file when the
 * manager starts and saved to it when it stops. Most public setters follow the same steps: look up
 * the profile by id, change it, commit it to the profile manager, call saveAsync to write the
 * whole file, then send a local broadcast through the nested Listener. Fit dimensions come from
 * several measurement sources through a calculator, and the results are copied into the profile's
 * stored dimensions. A global test receiver can load, save, list or add profiles on demand.
 * Instances are looked up and cached by the static get and opt methods.
 */
package com.ralrevio.support.kickr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensionsCalculator;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileManager;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.File;

public class StdKickrBikeManager extends StdManager { 

    private static final String TAG = "StdKickrBikeManager"; 

    /**
     * Preference key read and written by isBikeAssembleCompleted and setBikeAssembleCompleted; it
     * resolves to "StdKickrBikeManager.BIKE_ASSEMBLE_COMPLETED".
     */
    private static final String BIKE_ASSEMBLE_COMPLETED    = TAG + ".BIKE_ASSEMBLE_COMPLETED";

    // @formatter:off

    private static StdKickrBikeManager sInstance;

    /**
     * The only in-memory store of profiles here; every read and write in this class goes through
     * it, and loadAsync and saveAsync move its contents to and from the config file.
     */
    private final CruxKickrBikeProfileManager mCruxKickrBikeProfileManager = new CruxKickrBikeProfileManager();

    /**
     * Front chainring defaults listed smallest first; setGearCfgCount picks one by cog count (1, 2
     * or 3), and setShiftingCfgType always uses the two-cog table.
     */
    public static final int[] GEAR_CFG_FRONT_DEFAULT_1_COG  = { 42 };
    public static final int[] GEAR_CFG_FRONT_DEFAULT_2_COGS = { 34, 50 };
    public static final int[] GEAR_CFG_FRONT_DEFAULT_3_COGS = { 30, 39, 50 };
    
    /**
     * Rear cassette defaults listed largest cog first, so index 0 is the biggest sprocket;
     * setGearCfgCount picks one by cog count 9 to 13.
     */
    public static final int[] GEAR_CFG_REAR_DEFAULT_9_COGS  = { 27, 24, 21, 19, 17, 15, 14, 13, 12 };
    public static final int[] GEAR_CFG_REAR_DEFAULT_10_COGS = { 28, 24, 21, 19, 17, 15, 14, 13, 12, 11 };
    public static final int[] GEAR_CFG_REAR_DEFAULT_11_COGS = { 28, 25, 23, 21, 19, 17, 15, 14, 13, 12, 11 };
    public static final int[] GEAR_CFG_REAR_DEFAULT_12_COGS = { 28, 24, 21, 19, 17, 16, 15, 14, 13, 12, 11, 10 };
    public static final int[] GEAR_CFG_REAR_DEFAULT_13_COGS = { 42, 36, 30, 25, 21, 18, 16, 14, 13, 12, 11, 10, 9 };
    
    /**
     * Global broadcast receiver for manual testing, started in onStart and stopped in onStop; each
     * action below is the PREFIX plus its name.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX   = "com.ralrevio.support.kickr.StdKickrBikeManager.";

        static final String LOAD     = PREFIX + "LOAD";
        static final String SAVE     = PREFIX + "SAVE";
        static final String LIST     = PREFIX + "LIST";
        static final String ADD      = PREFIX + "ADD";

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(LOAD);
            intentFilter.addAction(SAVE);
            intentFilter.addAction(LIST);
            intentFilter.addAction(ADD);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
            case LOAD:
                loadAsync();
                break;
            case SAVE:
                saveAsync();
                break;
            case LIST:
                list();
                break;
            case ADD:
                // ADD needs a "name" string extra; without it nothing is created.
                String name = intent.getStringExtra("name");
                if (name == null) {
                    Log.e(TAG, "onReceive no name");
                    return;
                }
                // Registers straight on the profile manager with type 32, so the default naming
                // done by this class's registerNewProfileCfg is skipped.
                CruxKickrBikeProfileCfg t = mCruxKickrBikeProfileManager.registerNewProfileCfg(32);
                if (t == null) {
                    Log.e(TAG, "onReceive registerNewProfileCfg FAILED");
                    return;
                }
                t.setName(name, true);
                // Only commits; nothing is written to disk and no change broadcast is sent until
                // some later saveAsync, such as the one in onStop.
                mCruxKickrBikeProfileManager.commit(t);
                break;
            }
        }

        // Dumps every profile at verbose level: long and short name, front and rear tooth counts
        // per cog, and the main fit dimensions.
        void list() {
            ReadOnlyArray<CruxKickrBikeProfileCfg> profileCfgs = mCruxKickrBikeProfileManager.getProfiles();
            int profileCfgsCount = profileCfgs.size();
            Log.v(TAG, "==== profileCfgsCount=" + profileCfgsCount);
            for (int i = 0; i < profileCfgsCount; i++) {
                Log.v(TAG, "=======================================");
                CruxKickrBikeProfileCfg profileCfg = profileCfgs.get(i);
                
                Log.v(TAG, "====     longName=" + profileCfg.getName(true));
                Log.v(TAG, "====     shortName=" + profileCfg.getName(false));
                
                {
                    // true selects the front gear config and false the rear one, matching isFront
                    // elsewhere in this class.
                    CruxBikeGearCfg gearCfgFront = profileCfg.getGearCfg(true);
                    int gearCfgFrontCount = gearCfgFront.getCogCount();
                    Log.v(TAG, "====     gearCfgFront.cogCount=" + gearCfgFrontCount);
                    for (int ii = 0; ii < gearCfgFrontCount; ii++) {
                        Log.v(TAG, "====     gearCfgFront.cogToothCount[" + ii + "]=" + gearCfgFront.getCogToothCount(ii));
                    }
                }
                
                {
                    CruxBikeGearCfg gearCfgRear = profileCfg.getGearCfg(false);
                    int gearCfgRearCount = gearCfgRear.getCogCount();
                    Log.v(TAG, "====     gearCfgRear.cogCount=" + gearCfgRearCount);
                    for (int ii = 0; ii < gearCfgRearCount; ii++) {
                        Log.v(TAG, "====     gearCfgRear.cogToothCount[" + ii + "]=" + gearCfgRear.getCogToothCount(ii));
                    }
                }
                
                CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
                Log.v(TAG, "====     dimensions.setbackMm=" + dimensions.getSetbackMm());
                Log.v(TAG, "====     dimensions.crankLengthMm=" + dimensions.getCrankLengthMm());
                Log.v(TAG, "====     dimensions.reachMm=" + dimensions.getReachMm());
                Log.v(TAG, "====     dimensions.seatPostMm=" + dimensions.getSeatPostMm());
                Log.v(TAG, "====     dimensions.frame=" + dimensions.getFrame());
            }
        }
    };

    //-----------------------------------------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------------------------------------

    public StdKickrBikeManager(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        // The receiver is started before the load begins, so a LIST sent right away may log the
        // profiles from before the file has been read.
        Context context = getContext();
        mTestReceiver.start(context);
        loadAsync();
    }

    @Override
    protected void onStop() {
        // Stopping the receiver first means no test action can change profiles after the final
        // save has been started.
        mTestReceiver.stop();
        saveAsync();
    }

    @Override
    protected String TAG() {
        return "StdKickrBikeManager";
    }

    /**
     * Makes sure at least one profile exists: when the list is empty it creates a type 32 profile,
     * gives it the localized default long name, commits it, selects it and saves it.
     */
    public void checkForProfiles() {
        if (mCruxKickrBikeProfileManager.getProfiles().isEmpty()) {
            CruxKickrBikeProfileCfg newProfileCfg = mCruxKickrBikeProfileManager.registerNewProfileCfg(32);
            if (newProfileCfg != null) {
                final String profileCfgId = newProfileCfg.getId();
                newProfileCfg.setName(getString(R.string.bike_settings_Name_default), true);
                mCruxKickrBikeProfileManager.commit(newProfileCfg);
                // Selecting after the commit keeps the selected id pointing at a profile the
                // manager already holds.
                mCruxKickrBikeProfileManager.setSelectedProfileCfgId(newProfileCfg.getId());
                Log.d(TAG, "onAllStarted new default profile created", newProfileCfg);
                saveAsync();
                // Only a changed broadcast is sent here; unlike selectProfile, no selected
                // broadcast goes out for the new default.
                Listener.notifyBikeProfileChanged(getContext(), profileCfgId, isSelected(profileCfgId));
            } else {
                Log.e(TAG, "onAllStarted registerNewProfileCfg FAILED");
            }
        }
    }

    //-----------------------------------------------------------------------------------------
    // BIKE DIMENSIONS
    //-----------------------------------------------------------------------------------------

    public CruxKickrBikeDimensions setDimensionsFromTrek(int frame, String id, float crankLengthMm, double bx1, double by1, double bx2, double by2) {
        // The calculator turns the two Trek coordinate pairs into dimensions for the given frame;
        // crank length is not among its inputs and is set from the caller's value.
        CruxKickrBikeDimensionsCalculator dimensionCalculator = CruxKickrBikeDimensionsCalculator.convertTrek(frame, bx1, by1, bx2, by2);

        CruxKickrBikeDimensions dimensions = dimensionCalculator.getDimensions();
        // A null result means the conversion gave nothing, and the profile is left as it was.
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(id, dimensions);
        }

        // The profile check runs after the store attempt and only logs; setDimensions already
        // returned false for an unknown id.
        if (mCruxKickrBikeProfileManager.getProfileCfg(id) == null) {
            Log.e(TAG, "convertTrek profile does not exist");
        }

        // The calculator's dimensions are returned even when they could not be stored, so a
        // non-null result does not prove the profile was updated.
        return dimensions;
    }

    /**
     * Converts points marked on a bike photo into dimensions, with photoToMm scaling photo units
     * to millimetres, then stores them with the caller's crank length as the other converters do.
     */
    public CruxKickrBikeDimensions setDimensionsFromBikePhoto(int frame, String id, float crankLengthMm, PointF headTubeTop, PointF headTubeBottom, PointF seatTubeMid, PointF seatPostRef, PointF maxSeatLocation, double photoToMm) {
        CruxKickrBikeDimensionsCalculator dimensionCalculator = CruxKickrBikeDimensionsCalculator.convertBikeDimensions(frame, headTubeTop, headTubeBottom, seatTubeMid, seatPostRef, maxSeatLocation, photoToMm);

        CruxKickrBikeDimensions dimensions = dimensionCalculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(id, dimensions);
        }

        if (mCruxKickrBikeProfileManager.getProfileCfg(id) == null) {
            Log.e(TAG, "convertBikeDimensionsFromBikePhoto profile does not exist");
        }

        // Asks the calculator again rather than returning the local variable; callers get null
        // when the conversion failed.
        return dimensionCalculator.getDimensions();
    }

    /**
     * Estimates dimensions from a body point and rider height in millimetres; no crank length is
     * passed in.
     */
    public CruxKickrBikeDimensions setDimensionsFromBody(int frame, String id, double bx1, double by1, int heightMm) {
        CruxKickrBikeDimensionsCalculator dimensionCalculator = CruxKickrBikeDimensionsCalculator.convertBodyDimensions(frame, bx1, by1, heightMm);

        CruxKickrBikeDimensions dimensions = dimensionCalculator.getDimensions();
        if (dimensions != null) {
            // The body gives no crank length, so the profile's stored one is kept.
            CruxKickrBikeDimensions stored = getDimensions(id);
            // When the id has no profile, getDimensions returns null and the calculator's own
            // crank length stays; setDimensions then rejects the id.
            if (stored != null) {
                dimensions.setCrankLengthMm(stored.getCrankLengthMm());
            }
            setDimensions(id, dimensions);
        }

        if (mCruxKickrBikeProfileManager.getProfileCfg(id) == null) {
            Log.e(TAG, "convertBodyDimensions profile does not exist");
        }

        return dimensions;
    }

    /**
     * Same flow as setDimensionsFromTrek, but the calculator works from stack, top tube offset,
     * seat post and reach values.
     */
    public CruxKickrBikeDimensions setDimensionsFromGuru(int frame, String id, float crankLengthMm, double stackMm, double topTubeOffsetMm, double seatPostMm, double reachMm) {
        CruxKickrBikeDimensionsCalculator dimensionCalculator = CruxKickrBikeDimensionsCalculator.convertGURU(frame, stackMm, topTubeOffsetMm, seatPostMm, reachMm);

        CruxKickrBikeDimensions dimensions = dimensionCalculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(id, dimensions);
        }
        
        if (mCruxKickrBikeProfileManager.getProfileCfg(id) == null) {
            Log.e(TAG, "convertGuru profile does not exist");
        }

        return dimensions;
    }

    /**
     * Same flow again, from frame check, two saddle readings and a reset value.
     */
    public CruxKickrBikeDimensions setDimensionsFromRetul(int frame, String id, float crankLengthMm, double frameCheckMm, double saddle1Mm, double saddle0Mm, double resetMm) {
        CruxKickrBikeDimensionsCalculator dimensionCalculator = CruxKickrBikeDimensionsCalculator.convertRetul(frame, frameCheckMm, saddle1Mm, saddle0Mm, resetMm);

        CruxKickrBikeDimensions dimensions = dimensionCalculator.getDimensions();
        if (dimensions != null) {
            dimensions.setCrankLengthMm(crankLengthMm);
            setDimensions(id, dimensions);
        }
        
        if (mCruxKickrBikeProfileManager.getProfileCfg(id) == null) {
            Log.e(TAG, "convertRetul profile does not exist");
        }

        return dimensions;
    }
    
    /**
     * Returns the dimensions held by the profile with this id, or null when no profile has that
     * id.
     */
    public CruxKickrBikeDimensions getDimensions(String id) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "getDimensions current profile cfg is null");
            return null;
        }

        return profileCfg.getDimensions();
    }

    public boolean isBikeFitCompleted(String id) {
        // Crank length is not part of the check, so a profile where only crank length is set, for
        // example to 172.5 mm, reports false.
        CruxKickrBikeDimensions dimensions = getDimensions(id);
        if (dimensions == null) {
            Log.e(TAG, "isBikeFitCompleted dimensions are null for Profile Cfg");
            return false;
        }

        // Any non-zero fit dimension counts as a completed fit
        return (dimensions.getFrame() != 0)
                || (dimensions.getSeatPostMm() != 0.0f)
                || (dimensions.getSetbackMm() != 0.0f)
                || (dimensions.getReachMm() != 0.0f)
                || (dimensions.getStackMm() != 0.0f);
    }

    /**
     * Copies each listed field from the given dimensions into the profile's stored dimensions,
     * then commits, saves and broadcasts a change; returns false without side effects for an
     * unknown id.
     */
    private boolean setDimensions(String id, CruxKickrBikeDimensions dimensions) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensions current profile cfg is null");
            return false;
        }

        // The profile's own dimensions object is written field by field rather than replaced;
        // callers may pass that same object, and the copy still holds.
        CruxKickrBikeDimensions t = profileCfg.getDimensions();
        t.setFrame(dimensions.getFrame());
        t.setSeatPostMm(dimensions.getSeatPostMm());
        t.setSetbackMm(dimensions.getSetbackMm());
        t.setReachMm(dimensions.getReachMm());
        t.setStackMm(dimensions.getStackMm());
        // Tilt limits are not among the copied fields; setDimensionsTiltLimits writes them on the
        // profile's dimensions object before calling here.
        t.setCrankLengthMm(dimensions.getCrankLengthMm());
        t.setTopTubeOffsetDeg(dimensions.getTopTubeOffsetDeg());
        t.setTopTubeOffsetDeltaDeg(dimensions.getTopTubeOffsetDeltaDeg());
        t.setSeatPostErrorMm(dimensions.getSeatPostErrorMm());
        t.setSetbackErrorMm(dimensions.getSetbackErrorMm());
        t.setReachErrorMm(dimensions.getReachErrorMm());
        t.setStackErrorMm(dimensions.getStackErrorMm());
        t.setAdjustedSeatPostMm(dimensions.getAdjustedSeatPostMm());
        t.setAdjustedStemMm(dimensions.getAdjustedStemMm());
        t.setUsingCustomSeatPost(dimensions.isUsingCustomSeatPost());
        t.setUsingCustomStem(dimensions.isUsingCustomStem());

        // Commit, save, then broadcast, so listeners reacting to the change read the committed
        // profile.
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        return true;
    }
    
    /**
     * Sets one dimension chosen by a numeric code: 0 frame (the value is truncated to int), 1 seat
     * post, 2 setback, 3 reach, 4 stack, 5 crank length, 14 adjusted seat post, 15 adjusted stem.
     */
    public boolean setDimensionsManual(String id, int dimensionType, float dimensionValue) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();

        // A code outside 0 to 15, such as 16 or -1, matches no case, changes nothing, and still
        // goes on to commit, save, broadcast and return true.
        switch (dimensionType) {
        case 0: {
            dimensions.setFrame((int) dimensionValue);
            break;
        }
        case 1: {
            dimensions.setSeatPostMm(dimensionValue);
            break;
        }
        case 2: {
            dimensions.setSetbackMm(dimensionValue);
            break;
        }
        case 3: {
            dimensions.setReachMm(dimensionValue);
            break;
        }
        case 4: {
            dimensions.setStackMm(dimensionValue);
            break;
        }
        case 5: {
            dimensions.setCrankLengthMm(dimensionValue);
            break;
        }
        // Codes 6 to 13 cannot be set by hand; they return false before anything is committed.
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13: {
            Log.e(TAG, "setDimensionsManual unexpected dimension type: " + dimensionType);
            return false;
        }
        case 14: {
            dimensions.setAdjustedSeatPostMm(dimensionValue);
            break;
        }
        case 15: {
            dimensions.setAdjustedStemMm(dimensionValue);
            break;
        }
        }

        // The edited object is the profile's own dimensions, so setDimensions mainly commits,
        // saves and broadcasts here.
        setDimensions(id, dimensions);
        return true;
    }

    /**
     * Flags whether the adjusted seat post value is in use; the id check and save flow match
     * setDimensionsManual.
     */
    public boolean setDimensionsIsUsingCustomSeatPost(String id, boolean isUsingCustomSeatPost) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setUsingCustomSeatPost(isUsingCustomSeatPost);
        setDimensions(id, dimensions);
        return true;
    }

    /**
     * Same flow for the custom stem flag.
     */
    public boolean setDimensionsIsUsingCustomStem(String id, boolean isUsingCustomStem) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setUsingCustomStem(isUsingCustomStem);
        setDimensions(id, dimensions);
        return true;
    }

    /**
     * Stores both tilt limit percentages directly on the profile's dimensions; no range or
     * min-not-above-max check is made here.
     */
    public boolean setDimensionsTiltLimits(String id, float minPercent, float maxPercent) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setDimensionsManual profile cfg is null");
            return false;
        }

        CruxKickrBikeDimensions dimensions = profileCfg.getDimensions();
        dimensions.setTiltLimitMinPerc(minPercent);
        dimensions.setTiltLimitMaxPerc(maxPercent);
        setDimensions(id, dimensions);
        return true;
    }

    //-----------------------------------------------------------------------------------------
    // PROFILE CFG
    //-----------------------------------------------------------------------------------------

    public Array<CruxKickrBikeProfileCfg> getProfileCfgs() {
        // Returns the result of copy() on the manager's profile list rather than the list itself.
        return mCruxKickrBikeProfileManager.getProfiles().copy();
    }

    public CruxKickrBikeProfileCfg getProfileCfg(String id) {
        return mCruxKickrBikeProfileManager.getProfileCfg(id);
    }

    /**
     * Selects and also broadcasts that the previous profile was deselected.
     */
    public boolean selectProfile(String id) {
        return selectProfile(id, true);
    }
    
    public boolean selectProfile(String id, boolean notify) {
        // The previous id is read before the selection changes so the deselected broadcast can
        // name it.
        String fromId = getSelectedProfileId();

        CruxKickrBikeProfileCfg profileCfg = mCruxKickrBikeProfileManager.getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "selectProfile no profileCfg");
            return false;
        }

        // Broadcasts go out only when the profile manager reports the selection as set; notify
        // gates only the deselected broadcast, and nothing is sent when there was no earlier
        // selection.
        if (mCruxKickrBikeProfileManager.setSelectedProfileCfgId(id)) {
            Listener.notifyBikeProfileSelected(getContext(), id);
            if ((fromId != null) && notify) {
                Listener.notifyBikeProfileDeselected(getContext(), fromId);
            }
        }

        // An id that exists gives true even if the profile manager did not change the selection.
        return true;
    }

    public CruxKickrBikeProfileCfg getSelectedProfileCfg() {
        return mCruxKickrBikeProfileManager.getSelectedProfileCfg();
    }

    /**
     * Null when no profile is selected.
     */
    public String getSelectedProfileId() {
        CruxKickrBikeProfileCfg t = mCruxKickrBikeProfileManager.getSelectedProfileCfg();
        return (t == null) ? null : t.getId();
    }
    
    /**
     * Creates a profile of the given type and names it with the localized "Profile" string through
     * setName, which commits, saves and broadcasts a change; null when registration fails.
     */
    public CruxKickrBikeProfileCfg registerNewProfileCfg(int profileType) {
        CruxKickrBikeProfileCfg out = mCruxKickrBikeProfileManager.registerNewProfileCfg(profileType);
        if (out == null) {
            Log.e(TAG, "registerNewProfileCfg FAILED");
            return null;
        }
        setName(out.getId(), true, getString(R.string.Profile));
        return out;
    }
    
    public CruxKickrBikeProfileCfg registerNewProfileCfg(String profileId, int profileType) {
        return registerNewProfileCfg(profileId, profileType, true);
    }

    /**
     * Same, but the caller supplies the id; save is passed to setName, where it only decides
     * whether the change broadcast is sent.
     */
    public CruxKickrBikeProfileCfg registerNewProfileCfg(String profileId, int profileType, boolean save) {
        CruxKickrBikeProfileCfg out = mCruxKickrBikeProfileManager.registerNewProfileCfg(profileId, profileType);
        if (out == null) {
            Log.e(TAG, "registerNewProfileCfg FAILED");
            return null;
        }
        setName(out.getId(), true, getString(R.string.Profile), save);
        return out;
    }

    /**
     * Commits a profile received from the cloud and saves, without any broadcast.
     */
    public void registerNewCloudBikeProfileCfg(CruxKickrBikeProfileCfg cloudBikeProfileCfg) {
        mCruxKickrBikeProfileManager.commit(cloudBikeProfileCfg);
        saveAsync();
    }
    
    public boolean removeProfileCfg(String id) {
        return removeProfileCfg(id, true);
    }
    
    /**
     * Refuses to remove the last profile, so at least one remains. With two profiles A and B and A
     * selected, removing A leaves B and selects it.
     */
    public boolean removeProfileCfg(String id, boolean notify) {
        if (getProfileCfgs().size() < 2) {
            Log.e(TAG, "remove profile cfg -- don't allow removal of final profile cfg");
            return false;
        }

        // Selection is checked before removal, because afterwards the id may no longer resolve.
        boolean wasSelected = isSelected(id);
        boolean result = mCruxKickrBikeProfileManager.removeProfileCfg(id);

        if (wasSelected) {
            // The first remaining profile becomes selected, which sends a selected broadcast
            // through selectProfile.
            selectProfile(getProfileCfgs().get(0).getId());
        }

        // Saves whether or not the removal succeeded.
        saveAsync();

        // The deleted broadcast is sent only when a profile was removed and notify is true.
        if (result && notify) {
            Listener.notifyBikeProfileDeleted(getContext(), id);
        }

        return result;
    }

    /**
     * Like removeProfileCfg but can remove the final profile; it only refuses when there are no
     * profiles at all, and never sends a deleted broadcast.
     */
    public boolean removeProfileCfgNoCheck(String id) {
        if (getProfileCfgs().isEmpty()) {
            return false;
        }

        boolean wasSelected = isSelected(id);
        boolean result = mCruxKickrBikeProfileManager.removeProfileCfg(id);

        if (wasSelected) {
            CruxKickrBikeProfileCfg profile = getProfileCfgs().get(0);
            if (profile != null) {
                selectProfile(profile.getId());
            }
        }

        saveAsync();

        return result;
    }

    /**
     * Returns true for any existing profile; commit, save and broadcast happen only when the
     * profile reports that the location was set.
     */
    public boolean setBrakeLocation(String id, int brakeLocaion) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setBrakeLocation current profile cfg is null");
            return false;
        }
        
        if (profileCfg.setBrakeLocation(brakeLocaion)) {
            mCruxKickrBikeProfileManager.commit(profileCfg);
            saveAsync();
            Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        }

        return true;
    }

    //-----------------------------------------------------------------------------------------
    // Name
    //-----------------------------------------------------------------------------------------

    public void setName(String id, boolean isLong, String name) {
        setName(id, isLong, name, true);
    }
    
    /**
     * The name is committed and saved every time; save decides only whether the change broadcast
     * is sent.
     */
    public void setName(String id, boolean isLong, String name, boolean save) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setName current profile cfg is null");
            return;
        }
        
        profileCfg.setName(name, isLong);
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        if (save) {
            Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        }
    }

    //-----------------------------------------------------------------------------------------
    // GEARS
    //-----------------------------------------------------------------------------------------

    public void setGearCfgCount(String id, boolean isFront, int count) {
        setGearCfgCount(id, isFront, count, true);
    }

    /**
     * Replaces the rear cassette with the given tooth counts, then commits, saves and broadcasts.
     */
    public boolean setGearCfgRearRange(String id, int[] cogToothCounts) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgRearRange profileCfg is null");
            return false;
        }
        
        if (setGearCfgRearRange(profileCfg, cogToothCounts)) {
            mCruxKickrBikeProfileManager.commit(profileCfg);
            saveAsync();
            Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
            return true;
        }
        
        Log.e(TAG, "setGearCfgRearRange unable to set range",  id);
        return false;
    }

    /**
     * Resizes the rear gear config to the array's length and writes the counts in order, index 0
     * first; the profile is not committed here.
     */
    public boolean setGearCfgRearRange(CruxKickrBikeProfileCfg profileCfg, int[] cogToothCounts) {
        boolean isFront = false;

        CruxBikeGearCfg gearCfg = profileCfg.getGearCfg(isFront);

        int currentCogCount = gearCfg.getCogCount();
        int newCogCount = cogToothCounts.length;
        // For example, 11 current cogs and a 12-tooth-count array give addCogs = 1, so one cog is
        // added; a 9-entry array gives -2 and two cogs are removed.
        int addCogs = newCogCount - currentCogCount;
        
        if (addCogs < 0) {
            // Counts down from 0 to addCogs, which runs once per cog to remove.
            for (int i = 0; i > addCogs; i--) {
                gearCfg.removeCog();
            }
        } else {
            for (int i = 0; i < addCogs; i++) {
                gearCfg.addCog();
            }
        }
        
        // The first pass fills every cog with strictly falling values, 100, 99, 98 and so on,
        // before any real count is written.
        for (int i = 0; i < cogToothCounts.length; i++) {
            gearCfg.setCogToothCount(i, 100-i);
        }

        // The second pass writes real counts from the last index back to the first; with 10 cogs,
        // index 9 changes from 91 to the array's last value, then index 8 from 92, and so on.
        for (int i = cogToothCounts.length - 1; i >=0; i--) {
            int cogToothCount = cogToothCounts[i];
            gearCfg.setCogToothCount(i, cogToothCount);
        }

        // Always true; results from setCogToothCount are not checked.
        return true;
    }

    /**
     * Sets one cog's tooth count; commit, save and broadcast happen only when the gear config
     * accepts the write, and its result is returned.
     */
    public boolean setGearCfgToothCount(String id, boolean isFront, int cogIndex, int toothCount) {
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgCount profileCfg is null");
            return false;
        }
        
        boolean result = profileCfg.getGearCfg(isFront).setCogToothCount(cogIndex, toothCount);
        Log.ve(TAG, result, "setGearCfgToothCount", ToString.ok(result), cogIndex, toothCount);
        if (result) {
            mCruxKickrBikeProfileManager.commit(profileCfg);
            saveAsync();
            Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        }

        return result;
    }

    //-----------------------------------------------------------------------------------------
    // SHIFTING CONFIG
    //-----------------------------------------------------------------------------------------

    public boolean setShiftingCfgType(String id, int type) {
        // Changes the shifting type and, when needed, the front chainrings: types 2 and 3 are
        // handled as double, type 1 as five-speed, and other types are set as given.
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setShiftingCfgType current profile cfg is null");
            return false;
        }

        // Setting the current type again returns true without committing, saving or broadcasting.
        if (profileCfg.getShiftingCfgType() == type) {
            Log.d(TAG, "setShiftingCfgType previous type same as new");
            return true;
        }
        
        // Type 1 needs exactly two front cogs, and types 2 and 3 allow up to two.
        boolean isDouble = (type == 2) || (type == 3);
        boolean isFiveSpeed = (type == 1);
        if (isDouble || isFiveSpeed) {
            CruxBikeGearCfg frontGears = profileCfg.getGearCfg(true);
            // Example: type 2 with one front cog is set directly; type 1 with three front cogs
            // goes to the else branch and is reduced to two.
            if ((!isDouble && frontGears.getCogCount() == 2) || (isDouble && frontGears.getCogCount() <= 2)) {
                profileCfg.setShiftingCfgType(type);
            } else {
                // Change to two front gears
                int[] newFrontDefault = GEAR_CFG_FRONT_DEFAULT_2_COGS; // We only support 50/34 currently
                // Set the new front gears
                setGearCfgCount(id, true, newFrontDefault.length, false);
                // The profile is read again after setGearCfgCount has committed the new front
                // gears, and the type is set on that object.
                CruxKickrBikeProfileCfg updatedProfileCfg = getProfileCfg(id);
                if (updatedProfileCfg == null) {
                    Log.e(TAG, "setShiftingCfgType current profile cfg is null");
                    return false;
                }
                // setGearCfgCount ran with its broadcast turned off, so this path sends the single
                // change broadcast.
                updatedProfileCfg.setShiftingCfgType(type);
                mCruxKickrBikeProfileManager.commit(updatedProfileCfg);
                saveAsync();
                Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
                return true;
            }
        } else {
            // Other types keep the front gears as they are.
            profileCfg.setShiftingCfgType(type);
        }

        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        return true;
    }

    //-----------------------------------------------------------------------------------------
    // Private Load/Save
    //-----------------------------------------------------------------------------------------

    private CruxKickrBikeProfileManager getProfileManager() {
        return mCruxKickrBikeProfileManager;
    }
    
    /**
     * Starts an asynchronous load of the profile file into the profile manager; with no file
     * system path it only logs.
     */
    private void loadAsync() {
        Log.v(TAG, "loadAsync");

        File cfgFile = getCfgFile();
        if (cfgFile == null) {
            Log.e(TAG, "loadAsync FS error");
            return;
        }

        // A missing file is the normal first run: nothing is loaded and profiles stay as they are,
        // which checkForProfiles can fill.
        if (!cfgFile.isFile()) {
            Log.v(TAG, "loadAsync no file", cfgFile);
            return;
        }
        
        mCruxKickrBikeProfileManager.loadAsync(cfgFile);
    }
    
    /**
     * Starts an asynchronous write of all profiles to the config file; every setter here calls it
     * after committing.
     */
    private void saveAsync() {
        Log.v(TAG, "saveAsync");

        File cfgFile = getCfgFile();
        if (cfgFile == null) {
            Log.e(TAG, "saveAsync FS error");
            return;
        }

        mCruxKickrBikeProfileManager.saveAsync(cfgFile);
    }

    /**
     * Stored in the "WFKickrBikeHomeFragment" preferences, and false until set.
     */
    public boolean isBikeAssembleCompleted() {
        Context context = getContext();
        return new Prefs(context, "WFKickrBikeHomeFragment").getBoolean(BIKE_ASSEMBLE_COMPLETED, false);
    }

    public void setBikeAssembleCompleted(boolean completed) {
        Context context = getContext();
        new Prefs(context, "WFKickrBikeHomeFragment").putBoolean(BIKE_ASSEMBLE_COMPLETED, completed);
    }

    /**
     * False when nothing is selected; otherwise compares the selected id with equals, so a null id
     * also gives false.
     */
    public boolean isSelected(String id) {
        String selectedProfileId = getSelectedProfileId();
        return (selectedProfileId == null) ? false : selectedProfileId.equals(id);
    }
    
    //-----------------------------------------------------------------------------------------
    // GEAR_CFG_* DEFAULTS
    //-----------------------------------------------------------------------------------------

    private boolean setGearCfgCount(String id, boolean isFront, int count, boolean save) {
        // Sets a gear side to count cogs and fills them with the default tooth counts for that
        // count; save decides only whether the change broadcast is sent.
        CruxKickrBikeProfileCfg profileCfg = getProfileCfg(id);
        if (profileCfg == null) {
            Log.e(TAG, "setGearCfgCount profileCfg is null");
            return false;
        }
        
        CruxBikeGearCfg gearCfg = profileCfg.getGearCfg(isFront);

        int currentCogCount = gearCfg.getCogCount();
        int newCogCount = count;
        
        // Asking for the current count returns true without touching tooth counts or saving.
        if (currentCogCount == newCogCount) {
            Log.d(TAG, "setGearCfgCount(" + (isFront ? "front" : "back") + "): " + newCogCount);
            return true;
        }
        
        // For example, going from 2 to 3 front cogs gives addCogs = 1, then the 30, 39, 50 table
        // is written.
        int addCogs = newCogCount - currentCogCount;
        
        if (addCogs < 0) {
            for (int i = 0; i > addCogs; i--) {
                gearCfg.removeCog();
            }
        } else {
            for (int i = 0; i < addCogs; i++) {
                gearCfg.addCog();
            }
        }
        
        int[] gearCfgDefaults;
        // The table is chosen by count alone: 1 to 3 give front tables, 9 to 13 give rear tables,
        // and any other count gives null and false.
        switch (newCogCount) {
        case 1:     gearCfgDefaults = GEAR_CFG_FRONT_DEFAULT_1_COG;  break;
        case 2:     gearCfgDefaults = GEAR_CFG_FRONT_DEFAULT_2_COGS; break;
        case 3:     gearCfgDefaults = GEAR_CFG_FRONT_DEFAULT_3_COGS; break;

        case 9:     gearCfgDefaults = GEAR_CFG_REAR_DEFAULT_9_COGS;  break;
        case 10:    gearCfgDefaults = GEAR_CFG_REAR_DEFAULT_10_COGS; break;
        case 11:    gearCfgDefaults = GEAR_CFG_REAR_DEFAULT_11_COGS; break;
        case 12:    gearCfgDefaults = GEAR_CFG_REAR_DEFAULT_12_COGS; break;
        case 13:    gearCfgDefaults = GEAR_CFG_REAR_DEFAULT_13_COGS; break;

        default:    gearCfgDefaults = null;         break;
        }
        
        if (gearCfgDefaults == null) {
            Log.d(TAG, "setGearCfgCount(" + (isFront ? "front" : "back") + "): new cog count is invalid: " + newCogCount);
            return false;
        }
        
        // Front tables are written in order from index 0.
        if (isFront) {
            for (int i = 0; i <  gearCfgDefaults.length; i++) {
                gearCfg.setCogToothCount(i, gearCfgDefaults[i]);
            }
        } else {
            for (int i = 0; i < gearCfgDefaults.length; i++) {
                gearCfg.setCogToothCount(i, 100-i);
            }

            for (int i = gearCfgDefaults.length - 1; i >=0; i--) {
                int cogToothCount = gearCfgDefaults[i];
                gearCfg.setCogToothCount(i, cogToothCount);
            }
        }
        
        mCruxKickrBikeProfileManager.commit(profileCfg);
        saveAsync();
        // Commit and save above run on every path that reaches here.
        if (save) {
            Listener.notifyBikeProfileChanged(getContext(), id, isSelected(id));
        }
        return true;
    }

    /**
     * Looks the manager up through StdApp once and caches it; synchronized so concurrent callers
     * share one cached instance.
     */
    public static synchronized StdKickrBikeManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdKickrBikeManager.class);
        }
        return sInstance;
    }

    /**
     * Like get but uses StdApp.optManager; while that returns null nothing is cached and the next
     * call asks again.
     */
    public static synchronized StdKickrBikeManager opt() {
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdKickrBikeManager.class);
        }
        return sInstance;
    }

    /**
     * Every load and save uses this one internal file path.
     */
    private static File getCfgFile() {
        return StdFileManager.get().getInternalFile("crux/CruxKickrBikeProfileManager.cfg", false);
    }

    //-----------------------------------------------------------------------------------------
    // Listener
    //-----------------------------------------------------------------------------------------
    
    public static class Listener extends LocalIntentListener { 

        /**
         * Action names are "StdKickrBikeManager." plus the event name; the notify methods below
         * send them and onReceive matches them.
         */
        private static final String PREFIX = TAG + ".";

        private static final String BIKE_PROFILE_CHANGED    = PREFIX + "BIKE_PROFILE_CHANGED";
        private static final String BIKE_PROFILE_DESELECTED = PREFIX + "BIKE_PROFILE_DESELECTED";
        private static final String BIKE_PROFILE_SELECTED   = PREFIX + "BIKE_PROFILE_SELECTED";
        private static final String BIKE_PROFILE_DELETED    = PREFIX + "BIKE_PROFILE_DELETED";

        /**
         * Final so subclasses always receive all four profile events and handle them only through
         * the hooks below.
         */
        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(BIKE_PROFILE_CHANGED);
            intentFilter.addAction(BIKE_PROFILE_DELETED);
            intentFilter.addAction(BIKE_PROFILE_DESELECTED);
            intentFilter.addAction(BIKE_PROFILE_SELECTED);
        }

        /**
         * Reads the profileId extra for each action and calls the matching hook; intents without a
         * profileId are logged and dropped.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
            case BIKE_PROFILE_CHANGED:
                String profileId = intent.getStringExtra("profileId");
                // A missing isSelected extra reads as false.
                boolean isSelected = intent.getBooleanExtra("isSelected", false);
                if (profileId == null) {
                    Log.e(TAG, "onReceive no profileId");
                } else {
                    onBikeProfileChanged(profileId, isSelected);
                }
                break;
            case BIKE_PROFILE_DELETED:
                profileId = intent.getStringExtra("profileId");
                if (profileId == null) {
                    Log.e(TAG, "onReceive no profileId");
                } else {
                    onBikeProfileDeleted(profileId);
                }
                break;
            case BIKE_PROFILE_DESELECTED:
                profileId = intent.getStringExtra("profileId");
                if (profileId == null) {
                    Log.e(TAG, "onReceive no profileId");
                } else {
                    onBikeProfileDeselected(profileId);
                }
                break;
            case BIKE_PROFILE_SELECTED:
                profileId = intent.getStringExtra("profileId");
                if (profileId == null) {
                    Log.e(TAG, "onReceive no profileId");
                } else {
                    onBikeProfileSelected(profileId);
                }
                break;
            }
        }

        //-----------------------------------------------------------------------------------------
        // Virtual Methods
        //-----------------------------------------------------------------------------------------

        protected void onBikeProfileChanged(String profileId, boolean isSelected) { }
        /**
         * Empty hooks; subclasses override only the events they need.
         */
        protected void onBikeProfileDeleted(String profileId) { } 
        protected void onBikeProfileDeselected(String profileId) { }
        protected void onBikeProfileSelected(String profileId) { }

        //-----------------------------------------------------------------------------------------
        // Static methods to send BIKE_PROFILE_* intents
        //-----------------------------------------------------------------------------------------

        private static void notifyBikeProfileChanged(Context context, String profileId, boolean isSelected) {
            // The notify methods are private but the outer manager calls them; each sends one
            // local broadcast carrying the profile id.
            Intent out = new Intent(BIKE_PROFILE_CHANGED);
            out.putExtra("profileId", profileId);
            out.putExtra("isSelected", isSelected);
            // Changed broadcasts also carry whether the profile was selected when the change was
            // sent.
            sendLocalBroadcast(context, out);
        }

        private static void notifyBikeProfileDeleted(Context context, String profileId) {
            Intent out = new Intent(BIKE_PROFILE_DELETED);
            out.putExtra("profileId", profileId);
            sendLocalBroadcast(context, out);
        }

        private static void notifyBikeProfileDeselected(Context context, String profileId) {
            Intent out = new Intent(BIKE_PROFILE_DESELECTED);
            out.putExtra("profileId", profileId);
            sendLocalBroadcast(context, out);
        }

        private static void notifyBikeProfileSelected(Context context, String profileId) {
            Intent out = new Intent(BIKE_PROFILE_SELECTED);
            out.putExtra("profileId", profileId);
            sendLocalBroadcast(context, out);
        }
    }
}
