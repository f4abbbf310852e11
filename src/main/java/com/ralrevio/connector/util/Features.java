/*
 * Holds two independent switch mechanisms for the connector. Each Feature object is on while at
 * least one named enabler string is registered, and it can also add or drop an "SD" enabler
 * according to whether a marker file exists, checked no more often than its RateReducer allows.
 * Separately, a static set of Type integers starts with the types whose isEnabledByDefault returns
 * true. That set can be changed at run time by passing a key string to enable or disable, which
 * parse it as a UUID and match it against each type's fixed constants. isFirmwareCheckEnabled and
 * isFirmwareUpgradeEnabled combine that set with a product whitelist to decide for each
 * ProductType.
 */
package com.ralrevio.connector.util;

import android.os.Build;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runtime switchable features and debug logging toggles.
 */
public class Features {

	private static final String TAG = "Features";
	
    /**
     * A switch that counts as on while any enabler name is held, so separate callers can turn it
     * on and off independently: with enablers {"ui","SD"}, enable("ui", false) leaves {"SD"} and
     * isEnabled still returns true.
     */
    public static class Feature {

    	private final Log.LogTag TAG;
    	private final String mSdCfgFilename;

    	/**
    	 * Copy-on-write set, so isEnabled and getEnablersAsStr can read it while other threads add
    	 * or remove enablers, and iteration works on a snapshot.
    	 */
    	private final Set<String> mEnablers = new CopyOnWriteArraySet<String>();
    	
    	/**
    	 * Limits how often isEnabled checks the file system for the marker file; it is built with
    	 * a 30 000 ms interval.
    	 */
    	private final RateReducer mSdCfgFileChecker = new RateReducer(30 * 1000L);
    	
    	/**
    	 * tag only names the feature in log output. sdCfgFilename may be null, which switches off
    	 * all marker-file handling in isEnabled and enableSd.
    	 */
    	public Feature(String tag, String sdCfgFilename) {
    		TAG = new Log.LogTag("Feature", tag);
			mSdCfgFilename = sdCfgFilename;
    	}

    	/**
    	 * @return true if the set of enablers changed.
    	 */
    	public boolean enable(String enabler, boolean enabled) {
    		// Set add and remove report whether the set really changed. Enabling a name that is
    		// already present, or disabling one that is absent, returns false and logs nothing.
    		boolean changed = false;

    		if (enabled) {
				changed = mEnablers.add(enabler);
			} else {
				changed = mEnablers.remove(enabler);
			}

    		if (changed) {
	    		Log.v(TAG, "enable " + enabler + "=" + enabled, getEnablersAsStr());
    		}
    		
    		return changed;
    	}
    	
    	/**
    	 * Formats the current enablers; the same text is appended to every enable log line.
    	 */
    	public String getEnablersAsStr() {
    		return ToString.collection(mEnablers);
    	}
    	
    	/**
    	 * Before answering, this may mirror the marker file into the "SD" enabler, so creating or
    	 * deleting that file flips the feature without any call to enable; enablers under other
    	 * names are untouched.
    	 */
    	public boolean isEnabled() {

			// The null check comes first, so a feature without a marker file never consults the
			// checker.
			if (mSdCfgFilename != null && mSdCfgFileChecker.goodToGo()) {
				final boolean exists = FileHelper.isSdRootFileExists(mSdCfgFilename);
				// Goes through the ordinary enable path, so an unchanged file state changes
				// nothing and writes no log line.
				enable("SD", exists);
			}

    		// Enabled means at least one enabler of any name is present.
    		return !mEnablers.isEmpty();
    	}

