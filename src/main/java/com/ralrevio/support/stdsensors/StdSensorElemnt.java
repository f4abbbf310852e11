/*
 * Represents one connected bike-computer style device, keyed by an app token derived from its full
 * BTLE name. The constructor fixes the token, bolt type and hardware version and records the bolt
 * type in StdCfgApp. As the connection reports capabilities, onNewCapabilityDetected registers one
 * processor per capability. Most public methods then look up a processor with getProcessor and
 * delegate to it, returning null, false or an error code while it is absent. Persisted settings
 * are read and written through the StdCfg stores under the same token. The file-transfer
 * processors depend on the file processor and on version-based feature checks, so
 * checkRegisterBoltFileProcessors runs again when either of these changes.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.capabilities.bolt.BoltNotif;
import com.ralrevio.connector.capabilities.bolt.BoltShare;
import com.ralrevio.connector.capabilities.bolt.BoltSync;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.kotlin_common.adapter.sensor.KSensorElemnt;
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.support.cloud.CloudDeviceBackup;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.elemnt.StdElemntPlanInfo;
import com.ralrevio.support.elemnt.StdElemntRouteInfo;
import com.ralrevio.support.feature.StdFeatureManager;
import com.ralrevio.support.feature.StdFeatureType;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdBolt247FitPullerProcessor;
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor;
import com.ralrevio.support.stdprocessors.StdBoltFileProcessor;
import com.ralrevio.support.stdprocessors.StdBoltFwuProcessor;
import com.ralrevio.support.stdprocessors.StdBoltGpsPosAssistProcessor;
import com.ralrevio.support.stdprocessors.StdBoltLogTransferProcessor;
import com.ralrevio.support.stdprocessors.StdBoltNotifProcessor;
import com.ralrevio.support.stdprocessors.StdBoltShareProcessor;
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor;
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor;
import com.ralrevio.support.stdprocessors.StdBoltWorkoutProcessor;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ELEMNT BOLT / ROAM / ACE
 */
