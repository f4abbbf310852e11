package com.ralrevio.connector.util.ant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.AntService;
import com.dsi.ant.d;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Logger2;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to check whether the current device supports ANT sensors. Detection includes:
 * <ul>
 * <li>Check whether the ANT hardware exists
 * <li>Check whether the ANT services have been installed 
 * </ul> 
 */
public class ANTChecker {
	
	//-----------------------------------------------------------------------------------
	// ANT Service related info
	
	public static final String SOCKET_SERVICE_PACKAGE = "com.dsi.ant.service.socket";

	public static final String USB_SERVICE_PACKAGE = "com.dsi.ant.usbservice";
	
	public static final String ANTPLUS_PLUGIN_PACKAGE = "com.dsi.ant.plugins.antplus";
	
	private static final String ANT_SERVICE_LABEL = "ANT Service";
	
	private static final String ANT_USB_SERVICE_LABEL = "ANT USB Service";
	
	private static final String ANT_PLUS_SERVICE_LABEL = "ANT+ Service";
	
	private static final String USB_HOST_FEATURE = "android.hardware.usb.host";
	
	//-----------------------------------------------------------------------------------
	// Public API
	
	public enum ANTStatus {

		/**
		 * ANT wireless and ANT+ services are supported.
		 */
		SUPPORTED,
		
		/**
		 * ANT hardware is present, but the ANT Service APK or the ANT+ Service APK
		 * is not installed or not enabled.
		 */
		MISSING_SERVICES,
		
		/**
		 * ANT/ANT+ isn't supported on the Android device
		 */
		NOT_SUPPORTED;
		
		public boolean isSupported() {
			return SUPPORTED == this;
		}
	}
	
	@NonNull
	private static final Logger2 LOG = new Logger2("ANTChecker");
	
	/**
	 * Helper method to get the set of ANT Offerings.
	 * @param context Application context that lives at least as long as the ANT service
	 * @return set of the ANT Service and ANT+ Service offerings
	 */
	@NonNull
	public static Set<AppInstallStatus> getAntServices(@NonNull Context context) {
		
		// A new set is built on each call, so callers can change it without affecting later
		// results.
		Set<AppInstallStatus> set = new HashSet<>();
		set.add(new AppInstallStatus(ANT_SERVICE_LABEL, ANTChecker.SOCKET_SERVICE_PACKAGE));
		set.add(new AppInstallStatus(ANT_PLUS_SERVICE_LABEL, ANTChecker.ANTPLUS_PLUGIN_PACKAGE));
		
		return set;
	}
	
	/**
	 * Helper method to get the set of ANT USB Offerings on the device.
	 * @param context Application context that lives at least as long as the ANT service
	 * @return set of ANT USB Offerings on the device; if the device doesn't support USB host,
	 * the method returns an empty <code>Set</code>.
	 */
	@NonNull
	public static Set<AppInstallStatus> getUsbServices(@NonNull Context context) {
		// Empty, never null, when the device has no USB host. Whether the USB service is installed
		// is not checked here.
		Set<AppInstallStatus> set = new HashSet<>();
		if (hasUsbHost(context))
			set.add(new AppInstallStatus(ANT_USB_SERVICE_LABEL, ANTChecker.USB_SERVICE_PACKAGE));
		
		return set;
	}
	
	@NonNull
	public static ANTStatus checkStatus(@NonNull Context context) {
		
		// Elapsed time is logged together with the result.
		long beg = TimeInstant.nowMs();
		
		ANTStatus r;
		
		try {
			// Both checks always run, and either one alone is enough to treat the device as having
			// ANT hardware.
			boolean isAntHardwareSupported = isAntHardwareSupported(context);
			boolean isAntRadioPresent = isAntRadioPresent(context);
			if (isAntHardwareSupported || isAntRadioPresent) {
				// Both the socket service and the ANT+ plugin must be installed and enabled. The
				// USB service does not count toward SUPPORTED.
				boolean isAntServiceEnabled = isAntServiceEnabled(context);
				boolean isAsPluginEnabled = isAntPlusPluginEnabled(context);
				
				if (isAntServiceEnabled && isAsPluginEnabled) {
					r = ANTStatus.SUPPORTED;
				} else {
					r = ANTStatus.MISSING_SERVICES;
				}
			} else {
				r = ANTStatus.NOT_SUPPORTED;
			}
		} catch (Exception ex) {
			// Any exception is reported as NOT_SUPPORTED, so callers always get a status instead
			// of a throw.
			LOG.error("checkStatus Exception", ex);
			ex.printStackTrace();
			r = ANTStatus.NOT_SUPPORTED;
		}

		LOG.info("checkStatus", r, "took", TimeInstant.fromMs(beg).getAgeMs(), "ms");
		
		return r;
	}
	
	/**
	 * Checks whether the device has ANT hardware support.
	 * 
	 * @param context Application context that lives at least as long as the ANT service
	 * @return whether the device has ANT hardware support
	 */
	public static boolean isAntHardwareSupported(@NonNull Context context) {
		return com.dsi.ant.c.a(context);
	}
	