		/**
		 * Creates an empty marker file when enabled and deletes it otherwise. The feature's state
		 * changes only when a later isEnabled call reads the file.
		 */
		@SuppressWarnings("ResultOfMethodCallIgnored")
		public void enableSd(boolean enabled) {
    		
    		// Features built without a marker filename ignore this call.
    		if (mSdCfgFilename == null) return;

    		// The file is placed in the fixed /sdcard directory under the configured name.
    		File sdFromFile = new File("/sdcard", mSdCfgFilename);

    		if (enabled) {
				FileHelper.writeString(sdFromFile, "");
    		} else {
    			FileHelper.deleteFile(sdFromFile);
    		}
			
    		// Resets the checker after the file change, calling reset with the argument true.
    		mSdCfgFileChecker.reset(true);
		}
    }

    //*******************************************************************************************
    // FEATURES 
    //*******************************************************************************************
    
    public static final Feature LOG_CSV_ADV_GRADE 			= new Feature("LOG_CSV_ADV_GRADE", 			"cfg_StdElevationProcessor_LogToCsv");
    /**
     * For every Feature here, the first argument only names it in logs; the second is the marker
     * filename whose presence adds the "SD" enabler.
     */
    public static final Feature LOG_CSV_PRESSURE 			= new Feature("LOG_CSV_PRESSURE", 			"cfg_StdElevationProcessorBarom_LogPressureCapabilityToCsv");

	public static final Feature LOG_CSV_HCI_BAROM 		= new Feature("LOG_CSV_HCI_BAROM", 		"cfg_BANordicHciAdapter_LogHciBaromToCsv");
	public static final Feature LOG_HCI_MESGS 		= new Feature("LOG_HCI_MESGS", 		"cfg_BANordicHciAdapter_LogHciMesg");

    public static final Feature LOG_NET_REQUESTS 			= new Feature("LOG_NET_REQUESTS", 			"cfg_NetRequest_Log");
    
    public static final Feature LOG_VERBOSE 				= new Feature("LOG_VERBOSE", 				"cfg_LogVerbose");
    public static final Feature LOG_LAUNCHER 				= new Feature("LOG_LAUNCHER", 				"cfg_BoltLauncher_Log");

    public static final Feature LOG_SYNC_ENABLE_FOR_DEBUG 	= new Feature("LOG_SYNC_ENABLE_FOR_DEBUG", 	"cfg_StdCloudLogSyncManager_EnableForDebug");
    public static final Feature LOG_SYNC_DISABLE_FOR_RELEASE= new Feature("LOG_SYNC_DISABLE_FOR_RELEASE","cfg_StdCloudLogSyncManager_DisableForRelease");

    public static final Feature BEEP_CONNECTIONS         	= new Feature("BEEP_CONNECTIONS", 			"cfg_BASensorManager_BeepConnections");
    
    public static Feature LOG_FIT_ANT = new Feature("LOG_FIT_ANT", 					"cfg_ANTDevice_LogPackets");
    public static Feature LOG_FIT_BTLE = new Feature("LOG_FIT_BTLE", 					"cfg_BTLEDevice_LogPackets");

    public static Feature LOG_CRUX_CDT = new Feature("LOG_CRUX_CDT", 					"cfg_CruxSensor_LogCdt");
    
    //*******************************************************************************************
    // FIRMWARE CHECK & UPDATE FEATURES 
    //*******************************************************************************************
    
