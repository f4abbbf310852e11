/*
 * Identifies the running app and this install for the rest of the program, keyed by the int app
 * type passed to the constructor. Names and the code name come from CruxWahooAppType; the app
 * token is the code name followed by a 4-hex-digit id that is persisted in a Prefs store named
 * after TAG. onStart gathers name, token, device type, serial, FIT version and hardware version
 * and pushes them into StdFitBuilder and ExporterTcx, so those exporters only see app info once
 * the manager has started. A synchronized static singleton is resolved lazily from StdApp, or
 * built directly for tests.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.sensor.CruxWahooAppTypeUtils;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType;
import com.ralrevio.support.export.ExporterTcx;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdFitBuilder;
import com.ralrevio.support.stdworkout.StdFitUtils;

import java.util.Random;

/**
 * DeviceIdManager contains:
 *
 *  tokenId which is a 2 byte id stored in the prefs - by default random {@link Random#nextInt(int)}
 *
 *  getCruxWahooProductTypeDevice optional
 */
public class StdDeviceIdManager extends StdManager{

    private static final String TAG = "StdDeviceIdManager";

    /**
     * The prefs store is opened once here and shared by every token read and write.
     */
    public StdDeviceIdManager(@NonNull Context context, int cruxWahooProductTypeApp) {
        super(context);
        mWahooAppType = cruxWahooProductTypeApp;

        mPrefs = new Prefs(context, TAG);
    }

    @NonNull
    public String getAppCodeName() {
        return CruxWahooAppType.get_code_name(mWahooAppType);
    }

    @NonNull
    public String getAppName() {
        return CruxWahooAppType.get_nice_name(mWahooAppType);
    }

    @NonNull
    public String getAppToken() {
        // Reading the token can create and persist the id on first use, so this call has a side
        // effect.
        return getAppCodeName() + getAppTokenIdHex();
    }

    public final int getCruxWahooProductTypeApp() {
        return mWahooAppType;
    }

    public String getUserAgent() {
        final Context context = getContext();
        String userAgentPrefix = System.getProperty("http.agent");
        // Spaces in the code name become hyphens, e.g. "My App" with version code 42 gives
        // "My-App/42".
        String userAgentSuffix = getAppCodeName().replace(" ", "-") + "/" + AppEnv.getAppVersionCode(context);
        // If the http.agent property is unset, string concatenation puts the text "null" in front.
        return userAgentPrefix + " " + userAgentSuffix;
    }

    public final int getWahooAppType() {
        return mWahooAppType;
    }

    /**
     * Subclasses can override this; the base value 0 is what onStart passes to StdFitBuilder and
     * ExporterTcx.
     */
    public int getCruxWahooProductTypeDevice() {
        return 0;
    }

    public boolean isCloudApp() {
        return CruxWahooAppTypeUtils.isCloudApp(mWahooAppType);
    }

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @SuppressWarnings("SameReturnValue")
    @Nullable
    protected Integer getHwVersion() {
        return null;
    }

    protected float getFitCompatibleAppVersionCode() {
        return StdFitUtils.getFitCompatibleVersion(getWahooAppType(), AppEnv.getAppVersionCode(getContext()));
    }

    @NonNull
    protected String getSerialNumber() {
        // Concatenating with an empty string turns the long Android id into its decimal text.
        return "" + AppEnv.getAndroidIdLong(getContext());
    }

    @Override
    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
        sb.append("\n= StdDeviceIdManager =\n");

        sb.append("AppToken: ").append(getAppToken()).append("\n");
    }

    @Override
    protected void onStart() {
        final String appName            = getAppName();
        Log.v(TAG, "onStart appName=" + appName);
        
        // The token is read before StdFitBuilder needs it, so a first start generates and stores
        // the id here.
        final String appToken           = getAppToken();
        Log.v(TAG, "onStart appToken=" + appToken);
        
        final int wahooAppType          = getWahooAppType();
        Log.v(TAG, "onStart wahooAppType=" + wahooAppType);
        
        final int productTypeDevice     = getCruxWahooProductTypeDevice();
        Log.v(TAG, "onStart productTypeDevice=" + productTypeDevice);

        final String serialNumber       = getSerialNumber();
        Log.v(TAG, "onStart serialNumber=" + serialNumber);
        
        final float appVersionCode      = getFitCompatibleAppVersionCode();
        Log.v(TAG, "onStart fitCompatibleAppVersionCode=" + appVersionCode);

        final Integer hwVersion         = getHwVersion();
        Log.v(TAG, "onStart hwVersion=" + hwVersion);

        StdFitBuilder.setAppInfo(productTypeDevice, appName, appToken, serialNumber, appVersionCode, hwVersion);
        // The TCX exporter gets the device type as decimal text and an empty third argument.
        ExporterTcx.setAppInfo(appName, "" + productTypeDevice, "");
    }

    @Override
    protected void onStop() {

    }

    @NonNull
    private String getAppTokenIdHex() {
        // An id from 0 to 0xFFFF gives exactly four upper-case digits, e.g. 2748 gives "0ABC". A
        // negative value stored through setAppTokenIdInt would print as eight digits.
        return String.format("%04X", getAppTokenIdInt());
    }

    public int getAppTokenIdInt() {
        // Integer.MIN_VALUE marks "never stored"; storing that value makes the next read generate
        // a fresh id.
        int tokenId = mPrefs.getInt(DEVICE_ID, Integer.MIN_VALUE);
        if (tokenId == Integer.MIN_VALUE) {
            // The bound is exclusive, so generated ids range from 0 to 0xFFFE.
            tokenId = new Random().nextInt(0xFFFF);
            mPrefs.putInt(DEVICE_ID, tokenId);
        }
        return tokenId;
    }

    public void setAppTokenIdInt(int tokenId)
    {
        // Overwrites the persisted id with no range check; later tokens use this value.
        mPrefs.putInt(DEVICE_ID, tokenId);
    }
    
    private static final String DEVICE_ID       = "deviceId";
    
    private final int mWahooAppType;
    private final Prefs mPrefs;
    
    //
    // STATIC METHODS - for use on Android
    //
    
    @Nullable
    private static StdDeviceIdManager sInstance = null;
    
    /**
     * Caches the first manager returned by StdApp; synchronized so concurrent callers share one
     * instance.
     */
    public synchronized static StdDeviceIdManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdDeviceIdManager.class);
        }
        return sInstance;
    }
    
    /**
     * Static method to be used if a StdApp is not running - eg unit tests and tools.
     *
     * {@link #get()} should be used if a StdApp is running.
     */
    public synchronized static void initForUnitTest(@NonNull Context context) {
        if (sInstance == null) {
            // A manager already registered in StdApp takes precedence over building a standalone
            // one.
            sInstance = StdApp.optManager(StdDeviceIdManager.class);

            if (sInstance == null) {
                sInstance = new StdDeviceIdManager(context, 13);
            }
        }
    }
}