	/**
	 * Detects whether the Android device has an ANT radio present.
	 * 
	 * @param context Application context that lives at least as long as the ANT service
	 * @return whether the android device has ANT hardware
	 */
	public static boolean isAntRadioPresent(@NonNull Context context) {
		return com.dsi.ant.c.b(context);
	}
	
	/**
	 * Helper method. Checks if the device supports USB host.
	 * @param context Application context that lives at least as long as the ANT service
	 * @return whether the current Android device supports USB host, which is required to use the ANT USB stick
	 */
	public static boolean hasUsbHost(@NonNull Context context) {
		// Reflects only the platform feature. It says nothing about whether an ANT USB stick is
		// attached or the USB service is installed.
		return context.getPackageManager().hasSystemFeature(ANTChecker.USB_HOST_FEATURE);
	}
	
	/**
	 * Checks if the ANT service package is installed and enabled on the android device.
	 * 
	 * @param context Application context that lives at least as long as the ANT service
	 * @return <code>true</code> if the ANT service is present and enabled
	 */
	public static boolean isAntServiceEnabled(@NonNull Context context) {
		return isPackageEnabled(context, SOCKET_SERVICE_PACKAGE);
	}
	
	/**
	 * Checks if the ANT USB Service package is installed and enabled on the android device.
	 * 
	 * @param context Application context that lives at least as long as the ANT service
	 * @return <code>true</code> if the ANT USB service is present and enabled
	 */
	public static boolean isUsbServiceEnabled(@NonNull Context context) {
		return isPackageEnabled(context, USB_SERVICE_PACKAGE);
	}
	
	/**
	 * Checks if the ANT+ Plugins APK is installed and enabled on the android device.
	 * 
	 * @param context Application context that lives at least as long as the ANT service
	 * @return <code>true</code> if the ANT+ plugins APK is enabled on the android device
	 */
	public static boolean isAntPlusPluginEnabled(@NonNull Context context) {
		return isPackageEnabled(context, ANTPLUS_PLUGIN_PACKAGE);
	}
	
	/**
	 * Return the version string of the ANT service installed. If the service is not enabled, 
	 * will return "&lt;Not Installed&gt;"
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	@Nullable
	public static String getAntServiceVersion(@NonNull Context context) {
		// The version is queried only after the socket service package is confirmed enabled;
		// otherwise the placeholder text is returned.
		return isAntServiceEnabled(context) ? AntService.b(context) : "<Not Installed>";
	}
	
	/**
	 * Return the version string of the ANT USB service installed. If the service is not enabled, 
	 * will return "&lt;Not Installed&gt;"
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	@Nullable
	public static String getUsbServiceVersion(@NonNull Context context) {
		// Same rule as the ANT service version, checked against the USB service package.
		return isUsbServiceEnabled(context) ? AppInstallChecker.getVersion(context, USB_SERVICE_PACKAGE) : "<Not Installed>"; 
	}
	
	/**
	 * Return the version string of the ANT+ Plugin installed. If the plugin is not enabled, 
	 * will return "&lt;Not Installed&gt;"
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	@Nullable
	public static String getAntPlusPluginVersion(@NonNull Context context) {
		// The plugin version is read only after the plugin package is confirmed enabled.
		return isAntPlusPluginEnabled(context) ? com.dsi.ant.plugins.antplus.pccbase.a_2.b(context) : "<Not Installed>"; 
	}
	
	/**
	 * Starts or activates the ANT service 
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	public static void startAntService(@NonNull Context context) {
		d.a(context);
	}
	
	/**
	 * Stops the ANT service
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	public static void stopAntService(@NonNull Context context) {
		d.b(context);
	}
	
	/**
	 * Opens the ANT+ plugins app's page
	 * @param context Application context that lives at least as long as the ANT Service
	 */
	public static void openAntPlusPluginPage(@NonNull Context context) {
		AppInstallChecker.openPackagePage(context, ANTPLUS_PLUGIN_PACKAGE);
	}
	
	//-----------------------------------------------------------------------------------
	// Internal helper methods
	
	/**
	 * Gets the <code>PackageInfo</code> of a package
	 * @param context Application context that lives at least as long as the ANT Service
	 * @param packageName name of the package
	 * @return package info, or <code>null</code> if the package does not exist
	 */
	@Nullable
	private static PackageInfo getPackageInfo(@NonNull Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// A missing PackageManager is treated like a missing package.
		if (packageManager == null) return null;
		try {
			// Flags 0 ask for basic info only. That is still enough to read applicationInfo in
			// isPackageEnabled.
			return packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ex) {
			return null;
		}
	}
	
	/**
	 * Checks if the package is found and enabled on the Android device
	 * @param context Application context that lives at least as long as the ANT Service
	 * @param packageName name of the package
	 * @return whether the package is found and enabled
	 */
	private static boolean isPackageEnabled(@NonNull Context context, @NonNull String packageName) {
		PackageInfo pi = getPackageInfo(context, packageName);
		// A package that is installed but disabled counts as not enabled. A null applicationInfo
		// also counts as not enabled.
		return pi != null && pi.applicationInfo != null && pi.applicationInfo.enabled;
	}

}