    private static final List<ProductType> WAHOO_WHITELIST = Arrays.asList(
            ProductType.WAHOO_BLUEHR,
            ProductType.WAHOO_BLUESC,
            ProductType.WAHOO_KICKR,
            ProductType.WAHOO_KICKR_MOVE,
            ProductType.WAHOO_KICKR_SNAP,
            ProductType.WAHOO_RPM,
            ProductType.WAHOO_TRACKR_CADENCE,
            ProductType.WAHOO_TICKR,
            ProductType.WAHOO_TICKR_FIT,
            ProductType.WAHOO_TICKR_RUN,
            ProductType.WAHOO_RPM_SPEED,
            ProductType.WAHOO_TRACKR_SPEED,
            ProductType.WAHOO_TICKR_X,
            ProductType.GENERIC_FITNESS_EQUIPMENT,
            ProductType.WAHOO_ELEMNT_MINI,
            ProductType.WAHOO_DFU,
            ProductType.WAHOO_KICKR_CLIMB,
            ProductType.WAHOO_ELEMNT_RIVAL,
            ProductType.WAHOO_HEADWIND,
            ProductType.WAHOO_KICKR_CORE,
            ProductType.WAHOO_KICKR_BIKE,
            ProductType.WAHOO_KICKR_BIKE_SHIFT,
            ProductType.WAHOO_POWER_PEDALS_LEFT,
            ProductType.WAHOO_POWER_PEDALS_RIGHT,
            ProductType.WAHOO_KICKR_ROLLR,
            ProductType.WAHOO_TREADMILL,
            ProductType.WAHOO_TRACKR_HR,
            ProductType.WAHOO_TRACKR_RADAR);

    /**
     * The Type values currently switched on. isEnabled(int) reads it, and enable(String) and
     * disable(String) change it; it is filled once in the static block below.
     */
    private static final Set<Integer> sEnabledFeatures;
    static {
        sEnabledFeatures = new HashSet<>();

        // Enable any Type features with isEnabledByDefault
        for (int type : Type.VALUES) {
            // Within the isEnabledByDefault switch, only FIRMWARE_CHECK_BOISE, FIRMWARE_CHECK_ECHO
            // and FIRMWARE_CHECK return true, so these are the types switched on at start-up.
            if (Type.isEnabledByDefault(type)) {
                sEnabledFeatures.add(type);
            }
        }

    }

	/**
	 * Removes the type whose key matches. Returns true for any recognised key, even when that type
	 * was already off. Returns false for a key that matches no type, and for null or malformed
	 * input, because the exception from trim or UUID.fromString is caught below.
	 */
	public static boolean disable(String uuidAsStr) {

        try {
            // Surrounding whitespace is dropped first, so " key " and "key" match the same type.
            UUID uuid = UUID.fromString(uuidAsStr.trim());

            for (int type : Type.VALUES) {
                if (Type.uuidMatch(type, uuid)) {
                    sEnabledFeatures.remove(type);
                    Log.d(TAG, "disable", type, Type.toString(type));
                    // Stops at the first match. The most significant halves compared in uuidMatch
                    // all differ, so at most one type can match a key.
                    return true;
                }
            }
            Log.e(TAG, "disable unrecognized key", uuidAsStr);
            return false;

        } catch (Exception e) {
            // Parse failures land here and give false, leaving the enabled set unchanged.
            Log.e(TAG, "disable", e.getMessage());
            e.printStackTrace();
            return false;
        }
	}

