/*
 * Android implementation of AntAdapter on top of the ANT radio library and the AntServiceAndroid
 * binding. start() sets the plugin library's log level from the app's debug flag and then binds
 * the service; stop() unbinds it. Hardware state combines a static AntStatus with the adapter list
 * from AntServiceAndroid. That status comes from ANT feature checks and installed service
 * packages, and is cached for 60 seconds of uptime. Channel and manager factories wrap the neutral
 * configs and callbacks in their Android classes. Static helpers report the install status of the
 * ANT service packages.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dsi.ant.AntSupportChecker;
import com.dsi.ant.plugins.utility.log.LogAnt;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.util.ant.AppInstallStatus;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;

import java.util.HashSet;
import java.util.Set;

public class AntAdapterAndroid implements AntAdapter {

	private static final String TAG = "AntAdapterAndroid";
	
	@Override
	public void start(Context context) {
		Log.d(TAG, "start");
		
		// A failure to set the log level is only logged, so the service is still bound.
		try {
			if (AppEnv.isDebug(context)) {
				LogAnt.setDebugLevel(LogAnt.DebugLevel.VERBOSE, context);
			} else {
				LogAnt.setDebugLevel(LogAnt.DebugLevel.NONE, context);
			}
		} catch (Exception e) {
			Log.w(TAG, "initLogLevel Exception", e);
		}
		
		AntServiceAndroid.bind(context);
	}
	
	@Override
	public void stop() {
		Log.d(TAG, "stop");
		AntServiceAndroid.unbind();
	}
	
	@Override
	public void interrupt() {
		Log.d(TAG, "interrupt");
		AntServiceAndroid.interrupt();
	}

	@Override
	public String getVersionStr() {
		return "AntLibVersion=4.14.0 PluginLibVersion=3.8.0";
	}
	
	@Override
    public HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context) {

		// NOT_SUPPORTED maps to not supported and MISSING_SERVICES to not enabled. SUPPORTED is
		// ready only when AntServiceAndroid lists at least one adapter; with an empty list the
		// result is not enabled.
		AntStatus antStatus = getAntStatus(context);
		switch (antStatus) {
		case NOT_SUPPORTED:
			return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
		case MISSING_SERVICES:
			return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_ENABLED;
		case SUPPORTED:
			if (AntServiceAndroid.getAdaptersInfo().isEmpty()) {
				return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_ENABLED;
			} else {
				return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_READY;
			}
		}
		// Reached only for an AntStatus value the switch does not list.
		Log.assert_(antStatus);
		return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
    }
	
	@Override
	public AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallback callback) {
		// The wrapper implements the library's adapter and channel event interfaces and forwards
		// each event to the neutral callback.
		AntChannelCallbackAndroid cbA = new AntChannelCallbackAndroid(callback);
		return AntServiceAndroid.acquireChannel(context, cfg, cbA);
	}
	
	@Override
	public AntChannelManagerDevice createAntChannelManagerDevice(
			AntChannelCfg cfg, AntChannelManagerDeviceCallback callback, String logTag, Handler handler) {
		return new AntChannelManagerDeviceAndroid(cfg, callback, logTag, handler);
	}
	
	@Override
	public AntChannelManagerDiscovery createAntChannelManagerDiscovery(
			int antNetworkType, int bleSensorTypesMask, Handler handler,
			AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback callback) {
		
		// An unrecognised network type is logged and then handled like ANT+, so a discovery
		// manager is always returned.
		switch (antNetworkType) {
		case CruxAntNetworkType.ANT_PLUS:
		{
			AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPlus(bleSensorTypesMask);
			return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
		}
		case CruxAntNetworkType.PIONEER:
		{
			AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPioneer(bleSensorTypesMask);
			return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
		}
		case CruxAntNetworkType.SHIMANO:
		{	
			AntChannelCfg cfg = AntChannelCfg.createDiscoveryShim(bleSensorTypesMask);
			return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
		}
		default: 
		{
			Log.e(TAG, "createAntChannelManagerDiscovery unexpected antNetworkType=" + CruxAntNetworkType.toString(antNetworkType));
			AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPlus(bleSensorTypesMask);
			return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
		}
		}
	}

	@Override
	public String toString() {
		return "AntAdapterAndroid []";
	}
	
    //
    // STATIC GET
    //

    public static Set<AppInstallStatus> getAddOnServicesStatus(Context context) {
    	// The USB service status is added only on devices with the USB host feature; otherwise the
    	// set is empty.
    	Set<AppInstallStatus> st = new HashSet<>();
    	
    	if (hasAntHardwareUsb(context)) {
    		st.add(getAntUsbServiceAppInstallStatus(context));
    	}
    	
    	return st;
    }

	private static AppInstallStatus getAntUsbServiceAppInstallStatus(Context context) {
		return new AppInstallStatus("ANT USB Service", PKG_ANT_USB_SERVICE);
	}

	private static AppInstallStatus getAntRadioServiceAppInstallStatus(Context context) {
		return new AppInstallStatus("ANT Radio Service", PKG_ANT_RADIO_SERVICE);
	}
	
	private static AppInstallStatus getAntPlusPluginsServiceAppInstallStatus(Context context) {
		return new AppInstallStatus("ANT+ Plugins Service", PKG_ANTPLUS_PLUGINS_SERVICE);
	}

	/**
	 * These are the same two packages getAntStatus needs before it reports SUPPORTED.
	 */
	public static Set<AppInstallStatus> getRequiredServicesStatus() {
		Set<AppInstallStatus> st = new HashSet<>();
    	
		st.add(getAntRadioServiceAppInstallStatus(null));
		st.add(getAntPlusPluginsServiceAppInstallStatus(null));
		
    	return st;
	}
	
	//
	// STATIC TEST ANT SUPPORT
	//

	private static final MustLock sML = new MustLock();
	/**
	 * Cache shared by all callers and guarded by sML. An uptime of 0 means nothing has been cached
	 * yet.
	 */
	private static class MustLock {
		AntStatus antStatus = AntStatus.NOT_SUPPORTED;
		long antStatusUpTimeMs  = 0;
	}

	public static boolean hasAntHardwareUsb(Context context) {
		
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			Log.e(TAG, "hasUsbStickSupport no packageManager");
			return false;
		}
		
		// This checks only that the device can act as a USB host.
		return packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}
	
	public static boolean hasAntHardwareBuiltIn(Context context) {
		return AntSupportChecker.hasAntFeature(context);
	}
	
	public static boolean hasAntAddOnService(Context context) {
		return AntSupportChecker.hasAntAddOn(context);
	}
	
	/**
	 * Returns the cached status while it is under 60 seconds old. Otherwise it recomputes the
	 * status inside the lock, so concurrent callers wait and then reuse the fresh result. For
	 * example, a status computed at 10,000 ms uptime is returned unchanged until TimePeriod
	 * reports 60,000 ms elapsed.
	 */
	public static AntStatus getAntStatus(Context context) {
		// Taken before the lock, so the logged duration includes any wait for the lock, and the
		// cache timestamp marks the start of the call.
		long upTimeMs = TimePeriod.upTimeMs();
		synchronized (sML) {
			if ((sML.antStatusUpTimeMs != 0) && !TimePeriod.upTimeHasElapsed(sML.antStatusUpTimeMs, 60000)) {
				if (sML.antStatus != AntStatus.NOT_SUPPORTED) { // Only log the "good" ones
					Log.v(TAG, "getAntStatus using cached", sML.antStatus);
				}
				return sML.antStatus;
			}
			
			AntStatus antStatus;

			
			try {
				boolean antHwBuiltIn    = hasAntHardwareBuiltIn(context);
				boolean antServiceAddOn = hasAntAddOnService(context);
				
				// Without a built-in ANT feature or an add-on, the packages are not checked.
				if (!antHwBuiltIn && !antServiceAddOn) {
					// Device does not have ANT
					antStatus = AntStatus.NOT_SUPPORTED;
				} else {
					boolean antRadioServiceInstalled      = isAntRadioServiceInstalled(context);
					boolean antPlusPluginsServiceInstalled = isAntPlusPluginsServiceInstalled(context);
					if (antRadioServiceInstalled && antPlusPluginsServiceInstalled) {
						// Both ANT services installed
						antStatus = AntStatus.SUPPORTED;
					} else {
						// One or both missing
						antStatus = AntStatus.MISSING_SERVICES;
					}
				}
			} catch (Exception e) {
				// Any failure during the checks counts as NOT_SUPPORTED, and this result is also
				// cached for 60 seconds.
				Log.e(TAG, "getAntStatus Exception", e);
				e.printStackTrace();
				antStatus = AntStatus.NOT_SUPPORTED;
			}
			
			sML.antStatus = antStatus;
			sML.antStatusUpTimeMs = upTimeMs;
			
			Log.v(TAG, "getAntStatus", antStatus, "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
			return antStatus;
		}
	}

    /**
     * "Installed" here means the package is present and enabled according to
     * AppEnv.isPackageEnabled.
     */
    public static boolean isAntUsbServiceInstalled(Context context) {
    	return AppEnv.isPackageEnabled(context, PKG_ANT_USB_SERVICE);
    }
    
    public static boolean isAntRadioServiceInstalled(Context context) {
    	return AppEnv.isPackageEnabled(context, PKG_ANT_RADIO_SERVICE);
    }

    public static boolean isAntPlusPluginsServiceInstalled(Context context) {
    	return AppEnv.isPackageEnabled(context, PKG_ANTPLUS_PLUGINS_SERVICE);
    }
    
    //
    // TYPES
    //

    private static final String PKG_ANT_USB_SERVICE              = "com.dsi.ant.usbservice";
    private static final String PKG_ANT_RADIO_SERVICE            = "com.dsi.ant.service.socket";
    private static final String PKG_ANTPLUS_PLUGINS_SERVICE      = "com.dsi.ant.plugins.antplus";
}