public class StdSensorElemnt extends StdSensor implements StdBoltWorkoutProcessor.Parent,
        StdBoltCfgProcessor.Parent, StdBoltFwuProcessor.Parent, KSensorElemnt {

	/**
	 * Key for every StdCfgApp, StdCfgElemnt and StdCfgProfile lookup in this class, and the boltId
	 * carried by the wifi-required broadcast.
	 */
	@NonNull
	private final String mAppToken;
	/**
	 * Hardware version taken from the connection params; getHwVersion returns it only for
	 * non-watch bolt types.
	 */
	private final int mHwVersion;

	@NonNull
	private final String mFullBtleName;

	/**
	 * Bolt type code from the connection params; it selects the firmware update path, wifi
	 * support, feature checks and the product type.
	 */
	private final int mCruxBoltType;

	/**
	 * The full name is stored first because the token is derived from it. The pair from
	 * CruxBoltTypeUtils carries the bolt type in first and the hardware version in second.
	 */
	public StdSensorElemnt(int sensorId, @NonNull ConnectionParamsSet cps, @NonNull StdSensor.Parent parent, @NonNull String sport) {
		super(sensorId, cps, parent, sport);
		mFullBtleName = cps.getName();

		mAppToken = StdSensorElemntUtils.getAppTokenFromFullBtleName(mFullBtleName);
		PairNonNull<Integer, Integer> cruxBoltTypeFromConnectionParamsSet = CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(cps);
		mCruxBoltType = cruxBoltTypeFromConnectionParamsSet.first;
		mHwVersion = cruxBoltTypeFromConnectionParamsSet.second;

		// Stores the bolt type under the token, so code that only holds the token can look the
		// type up in StdCfgApp.
		StdCfgApp.setCruxBoltType(mAppToken, mCruxBoltType);
	}

	@Override
	public int getAppProfile() {
		// Read from the per-token store on each call; feature checks combine it with the bolt type
		// and version code.
		return StdCfgApp.getAppProfile(getAppToken());
	}

	@Override
	public int getCruxBoltType() {
		return mCruxBoltType;
	}

	@NonNull
	@Override
	public final String getAppToken() {
		return mAppToken;
	}

	@Override
	public StdSensorBatteryInfo getStdSensorBatteryInfo() {
		// Builds a new battery info object on each call, keyed by the token, rather than caching
		// one.
		return new StdSensorElemntBatteryInfo(getAppToken());
	}

	@Override
	@Nullable
	public String getDeviceInfo(@NonNull DeviceInfo.Type type) {
		// Manufacturer comes from product-type resources. Hardware revision goes through
		// getHwVersion, so watch types report the parsed base value or "0". Firmware and software
		// revision both return the same stored version string. Serial comes from the per-token
		// store, and any unhandled type asserts and falls back to the base class.
		switch (type) {
			case MANUFACTURER_NAME:
                return ProductTypeResources.getManufacturer(getContext(), getProductType());
			case MODEL_NUMBER:
			case SYSTEM_ID:
			case DEVICE_NAME:
				return super.getDeviceInfo(type);
			case HARDWARE_REVISION:
				return Integer.toString(getHwVersion());
			case FIRMWARE_REVISION:
			case SOFTWARE_REVISION:
				return StdCfgElemnt.getVersionStrOrNull(mAppToken);
			case SERIAL_NUMBER:
				return StdCfgElemnt.getSerialNumberOrNull(mAppToken);
			default:
				Log.assert_(type);
				return super.getDeviceInfo(type);
		}
	}

	@NonNull
	public String getFullBtleName() {
		return mFullBtleName;
	}

	@Override
	public StdSensorFwuStatus getFwuStatus() {
		final int cruxBoltType = getCruxBoltType();
		// Nine bolt types take the app-side path through the fwu and cfg processors, MINI uses the
		// base implementation and RIVAL uses only the fwu processor. An unknown code asserts and
		// reports UNKNOWN.
		switch (cruxBoltType) {
		case CruxBoltType.ELEMNT:
		case CruxBoltType.BOLT:
		case CruxBoltType.ROAM:
		case CruxBoltType.BOLT_2:
		case CruxBoltType.ROAM_1_1:
		case CruxBoltType.ROAM_2:
		case CruxBoltType.ACE:
		case CruxBoltType.ROAM_3:
		case CruxBoltType.BOLT_3:
			return getFwuStatusBoltApp();
		case CruxBoltType.MINI:
			return super.getFwuStatus();
		case CruxBoltType.RIVAL:
			return getFwuStatusRival();
		default:
			Log.assert_(cruxBoltType);
			return StdSensorFwuStatus.UNKNOWN;
		}
	}

    @NonNull
    @Override
    public KCruxWahooProductType getWahooProductType() {
        // Maps the bolt type to a product-type code and passes UNKNOWN as the fallback value for
        // fromCode.
        return KCruxWahooProductType.fromCode(CruxWahooProductTypeUtils.fromBoltType(mCruxBoltType), KCruxWahooProductType.UNKNOWN);
    }

    @Override
    public int getHwVersion() {
        // Watch types ignore the constructor value and parse the revision the base class reports
        // through device info. For example "3" gives 3, while a null revision or a parse that
        // yields null gives 0.
        if (CruxBoltTypeUtils.isWatch(mCruxBoltType)) {
            String hwRevision = super.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);

            if (hwRevision != null) {
                Integer hwVer = Convert.toInt(hwRevision);
                if (hwVer != null)
                    return hwVer;
            }

            return 0;
        } else {
            return mHwVersion;
        }
    }

	@Nullable
	public StdElemntRouteInfo getSelectedRouteInfo() {
		// Null until the cfg processor has been registered by a BoltCfg capability;
		// getSelectedPlanInfo below behaves the same way.
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		return processor != null ? processor.getSelectedRouteInfo() : null;
	}

	@Nullable
	public StdElemntPlanInfo getSelectedPlanInfo() {
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		return processor != null ? processor.getSelectedPlanInfo() : null;
	}

	public int getSelectedProfileId() {
		return StdCfgProfile.getSelectedProfileId(getAppToken());
	}

	/**
	 * Every feature check in this class reads position 0.
	 */
	public int getVersionCode(int position) {
		return StdCfgElemnt.getVersionCode(getAppToken(), position);
	}

    @Override
    public boolean isEnabledAndSupported(final int feature) {
        final int cruxBoltType = getCruxBoltType();
        final int version = getVersionCode(0);
        final int appProfile = getAppProfile();
        final int appType = StdDeviceIdManager.get().getWahooAppType();

        return StdFeatureManager.isEnabledAndSupported(feature, cruxBoltType, version, appProfile, appType);
    }

	@Override
	public boolean isSupported(final int feature) {
		final int cruxBoltType = getCruxBoltType();
		final int version = getVersionCode(0);
		final int appProfile = getAppProfile();

		// Asks CruxBoltFeature directly, using the bolt type, version code 0 and app profile,
		// without any enable switch.
		return CruxBoltFeature.is_supported(feature, cruxBoltType, version, appProfile);
	}

	/**
	 * Returns true if the selected profile has a PMS cfg.
	 */
	public boolean isTriathlonMode() {
		String appToken = getAppToken();
		int selectedProfileId = StdCfgProfile.getSelectedProfileId(appToken);
		return StdCfgProfile.getPmsCfg(appToken, selectedProfileId) != null;
	}

	/**
	 * @return true iff the ELEMNT allows wifi and has at least one wifi network.
	 */
	public boolean isWifiConnectionPossible()
	{
		// Allowed means a wifi processor is registered and reports TRUE; a missing processor or a
		// null answer counts as not allowed.
		return isElemntWifiAllowed() && StdCfgElemnt.getWifiNetworkCount(getAppToken()) > 0;
	}

    @Override
    public boolean isElemntWorkoutTransferEnabled() {
        return true;
    }

	public boolean isInstalling() {
		StdSensorFwuStatus fwu = getFwuStatus();
		// Depends on the type-specific status path, so for RIVAL it is true only while a fwu
		// processor exists and reports INSTALLING.
		return fwu.getUpgradeState() == CruxBoltUpgradeState.INSTALLING;
	}

	public void onCfgChanged_BBoltCfg(int index, BoltCfg.BBoltCfg cfg, String value) {
		// The cfg processor sees the change first. A new app version can change the version code
		// used by isSupported, so the file processors are checked again afterwards.
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		if (processor != null)
			processor.onCfgChanged_BBoltCfg(index, cfg, value);

		switch (cfg) {
		case BOLTAPP_VERSION:
			checkRegisterBoltFileProcessors();
			break;
		default:
			break;
		}
	}

	public void onCfgChanged_BCompCfg(BoltCfg.BCompCfg cfg, String value) {
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		if (processor != null)
			processor.onCfgChanged_BCompCfg(cfg, value);
	}

	public void onCfgChanged_BSensorCfg(int index, BoltCfg.BSensorCfg cfg, String value) {
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		if (processor != null)
			processor.onCfgChanged_BSensorCfg(index, cfg, value);
	}

	@Override
	public void onDeviceInfoChanged(DeviceInfo.Type type, String value) {
		// Base handling runs first. Only the software revision and the serial number are persisted
		// here; the stored version string is what getDeviceInfo later returns for both firmware
		// and software revision.
		super.onDeviceInfoChanged(type, value);
		switch (type) {
		case SOFTWARE_REVISION:
			StdCfgElemnt.setVersionStr(getAppToken(), value);
			return;
		case FIRMWARE_REVISION:
		case MANUFACTURER_NAME:
		case HARDWARE_REVISION:
		case MODEL_NUMBER:
		case SYSTEM_ID:
		case DEVICE_NAME:
			break;
		case SERIAL_NUMBER:
			StdCfgElemnt.setSerialNumber(getAppToken(), value);
			break;
		default:
			Log.assert_(type);
			return;
		}
	}

	public void onLocalRowChanged(int index, String first, String second) {
		StdBoltSyncProcessor processor = getProcessor(StdBoltSyncProcessor.class);
		if (processor != null)
			processor.onLocalRowChanged(index, first, second);
	}

	@Override
	public void post(StdManager.StdRunnable<?> runnable) {
		// Runnables are not run here; they go to the parent's queue.
		getParent().post(runnable);
	}

	@Override
	public boolean request(@NonNull Object requester) {
		// The base request result is returned unchanged. Only for the ACE type, and only when the
		// verbose-logging feature switch reports enabled, the logger levels are reinitialised.
		boolean result = super.request(requester);
		if (mCruxBoltType == CruxBoltType.ACE) {
			if (Features.LOG_VERBOSE.enable("ACE", true)) {
				Log.w(TAG, "request setting ACE logging to VERBOSE");
				StdCfgManager.get().initLoggerLevels();
			}
		}

		return result;
	}

	public int sendSelectPlan(@NonNull CruxPlanId cruxPlanId) {
		// Returns -2 when planned workouts are unsupported, -1 when no cfg processor is
		// registered, and otherwise the processor's result. The overload below follows the same
		// rules for cloud plan ids.
		if (!isSupported(CruxBoltFeature.PLANNED_WORKOUTS))
			return -2;

		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		return processor != null ? processor.sendSelectPlan(cruxPlanId) : -1;
	}

	public int sendSelectPlan(@Nullable KCloudPlan.KPlanId cloudPlanId) {
		if (!isSupported(CruxBoltFeature.PLANNED_WORKOUTS))
			return -2;

		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		return processor != null ? processor.sendSelectPlan(cloudPlanId) : -1;
	}

	public boolean sendWakeupHint() {
		final int version = getVersionCode(0);
		final int appProfile = getAppProfile();
		// The wake-up hint is sent only when the OPTIMIZE_247 feature is enabled for this product
		// type, profile and version. It returns false when the feature is disabled or no cfg
		// processor exists.
		boolean wakeup = StdFeatureManager.isEnabled(StdFeatureType.OPTIMIZE_247,
                CruxWahooProductTypeUtils.fromBoltType(getCruxBoltType()), appProfile, version, null);
		if (wakeup) {
			Log.v(TAG, "sendWakeupHint");
			StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
			if (processor == null) {
				Log.e(TAG, "sendWakeupHint no StdBoltCfgProcessor");
				return false;
			}
			return processor.sendWakeupHint();
		}
		return false;
	}

	@Override
	public boolean startFwu()
	{
		final int cruxBoltType = getCruxBoltType();
		// Uses the same grouping as getFwuStatus, so the start path and the status path for a type
		// always use the same processors.
		switch (cruxBoltType) {
		case CruxBoltType.ELEMNT:
		case CruxBoltType.BOLT:
		case CruxBoltType.ROAM:
		case CruxBoltType.BOLT_2:
		case CruxBoltType.ROAM_1_1:
		case CruxBoltType.ROAM_2:
		case CruxBoltType.ACE:
		case CruxBoltType.ROAM_3:
		case CruxBoltType.BOLT_3:
			return startFwuBoltApp();
		case CruxBoltType.MINI:
			return super.startFwu();
		case CruxBoltType.RIVAL:
			return startFwuRival();
		default:
			Log.assert_(cruxBoltType);
			return false;
		}
	}

	public int startRestoreFromCloud(@NonNull CloudDeviceBackup copy)
	{
		Log.e(TAG, "startRestoreFromCloud", copy);

		// Returns 8 when restore is unsupported, 2 when no cfg processor is registered, and
		// otherwise the processor's result.
		if (!isSupported(CruxBoltFeature.RESTORE_FROM_CLOUD)) {
			Log.e(TAG, "startRestoreFromCloud not supported");
			return 8;
		}

		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		if (processor == null) {
			Log.e(TAG, "startRestoreFromCloud no processor");
			return 2;
		}

		return processor.startRestoreFromCloud(copy);
	}

	public boolean supportsWifi() {
		final int cruxBoltType = getCruxBoltType();
		// True for the same nine app-side types that upgrade over wifi; MINI, RIVAL and unknown
		// codes get false.
		switch (cruxBoltType) {
		case CruxBoltType.ELEMNT:
		case CruxBoltType.BOLT:
		case CruxBoltType.ROAM:
		case CruxBoltType.BOLT_2:
		case CruxBoltType.ROAM_1_1:
		case CruxBoltType.ROAM_2:
		case CruxBoltType.ACE:
		case CruxBoltType.ROAM_3:
		case CruxBoltType.BOLT_3:
			return true;
		case CruxBoltType.MINI:
		case CruxBoltType.RIVAL:
			return false;
		default:
			Log.assert_(cruxBoltType);
			return false;
		}
	}

	@Nullable
	public StdWorkoutId getLiveStdWorkoutId() {
		StdBoltWorkoutProcessor bwp = getProcessor(StdBoltWorkoutProcessor.class);
		// Null while no workout processor has been registered.
		return bwp != null ? bwp.getLiveStdWorkoutId() : null;
	}

	protected boolean isForeground()
	{
		// Passed to the fwu, GPS-assist and log processors when they are registered; subclasses
		// can override it because it is protected and non-final.
		return true;
	}

	public void sendDeletedWorkoutNums() {
		StdBoltWorkoutProcessor bwp = getProcessor(StdBoltWorkoutProcessor.class);
		if (bwp != null)
			bwp.sendDeletedWorkoutNums();
	}

	/**
	 * The fwu processor's status wins only while its upgrade state is not UNKNOWN; at UNKNOWN it
	 * falls back to the status reported through the cfg processor, and to UNKNOWN when neither
	 * processor is registered.
	 */
	protected StdSensorFwuStatus getFwuStatusBoltApp() {
		// Example: when the fwu processor exists but reports UNKNOWN and a cfg processor is
		// present, the result wraps the cfg processor's status.
		StdBoltFwuProcessor fwuProcessor = getProcessor(StdBoltFwuProcessor.class);
		if (fwuProcessor != null) {
			StdSensorFwuStatus fwuStatus = fwuProcessor.getFwuStatus();
			if (fwuStatus.getUpgradeState() != CruxBoltUpgradeState.UNKNOWN)
				return fwuStatus;
		}

		StdBoltCfgProcessor cfgProcessor = getProcessor(StdBoltCfgProcessor.class);
		if (cfgProcessor != null)
			return new StdSensorFwuStatus(cfgProcessor.getFwuStatus());

		return StdSensorFwuStatus.UNKNOWN;
	}

	protected StdSensorFwuStatus getFwuStatusRival() {
		// Unlike the app-side path, there is no fallback to the cfg processor, so no fwu processor
		// means UNKNOWN.
		StdBoltFwuProcessor processor = getProcessor(StdBoltFwuProcessor.class);
		if (processor != null)
			return processor.getFwuStatus();

		return StdSensorFwuStatus.UNKNOWN;
	}

	protected boolean isElemntWifiAllowed() {
		StdBoltWifiProcessor processor = getProcessor(StdBoltWifiProcessor.class);
		Boolean allowed = processor != null ? processor.isAllowed() : null;
		return Boolean.TRUE.equals(allowed);
	}

	protected boolean isRotatingMachAddress() {
		// Returns true only for bolt type codes 0, 1 and 4; every other code gives false.
		// onConnectionStateChanged uses this to decide whether a connection is dropped or kept.
		switch (getCruxBoltType()) {
		case 0:
		case 1:
		case 4:
            return true;
		case 8:
			Log.e(TAG, "isRotatingMachAddress TODO ACE");
			return false;
        case 9:
			Log.e(TAG, "isRotatingMachAddress TODO ROAM3");
            return false;
		case 10:
			Log.e(TAG, "isRotatingMachAddress TODO BOLT3");
			return false;
		default:
			return false;
		}
	}
	
	@Override
	protected void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState oldState,
			HardwareConnectorEnums.SensorConnectionState newState) {
		Log.v(TAG, "onConnectionStateChanged", oldState, ">>", newState);
		// Base handling runs before the pairing changes, which react only to CONNECTING after
		// CONNECTED and to CONNECTED.
		super.onConnectionStateChanged(oldState, newState);
        switch (newState) {
        case CONNECTING:
            if (oldState == HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
                if (isRotatingMachAddress()) {
                    Log.v(TAG, "onConnectionStateChanged connection lost, rotating-mach, demote to query");
                    releaseAll(); // go back to query mode
                } else {
                    Log.v(TAG, "onConnectionStateChanged connection lost, static-mach, stick with sensor");
                }
            }
            break;
        case CONNECTED:
            if (isRotatingMachAddress()) {
                Log.v(TAG, "onConnectionStateChanged connected, rotating-mach, stick with query");
            } else {
				// For a static address, the pairing record registered under the full BTLE name is
				// removed, and this instance is paired in its place with the same arguments. When
				// unpair removes nothing, nothing is paired.
				StdSensorProfileManager spm = StdSensorProfileManager.get();
                if (spm.unpair(getFullBtleName(), 65535, TAG.tag)) {
                    Log.v(TAG, "onConnectionStateChanged connected, static-mach, promote to sensor");
					spm.pair(this, 65535, TAG.tag);
                } else {
                    Log.v(TAG, "onConnectionStateChanged connected, static-mach, query not found, nothing to do");
                }
            }
            break;
        default:
            break;
        }
	}

	@Override
	protected void onNewCapabilityDetected(@NonNull SensorConnection sensor, @NonNull Capability.CapabilityType capabilityType,
			@NonNull Capability capability) {
		// BoltFile is the only case that triggers the file-processor check, because those
		// processors need the file processor first. BoltCfg reads the hardware version at that
		// moment, so for watch types it depends on device info already received. Any other
		// capability goes to the base class.
		switch (capabilityType) {
		case BoltFile:
			registerProcessor(new StdBoltFileProcessor(this, (BoltFile) capability));
			checkRegisterBoltFileProcessors();
			break;
		case BoltSync:
			registerProcessor(new StdBoltSyncProcessor(this, (BoltSync) capability));
			break;
		case BoltWorkout:
			registerProcessor(new StdBoltWorkoutProcessor((BoltWorkout) capability, this));
			break;
		case BoltShare:
			registerProcessor(new StdBoltShareProcessor((BoltShare) capability, this));
			break;
		case BoltNotif:
			registerProcessor(new StdBoltNotifProcessor((BoltNotif) capability, this));
			break;
		case BoltCfg:
			BoltCfg boltCfg = (BoltCfg) capability;
			int hwVer = getHwVersion();
			registerProcessor(new StdBoltCfgProcessor(boltCfg, hwVer, this));
			break;
		default:
			super.onNewCapabilityDetected(sensor, capabilityType, capability);
			break;
		}
	}

	/**
	 * Setup file manager capabilities as appropriate based on capabilities
	 * discovered.
	 */
	protected void checkRegisterBoltFileProcessors() {

		// Each block below first checks getProcessor, so a repeated call registers only the
		// processors still missing and only for features now supported.
		if (getProcessor(StdBoltFileProcessor.class) == null)
			return; // Not available yet

		boolean foreground = isForeground();
		int cruxBoltType = getCruxBoltType();

		if (getProcessor(StdBoltFwuProcessor.class) == null) {
			if (isSupported(CruxBoltFeature.BTLE_FWU)) {
				Log.v(TAG, "checkRegisterBoltFileProcessors registering StdBoltFwuProcessor");
				registerProcessor(new StdBoltFwuProcessor(this, cruxBoltType, foreground));
			}
		}

		if (getProcessor(StdBolt247FitPullerProcessor.class) == null) {
			if (isSupported(CruxBoltFeature.BTLE_247_FIT_TRANSFER)) {
				Log.v(TAG, "checkRegisterBoltFileProcessors registering StdBolt247FitPullerProcessor");
				// When the folder is null the failure is logged and nothing is registered, so a
				// later call tries again.
				File _247FitFolderElemnt = StdFileManager.get().get247FitFolderElemnt(getAppToken());
				if (_247FitFolderElemnt != null)
					registerProcessor(new StdBolt247FitPullerProcessor(this, _247FitFolderElemnt));
				else
					Log.e(TAG, "checkRegisterBoltFileProcessors FS error no _247FitFolderElemnt");
			}
		}

		if (getProcessor(StdBoltGpsPosAssistProcessor.class) == null) {
			// A single GPS-assist processor covers either assist feature.
			if (isSupported(CruxBoltFeature.BTLE_GPS_SONY_LLE) || isSupported(CruxBoltFeature.BTLE_GPS_EPO)) {
				Log.v(TAG, "checkRegisterBoltFileProcessors registering StdBoltGpsPosAssistProcessor");
				registerProcessor(new StdBoltGpsPosAssistProcessor(this, cruxBoltType, foreground));
			}
		}

		if (getProcessor(StdBoltLogTransferProcessor.class) == null) {
			if (isSupported(CruxBoltFeature.BTLE_LOGS)) {
				Log.v(TAG, "checkRegisterBoltFileProcessors registering StdBoltLogTransferProcessor");
				registerProcessor(new StdBoltLogTransferProcessor(this, foreground));
			}
		}
	}

	@Override
	public void onUpgradeStateReceivedFromElemnt(int upgradeState) {
		// Upgrade-state and version reports are dropped when no fwu processor is registered.
		StdBoltFwuProcessor processor = getProcessor(StdBoltFwuProcessor.class);
		if (processor != null) {
			processor.onUpgradeStateReceivedFromElemnt(upgradeState);
		}
	}

	@Override
	public void onVersionReceivedFromElemnt(@NonNull String version) {
		StdBoltFwuProcessor processor = getProcessor(StdBoltFwuProcessor.class);
		if (processor != null) {
			processor.onVersionReceivedFromElemnt(version);
		}
	}

	/**
	 * Needs both a cfg processor and a possible wifi connection. Without wifi it broadcasts the
	 * wifi-required action with the token as boltId, so Listener.onWifiRequiredRomUpgrade runs for
	 * receivers, and then returns false without starting.
	 */
	private boolean startFwuBoltApp() {
		Log.v(TAG, "[BCU] startFwuBoltApp");
		StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
		if (processor == null) {
			Log.e(TAG, "[BCU] startFwuBoltApp no processor");
			return false;
		}

		if (!isWifiConnectionPossible()) {
			Log.e(TAG, "[BCU] startFwuBoltApp no wifi");
			StdSensorElemnt.Listener.notifyWifiRequiredRomUpdate(getContext(), getAppToken());
			return false;
		}

		boolean ok = processor.startWifiUpgrade();
		Log.de(TAG, ok, "[BCU] startFwuBoltApp", ToString.ok(ok));
		return ok;
	}

	private boolean startFwuRival() {
		// Needs the fwu processor; without it the upgrade is not attempted.
		StdBoltFwuProcessor processor = getProcessor(StdBoltFwuProcessor.class);
		if (processor == null) {
			Log.e(TAG, "startFwuRival no processor");
			return false;
		}

		boolean ok = processor.upgradeFirmware();
		Log.de(TAG, ok, "startFwuRival upgradeFirmware", ToString.ok(ok));
		return ok;
	}

    /**
     * Returns a new list holding only the elements that are StdSensorElemnt, in iteration order;
     * an empty input or one without matches gives an empty list.
     */
    public static Collection<StdSensorElemnt> cast(Collection<StdSensor> deviceSensors) {
        List<StdSensorElemnt> elemnts = new ArrayList<>();

        for (StdSensor deviceSensor : deviceSensors) {
            if (deviceSensor instanceof StdSensorElemnt) {
                elemnts.add((StdSensorElemnt) deviceSensor);
            }
        }

        return elemnts;
    }

    public static StdSensorElemnt cast(StdSensor sensor) {
        // Returns null for other sensor types and for a null argument, since instanceof is false
        // for null.
        return sensor instanceof StdSensorElemnt ? (StdSensorElemnt) sensor : null;
    }

    /**
     * Local-broadcast listener for this class's actions. An action name is PREFIX plus a suffix,
     * and each intent carries the app token under the "boltId" extra.
     */
    public static class Listener extends StdSensor.Listener {
        private static final String PREFIX = "StdSensorElemnt.";
        /**
         * Firmware update needs a wifi connection that is not possible right now
         */
        private static final String WIFI_REQUIRED_ROM_UPGRADE = PREFIX + "WIFI_REQUIRED_ROM_UPGRADE";

        public static Intent createIntent(String action, String boltId) {
            Intent internalIntent = new Intent(action);
            internalIntent.putExtra("boltId", boltId);
            return internalIntent;
        }

        public static void notifyWifiRequiredRomUpdate(Context context, String boltId) {
            sendLocalBroadcast(context, createIntent(WIFI_REQUIRED_ROM_UPGRADE, boltId));
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            super.onReceive(action, intent);

            String boltId = intent.getStringExtra("boltId");
            if (boltId == null) {
                return;
            }

            switch (action) {
                case WIFI_REQUIRED_ROM_UPGRADE:
                    onWifiRequiredRomUpgrade(boltId);
                    return;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter intentFilter) {
            super.populateFilter(intentFilter);
            intentFilter.addAction(WIFI_REQUIRED_ROM_UPGRADE);
        }

        /**
         * Empty hook that receivers override to react to a firmware update that was refused
         * because no wifi is possible.
         */
        protected void onWifiRequiredRomUpgrade(String boltId) {
        }
    }
}