    /**
     * Mirror of disable: adds the matching type and returns true for a recognised key even if that
     * type was already on, and false for unknown, null or malformed keys.
     */
    public static boolean enable(String uuidAsStr) {

        try {
            UUID uuid = UUID.fromString(uuidAsStr.trim());

            for (int type : Type.VALUES) {
                if (Type.uuidMatch(type, uuid)) {
                    sEnabledFeatures.add(type);
                    Log.d(TAG, "enable", type, Type.toString(type));
                    return true;
                }
            }
            Log.e(TAG, "enable unrecognized key", uuidAsStr);
            return false;

        } catch (Exception e) {
            Log.e(TAG, "enable", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Switches nine log features under one enabler name; LOG_LAUNCHER, both LOG_SYNC features and
     * BEEP_CONNECTIONS are left as they are. Because each Feature keeps its enablers by name,
     * calling this with false removes only this enabler and leaves on any feature that another
     * enabler or a marker file turned on.
     */
    public static void enableAllLogs(String enabler, boolean enabled) {

        LOG_FIT_ANT.enable(enabler, enabled);
        LOG_FIT_BTLE.enable(enabler, enabled);

        LOG_CSV_PRESSURE.enable(enabler, enabled);
        LOG_CSV_ADV_GRADE.enable(enabler, enabled);
        LOG_CSV_HCI_BAROM.enable(enabler, enabled);

        LOG_VERBOSE.enable(enabler, enabled);
        LOG_NET_REQUESTS.enable(enabler, enabled);

        LOG_CRUX_CDT.enable(enabler, enabled);
        LOG_HCI_MESGS.enable(enabler, enabled);
    }
    
    //*******************************************************************************************
    // FEATURE SETTINGS
    //*******************************************************************************************

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Type {

        // Produced by EnumUtils from the Type class; the static block and enable and disable loop
        // over it to reach every type.
        public static final int[] VALUES = EnumUtils.getIntDefEnumValues(Type.class);

        // Source-only annotation marking int parameters that should hold one of the constants
        // below; it has no effect at run time.
        @Retention(RetentionPolicy.SOURCE)
        public @interface TypeEnum {}

        // Values 7 and 12 are not assigned, so toString reports them as UNKNOWN_7 and UNKNOWN_12.
        public static final int ADMIN_CONFIRMED_CONNECTION          = 0;
        public static final int CAPABILITY_ACTIVITY_CONTROL         = 1;
        public static final int CAPABILITY_ACTIVITY_DOWNLOAD        = 2;
        public static final int CAPABILITY_RUN_CALIBRATION          = 3;
        public static final int FIRMWARE_CHECK_BOISE                = 4;
        public static final int FIRMWARE_CHECK_ECHO                 = 5;
        public static final int FIRMWARE_CHECK                      = 6;
        public static final int FIRMWARE_CHECK_STAGES               = 8;
        public static final int FIRMWARE_UPGRADE_BOISE              = 9;
        public static final int FIRMWARE_UPGRADE_ECHO               = 10;
        public static final int FIRMWARE_UPGRADE                    = 11;
        public static final int FIRMWARE_UPGRADE_STAGES             = 13;
        public static final int ENABLE_SIM_STACK                    = 14;
        public static final int BTLE_SINGLE_SCAN                    = 15;
        public static final int DEVICE_ELEMNT                       = 16;
        public static final int DISABLE_ANT_STACK                   = 17;
        public static final int DISABLE_BTLE_STACK                  = 18;
        public static final int ENABLE_SHIMANO                      = 19;
        public static final int CAPABILITY_KICKR_CFG                = 20;
		public static final int CAPABILITY_ADV_SPINDOWN_WHEN_NOT_REQUIRED = 21;
		public static final int CAPABILITY_KICKR_BIKE				= 22;
		public static final int CRUX_DEVICE_POWER					= 23;
		public static final int BOLT_SPECIALIZED_ANGI 				= 24;
        public static final int ENABLE_WFTNP_STACK 					= 25;
		public static final int BOLT_SUPERSAPIENS 					= 26;

		// Maps each constant to its own name for log output.
		public static String toString(@TypeEnum int type) {
            switch (type) {
                case ADMIN_CONFIRMED_CONNECTION:    return "ADMIN_CONFIRMED_CONNECTION";
                case CAPABILITY_ACTIVITY_CONTROL:   return "CAPABILITY_ACTIVITY_CONTROL";
                case CAPABILITY_ACTIVITY_DOWNLOAD:  return "CAPABILITY_ACTIVITY_DOWNLOAD";
                case CAPABILITY_RUN_CALIBRATION:    return "CAPABILITY_RUN_CALIBRATION";
                case FIRMWARE_CHECK_BOISE:          return "FIRMWARE_CHECK_BOISE";
                case FIRMWARE_CHECK_ECHO:           return "FIRMWARE_CHECK_ECHO";
                case FIRMWARE_CHECK:                return "FIRMWARE_CHECK";
                case FIRMWARE_CHECK_STAGES:         return "FIRMWARE_CHECK_STAGES";
                case FIRMWARE_UPGRADE_BOISE:        return "FIRMWARE_UPGRADE_BOISE";
                case FIRMWARE_UPGRADE_ECHO:         return "FIRMWARE_UPGRADE_ECHO";
                case FIRMWARE_UPGRADE:              return "FIRMWARE_UPGRADE";
                case FIRMWARE_UPGRADE_STAGES:       return "FIRMWARE_UPGRADE_STAGES";
                case ENABLE_SIM_STACK:              return "ENABLE_SIM_STACK";
                case BTLE_SINGLE_SCAN:              return "BTLE_SINGLE_SCAN";
                case DEVICE_ELEMNT:                 return "DEVICE_ELEMNT";
                case DISABLE_ANT_STACK:             return "DISABLE_ANT_STACK";
                case DISABLE_BTLE_STACK:            return "DISABLE_BTLE_STACK";
                case ENABLE_SHIMANO:                return "ENABLE_SHIMANO";
                case CAPABILITY_KICKR_CFG:          return "CAPABILITY_KICKR_CFG";
				case CAPABILITY_ADV_SPINDOWN_WHEN_NOT_REQUIRED: return "CAPABILITY_ADV_SPINDOWN_WHEN_NOT_REQUIRED";
				case CAPABILITY_KICKR_BIKE:			return "CAPABILITY_KICKR_BIKE";
                case CRUX_DEVICE_POWER:				return "CRUX_DEVICE_POWER";
                case BOLT_SPECIALIZED_ANGI: 		return "BOLT_SPECIALIZED_ANGI";
                case ENABLE_WFTNP_STACK: 			return "ENABLE_WFTNP_STACK";
				case BOLT_SUPERSAPIENS: 			return "BOLT_SUPERSAPIENS";
            }
            // Any int without a case, for example 7, yields "UNKNOWN_7" instead of an exception.
            return "UNKNOWN_" + type;
        }

        // The parsed key matches a type only when both its 64-bit halves equal that type's fixed
        // pair.
        public static boolean uuidMatch(@TypeEnum int type, UUID uuid) {
            switch (type) {
                case ADMIN_CONFIRMED_CONNECTION:    return uuid.getMostSignificantBits() == -1103833908732997767L && uuid.getLeastSignificantBits() == -8710451073919780998L;
                case CAPABILITY_ACTIVITY_CONTROL:   return uuid.getMostSignificantBits() ==  3761145933074091707L && uuid.getLeastSignificantBits() == -8189751482489104807L;
                case CAPABILITY_ACTIVITY_DOWNLOAD:  return uuid.getMostSignificantBits() == -7305784984221300057L && uuid.getLeastSignificantBits() == -6277331563546454725L;
                case CAPABILITY_RUN_CALIBRATION:    return uuid.getMostSignificantBits() == -7255573812032485650L && uuid.getLeastSignificantBits() == -4825717056596255343L;
                case FIRMWARE_CHECK_BOISE:          return uuid.getMostSignificantBits() == -5200240040847194946L && uuid.getLeastSignificantBits() == -7589426694826824729L;
                case FIRMWARE_CHECK_ECHO:           return uuid.getMostSignificantBits() == -8700678627895980936L && uuid.getLeastSignificantBits() == -8298329280379210159L;
                case FIRMWARE_CHECK:                return uuid.getMostSignificantBits() == -2893291087089415764L && uuid.getLeastSignificantBits() == -5417772219284120659L;
                case FIRMWARE_CHECK_STAGES:         return uuid.getMostSignificantBits() ==  5071738535393707105L && uuid.getLeastSignificantBits() == -7951345257460414717L;
                case FIRMWARE_UPGRADE_BOISE:        return uuid.getMostSignificantBits() == -4973781321757408785L && uuid.getLeastSignificantBits() == -5824280677894357784L;
                case FIRMWARE_UPGRADE_ECHO:         return uuid.getMostSignificantBits() ==  1515615806847141765L && uuid.getLeastSignificantBits() == -5075856844903900190L;
                case FIRMWARE_UPGRADE:              return uuid.getMostSignificantBits() ==  2742998735735440036L && uuid.getLeastSignificantBits() == -7734123329851310238L;
                case FIRMWARE_UPGRADE_STAGES:       return uuid.getMostSignificantBits() ==  1712944628979876766L && uuid.getLeastSignificantBits() == -6696989852494188351L;
                case ENABLE_SIM_STACK:              return uuid.getMostSignificantBits() == -3094825951671466142L && uuid.getLeastSignificantBits() == -4847762715712822423L;
                case BTLE_SINGLE_SCAN:              return uuid.getMostSignificantBits() == -3771155207610676178L && uuid.getLeastSignificantBits() == -6664353600777604708L;
                case DEVICE_ELEMNT:                 return uuid.getMostSignificantBits() == -7474668565058010365L && uuid.getLeastSignificantBits() == -5926788005308557597L;
                case DISABLE_ANT_STACK:             return uuid.getMostSignificantBits() ==  1053306212572349368L && uuid.getLeastSignificantBits() == -8975285064585178214L;
                case DISABLE_BTLE_STACK:            return uuid.getMostSignificantBits() ==  8472666754823963687L && uuid.getLeastSignificantBits() == -5669685284814480703L;
                case ENABLE_SHIMANO:                return uuid.getMostSignificantBits() ==  1962994090029305295L && uuid.getLeastSignificantBits() == -5372170718078680724L;
                case CAPABILITY_KICKR_CFG:          return uuid.getMostSignificantBits() ==  1668450104255728681L && uuid.getLeastSignificantBits() == -7927276691112107167L;
				case CAPABILITY_ADV_SPINDOWN_WHEN_NOT_REQUIRED: return uuid.getMostSignificantBits() == -7807568601564691797L && uuid.getLeastSignificantBits() == -9097945440751078319L;
				case CAPABILITY_KICKR_BIKE:			return uuid.getMostSignificantBits() == 5317093175796253126L && uuid.getLeastSignificantBits() == -5805973678845752583L;
				case CRUX_DEVICE_POWER:				return uuid.getMostSignificantBits() == -626748999660058576L && uuid.getLeastSignificantBits() == -6539824207990704916L;
				case BOLT_SPECIALIZED_ANGI: 		return uuid.getMostSignificantBits() == 3290874031018427083L && uuid.getLeastSignificantBits() == -5105891408498157642L;
                case ENABLE_WFTNP_STACK: 			return uuid.getMostSignificantBits() == 6243434952720990488L && uuid.getLeastSignificantBits() == -6776358569356890461L;
				case BOLT_SUPERSAPIENS:				return uuid.getMostSignificantBits() == 7887169355744628373L && uuid.getLeastSignificantBits() == -8243667225617754957L;
            }
            // Reached only for an int with no case above: it logs an assertion carrying the type,
            // and the method reports no match.
            Log.assert_(type);
            return false;
        }

        // Private: only the static initialiser uses it, so defaults apply once, when the class is
        // initialised.
        private static boolean isEnabledByDefault(@TypeEnum int type) {
            switch (type) {
                case ADMIN_CONFIRMED_CONNECTION:
                case CAPABILITY_ACTIVITY_CONTROL:
                case CAPABILITY_ACTIVITY_DOWNLOAD:
                case CAPABILITY_RUN_CALIBRATION:
                    return false;
                case FIRMWARE_CHECK_BOISE:
                case FIRMWARE_CHECK_ECHO:
                case FIRMWARE_CHECK:
                    return true;
                case FIRMWARE_CHECK_STAGES:
                    return false;
                case FIRMWARE_UPGRADE_BOISE:
                case FIRMWARE_UPGRADE_ECHO:
                case FIRMWARE_UPGRADE:
                    return false;
                case FIRMWARE_UPGRADE_STAGES:
                    return false;
                case ENABLE_SIM_STACK:
                    return false;
                case BTLE_SINGLE_SCAN:
                    return false;
                case DEVICE_ELEMNT:
                    return false;
                case DISABLE_ANT_STACK:
                case DISABLE_BTLE_STACK:
                case ENABLE_SHIMANO:
                    return false;
                case CAPABILITY_KICKR_CFG:
					return false;
				case CAPABILITY_ADV_SPINDOWN_WHEN_NOT_REQUIRED:
				case CAPABILITY_KICKR_BIKE:
					return false;
				case CRUX_DEVICE_POWER:
					return false;
				case BOLT_SPECIALIZED_ANGI:
					return false;
                case ENABLE_WFTNP_STACK:
                    return false;
                case BOLT_SUPERSAPIENS:
                    return false;
            }
            // Same fallback as in uuidMatch: an unlisted int is logged and treated as off by
            // default.
            Log.assert_(type);
            return false;
        }
    }

    /**
     * Lookup in the run-time set, so the result reflects the defaults plus every enable or disable
     * call made so far.
     */
    public static boolean isEnabled(@Type.TypeEnum int type) {
        return sEnabledFeatures.contains(type);
    }

    // *******************************************************************************************
    // FIRMWARE CHECK & UPDATE FEATURES 
    // *******************************************************************************************
    
    public static boolean isFirmwareCheckEnabled(ProductType configPt) {
    	
    	// FIRMWARE_CHECK is a master switch for every product. It is on by default but can be
    	// turned off with its key through disable; the SDK level is only logged.
    	if (!isEnabled(Type.FIRMWARE_CHECK)) {
    		Log.v(TAG, "isFirmwareCheckEnabled check not enabled for SDK", Build.VERSION.SDK_INT);
    		return false;
    	}

        // Any type in WAHOO_WHITELIST passes with no further check; FIRMWARE_CHECK_BOISE and
        // FIRMWARE_CHECK_ECHO are not consulted in this method.
        if (WAHOO_WHITELIST.contains(configPt)) {
            Log.v(TAG, "isFirmwareCheckEnabled check enabled for productType", configPt);
            return true;
        }

        // STAGES_POWER can pass only when FIRMWARE_CHECK_STAGES, off by default, has also been
        // enabled. In the default state STAGES_POWER gives false; after enable is called with that
        // type's key it gives true.
        if (configPt == ProductType.STAGES_POWER && isEnabled(Type.FIRMWARE_CHECK_STAGES)) {
            Log.v(TAG, "isFirmwareCheckEnabled check enabled for productType", configPt);
            return true;
        }

    	// Every other type ends here, including null, which the whitelist does not contain and
    	// which is not STAGES_POWER.
    	Log.v(TAG, "isFirmwareCheckEnabled check not enabled for productType", configPt);
    	return false;
    }
    
    /**
     * Same shape as isFirmwareCheckEnabled but gated on FIRMWARE_UPGRADE, which isEnabledByDefault
     * leaves off, so this returns false for every product until that type is enabled by its key.
     */
    public static boolean isFirmwareUpgradeEnabled(ProductType configPt) {
    	
    	if (!isEnabled(Type.FIRMWARE_UPGRADE)) {
    		Log.d(TAG, "isUpgradeEnabled upgrade not enabled for SDK", Build.VERSION.SDK_INT);
    		return false;
    	}

        // The STAGES_POWER branch additionally needs FIRMWARE_UPGRADE_STAGES, which is also off by
        // default.
        if (WAHOO_WHITELIST.contains(configPt) || (configPt == ProductType.STAGES_POWER && isEnabled(Type.FIRMWARE_UPGRADE_STAGES))) {
            Log.d(TAG, "isUpgradeEnabled upgrade enabled for productType", configPt);
            return true;
        }

        Log.d(TAG, "isUpgradeEnabled upgrade not enabled for productType", configPt);
        return false;
    }
}
